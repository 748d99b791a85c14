/*
 * Fits parent's aspect ratio to dest. fitInside returns the largest such size within dest, and
 * fitOutside the smallest that covers dest. Both first keep dest's width and scale the height; if
 * that height fails their test, they keep dest's height and scale the width instead. Results are
 * truncated to int.
 */
package com.webank.mbank.wecamera.util;

import com.webank.mbank.wecamera.config.feature.CameraSize;

public class SizeUtils {

    /**
     * @return the largest size with parent's aspect ratio that fits inside dest
     */
    public static final CameraSize fitInside(CameraSize parent, CameraSize dest) {
        // Example: parent 1920x1080 into dest 1000x1000 gives rate 1.92 and height 562, so the
        // result is 1000x562.
        float rate = (float) parent.width / (float) dest.width;
        int destHeight = (int) (parent.height / rate);
        if (destHeight <= dest.height) {
            return new CameraSize(dest.width, destHeight);
        } else {
            // Uses the truncated height. Example: parent 1080x1920 into 1000x1000 gives 1777, then
            // rate 1.777, so the result is 562x1000.
            rate = (float) destHeight / (float) dest.height;
            destHeight = dest.height;
            int destWidth = (int) (dest.width / rate);
            return new CameraSize(destWidth, destHeight);
        }
    }

    /**
     * @return the smallest size with parent's aspect ratio that covers dest
     */
    public static final CameraSize fitOutside(CameraSize parent, CameraSize dest) {
        float rate = (float) parent.width / (float) dest.width;
        int destHeight = (int) (parent.height / rate);
        if (destHeight >= dest.height) {
            return new CameraSize(dest.width, destHeight);
        } else {
            // Example: parent 1920x1080 over 1000x1000 gives height 562, which is too short, so
            // rate 0.562 and the result is 1779x1000.
            rate = (float) destHeight / (float) dest.height;
            destHeight = dest.height;
            int destWidth = (int) (dest.width / rate);
            return new CameraSize(destWidth, destHeight);
        }
    }
}
