package com.webank.mbank.wecamera.device;

/**
 * The opened camera as feature selectors see it.
 */
public interface CameraParameters {

    /**
     * @return the device's own camera object, an android.hardware.Camera for the v1 device
     */
    Object getRawCamera();

    /**
     * The id the camera was opened with, as given to CameraContext.
     */
    int getCameraId();
}
