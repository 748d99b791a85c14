package com.webank.facelight.listerners;

/**
 * 人脸检测过程中没有检测到人脸回调
 */
public interface WbCloudFaceNoFaceListener {

    /**
     * 没有检测到人脸回调，主要用于页面提示没有检测到人脸
     */
    void onDetectNoFaceInFaceLive();
}
