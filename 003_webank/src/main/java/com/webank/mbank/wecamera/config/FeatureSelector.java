package com.webank.mbank.wecamera.config;

import com.webank.mbank.wecamera.device.CameraParameters;

import java.util.List;

/**
 * Chooses one of the features the opened camera supports.
 */
public interface FeatureSelector<T> {

    /**
     * @param items      the supported features, never null
     * @param parameters the opened camera
     * @return the chosen feature, or null to leave the camera's own setting
     */
    T select(List<T> items, CameraParameters parameters);
}
