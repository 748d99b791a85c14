/*
 * Holds request values in static fields that last for the whole process, with static accessors to
 * read and write them. The request classes in this package read these values through getters in
 * their field initializers, so each value is captured when a RequestParam is constructed. The
 * setters must therefore run before a requestExec call, and later changes reach only requests
 * built afterwards. Param is abstract, so it is only subclassed and never created directly.
 */
package com.webank.mbank.ocr.net;

import com.webank.normal.net.BaseParam;

public abstract class Param extends BaseParam {

    /**
     * Every field is static, so one value is shared by all subclasses and all callers. It stays
     * until a setter overwrites it, and nothing in this class clears it.
     */
    private static String version;
    private static String deviceInfo;
    private static String userId;
    private static String csrfToken;
    private static String appId;
    private static String sign;
    private static String nonce;
    private static String cardType;
    private static String orderNo;
    private static String bizeSeqNo;
    private static String name;
    private static String ocrId;
    private static String vehicleLicenseSide;


    public static void setBizeSeqNo(String bizeSeqNo) {
        Param.bizeSeqNo = bizeSeqNo;
    }

    public static void setCsrfToken(String csrfToken) {
        Param.csrfToken = csrfToken;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        Param.userId = userId;
    }

    public static String getVehicleLicenseSide() {
        return vehicleLicenseSide;
    }

    public static void setVehicleLicenseSide(String vehicleLicenseSide) {
        Param.vehicleLicenseSide = vehicleLicenseSide;
    }

    public static String getNonce() {
        return nonce;
    }

    public static void setNonce(String nonce) {
        Param.nonce = nonce;
    }

    public static String getSign() {
        return sign;
    }

    public static void setSign(String sign) {
        Param.sign = sign;
    }

    public static String getOcrId() {
        return ocrId;
    }

    public static void setOcrId(String ocrId) {
        Param.ocrId = ocrId;
    }

    public static String getCardType() {
        return cardType;
    }

    public static void setCardType(String cardType) {
        Param.cardType = cardType;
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

    /**
     * All five image request classes read this when they build their RequestParam and keep it in a
     * final orderNo field.
     */
    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String orderNo) {
        Param.orderNo = orderNo;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        Param.name = name;
    }

    /**
     * requestExec in each image request reads this and assigns it to the RequestParam right after
     * construction.
     */
    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String deviceInfo) {
        Param.deviceInfo = deviceInfo;
    }

}
