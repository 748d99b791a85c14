/*
 * Sends the first ID card OCR request. requestExec builds a RequestParam, which takes its order
 * number and card type from Param's static state when it is constructed, then adds device info and
 * the image and posts it to url. This request and GetIDCardResultSecond both receive their data as
 * the shared Result class.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetIDCardResultFirst {
    public static void requestExec(String url, File idcardImage, final WeReq.WeCallback<GetIDCardResultFirstResponse> callback) {
        RequestParam requestParam = new RequestParam();
        requestParam.deviceInfo = Param.getDeviceInfo();
        requestParam.idcardImage = idcardImage;
        WeHttp.post(url).body(requestParam).execute(GetIDCardResultFirstResponse.class, callback);
    }

    public static class RequestParam extends Param {

        public final String orderNo = Param.getOrderNo();
        public final String cardType = Param.getCardType();
        /**
         * force is a fixed string, the same in every request from this class.
         */
        public final String force = "0";
        public String deviceInfo;
        public File idcardImage;


        @Override
        public String toJson() {
            // Only four keys go into the JSON: orderNo, deviceInfo, cardType and force.
            Map<String, String> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("deviceInfo", deviceInfo);
            params.put("cardType", cardType);
            params.put("force", force);
            return new JSONObject(params).toString();
        }
    }

    public static class GetIDCardResultFirstResponse extends BaseResponse<Result> {

    }
}
