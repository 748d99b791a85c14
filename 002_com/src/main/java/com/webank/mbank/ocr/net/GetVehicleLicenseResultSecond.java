/*
 * Posts the second vehicle license OCR request, like GetVehicleLicenseResultFirst but also sending
 * the ocrId from Param. Every static value is copied from Param when requestExec builds
 * RequestParam, so each must be set before the call. Changing them afterwards does not affect a
 * request that is already built.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetVehicleLicenseResultSecond {

    public static void requestExec(String url, File vehicleLicenseImage, WeReq.WeCallback<GetVehicleLicenseResultResponse> callback) {
        RequestParam requestParam = new RequestParam();
        requestParam.deviceInfo = Param.getDeviceInfo();
        requestParam.vehicleLicenseImage = vehicleLicenseImage;
        WeHttp.post(url).body(requestParam).execute(GetVehicleLicenseResultResponse.class, callback);
    }

    /**
     * ocrId and vehicleLicenseSide are not final, but requestExec assigns only deviceInfo and the
     * image, so both keep the values read from Param.
     */
    public static class RequestParam extends Param {

        public final String orderNo = Param.getOrderNo();
        public final String channel = "0";
        public String deviceInfo;
        public File vehicleLicenseImage;
        public String ocrId = Param.getOcrId();
        public String bizScene;
        public String vehicleLicenseSide = Param.getVehicleLicenseSide();

        @Override
        public String toJson() {
            // Six keys go into the JSON, and the image file is not one of them.
            Map<String, String> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("deviceInfo", deviceInfo);
            params.put("vehicleLicenseSide", vehicleLicenseSide);
            params.put("channel", channel);
            params.put("ocrId", ocrId);
            params.put("bizScene", bizScene);
            return new JSONObject(params).toString();
        }


    }

    public static class GetVehicleLicenseResultResponse extends BaseResponse<VehicleLicenseResult> {
    }
}
