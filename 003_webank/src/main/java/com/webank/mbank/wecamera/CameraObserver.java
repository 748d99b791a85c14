package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.view.CameraViewController;

/**
 * Callbacks arrive through one observer set on the builder; pass a CompositeCameraObserver to fan
 * the events out to several listeners.
 */
public interface CameraObserver {

    /**
     * Called when the camera has been opened.
     *
     * @param camera The active camera.
     * @param cameraParams The params of camera.
     * @param cameraConfig The configuration of camera.
     */
    void onCameraOpened(CameraConfig2 camera, CameraParameters cameraParams, CameraConfig cameraConfig);

    /**
     * Called when preview data callback occurs.
     *
     * @param frameBuilder The frameBuilder.
     * @param cameraParams The params of camera.
     * @param cameraConfig The configuration of camera.
     */
    void onPreviewData(PreviewFrameBuilder frameBuilder, CameraParameters cameraParams, CameraConfig cameraConfig);

    /**
     * Called when a preview view is attached to the camera.
     *
     * @param cameraControllerView The view attached to the camera.
     * @param finalConfig The configuration of camera.
     * @param frameBuilder The frameBuilder.
     * @param params The params of camera.
     */
    void onViewAttached(CameraViewController cameraControllerView, CameraConfig finalConfig, PreviewFrameBuilder frameBuilder, CameraParameters params);

    /**
     * Called when the camera starts.
     *
     * @param camera The active camera.
     */
    void onStart(CameraConfig2 camera);

    /**
     * Called when the camera stops.
     *
     * @param camera The active camera.
     */
    void onStop(CameraConfig2 camera);

    /**
     * Called when the camera is released.
     */
    void onRelease();
}
