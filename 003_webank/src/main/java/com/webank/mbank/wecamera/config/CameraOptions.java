/*
 * Collects what a caller asks of the camera through chained setters that each return this, and
 * hands it back through getters. V1ConfigOperator reads the selectors and zoom from here to
 * configure the camera parameters. A selector is asked only when the camera lists that feature,
 * and a null selector or a null answer leaves the camera's own setting. Plugins and the image
 * processor are only stored here.
 */
package com.webank.mbank.wecamera.config;

import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.config.feature.IntRange;

import java.util.List;

/**
 * What the caller asks of the camera; each selector chooses among what the opened camera
 * supports, and a null selector leaves that feature as the camera has it.
 */
public class CameraOptions {

    /**
     * Asked with the camera's supported preview sizes; SizeSelectors.defaultSelector is one such
     * selector.
     */
    private FeatureSelector<CameraSize> previewSizes;
    private FeatureSelector<CameraSize> pictureSizes;
    private FeatureSelector<CameraSize> videoSizes;
    private FeatureSelector<String> focusModes;
    private FeatureSelector<String> flashModes;
    /**
     * Asked with the camera's supported preview fps ranges after conversion to IntRange.
     */
    private FeatureSelector<IntRange> fpsRanges;
    /**
     * 0..1 of the camera's zoom range.
     */
    private float zoom;
    /**
     * Stored as given; the setter keeps the caller's list reference.
     */
    private List<CameraPlugin> plugins;
    private ImageProcessor imageProcessor;

    public CameraOptions previewSizes(FeatureSelector<CameraSize> previewSizes) {
        this.previewSizes = previewSizes;
        return this;
    }

    public CameraOptions pictureSizes(FeatureSelector<CameraSize> pictureSizes) {
        this.pictureSizes = pictureSizes;
        return this;
    }

    public CameraOptions videoSizes(FeatureSelector<CameraSize> videoSizes) {
        this.videoSizes = videoSizes;
        return this;
    }

    public CameraOptions focusModes(FeatureSelector<String> focusModes) {
        this.focusModes = focusModes;
        return this;
    }

    public CameraOptions flashModes(FeatureSelector<String> flashModes) {
        this.flashModes = flashModes;
        return this;
    }

    public CameraOptions fpsRanges(FeatureSelector<IntRange> fpsRanges) {
        this.fpsRanges = fpsRanges;
        return this;
    }

    /**
     * A value of 0 or less leaves zoom unset. Otherwise V1ConfigOperator multiplies it by the
     * camera's maximum zoom and truncates, so 0.25 with a maximum of 10 gives step 2.
     */
    public CameraOptions zoom(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public CameraOptions plugins(List<CameraPlugin> plugins) {
        this.plugins = plugins;
        return this;
    }

    /**
     * Only stored here; other code applies it to preview frames.
     */
    public CameraOptions imageProcessor(ImageProcessor imageProcessor) {
        this.imageProcessor = imageProcessor;
        return this;
    }

    public FeatureSelector<CameraSize> getPreviewSizes() {
        return previewSizes;
    }

    public FeatureSelector<CameraSize> getPictureSizes() {
        return pictureSizes;
    }

    public FeatureSelector<CameraSize> getVideoSizes() {
        return videoSizes;
    }

    public FeatureSelector<String> getFocusModes() {
        return focusModes;
    }

    public FeatureSelector<String> getFlashModes() {
        return flashModes;
    }

    public FeatureSelector<IntRange> getFpsRanges() {
        return fpsRanges;
    }

    public float getZoom() {
        return zoom;
    }

    public List<CameraPlugin> getPlugins() {
        return plugins;
    }

    public ImageProcessor getImageProcessor() {
        return imageProcessor;
    }
}
