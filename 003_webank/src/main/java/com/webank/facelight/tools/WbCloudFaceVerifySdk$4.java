package com.webank.facelight.tools;

import android.content.Context;
import android.text.TextUtils;

import com.webank.facelight.Request.LoginRequest;
import com.webank.facelight.Request.Param;
import com.webank.facelight.contants.WbFaceError;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

 /**
  * Login callback. Every failure is reported through loginListener only if one is set. Success
  * records loginOk and calls checkAndProceed instead of notifying the listener here.
  */
 final class WbCloudFaceVerifySdk$4 implements WeReq.WeCallback<LoginRequest.LoginResponse> {
    final Context context;


    final WbCloudFaceVerifySdk sdk;

    WbCloudFaceVerifySdk$4(WbCloudFaceVerifySdk sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    public final void onStart(WeReq weReq) {
    }

    public final void onFinish() {
    }

    /**
     * A transport failure is reported as code 21100. Malformed successful responses use 21200, and
     * server rejections pass the server's code through.
     */
    public final void onFailed(WeReq weReq, int type, int code, String msg, IOException e) {
        WLogger.e("WbCloudFaceVerifySdk", "LoginRequest failed! " + msg);
        if (sdk.loginListener != null) {
            StringBuilder stringBuilder = new StringBuilder("登陆时网络异常，onFail! code=");
            stringBuilder.append(code);
            stringBuilder.append("; msg=");
            stringBuilder.append(msg);
            WbFaceError wbFaceError = new WbFaceError();
            wbFaceError.setDomain("WBFaceErrorDomainLoginNetwork");
            wbFaceError.setCode("21100");
            wbFaceError.setDesc("网络异常");
            wbFaceError.setReason(stringBuilder.toString());
            sdk.loginListener.onLoginFailed(wbFaceError);
        }
    }

    public final void onSuccess(WeReq weReq, LoginRequest.LoginResponse loginResponse) {
        WLogger.d("WbCloudFaceVerifySdk", "login onSuccess");
        WbFaceError wbFaceError;
        if (loginResponse == null) {
            WLogger.w("WbCloudFaceVerifySdk", "baseResponse is null!");
            if (sdk.loginListener != null) {
                wbFaceError = new WbFaceError();
                wbFaceError.setDomain("WBFaceErrorDomainLoginNetwork");
                wbFaceError.setCode("21200");
                wbFaceError.setDesc("网络异常");
                wbFaceError.setReason("网络异常-baseResponse is null!");
                sdk.loginListener.onLoginFailed(wbFaceError);
            }
        } else if (TextUtils.isEmpty(loginResponse.code)) {
            WLogger.w("WbCloudFaceVerifySdk", "baseResponse.code is null!");
            if (sdk.loginListener != null) {
                wbFaceError = new WbFaceError();
                wbFaceError.setDomain("WBFaceErrorDomainLoginNetwork");
                wbFaceError.setCode("21200");
                wbFaceError.setDesc("网络异常");
                wbFaceError.setReason("网络异常-baseResponse.code is null!");
                sdk.loginListener.onLoginFailed(wbFaceError);
            }
        } else if (loginResponse.code.equals("0")) {
            LoginRequest.Result result = (LoginRequest.Result) loginResponse.result;
            // Each result field overwrites the SDK value only when it is non-null, so missing
            // fields keep earlier values.
            if (result != null) {
                if (result.lightDiffType != null) {
                   WLogger.i("WbCloudFaceVerifySdk", "loginRequest lightDiffType =" + result.lightDiffType);
                    sdk.lightDiffType = result.lightDiffType;
                }
                if (result.needAuth != null) {
                    sdk.needAuth = result.needAuth;
                }
                if (result.protocolName != null) {
                    sdk.protocolName = result.protocolName;
                }
                if (result.protocolCorpName != null) {
                    sdk.protocolCorpName = result.protocolCorpName;
                }
            }
            // A successful login requires the token. Without it the call fails with 21200, even
            // though the result fields above have already been applied.
            if (loginResponse.csrfToken != null) {
                Param.setCsrfToken(loginResponse.csrfToken);
                sdk.loginOk = true;
                WLogger.d("WbCloudFaceVerifySdk", "isLoginOk true");
                // Both this callback and the settings one call checkAndProceed after setting their
                // flag, so they can finish in either order.
                sdk.checkAndProceed(this.context);
                return;
            }
            WLogger.w("WbCloudFaceVerifySdk", "csrfToken is null!");
            if (sdk.loginListener != null) {
                wbFaceError = new WbFaceError();
                wbFaceError.setDomain("WBFaceErrorDomainLoginNetwork");
                wbFaceError.setCode("21200");
                wbFaceError.setDesc("网络异常");
                wbFaceError.setReason("网络异常-csrfToken is null!");
                sdk.loginListener.onLoginFailed(wbFaceError);
            }
        } else {
            // The server's message is used as both the description and the reason.
            WLogger.w("WbCloudFaceVerifySdk", "baseResponse code:" + loginResponse.code + "; Msg: " + loginResponse.msg);
            if (sdk.loginListener != null) {
                wbFaceError = new WbFaceError();
                wbFaceError.setDomain("WBFaceErrorDomainLoginServer");
                wbFaceError.setCode(loginResponse.code);
                wbFaceError.setDesc(loginResponse.msg);
                wbFaceError.setReason(loginResponse.msg);
                sdk.loginListener.onLoginFailed(wbFaceError);
            }
        }
    }
}
