package com.webank.mbank.wecamera.camera;

/**
 * The opened camera as observers see it; the same thing as
 * {@link com.webank.mbank.wecamera.device.CameraParameters}.
 */
public interface CameraParameters extends com.webank.mbank.wecamera.device.CameraParameters {
}
