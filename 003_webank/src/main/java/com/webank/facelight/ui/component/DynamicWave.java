/*
 * Draws a filled wave that a ValueAnimator raises from the bottom of the view to its top. Each
 * animation frame stores the fraction in level and redraws, and onDraw rebuilds the shared Path
 * through a PathBuilder. The finish listener runs only when a run ends without being cancelled,
 * and a new startWave cancels the run before it.
 */
package com.webank.facelight.ui.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave that rises from the bottom of the view to its top over a given time, then tells its
 * listener.
 */
public class DynamicWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final PathBuilder pathBuilder = new PathBuilder();
    /**
     * Fill fraction from 0 (nothing drawn) to 1 (full height), written only by the animator's
     * updates.
     */
    private float level;
    private ValueAnimator animator;

    public interface WaveFinishListener {
        void onWaveFinish();
    }

    public DynamicWave(Context context) {
        this(context, null);
    }

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x80, 0x1d, 0x8c, 0xf5));
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startWave(int duration, final WaveFinishListener listener) {
        // Cancelling the old run fires its cancel callback, so its listener never sees a finish.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                level = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Kept per run because onAnimationEnd also fires after a cancel; without this flag a
            // cancelled wave would still report a finish.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onWaveFinish();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Nothing is drawn before the first update, or before layout gives the view a width.
        if (level <= 0 || width == 0) {
            return;
        }
        // The crest's y position comes from the fill fraction; for example, height 400 and level
        // 0.25 give top 300 and an amplitude of 20.
        float top = height * (1 - level);
        float amplitude = height / 20;
        pathBuilder.setPath(path);
        pathBuilder.moveTo(0, height);
        pathBuilder.verticalLineTo(top);
        // The first half bulges up by the amplitude; the smooth second half reflects its control
        // point and dips down, making one full wave across the width.
        pathBuilder.cubicTo(width / 8, top - amplitude, width * 3 / 8, top - amplitude, width / 2, top);
        pathBuilder.smoothCubicTo(width * 7 / 8, top + amplitude, width, top);
        // Drops back to the bottom edge on the right side; close then joins back to the starting
        // point at the bottom left.
        pathBuilder.rVerticalLineTo(height - top);
        pathBuilder.close();
        canvas.drawPath(path, paint);
    }
}
