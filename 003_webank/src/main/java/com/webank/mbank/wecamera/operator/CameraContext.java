package com.webank.mbank.wecamera.operator;

import android.hardware.Camera;

import com.webank.mbank.wecamera.device.CameraParameters;

/**
 * An opened android.hardware.Camera and its id; what operators, selectors and observers are given.
 */
public class CameraContext implements CameraParameters {

    /**
     * Not owned: this class neither opens nor releases the camera.
     */
    private Camera camera;
    private int cameraId;

    public CameraContext(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    /**
     * The same object as getCamera, typed Object for code that takes any CameraParameters.
     */
    @Override
    public Object getRawCamera() {
        return camera;
    }
}
