/*
 * Builds and posts a driver license OCR request. requestExec creates a RequestParam, whose order
 * number and ocrId are copied from Param's static values as it is built, then fills in device info
 * and the image file and posts it to url with WeHttp. The callback is typed for
 * GetDriverLicenseResultResponse, which wraps a ResultOfDriverLicense.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetDriverLicenseResult {

    /**
     * The Param setters for order number, ocrId and device info must run before this call, because
     * their values are read here and not later.
     */
    public static void requestExec(String url, File driverLicenseImage, final WeReq.WeCallback<GetDriverLicenseResultResponse> callback) {
        RequestParam requestParam = new RequestParam();
        requestParam.deviceInfo = Param.getDeviceInfo();
        requestParam.driverLicenseImage = driverLicenseImage;
        WeHttp.post(url).body(requestParam).execute(GetDriverLicenseResultResponse.class, callback);
    }

    public static class RequestParam extends Param {

        public final String orderNo = Param.getOrderNo();
        public String deviceInfo;
        public final String channel = "0";
        public File driverLicenseImage;
        public String bizScene;
        public final String ocrId = Param.getOcrId();

        @Override
        public String toJson() {
            // HashMap keeps no insertion order, so the keys in the JSON string come out in hash
            // order, not in the order they are put.
            Map<String, String> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("deviceInfo", deviceInfo);
            params.put("bizScene", bizScene);
            params.put("channel", channel);
            return new JSONObject(params).toString();
        }

    }

    public static class GetDriverLicenseResultResponse extends BaseResponse<ResultOfDriverLicense>{

    }
}
