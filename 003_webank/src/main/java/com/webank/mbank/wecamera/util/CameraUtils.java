/*
 * Static camera geometry helpers. They choose a preview size from a supported list, pick a best
 * size under a maximum, map display rotation constants to degrees, compute the camera display
 * orientation and a mirror-and-rotate Matrix, and read display and screen dimensions. The size
 * pickers filter by area and aspect ratio. The orientation helpers expect rotations in degrees.
 */
package com.webank.mbank.wecamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.CameraSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraUtils {
    private static final String TAG = "CameraUtils";
    /**
     * Largest allowed absolute difference between a size's orientation-adjusted width/height ratio
     * and the target's.
     */
    private static final double ASPECT_TOLERANCE = 0.16;
    // minimum width * height of a usable preview size
    private static final int MIN_PREVIEW_AREA = 480 * 320;

    /**
     * Returns a Point in the camera's own width/height order. targetSize must be non-null, because
     * it is dereferenced before any check.
     */
    public static Point findPreviewSize(List<CameraSize> supportedPreviewSizes, CameraSize targetSize, int displayOrientation, int sensorOrientation) {
        if (supportedPreviewSizes == null) {
            return null;
        }

        // width and height are swapped when display and sensor orientations differ by 90 degrees
        boolean swapRotation = displayOrientation % 180 != sensorOrientation % 180;
        // Copied so that the removals below never change the caller's list, which the 640x480
        // fallback scans later.
        List<CameraSize> mutableSupportedPreviewSizes = new ArrayList<CameraSize>(supportedPreviewSizes);
        // Target ratio in display order; for example, a 1080x1920 target gives 0.5625.
        double previewAspectRatio = (double) targetSize.width / (double) targetSize.height;

        for (Iterator<CameraSize> it = mutableSupportedPreviewSizes.iterator(); it.hasNext();) {
            CameraSize supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.getWidth();
            int realHeight = supportedPreviewSize.getHeight();
            // MIN_PREVIEW_AREA is 153600, so 640x480 (307200) stays and 320x240 (76800) is
            // dropped.
            if (realWidth * realHeight < MIN_PREVIEW_AREA) {
                it.remove();
                continue;
            }

            int maybeFlippedWidth = swapRotation ? realHeight : realWidth;
            int maybeFlippedHeight = swapRotation ? realWidth : realHeight;
            // Example: display 0 and sensor 90 set swapRotation, so 1920x1080 is compared as
            // 1080x1920, with ratio 0.5625.
            double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
            double distortion = Math.abs(aspectRatio - previewAspectRatio);
            // Example: against a 0.5625 target, 480x640 read as 0.75 differs by 0.1875, which is
            // above 0.16, so it is removed.
            if (distortion > ASPECT_TOLERANCE) {
                it.remove();
                continue;
            }

            // Found a preview size that matches aspect ratio and is unscaled
            if (maybeFlippedWidth == targetSize.width && maybeFlippedHeight == targetSize.height) {
                // Returns the unswapped size; with the 1080x1920 target above, supported 1920x1080
                // comes back as Point(1920, 1080).
                Point exactPoint = new Point(realWidth, realHeight);
                Log.d(TAG, "found preview resolution exactly matching screen resolutions: " + exactPoint);
                return exactPoint;
            }

        }

        // No exact match: take the first remaining suitable size.
        if (!mutableSupportedPreviewSizes.isEmpty()) {
            CameraSize largestPreview = mutableSupportedPreviewSizes.get(0);
            Point largestSize = new Point(largestPreview.width, largestPreview.height);
            Log.d(TAG, "using largest suitable preview resolution: " + largestSize);
            return largestSize;
        }

        // If there were not supported preview sizes, maybe return some 640 * 480
        if (mutableSupportedPreviewSizes.isEmpty()) {
            // 640x480 has area 307200, above the minimum, so it reaches this fallback only when
            // its ratio missed the tolerance; it is returned as is.
            for (CameraSize supportedPreviewSize : supportedPreviewSizes) {
                int realWidth = supportedPreviewSize.width;
                int realHeight = supportedPreviewSize.height;

                if (realWidth == 640 && realHeight == 480) {
                    return new Point(realWidth, realHeight);
                }
            }
        }

        return null;
    }

    /**
     * Returns degrees in 0–359 for inputs in that range. Front example: rotation 0 and sensor 270
     * give 270, then 90. Back example: sensor 90 and rotation 270 give 180.
     */
    public static int calculateDisplayOrientation(CameraFacing facing, int displayRotation, int sensorOrientation) {
        int orientation;
        if (facing == CameraFacing.FRONT) {
            orientation = (displayRotation + sensorOrientation) % 360;
            orientation = (360 - orientation) % 360;  // compensate the mirror
        } else {  // back-facing
            orientation = (sensorOrientation - displayRotation + 360) % 360;
        }
        return orientation;
    }

    public static int getDisplayRotation(Context context){
        // getOrientation yields a Surface.ROTATION_* constant, which toDegrees turns into 0, 90,
        // 180 or 270.
        int rotation = getDefaultDisplay(context).getOrientation();
        return toDegrees(rotation);
    }

    public static int getDisplayOrientation(Context context){
        // Returns the raw rotation constant, not degrees; pass it through toDegrees before using
        // it with calculateDisplayOrientation.
        return getDefaultDisplay(context).getOrientation();
    }

    public static int toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0 : return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            // Unknown values map to 0 instead of failing.
            default: return 0;
        }
    }

    public static Point getRealDisplaySize(Context context) {
        Point point = new Point();
        Display display = getDefaultDisplay(context);
        // getRealSize exists from API 17 on; the older getWidth and getHeight may report a size
        // with system decoration excluded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            point.set(display.getWidth(), display.getHeight());
        }
        Log.i(TAG, String.format("real display size:%d,%d", point.x, point.y));
        return point;
    }

    @SuppressWarnings("deprecation")
    private static Display getDefaultDisplay(Context context) {
        // The Context must provide the window service, because the result is cast to WindowManager
        // without a check.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Removes every candidate larger than maxSize, then returns the supported candidate whose aspect ratio
     * equals targetSize's and whose height is closest to targetSize's. If there is none, returns the
     * supported candidate with the closest height, or null.
     *
     * @param candidates idea candidates, supported sizes are used when null
     * @param supported  possibly supported sizes
     * @param maxSize    max size
     * @param targetSize target size
     * @return the best size or null
     */
    public static CameraSize findBestSize(List<CameraSize> candidates, List<CameraSize> supported, CameraSize maxSize,
                                          CameraSize targetSize) {
        // Example: a 1280x720 target gives about 1.7778; 1920x1080 matches within 0.001, while
        // 640x480 (1.3333) does not.
        double targetRatio = (double) targetSize.width / (double) targetSize.height;
        if (candidates == null) {
            // The removal below edits the list it is given in place; when candidates is null, that
            // list is the supported list itself.
            candidates = supported;
        }

        CameraSize bestSize = null;
        double interval = Double.MAX_VALUE;
        int targetHeight = targetSize.height;

        for(Iterator<CameraSize> it = candidates.iterator(); it.hasNext();){
            CameraSize candidate = it.next();
            // Filters only by area(), not by each side, so a candidate wider or taller than
            // maxSize can stay.
            if(candidate.area() > maxSize.area()){
                it.remove();
            }
        }

        for (CameraSize size : candidates) {
            double screenRatio = (double) size.width / (double) size.height;
            if (Math.abs(screenRatio - targetRatio) > 0.001) {
                continue;
            }
            // The strict < keeps the first of equally close sizes in list order. Example: for
            // height 720, 1280x720 (gap 0) beats 1920x1080 (gap 360).
            if (Math.abs(size.height - targetHeight) < interval && supported.contains(size)) {
                bestSize = size;
                interval = Math.abs(size.height - targetHeight);
            }
        }

        // Without a ratio match, the nearest supported height wins. Example: for a 1280x720
        // target, 1024x768 (gap 48) beats 640x480 (gap 240). The result is null if no remaining
        // candidate is in supported.
        if (bestSize == null) {
            interval = Double.MAX_VALUE;
            for (CameraSize size : candidates) {
                if (Math.abs(size.height - targetHeight) < interval && supported.contains(size)) {
                    interval = Math.abs(size.height - targetHeight);
                    bestSize = size;
                }
            }
        }

        return bestSize;
    }

    public static Rect getScreenRect(){
        // System Resources are used, so no Context is needed.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    public static Matrix getTransformMatrix(CameraFacing facing, int displayRotation){
        Matrix matrix = new Matrix();
        if(facing == CameraFacing.FRONT){
            // Mirrors horizontally about the origin; postRotate then rotates that mirrored result
            // by displayRotation degrees.
            matrix.setScale(-1, 1);
        }
        matrix.postRotate(displayRotation);
        return matrix;
    }
}
