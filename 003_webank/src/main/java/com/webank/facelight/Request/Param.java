/*
 * Holds the per-process request values in static fields, with a getter and setter for each.
 * Request params read them when they are built. getRolateInfo does not read a field; it asks
 * FaceVerifyConfig each time it is called.
 */
package com.webank.facelight.Request;

import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.normal.net.BaseParam;

/**
 * Shared static request state read by every request param. Values live for the whole process: a
 * later setter call overwrites the earlier one, and a param built before keeps the old value.
 */
public abstract class Param extends BaseParam {

    /**
     * Each field stays null until its setter runs, so a getter called before that returns null.
     */
    private static String appId;
    private static String version;
    private static String orderNo;
    private static String compareMode;
    private static String faceId;
    private static String name;
    private static String idType;
    private static String idNo;
    private static String deviceInfo;
    private static String userId;
    private static String encryptedAESKey;
    private static String csrfToken;

    /**
     * The orientation tag of the frames the camera delivers (see FaceVerifyConfig.getTag).
     */
    public static String getRolateInfo() {
        // Read at call time, so a change to the config's tag shows up on the next call.
        return String.valueOf(FaceVerifyConfig.getInstance().getTag());
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        Param.appId = appId;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        Param.version = version;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String orderNo) {
        Param.orderNo = orderNo;
    }

    public static String getCompareMode() {
        return compareMode;
    }

    public static void setCompareMode(String compareMode) {
        Param.compareMode = compareMode;
    }

    public static String getFaceId() {
        return faceId;
    }

    public static void setFaceId(String faceId) {
        Param.faceId = faceId;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        Param.name = name;
    }

    public static String getIdType() {
        return idType;
    }

    public static void setIdType(String idType) {
        Param.idType = idType;
    }

    public static String getIdNo() {
        return idNo;
    }

    public static void setIdNo(String idNo) {
        Param.idNo = idNo;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String deviceInfo) {
        Param.deviceInfo = deviceInfo;
    }

    /**
     * userId has a setter and no getter in this class.
     */
    public static void setUserId(String userId) {
        Param.userId = userId;
    }

    public static String getEncryptedAESKey() {
        return encryptedAESKey;
    }

    public static void setEncryptedAESKey(String encryptedAESKey) {
        Param.encryptedAESKey = encryptedAESKey;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String csrfToken) {
        Param.csrfToken = csrfToken;
    }
}
