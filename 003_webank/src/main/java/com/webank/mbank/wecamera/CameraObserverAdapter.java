/*
 * Gives every CameraObserver callback an empty body, so a subclass overrides only the events it
 * needs; CameraSwitchController, for one, overrides just onStop and onRelease.
 */
package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.view.CameraViewController;

/**
 * Abstract although it declares no abstract method, so it is used only through a named or
 * anonymous subclass.
 */
public abstract class CameraObserverAdapter implements CameraObserver {

    @Override
    public void onCameraOpened(CameraConfig2 camera, CameraParameters cameraParams, CameraConfig cameraConfig) {
    }

    @Override
    public void onPreviewData(PreviewFrameBuilder frameBuilder, CameraParameters cameraParams, CameraConfig finalConfig) {
    }

    @Override
    public void onViewAttached(CameraViewController cameraControllerView, CameraConfig finalConfig, PreviewFrameBuilder frameBuilder, CameraParameters params) {

    }

    @Override
    public void onStart(CameraConfig2 camera) {
    }

    @Override
    public void onStop(CameraConfig2 camera) {
    }

    @Override
    public void onRelease() {
    }
}
