package com.webank.facelight.ui.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.webank.facelight.R;
import com.webank.facelight.ui.component.DynamicWave;

/**
 * The overlay over the camera preview: a mask lit in the screen's light colour around the round
 * face box, the box's ring in the status colour, the hint text, and the wave that fills the box.
 * Preview frames are turned upright before detection, so face rects arrive in the upright
 * preview's coordinates; the preview is shown centre-cropped and, from the front camera,
 * mirrored.
 */
public class FaceLiveView extends FrameLayout implements FaceOverlayView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final DynamicWave dynamicWave;
    private RectF faceRect;
    /**
     * Portrait defaults, used until setPreviewSize is called.
     */
    private int previewWidth = 480;
    private int previewHeight = 640;
    private boolean mirror = true;
    private TextView tipView;
    private TextView titleView;
    private TextView subtitleView;

    public FaceLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, and the mask needs it.
        setWillNotDraw(false);
        maskPaint.setColor(getResources().getColor(R.color.wbcf_translucent_background));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6);
        ringPaint.setColor(Color.WHITE);
        dynamicWave = new DynamicWave(context);
        // Index 0 keeps the wave behind the tip and title views.
        addView(dynamicWave, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tipView = findViewById(R.id.wbcf_live_tip_tv);
        titleView = findViewById(R.id.pyrTv);
        subtitleView = findViewById(R.id.percentTv);
    }

    public DynamicWave getDynamicWave() {
        return dynamicWave;
    }

    /**
     * The size of the upright preview frames, and whether the preview is shown mirrored.
     */
    public void setPreviewSize(int width, int height, boolean mirror) {
        this.previewWidth = width;
        this.previewHeight = height;
        this.mirror = mirror;
    }

    /**
     * Lights the screen around the face box in the given colour (the reflection sequence).
     */
    public void setLightColor(int color) {
        maskPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setTitle(String title) {
        // The title view shows only once a title is set.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public void setFaceRect(RectF rect) {
        faceRect = rect;
        invalidate();
    }

    @Override
    public void setRingColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    /**
     * The hint is a string resource.
     */
    @Override
    public void setHint(int hint) {
        tipView.setText(hint);
    }

    @Override
    public void setWaveColor(int color) {
        // Alpha keeps only its top bit: an opaque colour becomes half transparent (0x80), and one
        // with alpha below 0x80 becomes invisible.
        dynamicWave.setWaveColor(color & 0x80ffffff);
    }

    /**
     * The box the face must fit in: a centred square in the upper half.
     */
    @Override
    public RectF getFaceRect() {
        // Example: a 1080x1920 view gives side 756, centred at (540, 806.4).
        float side = Math.min(getWidth(), getHeight()) * 0.7f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() * 0.42f;
        return new RectF(centerX - side / 2, centerY - side / 2, centerX + side / 2, centerY + side / 2);
    }

    @Override
    public RectF computeFaceRect(Rect bounds) {
        // Centre-crop uses the larger scale. A 480x640 preview in 1080x1920 gives scales 2.25 and
        // 3, so 3: a 1440x1920 image with offsetX -180 and offsetY 0.
        float scale = Math.max(getWidth() / (float) previewWidth, getHeight() / (float) previewHeight);
        float offsetX = (getWidth() - previewWidth * scale) / 2;
        float offsetY = (getHeight() - previewHeight * scale) / 2;
        // Mirroring flips x, so the box's left edge is previewWidth - right.
        float left = mirror ? previewWidth - bounds.right : bounds.left;
        return new RectF(offsetX + left * scale, offsetY + bounds.top * scale,
                offsetX + (left + bounds.width()) * scale, offsetY + bounds.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF box = getFaceRect();
        maskPath.reset();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // A counter-clockwise oval inside the clockwise rectangle has winding 0 under the default
        // fill, so the mask is drawn only outside the box.
        maskPath.addOval(box, Path.Direction.CCW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawOval(box, ringPaint);
    }
}
