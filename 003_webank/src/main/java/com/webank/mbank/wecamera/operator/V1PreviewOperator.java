/*
 * Starts and stops the preview on a legacy Camera. Any Throwable from the camera is turned into a
 * CameraException and handed to ErrorReporter instead of reaching the caller.
 */
package com.webank.mbank.wecamera.operator;

import android.hardware.Camera;

import com.webank.mbank.wecamera.camera.PreviewController;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.error.ErrorReporter;
import com.webank.mbank.wecamera.log.Logger;

public class V1PreviewOperator implements PreviewController {

    private static final String TAG = "V1PreviewOperator";
    private Camera camera;

    public V1PreviewOperator(Camera v1Camera) {
        this.camera = v1Camera;
    }

    @Override
    public void startPreview() {
        // A null camera turns startPreview into a silent no-op, with nothing logged or reported.
        if (camera != null) {
            Logger.logDebugWithTag(TAG, "startPreview");
            try {
                camera.startPreview();
            } catch (Throwable e) {
                // Throwable is caught, not only Exception, so errors raised by the camera are also
                // reported with the preview-start code.
                ErrorReporter.handleError(CameraException.ofDevice(CameraException.CODE_PREVIEW_START,
                        "start preview failed", e));
            }
        }
    }

    @Override
    public void stopPreview() {
        // The same null guard applies here. A stop-time failure is reported under its own code, so
        // it can be told apart from a start failure.
        if (camera != null) {
            try {
                Logger.logDebugWithTag(TAG, "stopPreview");
                camera.stopPreview();
            } catch (Throwable e) {
                ErrorReporter.handleError(CameraException.ofDevice(CameraException.CODE_PREVIEW_STOP,
                        "stop preview failed", e));
            }
        }
    }
}
