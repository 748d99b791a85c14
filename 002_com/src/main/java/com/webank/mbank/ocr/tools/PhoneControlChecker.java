/*
 * Fetches a JSON device configuration over HTTP as soon as an instance is constructed, then tunes
 * recognition parameters on the shared WbCloudOcrSDK singleton from it. The response's
 * special_phones list is scanned for an entry matching this device. If one matches, its settings
 * are applied; otherwise the common other_phones block is used. After the settings are applied the
 * callback gets onSuccess. A failed request or a null body gives onFail instead. Setting values
 * arrive as strings and are parsed to float or int, and an empty value leaves the SDK's current
 * setting untouched.
 */
package com.webank.mbank.ocr.tools;

import android.text.TextUtils;

import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.CommonPhoneControlInfo;
import com.webank.mbank.ocr.net.GetCdnInfoResponse;
import com.webank.mbank.ocr.net.SpecialPhoneControlInfo;
import com.webank.mbank.wehttp.WeOkHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * 描述: 根据机型拉取配置，对问题机型采用特殊参数
 */
public class PhoneControlChecker {

    /**
     * The model and version of this device, compared with each special_phones entry's phoneModel
     * and phoneSDK.
     */
    private PhoneInfo phoneInfo;
    /**
     * Called without a null check on every path, so it must be non-null.
     */
    private WbCloudOcrSDK.PullCdnCallback callback;
    /**
     * Captured once at construction; every parsed setting is pushed into this instance.
     */
    private WbCloudOcrSDK sdk;

    public PhoneControlChecker(String phoneModel, String androidVersion, WbCloudOcrSDK.PullCdnCallback callback) {
        this.phoneInfo = new PhoneInfo(phoneModel, androidVersion);
        this.callback = callback;
        this.sdk = WbCloudOcrSDK.getInstance();
        // The request starts only after sdk and callback are assigned, because the response
        // handlers use both; construction alone triggers the network call.
        fetchPhoneControlInfo();
    }


    /**
     * 拉取配置信息
     */
    private void fetchPhoneControlInfo() {
        WeOkHttp weOkHttp = new WeOkHttp();
        WeReq weReq = weOkHttp.get("https://ics.ocr-cdn.example/faceid/cloudocr_newest.json");
        // The body is deserialized into GetCdnInfoResponse. onSuccess forwards it to
        // handleResponse, and onFailed reports onFail without touching the SDK.
        weReq.execute(GetCdnInfoResponse.class, new WeReq.WeCallback<GetCdnInfoResponse>() {
            @Override
            public void onStart(WeReq request) {

            }

            @Override
            public void onSuccess(WeReq request, GetCdnInfoResponse response) {
                handleResponse(request, response);
            }

            @Override
            public void onFailed(WeReq request, int statusCode, int stateCode, String message, IOException e) {
                callback.onFail();
            }

            @Override
            public void onFinish() {

            }

            // Scans special_phones in array order and applies the first entry with this model
            // whose phoneSDK is "0" (any version) or equals this device's version. For example,
            // entries [{X,"9"},{X,"0"}] on model X running "10" skip the first entry and apply the
            // second.
            public void handleResponse(WeReq request, GetCdnInfoResponse info) {
                if (info != null) {
                    SpecialPhoneControlInfo[] special_phones = info.special_phones;
                    CommonPhoneControlInfo common_phones = info.other_phones;
                    if (special_phones != null) {
                        for (int i = 0; i < special_phones.length; i++) {
                            String phoneModel = special_phones[i].phoneModel;
                            String androidVersion = special_phones[i].phoneSDK;
                            //根据机型匹配配置规则
                            if (phoneInfo.phoneModel.equals(phoneModel) && "0".equals(androidVersion)) {
                                //匹配到！执行规则
                                WLogger.d("CheckPhoneList", "bingo!此手机在问题手机列表中! ");
                                // Returning here keeps the common settings from also being
                                // applied, so onSuccess is sent only once.
                                applySpecialControl(special_phones[i]);
                                return;

                                //根据机型和版本号的规则去匹配
                            } else if (phoneInfo.phoneModel.equals(phoneModel) && phoneInfo.androidVersion.equals(androidVersion)) {
                                WLogger.d("CheckPhoneList", "bingo!此手机在问题手机列表中! ");
                                applySpecialControl(special_phones[i]);
                                return;
                            }
                        }
                    }
                    //执行默认规则
                    WLogger.d("CheckPhoneList", "本机检测结束，不在问题机型中!");
                    // Reached when nothing matched or special_phones is null. If other_phones is
                    // also null, nothing is set and only onSuccess is sent.
                    applyCommonControl(common_phones);
                }
                //cdn结果拉取失败
                else {
                    // A null deserialized body is treated the same as a network failure.
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Each non-empty field is parsed and applied in turn. A non-numeric value throws
     * NumberFormatException, which skips the remaining fields and onSuccess.
     */
    private void applyCommonControl(CommonPhoneControlInfo common_phones) {
        if (common_phones != null) {
            if (!TextUtils.isEmpty(common_phones.idCardBlur)) {
                sdk.setIdCardBlur(Float.parseFloat(common_phones.idCardBlur));
            }
            if (!TextUtils.isEmpty(common_phones.bankCardBlur)) {
                sdk.setBankCardBlur(Float.parseFloat(common_phones.bankCardBlur));
            }
            if (!TextUtils.isEmpty(common_phones.sizePercent)) {
                sdk.setSizePercent(Float.parseFloat(common_phones.sizePercent));
            }
            if (!TextUtils.isEmpty(common_phones.frameCount)) {
                sdk.setFrameCount(Integer.parseInt(common_phones.frameCount));
            }
            if (!TextUtils.isEmpty(common_phones.timeLimit)) {
                sdk.setTimeLimit(Integer.parseInt(common_phones.timeLimit));
            }
            if (!TextUtils.isEmpty(common_phones.autofocus)) {
                // A substring test against the list text: model "A1" matches "A1,B2" but also
                // "XA10". Autofocus is only ever switched on here, never off.
                if (common_phones.autofocus.contains(phoneInfo.phoneModel)) {
                    sdk.setShoudAutoFocus(true);
                }
            }
        }
        callback.onSuccess();
    }

    /**
     * Mirrors applyCommonControl, except that special entries carry no autofocus handling.
     */
    private void applySpecialControl(SpecialPhoneControlInfo specialPhoneControlInfo) {
        if (specialPhoneControlInfo != null) {
            if (!TextUtils.isEmpty(specialPhoneControlInfo.idCardBlur)) {
                sdk.setIdCardBlur(Float.parseFloat(specialPhoneControlInfo.idCardBlur));
            }
            if (!TextUtils.isEmpty(specialPhoneControlInfo.bankCardBlur)) {
                sdk.setBankCardBlur(Float.parseFloat(specialPhoneControlInfo.bankCardBlur));
            }
            if (!TextUtils.isEmpty(specialPhoneControlInfo.sizePercent)) {
                sdk.setSizePercent(Float.parseFloat(specialPhoneControlInfo.sizePercent));
            }
            if (!TextUtils.isEmpty(specialPhoneControlInfo.frameCount)) {
                sdk.setFrameCount(Integer.parseInt(specialPhoneControlInfo.frameCount));
            }
            if (!TextUtils.isEmpty(specialPhoneControlInfo.timeLimit)) {
                sdk.setTimeLimit(Integer.parseInt(specialPhoneControlInfo.timeLimit));
            }
        }
        callback.onSuccess();
    }
}
