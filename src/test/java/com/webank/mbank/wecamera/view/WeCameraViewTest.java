/*
 * Checks where a WeCameraView puts a 640x480 camera preview and how face coordinates map onto it,
 * under Robolectric. Each case goes through the layout helper. The helper fakes surface creation
 * and attaches a camera config with the given rotation and scale type. It then lays the view out
 * at an exact size and returns the preview rectangle.
 */
package com.webank.mbank.wecamera.view;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.config.feature.ScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeCameraViewTest {

    private WeCameraView view = new WeCameraView(Robolectric.buildActivity(Activity.class).get());

    /**
     * FIT_START uses the smaller ratio, 320/480, so the 640 side becomes about 426.7 and comes out
     * as 426.
     */
    @Test
    public void previewTurnedByQuarterTurnsIsLaidOutSwapped() {
        // 640x480 turned 90 is 480x640: cropped to a 320x470 view it is 352 wide
        assertEquals(new Rect(-16, 0, 336, 470), layout(ScaleType.CROP_CENTER, 90, 320, 470));
        // not turned, in a 470x320 view it stays 640x480 and is 352 high
        assertEquals(new Rect(0, -16, 470, 336), layout(ScaleType.CROP_CENTER, 0, 470, 320));
        // fitted inside and pinned to the top
        assertEquals(new Rect(0, 0, 320, 426), layout(ScaleType.FIT_START, 90, 320, 470));
    }

    @Test
    public void faceMatrixTurnsFacesByThePreviewRotation() {
        layout(ScaleType.CROP_CENTER, 90, 320, 470);
        // the sensor's right edge is the bottom of a preview turned 90, mirrored or not
        float[] point = {1000, 0};
        // Camera face coordinates run from -1000 to 1000, so (1000, 0) is the middle of the
        // sensor's right edge.
        view.getFaceMatrix().mapPoints(point);
        // 176 is half the 352-pixel cropped width, and 470 is the full view height.
        assertArrayEquals(new float[]{176, 470}, point, 0.01f);
    }

    private Rect layout(ScaleType scaleType, int rotation, int width, int height) {
        // Robolectric's fake holder only keeps the registered callbacks, so the helper calls
        // surfaceCreated on each one itself.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        CameraConfig2 camera = new CameraConfig2(Camera.open(0), 0, CameraFacing.BACK, 90);
        camera.getPreviewFrameBuilder().setSize(new CameraSize(640, 480)).setWidth(640).setHeight(480)
                .setRotation(rotation);
        view.setScaleType(scaleType);
        view.attachCameraView(camera);
        // EXACTLY specs make the view take exactly width by height, which the expected rectangles
        // depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view.getPreviewRect();
    }
}
