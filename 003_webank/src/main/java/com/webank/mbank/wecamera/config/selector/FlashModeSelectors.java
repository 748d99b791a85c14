/*
 * Flash mode selectors for FocusModeSelectors.firstAvailable to try in order: off, then auto, then
 * the first mode the camera lists. They reuse the focus helpers, which only test list membership.
 */
package com.webank.mbank.wecamera.config.selector;

import android.hardware.Camera;

import com.webank.mbank.wecamera.config.FeatureSelector;

/**
 * Flash mode candidates, to be chained with {@link FocusModeSelectors#firstAvailable}.
 */
public class FlashModeSelectors {

    public static FeatureSelector<String> preferredFlashMode() {
        return FocusModeSelectors.ifSupported(Camera.Parameters.FLASH_MODE_OFF);
    }

    public static FeatureSelector<String> secondaryFlashMode() {
        return FocusModeSelectors.ifSupported(Camera.Parameters.FLASH_MODE_AUTO);
    }

    /**
     * Null only when the camera lists no flash modes.
     */
    public static FeatureSelector<String> fallbackFlashMode() {
        return FocusModeSelectors.fallbackFocusMode();
    }
}
