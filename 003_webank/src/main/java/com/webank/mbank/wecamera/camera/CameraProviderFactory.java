/*
 * Supplies the default CameraProvider, which walks the android.hardware.Camera ids, opens the
 * first whose facing matches the request and turns failures into CameraException.
 */
package com.webank.mbank.wecamera.camera;

import android.hardware.Camera;

import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.error.CameraException;

public class CameraProviderFactory {

    /**
     * The android.hardware.Camera provider.
     */
    public static CameraProvider defaultProvider() {
        return new CameraProvider() {
            @Override
            public CameraConfig2 open(CameraFacing facing) throws CameraException {
                // Any facing other than FRONT maps to the back camera.
                int wanted = facing == CameraFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                        : Camera.CameraInfo.CAMERA_FACING_BACK;
                Camera.CameraInfo info = new Camera.CameraInfo();
                // The first matching id wins; with id 0 back and id 1 front, a FRONT request opens
                // id 1.
                for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                    Camera.getCameraInfo(id, info);
                    if (info.facing == wanted) {
                        try {
                            // A RuntimeException from Camera.open is wrapped with the failing id.
                            return new CameraConfig2(Camera.open(id), id, facing, info.orientation);
                        } catch (RuntimeException e) {
                            throw CameraException.ofDevice(CameraException.CODE_CAMERA_START,
                                    "open camera " + id + " failed", e);
                        }
                    }
                }
                // Reached when no id matches, including on a device with no cameras.
                throw CameraException.ofDevice(CameraException.CODE_CAMERA_START_NO_CAN_USE,
                        "no " + facing + " camera");
            }
        };
    }
}
