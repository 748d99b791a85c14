/*
 * Posts the first vehicle license OCR request. requestExec builds a RequestParam that copies the
 * order number and license side from Param at construction, adds device info and the image, and
 * posts it to url. The reply wraps a VehicleLicenseResult.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetVehicleLicenseResultFirst {

    /**
     * The nested response type here is a different class from the one of the same name in
     * GetVehicleLicenseResultSecond, so a callback written for one does not type-check against the
     * other.
     */
    public static void requestExec(String url, File vehicleLicenseImage, WeReq.WeCallback<GetVehicleLicenseResultResponse> callback) {
        RequestParam requestParam = new RequestParam();
        requestParam.deviceInfo = Param.getDeviceInfo();
        requestParam.vehicleLicenseImage = vehicleLicenseImage;
        WeHttp.post(url).body(requestParam).execute(GetVehicleLicenseResultResponse.class, callback);
    }

    public static class RequestParam extends Param {

        public final String orderNo = Param.getOrderNo();
        public final String channel = "0";
        public String deviceInfo;
        public File vehicleLicenseImage;
        /**
         * Unlike in the second request, ocrId is not read from Param here and is not put in the
         * JSON.
         */
        public String ocrId;
        public String bizScene;
        public String vehicleLicenseSide = Param.getVehicleLicenseSide();

        @Override
        public String toJson() {
            Map<String, String> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("deviceInfo", deviceInfo);
            params.put("vehicleLicenseSide", vehicleLicenseSide);
            params.put("channel", channel);
            params.put("bizScene", bizScene);
            return new JSONObject(params).toString();
        }
    }

    public static class GetVehicleLicenseResultResponse extends BaseResponse<VehicleLicenseResult> {
    }
}
