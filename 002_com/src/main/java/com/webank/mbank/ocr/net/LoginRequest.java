/*
 * Fetches login data with a plain GET to url, with no body, and types the reply as LoginResponse,
 * whose payload is the nested Result of this class.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseParam;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginRequest {

    public static void requestExec(String url, WeReq.WeCallback<LoginResponse> callback) {
        WeHttp.get(url).execute(LoginResponse.class, callback);
    }

    public static class RequestParam extends BaseParam {
        @Override
        public String toJson() {
            // The map is left empty, so this always returns the empty object {}.
            HashMap<String, String> params = new HashMap<>();
            return new JSONObject(params).toString();
        }
    }

    public static class LoginResponse extends BaseResponse<Result> {
    }

    /**
     * This nested Result shadows the package-level Result inside LoginRequest, so LoginResponse
     * wraps these five strings, not the ID card fields.
     */
    public static class Result implements Serializable {
        public String transactionTime;
        public String csrfToken;
        public String needAuth;
        public String protocolName;
        public String protocolCorpName;
    }
}
