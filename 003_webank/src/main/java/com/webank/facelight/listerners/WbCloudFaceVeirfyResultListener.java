/*
 * Callback receiving the single WbFaceVerifyResult when verification ends.
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {

    /**
     * 人脸核身结束，结果回调。
     */
    void onFinish(WbFaceVerifyResult result);


}
