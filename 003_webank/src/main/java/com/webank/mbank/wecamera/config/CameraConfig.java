/*
 * Holds the feature values chosen for an opened camera. Each setter returns this, so all choices
 * can be set in one chained statement, as V1ConfigOperator.apply does once it has changed the
 * camera parameters. A null size, mode or range means no choice was made. toString prints every
 * field in one brace-wrapped line.
 */
package com.webank.mbank.wecamera.config;

import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.config.feature.IntRange;

/**
 * What was chosen for the opened camera from the caller's CameraOptions; a feature left null was
 * not chosen, so the camera keeps its own setting.
 */
public class CameraConfig {

    /**
     * The size passed to setPreviewSize, or null when no selector was given, the camera listed no
     * sizes, or the selector returned null.
     */
    private CameraSize previewSize;
    private CameraSize pictureSize;
    /**
     * Chosen by V1ConfigOperator but never set on the camera parameters, so this only records the
     * choice.
     */
    private CameraSize videoSize;
    private String focusMode;
    private String flashMode;
    /**
     * The range passed to setPreviewFpsRange, or null when none was chosen.
     */
    private IntRange fpsRange;
    /**
     * The camera's zoom step, 0 when zoom is not supported or not asked for.
     */
    private int zoom;

    public CameraSize getPreviewSize() {
        return previewSize;
    }

    public CameraConfig setPreviewSize(CameraSize previewSize) {
        this.previewSize = previewSize;
        return this;
    }

    public CameraSize getPictureSize() {
        return pictureSize;
    }

    public CameraConfig setPictureSize(CameraSize pictureSize) {
        this.pictureSize = pictureSize;
        return this;
    }

    public CameraSize getVideoSize() {
        return videoSize;
    }

    public CameraConfig setVideoSize(CameraSize videoSize) {
        this.videoSize = videoSize;
        return this;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public CameraConfig setFocusMode(String focusMode) {
        this.focusMode = focusMode;
        return this;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public CameraConfig setFlashMode(String flashMode) {
        this.flashMode = flashMode;
        return this;
    }

    public IntRange getFpsRange() {
        return fpsRange;
    }

    public CameraConfig setFpsRange(IntRange fpsRange) {
        this.fpsRange = fpsRange;
        return this;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Takes the step already computed: for options zoom 0.5 and a maximum zoom of 30,
     * V1ConfigOperator passes 15.
     */
    public CameraConfig setZoom(int zoom) {
        this.zoom = zoom;
        return this;
    }

    @Override
    public String toString() {
        return "{" +
                "previewSize=" + previewSize +
                ", pictureSize=" + pictureSize +
                ", videoSize=" + videoSize +
                ", focusMode=" + focusMode +
                ", flashMode=" + flashMode +
                ", fpsRange=" + fpsRange +
                ", zoom=" + zoom +
                '}';
    }
}
