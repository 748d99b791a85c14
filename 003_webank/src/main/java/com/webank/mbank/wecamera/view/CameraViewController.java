package com.webank.mbank.wecamera.view;

import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.config.feature.ScaleType;

/**
 * Control the united render camera view which is used for preview display.
 *
 */
public interface CameraViewController {

    /**
     * set scale type
     */
    void setScaleType(ScaleType scaleType);
    /**
     * used to associate camera.
     */
    void attachCameraView(CameraConfig2 camera);
}
