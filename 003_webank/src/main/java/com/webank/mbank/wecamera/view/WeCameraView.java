/*
 * Hosts one full-size SurfaceView as the camera preview. attachCameraView waits on a latch until
 * surfaceCreated has stored the holder, takes the camera's preview frame builder, posts a relayout
 * and hands the SurfaceView to the camera. Once both the scale type and the preview parameters are
 * set, onLayout scales the rotated preview size to fit inside or cover the container. It then
 * places every child on the resulting rect, which getPreviewRect and getFaceMatrix expose.
 */
package com.webank.mbank.wecamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.webank.mbank.wecamera.face.FaceResult;
import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.ScaleType;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.log.Logger;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.util.SizeUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Main view for preview
 */
public class WeCameraView extends FrameLayout implements PreviewInfoProvider, CameraViewController {

    private static final String TAG = "CameraSurfaceView";
    private Rect mPreviewRect;
    private ScaleType mScaleType;
    private PreviewFrameBuilder mPreviewParameter;
    private SurfaceView mSurfaceView;
    /**
     * Written in surfaceCreated and read in attachCameraView, which may run on another thread.
     */
    private volatile SurfaceHolder mSurfaceHolder;
    /**
     * Count of one: released once by surfaceCreated, after which await returns at once.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);

    public WeCameraView(Context context) {
        super(context);
        initView(context);
    }

    public WeCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public WeCameraView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(final Context context) {
        mSurfaceView = new SurfaceView(context);
        if (mSurfaceHolder != null) {
            return;
        }
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                mCountDownLatch.countDown();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Until both the scale type and the preview parameters exist, children get the plain
        // FrameLayout layout.
        if (mPreviewParameter == null || mScaleType == null) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            layoutSurfaceView();
        }
    }

    private void layoutSurfaceView() {
        int windowWidth = getMeasuredWidth();
        int windowHeight = getMeasuredHeight();
        CameraSize windowSize = new CameraSize(windowWidth, windowHeight);
        CameraSize previewSize = mPreviewParameter.getSize();
        // When the preview is shown turned by a rotation that is not a multiple of 180, width and
        // height are swapped. For example, at 90 a 640x480 preview is treated as 480x640 so it
        // matches the container's orientation.
        if (mPreviewParameter.getRotation() % 180 != 0) {
            previewSize = new CameraSize(previewSize.height, previewSize.width);
        }

        CameraSize optimalSize;
        // FIT scale types keep the whole preview inside the container, the others fill it
        if (mScaleType.name().startsWith("FIT")) {
            optimalSize = SizeUtils.fitInside(previewSize, windowSize);
        } else {
            optimalSize = SizeUtils.fitOutside(previewSize, windowSize);
        }
        Logger.logDebugWithTag(TAG, "container layout size:width=" + windowWidth + ",height=" + windowHeight);
        Logger.logDebugWithTag(TAG, "preview size scale result:" + optimalSize);

        // Deltas are half the size difference, truncated by integer division. If a 1080x1920
        // container gets 1440x1920, deltaWidth is 180 and CROP_CENTER gives (-180,0,1260,1920). If
        // it gets 1080x1440, deltaHeight is -240, so FIT_CENTER gives top 240 and bottom 1680,
        // FIT_START top 0 and bottom 1440, and FIT_END top 480 and bottom 1920.
        int deltaWidth = (optimalSize.width - windowWidth) / 2;
        int deltaHeight = (optimalSize.height - windowHeight) / 2;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch (mScaleType) {
            case CROP_CENTER:
                left = -deltaWidth;
                top = -deltaHeight;
                right = windowWidth + deltaWidth;
                bottom = windowHeight + deltaHeight;
                break;
            case CROP_START:
                left = -deltaWidth;
                top = 0;
                right = windowWidth + deltaWidth;
                bottom = windowHeight + 2 * deltaHeight;
                break;
            case FIT_START:
                left = -deltaWidth;
                top = 0;
                right = windowWidth + deltaWidth;
                bottom = windowHeight + 2 * deltaHeight;
                break;
            case CROP_END:
                left = -deltaWidth;
                top = -2 * deltaHeight;
                right = windowWidth + deltaWidth;
                bottom = windowHeight;
                break;
            case FIT_END:
                left = -deltaWidth;
                top = -2 * deltaHeight;
                right = windowWidth + deltaWidth;
                bottom = windowHeight;
                break;
            case FIT_CENTER:
                left = -deltaWidth;
                top = -deltaHeight;
                right = windowWidth + deltaWidth;
                bottom = windowHeight + deltaHeight;
                break;
            // Any other scale type leaves an empty rect at the origin.
            default:
                break;
        }
        mPreviewRect = new Rect(left, top, right, bottom);
        Logger.logDebugWithTag(TAG, "we camera view child rect size:" + mPreviewRect.toShortString());

        // Every child, not only the SurfaceView, is placed on the same rect.
        layoutChildren();
    }


    @Override
    public Rect getPreviewRect() {
        // Null until the first custom layout has run.
        return previewRect();
    }

    private void layoutChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(mPreviewRect.left, mPreviewRect.top, mPreviewRect.right, mPreviewRect.bottom);
        }
    }


    /**
     * @return child's rect
     */
    public Rect previewRect() {
        return mPreviewRect;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    @Override
    public void attachCameraView(CameraConfig2 camera) {
        if (mSurfaceHolder == null) {
            try {
                Logger.logDebugWithTag(TAG, "attachCameraView:wait for surface create");
                // Blocks the calling thread until surfaceCreated counts the latch down; on
                // interrupt the stack trace is printed and attaching continues.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mPreviewParameter = camera.getPreviewFrameBuilder();

        // requestLayout is posted so the new preview parameters trigger a layout on the UI thread,
        // whatever thread called attachCameraView.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
        camera.setDisplayView(mSurfaceView);
    }

    @Override
    public Matrix getFaceMatrix() {
        // Needs attachCameraView and a custom layout to have run, since it reads both mPreviewRect
        // and mPreviewParameter; the rect's size, mirroring for the front camera and the rotation
        // feed the matrix.
        return FaceResult.createFaceMatrix(previewRect().width(), previewRect().height(),
                mPreviewParameter.getFacing() == CameraFacing.FRONT,
                mPreviewParameter.getRotation());
    }
}
