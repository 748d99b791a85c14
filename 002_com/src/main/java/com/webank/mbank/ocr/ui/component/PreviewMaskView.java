/*
 * Darkens everything outside a card frame, outlines the frame in white or the success colour, and
 * writes the current tip at its centre. The bank-or-ID choice is read from the SDK once, at
 * construction.
 */
package com.webank.mbank.ocr.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.tools.NetworkUtils;
import com.webank.mbank.ocr.tools.ScreenFrameCalculator;

/**
 * 扫描遮罩：框外变暗，画出卡片框（识别到卡片时变色）和提示文字。
 * The frame is the one ScreenFrameCalculator gives for the mode, in screen pixels, so the view is
 * meant to cover the whole screen.
 */
public class PreviewMaskView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean bankSide;
    private String tipInfo;
    private boolean success;

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed for the view's lifetime; a later change of the SDK mode does not switch the frame
        // or the tip.
        bankSide = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide.equals(WbCloudOcrSDK.getInstance().getModeType());
        tipInfo = context.getString(bankSide ? R.string.wb_ocr_tip_bank : R.string.wb_ocr_tip_front);
        maskPaint.setColor(getResources().getColor(R.color.wb_ocr_mask));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(NetworkUtils.dpToPx(context, 2));
        textPaint.setColor(getResources().getColor(R.color.wb_ocr_white));
        textPaint.setTextSize(NetworkUtils.dpToPx(context, 16));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Picks the side the default tip asks for; a tip shown later replaces it.
     */
    public void setShouldFront(boolean front) {
        tipInfo = getContext().getString(front ? R.string.wb_ocr_tip_front : R.string.wb_ocr_tip_back);
    }

    /**
     * Never null.
     */
    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        // Null becomes an empty string, so onDraw never passes null to drawText.
        this.tipInfo = tipInfo == null ? "" : tipInfo;
    }

    /**
     * True once a card has matched the frame.
     */
    public void setFrameColor(boolean success) {
        // Takes effect on the next draw; nothing here calls invalidate.
        this.success = success;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ScreenFrameCalculator calculator = ScreenFrameCalculator.getInstance(getContext().getApplicationContext());
        // Recomputed on every draw from the screen size.
        Rect frame = bankSide ? calculator.getBankCardFrame(calculator.getScreenSize())
                : calculator.getIdCardFrame(calculator.getScreenSize());
        int width = getWidth();
        int height = getHeight();
        // Four strips cover the outside without overlap: full-width bands above and below, then
        // left and right pieces between frame.top and frame.bottom. Example: on 1080x1920 with
        // frame (90,600,990,1170), the strips are 0-600 and 1170-1920 across, then x 0-90 and
        // 990-1080 within y 600-1170.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        framePaint.setColor(getResources().getColor(success ? R.color.wb_ocr_frame_success : R.color.wb_ocr_white));
        canvas.drawRect(frame, framePaint);
        // Align.CENTER centres only horizontally; the y value is the baseline, so the text sits
        // just above the frame's centre line.
        canvas.drawText(tipInfo, frame.centerX(), frame.centerY(), textPaint);
    }
}
