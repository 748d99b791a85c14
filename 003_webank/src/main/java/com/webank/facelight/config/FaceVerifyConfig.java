/*
 * Holds process-wide face-verification settings in one lazily created instance that callers change
 * through setters and read through getters. Besides feature switches, it keeps the configured
 * camera facing, the current camera facing and the camera orientation, which getTag combines into
 * an ExifInterface orientation constant describing the preview frame layout.
 */
package com.webank.facelight.config;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;

/**
 * 视频流格式配置，可针对不同摄像头进行不同的配置。
 * 可在使用sdk之前进行设置，如开启硬解等
 */
public class FaceVerifyConfig {
    /**
     * Starts false, but the constructor turns it on for API 16 (Jelly Bean) and above;
     * setUseMediaCodec can still override it either way.
     */
    private boolean useMediaCodec=false;
    private boolean detectFaceInReflect = false;
    /**
     * Nothing assigns this after initialization, so useFaceLive always returns true.
     */
    private boolean useFaceLive = true;
    private boolean savePreviewData = true;
    private boolean displayInfoInUI = false;


    /**
     * Both facing fields default to 0, which equals CAMERA_FACING_BACK, so getTag returns
     * ORIENTATION_NORMAL until cameraFacing is set to front.
     */
    private int cameraFacing;
    private int curCameraFacing;
    /**
     * Read as degrees; getTag distinguishes only 90 and 270.
     */
    private int cameraOrientation;

    private boolean use720P = false;

    private FaceVerifyConfig() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            useMediaCodec = true;
        }
    }

    public static FaceVerifyConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM builds the instance when getInstance first loads this holder, once per process, and
     * class initialization serializes concurrent first calls.
     */
    private static final class InstanceHolder {
        private static final FaceVerifyConfig instance = new FaceVerifyConfig();
    }

    public boolean isUse720P() {
        return use720P;
    }

    public void enableUse720P() {
        this.use720P = true;
    }

    public void setSavePreviewData(boolean savePreviewData) {
        this.savePreviewData = savePreviewData;
    }

    public boolean getSavePreviewData(){
        return savePreviewData;
    }

    public void enableDisplayInfoInUI() {
        this.displayInfoInUI = true;
    }


    public boolean displayInfoInUI() {
        return displayInfoInUI;
    }



    public void setUseMediaCodec(boolean useMediaCodec) {
        this.useMediaCodec = useMediaCodec;
    }

    public boolean useMediaCodec() {
        return this.useMediaCodec;
    }

    public boolean useFaceLive() {
        return this.useFaceLive;
    }

    public boolean needDetectFaceInReflect(){
        return detectFaceInReflect;
    }

    public void setNeedDetectFaceInReflect(boolean needDetectFaceInReflect){
        this.detectFaceInReflect = needDetectFaceInReflect;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setCurCameraFacing(int curCameraFacing) {
        this.curCameraFacing = curCameraFacing;
    }

    public void setCameraOrientation(int orientation){
        this.cameraOrientation = orientation;
    }

    /**
     * Only a front configured camera can change the result: front current at 90 gives TRANSPOSE,
     * front current at 270 gives TRANSVERSE, back current at 90 gives ROTATE_90; anything else,
     * e.g. front/back/270, falls through to NORMAL.
     */
    public int getTag() {
        if (this.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
            if (this.curCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (this.cameraOrientation == 90) {
                    return ExifInterface.ORIENTATION_TRANSPOSE;
                } else if (this.cameraOrientation == 270) {
                    return ExifInterface.ORIENTATION_TRANSVERSE;
                }
            } else if (this.curCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (this.cameraOrientation == 90) {
                    return ExifInterface.ORIENTATION_ROTATE_90;
                }
            }

        }

        return ExifInterface.ORIENTATION_NORMAL;
    }
}
