/*
 * Converts the camera's supported sizes into CameraSize objects sorted from largest to smallest
 * pixel area. Null entries are skipped, and a null or empty input gives an empty mutable list.
 */
package com.webank.mbank.wecamera.config.convert;

import android.hardware.Camera;

import com.webank.mbank.wecamera.config.feature.CameraSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeConverter {
    public static List<CameraSize> convertSizes(List<Camera.Size> sizes) {

        List<CameraSize> sizeResult = new ArrayList<>();

        if (sizes != null && sizes.size() > 0) {
            for (Camera.Size size : sizes) {
                if (size != null) {
                    sizeResult.add(toCameraSize(size));
                }
            }
        }
        // largest area first
        Collections.sort(sizeResult, new Comparator<CameraSize>() {
            @Override
            public int compare(CameraSize lhs, CameraSize rhs) {
                // Subtracting lhs from rhs gives a descending order: for example, 1920x1080
                // (2073600) sorts before 1280x720 (921600).
                return rhs.area() - lhs.area();
            }
        });

        return sizeResult;
    }

    /**
     * Reads width and height directly, so the size passed in must not be null.
     */
    public static CameraSize toCameraSize(Camera.Size size) {
        return new CameraSize(size.width, size.height);
    }
}
