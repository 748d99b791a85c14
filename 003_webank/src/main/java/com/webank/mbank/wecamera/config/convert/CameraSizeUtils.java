/*
 * Turns raw camera parameter lists into feature types. Int pairs become IntRange values, and
 * Camera.Size lists become CameraSize lists sorted by descending area. A null input gives an empty
 * list, and malformed or null entries are dropped.
 */
package com.webank.mbank.wecamera.config.convert;

import android.hardware.Camera;

import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.config.feature.IntRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeUtils {

    public static List<IntRange> convertRanges(List<int[]> rangesList) {

        if (rangesList == null) {
            // Collections.emptyList is immutable, unlike the ArrayList returned below, so a caller
            // must not add to the result it gets for a null input.
            return Collections.emptyList();
        }

        List<IntRange> rangesResult = new ArrayList<>();
        for (int[] ranges : rangesList) {
            // Only the first two ints are used, as min then max. Arrays shorter than two are
            // dropped, and any extra values are ignored.
            if (ranges != null && ranges.length >= 2) {
                rangesResult.add(new IntRange(ranges[0], ranges[1]));
            }
        }

        return rangesResult;
    }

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
                // Sorts in descending area order, the same as the converter: for example, 640x480
                // (307200) comes after 1280x720 (921600).
                return rhs.area() - lhs.area();
            }
        });

        return sizeResult;
    }

    public static CameraSize toCameraSize(Camera.Size size) {
        // Unlike the converter's version, a null size yields null instead of being dereferenced.
        if (size == null) {
            return null;
        }
        return new CameraSize(size.width, size.height);
    }
}
