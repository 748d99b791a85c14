/*
 * Chooses a camera preview size that fits a video recording profile, using the legacy Camera API.
 * A CamcorderProfile for the current camera is picked by the configured quality preference.
 * findBestSize then matches the supported preview sizes against that profile's frame size. When
 * video sizes are reported, preview sizes larger in area than the preferred video preview size are
 * dropped first.
 */
package com.webank.facelight.ui.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.operator.CameraContext;
import com.webank.normal.tools.WLogger;

import java.util.Iterator;
import java.util.List;

public class VideoPreviewSizeSelector implements FeatureSelector<CameraSize> {

    private static final String TAG = VideoPreviewSizeSelector.class.getSimpleName();
    /**
     * Profile, width and height are overwritten on every call, so they hold only the results of
     * the most recent selection.
     */
    private CamcorderProfile camcorderProfile;
    private int previewWidth;
    private int previewHeight;

    @Override
    public CameraSize select(List<CameraSize> sizes, CameraParameters parameters) {
        return choosePreviewSize(sizes, parameters);
    }

    public CameraSize choosePreviewSize(List<CameraSize> sizes, CameraParameters parameters) {

        //此处默认环境是Android，Camera1
        Object object = parameters.getRawCamera();
        // Without a legacy Camera object there is no Camera.Parameters or profile to query, so no
        // size is proposed.
        if (!(object instanceof Camera)) {
            return null;
        }

        // The cast requires the parameters object to also be a CameraContext; any other
        // implementation throws ClassCastException here.
        CameraContext context = (CameraContext) parameters;
        int currentCameraId = context.getCameraId();

        Camera.Parameters cameraParameters = context.getCamera().getParameters();

        // When 720P is configured the order is 720P, 480P, then QUALITY_HIGH; otherwise it is
        // 480P, 720P, then QUALITY_HIGH. The last branch fetches QUALITY_HIGH without a hasProfile
        // check.
        if (FaceVerifyConfig.getInstance().isUse720P()) {
            if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_720P)) {
                camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_720P);
                WLogger.d(TAG,"720P mCamcorderProfile:" + camcorderProfile.videoFrameWidth + "x" + camcorderProfile.videoFrameHeight);
            } else if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_480P)) {
                camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_480P);
                WLogger.d(TAG,"480P mCamcorderProfile:" + camcorderProfile.videoFrameWidth + "x" + camcorderProfile.videoFrameHeight);
            } else {
                camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH);
                WLogger.d(TAG,"High mCamcorderProfile:" + camcorderProfile.videoFrameWidth + "x" + camcorderProfile.videoFrameHeight);
            }
        } else {            // use 480
            if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_480P)) {
                camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_480P);
                WLogger.d(TAG,"480P mCamcorderProfile:" + camcorderProfile.videoFrameWidth + "x" + camcorderProfile.videoFrameHeight);
            } else if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_720P)) {
                camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_720P);
                WLogger.d(TAG,"720P mCamcorderProfile:" + camcorderProfile.videoFrameWidth + "x" + camcorderProfile.videoFrameHeight);
            } else {
                camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH);
                WLogger.d(TAG,"High mCamcorderProfile:" + camcorderProfile.videoFrameWidth + "x" + camcorderProfile.videoFrameHeight);
            }
        }

        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        // Without video size support there is no preferred video size to cap the area, so the full
        // preview list is searched directly.
        if (cameraParameters.getSupportedVideoSizes() == null) {

            Camera.Size best = findBestSize(supportedPreviewSizes, camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            if (best != null) {
                previewWidth = best.width;
                previewHeight = best.height;
            } else {
                WLogger.i(TAG, "do not find proper preview size, use default");
                // 640x480 is the fallback when the preview list is null or empty, since
                // findBestSize returns null only in those cases.
                previewWidth = 640;
                previewHeight = 480;
            }

        } else {

            Camera.Size size = cameraParameters.getPreferredPreviewSizeForVideo();

            // standardArea is the ceiling. For example, a preferred size of 1280x720 gives 921600,
            // so 1920x1080 (2073600) is removed while 1280x720 and 640x480 stay.
            int standardArea = size.width * size.height;
            if (supportedPreviewSizes != null) {
                Iterator<Camera.Size> iterator = supportedPreviewSizes.iterator();
                while (iterator.hasNext()) {
                    size = iterator.next();
                    WLogger.i(TAG, "size: " + size.width + "<>" + size.height);
                    if ((size.width * size.height ) > standardArea) { // 筛选出面积不大于最优面积的尺寸
                        iterator.remove();
                    }
                }
            }

            // If every size was larger than the preferred size, the list is now empty and the
            // 640x480 default below applies.
            size = findBestSize(supportedPreviewSizes, camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);

            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
            } else {
                WLogger.i(TAG, "do not find proper preview size, use default");
                previewWidth = 640;
                previewHeight = 480;
            }
        }

        WLogger.i(TAG, "select preview size is : " + previewWidth + " " + previewHeight);

        // Every path past the camera check returns a new CameraSize, never null.
        return new CameraSize(previewWidth, previewHeight);

    }

    /**
     * 选出与目标宽高比一致且高度最接近的尺寸；没有比例一致的尺寸时，只取高度最接近的。
     */
    private Camera.Size findBestSize(List<Camera.Size> choices, int targetWidth, int targetHeight) {

        if (choices == null) {
            return null;
        }

        Camera.Size bestSize = null;
        // 不区分横竖，按长边/短边计算比例
        int bigger = Math.max(targetWidth, targetHeight);
        int smaller = Math.min(targetWidth, targetHeight);

        // Try to find an size match aspect ratio and size
        double minDiff = Double.MAX_VALUE;
        // Worked example: a target of 1280x720 gives aspectRatio 1280/720 ≈ 1.778. Among
        // 1920x1080, 1280x720 and 640x480, the last is skipped at 1.333, and 1280x720 wins with a
        // height difference of 0 against 360.
        double aspectRatio = ((double) bigger) / ((double) smaller);
        for (Camera.Size option : choices) {

            // Check the aspect ratio first
            double ratio = ((double) option.width) / ((double) option.height);
            // An option's ratio is width over height, so only options whose width is the longer
            // side can match the long-over-short target within 0.001.
            if (Math.abs(ratio - aspectRatio) > 0.001) {
                continue;
            }
            if (Math.abs(option.height - smaller ) < minDiff) {
                bestSize = option;
                minDiff = Math.abs(option.height - smaller);
            }

        }

        if (bestSize == null) {
            WLogger.i(TAG, "No preview size match the aspect ratio");

            // Ignore the aspect ratio requirement.
            double minHeightDiff = Double.MAX_VALUE;
            // This pass returns some option whenever the list is non-empty, since any finite
            // difference beats Double.MAX_VALUE.
            for (Camera.Size option : choices) {
                double dif = Math.abs(option.height - smaller);
                if (dif < minHeightDiff) {
                    bestSize = option;
                    minHeightDiff = dif;
                }
            }

        }

        return bestSize;
    }
}
