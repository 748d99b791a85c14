/*
 * Sends the second ID card OCR request. It is built the same way as GetIDCardResultFirst but also
 * carries the ocrId held in Param. requestExec reads every static value when it creates
 * RequestParam, posts it to url, and types the reply as a response wrapping Result.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetIDCardResultSecond {
    public static void requestExec(String url, File idcardImage, final WeReq.WeCallback<GetIDCardResultSecondResponse> callback) {
        RequestParam requestParam = new RequestParam();
        requestParam.deviceInfo = Param.getDeviceInfo();
        requestParam.idcardImage = idcardImage;
        WeHttp.post(url).body(requestParam).execute(GetIDCardResultSecondResponse.class, callback);
    }

    public static class RequestParam extends Param {

        public final String orderNo = Param.getOrderNo();
        public String deviceInfo;
        public final String cardType = Param.getCardType();
        public final String force = "0";
        public File idcardImage;
        /**
         * This is copied from Param when the object is built, so Param.setOcrId must be called
         * before requestExec for the value to be sent.
         */
        public final String ocrId = Param.getOcrId();

        @Override
        public String toJson() {
            // HashMap keeps no insertion order, so the key order in the JSON string is not fixed.
            Map<String, String> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("deviceInfo", deviceInfo);
            params.put("cardType", cardType);
            params.put("force", force);
            params.put("ocrId", ocrId);
            return new JSONObject(params).toString();
        }
    }

    public static class GetIDCardResultSecondResponse extends BaseResponse<Result> {

    }
}
