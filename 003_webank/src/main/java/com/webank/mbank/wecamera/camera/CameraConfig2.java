package com.webank.mbank.wecamera.camera;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.error.ErrorReporter;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.operator.CameraContext;

import java.io.IOException;

/**
 * An opened camera: its facing, its sensor orientation and the preview it gives.
 */
public class CameraConfig2 extends CameraContext {

    private CameraFacing facing;
    private int orientation;
    private PreviewFrameBuilder previewFrameBuilder;

    /**
     * @param orientation the sensor orientation in degrees, as in Camera.CameraInfo
     */
    public CameraConfig2(Camera camera, int cameraId, CameraFacing facing, int orientation) {
        super(camera, cameraId);
        this.facing = facing;
        this.orientation = orientation;
        // Only facing is known now; size, rotation and fps are set by WeCamera after the
        // parameters are applied.
        this.previewFrameBuilder = new PreviewFrameBuilder().setFacing(facing);
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Filled in when the camera is configured; read by the preview view.
     */
    public PreviewFrameBuilder getPreviewFrameBuilder() {
        return previewFrameBuilder;
    }

    /**
     * Shows the preview on the view's surface, which must exist by now.
     */
    public void setDisplayView(SurfaceView view) {
        try {
            // The holder's surface must already exist here. On failure the error is reported, not
            // thrown, so the caller carries on without a preview display.
            getCamera().setPreviewDisplay(view.getHolder());
        } catch (IOException e) {
            ErrorReporter.handleError(CameraException.ofDevice(CameraException.CODE_PREVIEW_START,
                    "set preview display failed", e));
        }
    }
}
