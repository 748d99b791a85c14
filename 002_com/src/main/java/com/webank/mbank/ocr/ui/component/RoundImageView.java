/*
 * Clips its drawing to a rounded rectangle whose radius comes from setBorderRadius. The radius is
 * converted from dp to pixels once, when set.
 */
package com.webank.mbank.ocr.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.webank.mbank.ocr.tools.NetworkUtils;

/**
 * 圆角图片：按设置的圆角半径（dp）裁剪所画的图片，0 为直角。
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int radiusPx;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderRadius(int radiusDp) {
        // Example: 8 dp at density 3 gives (int)(24 + 0.5) = 24 px.
        radiusPx = NetworkUtils.dpToPx(getContext(), radiusDp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or less skips clipping and draws the image as ImageView would.
        if (radiusPx > 0) {
            clipPath.reset();
            // The bounds are rebuilt on each draw, so a change of size is picked up.
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(bounds, radiusPx, radiusPx, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
