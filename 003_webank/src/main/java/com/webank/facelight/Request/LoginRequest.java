/*
 * requestExec builds one of three body types and posts it with bodyJson. Each body's initializers
 * read deviceInfo, version, orderNo and compareType from Param when it is constructed, and the
 * encrypted bodies also read the identity fields. The orderNo held by that body is also appended
 * to urlName as Tag_orderNo after an '&', which continues a query string urlName already has.
 * WeHttp parses the reply into a LoginResponse wrapping Result, and the callback receives it.
 */
package com.webank.facelight.Request;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseParam;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Picks the login body by compareType and the flags, then posts it as JSON.
 */
public class LoginRequest {

    /**
     * Trace: "none" sends SrcRequestParam. "idCard" sends RequestParam when uselegacy is true and
     * EncryRequestParam otherwise. "sourceImage" with uselegacy=false sends EncryRequestParam if
     * hasUserInfo is true, else SrcRequestParam. hasUserInfo matters only on that last path.
     */
    @SuppressWarnings("unchecked")
    public static void requestExec(String urlName, String compareType, boolean uselegacy, boolean hasUserInfo,
                                   WeReq.WeCallback<LoginResponse> callback) {
        // "none" is checked before uselegacy, so it always sends the source-compare body whatever
        // the legacy flag says. compareType must not be null.
        if (compareType.equals("none")) {
            SrcRequestParam param = new SrcRequestParam();
            // param.orderNo is read from the object just built, so the URL tag and the body's
            // orderNo match.
            WeHttp.post(urlName + "&Tag_orderNo=" + param.orderNo)
                    .bodyJson(param).execute(LoginResponse.class, callback);
        } else {
            if (uselegacy) {
                // The legacy login sends faceId instead of identity fields for any compareType
                // except "none", without checking that it is "idCard".
                RequestParam param = new RequestParam();
                WeHttp.post(urlName + "&Tag_orderNo=" + param.orderNo)
                        .bodyJson(param).execute(LoginResponse.class, callback);
            } else {
                // On the non-legacy path any compareType other than "idCard" is taken as "sourceImage";
                // the SDK reports any other compare type before the login.
                if (compareType.equals("idCard")) {
                    EncryRequestParam param = new EncryRequestParam();
                    WeHttp.post(urlName + "&Tag_orderNo=" + param.orderNo)
                            .bodyJson(param).execute(LoginResponse.class, callback);
                } else {
                    // With hasUserInfo set, sourceImage sends the same encrypted body as idCard.
                    if (hasUserInfo) {
                        EncryRequestParam param = new EncryRequestParam();
                        WeHttp.post(urlName + "&Tag_orderNo=" + param.orderNo)
                                .bodyJson(param).execute(LoginResponse.class, callback);
                    } else {
                        SrcRequestParam param = new SrcRequestParam();
                        WeHttp.post(urlName + "&Tag_orderNo=" + param.orderNo)
                                .bodyJson(param).execute(LoginResponse.class, callback);
                    }
                }
            }
        }

    }

    /**
     * Unlike the compare bodies, none of the login bodies carries csrfToken; toJson writes four
     * keys.
     */
    public static class SrcRequestParam extends BaseParam {
        public String deviceInfo = Param.getDeviceInfo();
        public String version = Param.getVersion();
        public String orderNo = Param.getOrderNo();
        public String compareType = Param.getCompareMode();

        @Override
        public String toJson() {
            Map<String, String> kvs = new HashMap<String, String>();
            kvs.put("deviceInfo", deviceInfo);
            kvs.put("version", version);
            kvs.put("orderNo", orderNo);
            kvs.put("compareType", compareType);
            return new JSONObject(kvs).toString();
        }
    }

    /**
     * Eight keys: the SrcRequestParam set plus the name, idType, ID number and AES key fields.
     */
    public static class EncryRequestParam extends BaseParam {
        public String deviceInfo = Param.getDeviceInfo();
        public String version = Param.getVersion();
        public String orderNo = Param.getOrderNo();
        public String encryptedName = Param.getName();
        public String idType = Param.getIdType();
        public String encryptedIdNo = Param.getIdNo();
        public String encryptedAESKey = Param.getEncryptedAESKey();
        /**
         * The compareType in the body comes from Param.getCompareMode, not from the requestExec
         * argument, so the two can differ.
         */
        public String compareType = Param.getCompareMode();

        @Override
        public String toJson() {
            Map<String, String> kvs = new HashMap<String, String>();
            kvs.put("deviceInfo", deviceInfo);
            kvs.put("version", version);
            kvs.put("orderNo", orderNo);
            kvs.put("encryptedName", encryptedName);
            kvs.put("idType", idType);
            kvs.put("encryptedIdNo", encryptedIdNo);
            kvs.put("encryptedAESKey", encryptedAESKey);
            kvs.put("compareType", compareType);
            return new JSONObject(kvs).toString();
        }
    }

    /**
     * Five keys, with faceId in place of the identity fields.
     */
    public static class RequestParam extends BaseParam {
        public String deviceInfo = Param.getDeviceInfo();
        public String version = Param.getVersion();
        public String orderNo = Param.getOrderNo();
        public String faceId = Param.getFaceId();
        public String compareType = Param.getCompareMode();

        @Override
        public String toJson() {
            Map<String, String> kvs = new HashMap<String, String>();
            kvs.put("deviceInfo", deviceInfo);
            kvs.put("version", version);
            kvs.put("orderNo", orderNo);
            kvs.put("faceId", faceId);
            kvs.put("compareType", compareType);
            return new JSONObject(kvs).toString();
        }
    }

    /**
     * Empty for the same reason as the compare response: it binds BaseResponse to Result so
     * execute gets a concrete class.
     */
    public static class LoginResponse extends BaseResponse<Result> {

    }

    /**
     * All four values arrive as Strings; needAuth, for example, is text here, not a boolean, so
     * callers compare strings.
     */
    public static class Result implements Serializable {
        public String needAuth;
        public String protocolName;
        public String protocolCorpName;
        public String lightDiffType;
    }
}
