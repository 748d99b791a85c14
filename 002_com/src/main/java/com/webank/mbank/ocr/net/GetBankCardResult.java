package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One bank-card recognition request: the image file plus a small JSON body of order, device and
 * channel.
 */
public class GetBankCardResult {

    /**
     * Builds the request from the current Param state and posts it. The callback receives the
     * response parsed as GetBankCardResultResponse.
     */
    public static void requestExec(String url, File bankcardImage, final WeReq.WeCallback<GetBankCardResultResponse> callback) {
        RequestParam requestParam = new RequestParam();
        // deviceInfo is read here, at call time, so Param.setDeviceInfo must be called before this
        // method.
        requestParam.deviceInfo = Param.getDeviceInfo();
        requestParam.bankcardImage = bankcardImage;
        WeHttp.post(url).body(requestParam).execute(GetBankCardResultResponse.class, callback);
    }

    public static class RequestParam extends Param {

        /**
         * Final and read when RequestParam is built, so setOrderNo must run before requestExec. A
         * later change does not reach a param that already exists.
         */
        public final String orderNo = Param.getOrderNo();
        public String deviceInfo;
        /**
         * Always "0" for this request.
         */
        public final String channel = "0";
        public File bankcardImage;

        @Override
        public String toJson() {
            // The image file is not part of the JSON body.
            Map<String, String> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("deviceInfo", deviceInfo);
            params.put("channel", channel);
            return new JSONObject(params).toString();
        }
    }

    public static class GetBankCardResultResponse extends BaseResponse<ResultOfBank> {

    }
}
