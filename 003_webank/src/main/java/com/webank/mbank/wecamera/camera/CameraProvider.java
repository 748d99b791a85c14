package com.webank.mbank.wecamera.camera;

import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.error.CameraException;

/**
 * Opens a camera device.
 */
public interface CameraProvider {

    /**
     * @throws CameraException when the device has no camera with this facing or cannot open it
     */
    CameraConfig2 open(CameraFacing facing) throws CameraException;
}
