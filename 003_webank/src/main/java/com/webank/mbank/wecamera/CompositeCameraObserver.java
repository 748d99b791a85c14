package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.view.CameraViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each callback to its observers; start-side events go in insertion order and stop and
 * release go in reverse, so the first observer added is the last one torn down.
 */
public class CompositeCameraObserver implements CameraObserver {

    private List<CameraObserver> observers = new ArrayList<>();

    /**
     * Add an Observer for a wecamera. The observers are notified in the order in
     * which they were added, and in reverse order on stop and release.
     *
     * @param observer The added Observer.
     * @return This controller object, so you can chain calls.
     */
    public CompositeCameraObserver addObserver(CameraObserver observer) {
        // Duplicate and null observers are ignored, so an observer is notified at most once per
        // event.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
        return this;
    }

    /**
     * Remove an Observer for a wecamera.
     *
     * @param observer The added Observer.
     * @return This controller object, so you can chain calls.
     */
    public CompositeCameraObserver removeObserver(CameraObserver observer) {
        if (observer != null && observers.contains(observer)) {
            observers.remove(observer);
        }
        return this;
    }

    @Override
    public void onCameraOpened(CameraConfig2 camera, CameraParameters cameraParams, CameraConfig cameraConfig) {
        for(int i = 0; i < observers.size(); i++) {
            observers.get(i).onCameraOpened(camera, cameraParams, cameraConfig);
        }
    }

    @Override
    public void onPreviewData(PreviewFrameBuilder frameBuilder, CameraParameters cameraParams, CameraConfig cameraConfig) {
        for(int i = 0; i < observers.size(); i++) {
            observers.get(i).onPreviewData(frameBuilder, cameraParams, cameraConfig);
        }
    }

    @Override
    public void onViewAttached(CameraViewController cameraControllerView, CameraConfig finalConfig, PreviewFrameBuilder frameBuilder, CameraParameters params) {
        for(int i = 0; i < observers.size(); i++) {
            observers.get(i).onViewAttached(cameraControllerView, finalConfig, frameBuilder, params);
        }
    }

    @Override
    public void onStart(CameraConfig2 camera) {
        for(int i = 0; i < observers.size(); i++) {
            observers.get(i).onStart(camera);
        }
    }

    @Override
    public void onStop(CameraConfig2 camera) {
        // Walking backwards mirrors onStart, so teardown runs in the opposite order of setup.
        for(int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onStop(camera);
        }
    }

    @Override
    public void onRelease() {
        // Reverse order, as in onStop, so observers added later are released before those they may
        // depend on.
        for(int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onRelease();
        }
    }
}
