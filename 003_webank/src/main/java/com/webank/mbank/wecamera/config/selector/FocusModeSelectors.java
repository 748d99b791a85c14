/*
 * Builds selectors that each answer one mode or null. firstAvailable chains them so that the first
 * non-null answer wins. The package-private ifSupported is shared with FlashModeSelectors. A chain
 * that ends with fallbackFocusMode gives null only when the camera lists no modes.
 */
package com.webank.mbank.wecamera.config.selector;

import android.hardware.Camera;

import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.device.CameraParameters;

import java.util.List;

/**
 * Focus mode candidates, each choosing its mode only when the camera supports it.
 */
public class FocusModeSelectors {

    /**
     * Asks each selector in turn and takes the first answer that is not null.
     */
    @SafeVarargs
    public static FeatureSelector<String> firstAvailable(final FeatureSelector<String>... selectors) {
        // The captured varargs array fixes the order in which the selectors are asked. With no
        // selectors, the result is always null.
        return new FeatureSelector<String>() {
            @Override
            public String select(List<String> items, CameraParameters parameters) {
                for (FeatureSelector<String> selector : selectors) {
                    // Every selector sees the same list and camera.
                    String mode = selector.select(items, parameters);
                    if (mode != null) {
                        return mode;
                    }
                }
                return null;
            }
        };
    }

    public static FeatureSelector<String> preferredFocusMode() {
        return ifSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static FeatureSelector<String> secondaryFocusMode() {
        return ifSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    public static FeatureSelector<String> tertiaryFocusMode() {
        return ifSupported(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * The first mode the camera lists, null only when it lists none.
     */
    public static FeatureSelector<String> fallbackFocusMode() {
        return new FeatureSelector<String>() {
            @Override
            public String select(List<String> items, CameraParameters parameters) {
                // The camera's own order decides which mode comes first. An empty list gives null
                // rather than throwing.
                return items.isEmpty() ? null : items.get(0);
            }
        };
    }

    /**
     * Matches with List.contains, so only an exact, case-sensitive string in the supported list is
     * chosen.
     */
    static FeatureSelector<String> ifSupported(final String mode) {
        return new FeatureSelector<String>() {
            @Override
            public String select(List<String> items, CameraParameters parameters) {
                return items.contains(mode) ? mode : null;
            }
        };
    }
}
