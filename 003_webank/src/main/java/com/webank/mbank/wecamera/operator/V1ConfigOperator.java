/*
 * Applies the caller's options to the parameters of an opened camera and records what was chosen
 * in the shared CameraConfig. For each feature it takes the supported list (converted where
 * needed), asks the selector, and sets the value only when an answer comes back. The video size is
 * chosen but not set. Only the given Camera.Parameters object changes; the camera uses the new
 * settings only once those parameters are passed back to it.
 */
package com.webank.mbank.wecamera.operator;

import android.hardware.Camera;

import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.CameraOptions;
import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.convert.CameraSizeConverter;
import com.webank.mbank.wecamera.config.convert.CameraSizeUtils;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.config.feature.IntRange;

import java.util.List;

/**
 * Chooses each feature the caller's options ask for among those the camera supports, sets it and
 * writes the choice into the camera config.
 */
public class V1ConfigOperator implements ParasOperator {

    /**
     * Read on every apply.
     */
    private CameraOptions options;
    /**
     * Shared with the creator of this operator; each apply overwrites every field of it.
     */
    private CameraConfig config;

    public V1ConfigOperator(CameraOptions options, CameraConfig config) {
        this.options = options;
        this.config = config;
    }

    @Override
    public void apply(Camera.Parameters parameters, CameraContext context) {
        CameraSize previewSize = select(options.getPreviewSizes(),
                CameraSizeConverter.convertSizes(parameters.getSupportedPreviewSizes()), context);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        CameraSize pictureSize = select(options.getPictureSizes(),
                CameraSizeConverter.convertSizes(parameters.getSupportedPictureSizes()), context);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        // Video sizes are only chosen here; the recorder takes them from its profile or config.
        CameraSize videoSize = select(options.getVideoSizes(),
                CameraSizeConverter.convertSizes(parameters.getSupportedVideoSizes()), context);
        // Focus modes come as plain strings, so no conversion is needed before selecting.
        String focusMode = select(options.getFocusModes(), parameters.getSupportedFocusModes(), context);
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }
        String flashMode = select(options.getFlashModes(), parameters.getSupportedFlashModes(), context);
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
        // Android gives fps ranges scaled by 1000, so a range of 15 to 30 frames per second
        // arrives as 15000..30000 and is set back in the same units.
        IntRange fpsRange = select(options.getFpsRanges(),
                CameraSizeUtils.convertRanges(parameters.getSupportedPreviewFpsRange()), context);
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange.getMin(), fpsRange.getMax());
        }
        // Stays 0 when zoom is not asked for or the camera cannot zoom, and that 0 is what the
        // config records.
        int zoom = 0;
        if (options.getZoom() > 0 && parameters.isZoomSupported()) {
            // Truncates: 0.5 of a maximum zoom of 99 gives step 49.
            zoom = (int) (options.getZoom() * parameters.getMaxZoom());
            parameters.setZoom(zoom);
        }
        // Null is recorded for each feature that was not chosen, so the config shows choices, not
        // the camera's actual settings.
        config.setPreviewSize(previewSize).setPictureSize(pictureSize).setVideoSize(videoSize)
                .setFocusMode(focusMode).setFlashMode(flashMode).setFpsRange(fpsRange).setZoom(zoom);
    }

    /**
     * Null when nothing is asked for or the camera lists no such feature.
     */
    private static <T> T select(FeatureSelector<T> selector, List<T> items, CameraContext context) {
        // The camera reports null for a feature it does not support; returning here keeps the
        // selector contract of a non-null list.
        if (selector == null || items == null) {
            return null;
        }
        return selector.select(items, context);
    }
}
