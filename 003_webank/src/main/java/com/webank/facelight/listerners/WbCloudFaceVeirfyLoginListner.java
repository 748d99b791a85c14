/*
 * Callback reporting login success, or failure together with the WbFaceError describing it.
 */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {

    /**
     * 登录成功
     */
    void onLoginSuccess();

    /**
     * 登录失败
     *
     * @param error                         error错误码
     *
     */
    void onLoginFailed(WbFaceError error);
}
