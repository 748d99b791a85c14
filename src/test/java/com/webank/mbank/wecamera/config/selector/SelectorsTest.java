/*
 * Checks the fallback chains of the focus and flash mode selectors and the default size selector
 * on plain lists of supported values, passing null as the second argument to select.
 */
package com.webank.mbank.wecamera.config.selector;

import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.feature.CameraSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {

    @Test
    public void focusModesFallBackInOrderToTheFirstSupported() {
        // the chain CameraBuilder uses
        FeatureSelector<String> focus = FocusModeSelectors.firstAvailable(
                FocusModeSelectors.preferredFocusMode(),
                FocusModeSelectors.secondaryFocusMode(),
                FocusModeSelectors.tertiaryFocusMode(),
                FocusModeSelectors.fallbackFocusMode());
        assertEquals("continuous-picture", focus.select(Arrays.asList("auto", "continuous-video", "continuous-picture"), null));
        assertEquals("continuous-video", focus.select(Arrays.asList("auto", "continuous-video"), null));
        assertEquals("auto", focus.select(Arrays.asList("fixed", "auto"), null));
        assertEquals("fixed", focus.select(Arrays.asList("fixed", "infinity"), null));
        assertNull(focus.select(Collections.<String>emptyList(), null));
    }

    @Test
    public void flashModesFallBackInOrderToTheFirstSupported() {
        FeatureSelector<String> flash = FocusModeSelectors.firstAvailable(
                FlashModeSelectors.preferredFlashMode(),
                FlashModeSelectors.secondaryFlashMode(),
                FlashModeSelectors.fallbackFlashMode());
        assertEquals("off", flash.select(Arrays.asList("auto", "on", "off"), null));
        assertEquals("auto", flash.select(Arrays.asList("on", "auto"), null));
        assertEquals("torch", flash.select(Arrays.asList("torch"), null));
    }

    @Test
    public void defaultSizeIsTheLargestOfTheScreensShapeElseTheLargest() {
        // the test screen is 320x470, about 1.47 lying down; 4:3 is close enough, 16:9 is not
        FeatureSelector<CameraSize> sizes = SizeSelectors.defaultSelector();
        // 1920x1080 is larger but 16:9, so the largest 4:3 size, 800x600, wins. In the second list
        // 320x240 is the only 4:3 size, yet the choice is 1920x1080.
        assertEquals(new CameraSize(800, 600), sizes.select(Arrays.asList(new CameraSize(1920, 1080),
                new CameraSize(800, 600), new CameraSize(640, 480), new CameraSize(320, 240)), null));
        assertEquals(new CameraSize(1920, 1080), sizes.select(Arrays.asList(new CameraSize(1920, 1080),
                new CameraSize(320, 240)), null));
    }
}
