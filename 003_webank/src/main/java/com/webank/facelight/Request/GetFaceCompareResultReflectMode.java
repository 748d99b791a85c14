/*
 * Uploads a captured photo, and a video when asked, with device, order and light readings,
 * choosing one of five body types by compare mode and flags. Each public method builds a param
 * object, fills its per-call fields, posts it to urlName with Tag_orderNo appended, and lets
 * WeHttp parse a GetResultReflectModeResponse for the callback. The shared values (csrfToken,
 * deviceInfo, version, orderNo, rotate) come from Param through field initializers, so they are
 * read when the object is constructed. The bodies differ only in their extra fields: faceId, the
 * encrypted name and ID fields, or the source photo fields. Each toJson writes only the string
 * fields and leaves out the files and the grey-list flag.
 */
package com.webank.facelight.Request;

import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetFaceCompareResultReflectMode {

    /**
     * Uploads the photo (and optionally the video) for comparison against a source photo.
     *
     * @param urlName  http request url
     * @param best     photo file path
     * @param videoPath video file path
     * @param callback response callback
     */
    @SuppressWarnings("unchecked")
    public static void requestSrcExec(String urlName, boolean uselegacy, String sourcePhotoType, String sourcePhotoStr,
                                      boolean liveNeedVideo, boolean hasUserInfo, String best, String videoPath, String lightDiffStr, String lightDiffLux, String luxJudge,
                                      WeReq.WeCallback<GetResultReflectModeResponse> callback) {
        // The legacy path ignores sourcePhotoType, sourcePhotoStr and hasUserInfo and sends
        // RequestParam, which carries faceId instead; for example uselegacy=true with
        // hasUserInfo=true still builds RequestParam.
        if (uselegacy) {
            RequestParam param = new RequestParam();
            // The grey-list flag is read from the SDK singleton when the request is built, not
            // passed in by the caller; it is stored on the param, but toJson does not write it.
            param.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();
            // liveNeedVideo has the opposite sense to requestExec's noVideo: false here means no
            // video file is set.
            if (!liveNeedVideo) {
                param.videoFile = null;
                WLogger.e("livili", "null video");
            } else {
                // new File throws NullPointerException for a null path, so videoPath must be
                // non-null whenever a video is requested; nothing here checks that the file
                // exists.
                param.videoFile = new File(videoPath);
                WLogger.e("livili", "has video");
            }
            // best must be non-null on every path for the same reason, since the photo is always
            // attached.
            param.photoFile = new File(best);
            param.lightDiffStr = lightDiffStr;
            param.lightDiffLux = lightDiffLux;
            param.luxJudge = luxJudge;
            // orderNo was captured when the param was constructed, so the Tag_orderNo value in the
            // URL and the orderNo in the body come from the same read. The tag is joined with '?',
            // so it starts the query string after urlName.
            WeHttp.post(urlName + "?Tag_orderNo=" + param.orderNo)
                    .body(param).execute(GetResultReflectModeResponse.class, callback);
        } else {
            // hasUserInfo picks the encrypted identity fields (name, idType, idNo, AES key).
            // Otherwise only the source photo fields identify the subject.
            if (hasUserInfo) {
                EncrySrcRequestParam param = new EncrySrcRequestParam();
                param.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();
                param.sourcePhotoType = sourcePhotoType;
                param.sourcePhotoStr = sourcePhotoStr;
                if (!liveNeedVideo) {
                    param.videoFile = null;
                    WLogger.e("livili", "null video");
                } else {
                    param.videoFile = new File(videoPath);
                    WLogger.e("livili", "has video");
                }
                param.photoFile = new File(best);
                param.lightDiffStr = lightDiffStr;
                param.lightDiffLux = lightDiffLux;
                param.luxJudge = luxJudge;
                WeHttp.post(urlName + "?Tag_orderNo=" + param.orderNo)
                        .body(param).execute(GetResultReflectModeResponse.class, callback);
            } else {
                SrcRequestParam param = new SrcRequestParam();
                param.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();
                param.sourcePhotoType = sourcePhotoType;
                param.sourcePhotoStr = sourcePhotoStr;
                if (!liveNeedVideo) {
                    param.videoFile = null;
                    WLogger.e("livili", "null video");
                } else {
                    param.videoFile = new File(videoPath);
                    WLogger.e("livili", "has video");
                }
                param.photoFile = new File(best);
                param.lightDiffStr = lightDiffStr;
                param.lightDiffLux = lightDiffLux;
                param.luxJudge = luxJudge;
                WeHttp.post(urlName + "?Tag_orderNo=" + param.orderNo)
                        .body(param).execute(GetResultReflectModeResponse.class, callback);
            }
        }
    }


    /**
     * compareType must not be null, because equals is called on it. Any value other than "idCard" or
     * "none" sends nothing, and the callback is never invoked.
     */
    public static void requestExec(String urlName, String compareType, boolean uselegacy, boolean noVideo, String best, String videoPath,
                                   String lightDiffStr, String lightDiffLux, String luxJudge,
                                   WeReq.WeCallback<GetResultReflectModeResponse> callback) {
        // Matching is exact and case-sensitive, so "IdCard" matches neither branch. Trace:
        // "idCard" with uselegacy=true builds RequestParam with faceId, and with uselegacy=false
        // it builds EncryRequestParam.
        if (compareType.equals("idCard")) {
            if (uselegacy) {
                RequestParam param = new RequestParam();
                param.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();
                // In this method noVideo alone decides whether the video file is attached.
                // Every branch attaches the photo file.
                if (noVideo) {
                    param.videoFile = null;
                    WLogger.e("livili", "null video");
                } else {
                    param.videoFile = new File(videoPath);
                    WLogger.e("livili", "has video");
                }
                param.photoFile = new File(best);
                param.lightDiffStr = lightDiffStr;
                param.lightDiffLux = lightDiffLux;
                param.luxJudge = luxJudge;
                WeHttp.post(urlName + "?Tag_orderNo=" + param.orderNo)
                        .body(param).execute(GetResultReflectModeResponse.class, callback);
            } else {
                // The non-legacy idCard body carries the name, idType, ID number and AES key
                // fields from Param, but no source photo fields.
                EncryRequestParam param = new EncryRequestParam();
                param.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();
                if (noVideo) {
                    param.videoFile = null;
                    WLogger.e("livili", "null video");
                } else {
                    param.videoFile = new File(videoPath);
                    WLogger.e("livili", "has video");
                }
                param.photoFile = new File(best);
                param.lightDiffStr = lightDiffStr;
                param.lightDiffLux = lightDiffLux;
                param.luxJudge = luxJudge;
                WeHttp.post(urlName + "?Tag_orderNo=" + param.orderNo)
                        .body(param).execute(GetResultReflectModeResponse.class, callback);
            }
        } else if (compareType.equals("none")) {
            // For "none", uselegacy is never consulted, and the same NoneRequestParam is sent
            // either way.
            NoneRequestParam param = new NoneRequestParam();
            param.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();
            if (noVideo) {
                param.videoFile = null;
                WLogger.e("livili", "null video");
            } else {
                param.videoFile = new File(videoPath);
                WLogger.e("livili", "has video");
            }
            param.photoFile = new File(best);
            param.lightDiffStr = lightDiffStr;
            param.lightDiffLux = lightDiffLux;
            param.luxJudge = luxJudge;
            WeHttp.post(urlName + "?Tag_orderNo=" + param.orderNo)
                    .body(param).execute(GetResultReflectModeResponse.class, callback);
        }

    }

    /**
     * Body for requestSrcExec when uselegacy and hasUserInfo are both false. The request method
     * fills the fields without initializers after new returns; the others are set while new runs.
     */
    public static class SrcRequestParam extends Param {
        /**
         * Initializers run in declaration order as the object is created, so these values are
         * snapshots, and later changes seen through Param do not reach this request.
         */
        public String csrfToken = Param.getCsrfToken();
        public String deviceInfo = Param.getDeviceInfo();
        public String version = Param.getVersion();
        public String orderNo = Param.getOrderNo();
        public String sourcePhotoType;
        public String sourcePhotoStr;
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;
        /**
         * getRolateInfo is called unqualified and the outer class declares no such method, so it
         * resolves through Param or its supertypes; it is evaluated once, at construction.
         */
        public String rotate = getRolateInfo();
        @NotParse
        public File videoFile;
        @NotParse
        public File photoFile;
        @NotParse
        public boolean lightDiffGrey;

        /**
         * Builds the JSON from exactly ten string keys. A HashMap keeps no key order, so the order
         * in the output does not follow these puts.
         */
        @Override
        public String toJson() {
            Map<String, String> kvs = new HashMap<String, String>();
            kvs.put("csrfToken", csrfToken);
            kvs.put("deviceInfo", deviceInfo);
            kvs.put("version", version);
            kvs.put("orderNo", orderNo);
            kvs.put("sourcePhotoType", sourcePhotoType);
            kvs.put("sourcePhotoStr", sourcePhotoStr);
            kvs.put("lightDiffStr", lightDiffStr);
            kvs.put("lightDiffLux", lightDiffLux);
            kvs.put("luxJudge", luxJudge);
            kvs.put("rotate", rotate);
            return new JSONObject(kvs).toString();
        }
    }

    /**
     * Body for the non-legacy source-compare path with user info: the SrcRequestParam fields plus
     * the name, idType, ID number and AES key fields, fourteen keys in toJson.
     */
    public static class EncrySrcRequestParam extends Param {
        public String csrfToken = Param.getCsrfToken();
        public String deviceInfo = Param.getDeviceInfo();
        public String version = Param.getVersion();
        public String orderNo = Param.getOrderNo();
        public String encryptedName = Param.getName();
        public String idType = Param.getIdType();
        public String encryptedIdNo = Param.getIdNo();
        public String encryptedAESKey = Param.getEncryptedAESKey();
        public String sourcePhotoType;
        public String sourcePhotoStr;
        public String rotate = getRolateInfo();
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;
        @NotParse
        public File videoFile;
        @NotParse
        public File photoFile;
        @NotParse
        public boolean lightDiffGrey;

        @Override
        public String toJson() {
            Map<String, String> kvs = new HashMap<String, String>();
            kvs.put("csrfToken", csrfToken);
            kvs.put("deviceInfo", deviceInfo);
            kvs.put("version", version);
            kvs.put("orderNo", orderNo);
            kvs.put("encryptedName", encryptedName);
            kvs.put("idType", idType);
            kvs.put("encryptedIdNo", encryptedIdNo);
            kvs.put("encryptedAESKey", encryptedAESKey);
            kvs.put("rotate", rotate);
            kvs.put("sourcePhotoType", sourcePhotoType);
            kvs.put("sourcePhotoStr", sourcePhotoStr);
            kvs.put("lightDiffStr", lightDiffStr);
            kvs.put("lightDiffLux", lightDiffLux);
            kvs.put("luxJudge", luxJudge);
            return new JSONObject(kvs).toString();
        }
    }

    /**
     * Body for the non-legacy idCard path: EncrySrcRequestParam without the source photo fields,
     * twelve keys in toJson.
     */
    public static class EncryRequestParam extends Param {
        public String csrfToken = Param.getCsrfToken();
        public String deviceInfo = Param.getDeviceInfo();
        public String version = Param.getVersion();
        public String orderNo = Param.getOrderNo();
        public String encryptedName = Param.getName();
        public String idType = Param.getIdType();
        public String encryptedIdNo = Param.getIdNo();
        public String encryptedAESKey = Param.getEncryptedAESKey();
        public String rotate = getRolateInfo();
        @NotParse
        public File videoFile;
        @NotParse
        public File photoFile;
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;
        @NotParse
        public boolean lightDiffGrey;

        @Override
        public String toJson() {
            Map<String, String> kvs = new HashMap<String, String>();
            kvs.put("csrfToken", csrfToken);
            kvs.put("deviceInfo", deviceInfo);
            kvs.put("version", version);
            kvs.put("orderNo", orderNo);
            kvs.put("encryptedName", encryptedName);
            kvs.put("idType", idType);
            kvs.put("encryptedIdNo", encryptedIdNo);
            kvs.put("encryptedAESKey", encryptedAESKey);
            kvs.put("lightDiffStr", lightDiffStr);
            kvs.put("lightDiffLux", lightDiffLux);
            kvs.put("luxJudge", luxJudge);
            kvs.put("rotate", rotate);
            return new JSONObject(kvs).toString();
        }
    }

    /**
     * Body for the legacy path of requestSrcExec and the legacy idCard path of requestExec. faceId
     * takes the place of the identity and source photo fields, nine keys in toJson.
     */
    public static class RequestParam extends Param {
        public String csrfToken = Param.getCsrfToken();
        public String deviceInfo = Param.getDeviceInfo();
        public String version = Param.getVersion();
        public String orderNo = Param.getOrderNo();
        public String faceId = Param.getFaceId();
        public String rotate = getRolateInfo();
        @NotParse
        public File videoFile;
        @NotParse
        public File photoFile;
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;
        @NotParse
        public boolean lightDiffGrey;

        @Override
        public String toJson() {
            Map<String, String> kvs = new HashMap<String, String>();
            kvs.put("csrfToken", csrfToken);
            kvs.put("deviceInfo", deviceInfo);
            kvs.put("version", version);
            kvs.put("orderNo", orderNo);
            kvs.put("faceId", faceId);
            kvs.put("lightDiffStr", lightDiffStr);
            kvs.put("lightDiffLux", lightDiffLux);
            kvs.put("luxJudge", luxJudge);
            kvs.put("rotate", rotate);
            return new JSONObject(kvs).toString();
        }
    }

    /**
     * Body used when compareType is "none". It has no identity or source photo fields.
     */
    public static class NoneRequestParam extends Param {
        /**
         * The shared values come from Param as in the other bodies; toJson writes eight keys, the
         * smallest set in this class.
         */
        public String csrfToken = Param.getCsrfToken();
        public String deviceInfo = Param.getDeviceInfo();
        public String version = Param.getVersion();
        public String orderNo = Param.getOrderNo();
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;
        public String rotate = getRolateInfo();
        @NotParse
        public File videoFile;
        @NotParse
        public File photoFile;
        @NotParse
        public boolean lightDiffGrey;

        @Override
        public String toJson() {
            Map<String, String> kvs = new HashMap<String, String>();
            kvs.put("csrfToken", csrfToken);
            kvs.put("deviceInfo", deviceInfo);
            kvs.put("version", version);
            kvs.put("orderNo", orderNo);
            kvs.put("lightDiffStr", lightDiffStr);
            kvs.put("lightDiffLux", lightDiffLux);
            kvs.put("luxJudge", luxJudge);
            kvs.put("rotate", rotate);
            return new JSONObject(kvs).toString();
        }
    }

    /**
     * An empty subclass gives execute a concrete class literal with BaseResponse bound to Result,
     * since BaseResponse<Result>.class cannot be written in Java.
     */
    public static class GetResultReflectModeResponse extends BaseResponse<Result> {

    }

    /**
     * All four fields are Strings, so any numeric use of them needs parsing by the caller.
     */
    public static class Result implements Serializable {
        public String sign;
        public String retry;
        public String liveRate;
        public String similarity;
    }
}
