/*
 * A checked throwable that tags each camera failure with an int code and a string type category.
 * The static factory methods pair one of the five type constants with a code, a message and an
 * optional cause, while the constructors take the type as the last argument. A single device
 * description string is kept for the whole class. It is built once from the Build fields when the
 * class initializes, and the setter can replace it. Because it extends Throwable and not
 * Exception, a catch of Exception does not catch it.
 */
package com.webank.mbank.wecamera.error;

import android.os.Build;

/**
 * The exception we throws on camera when errors happen.
 */
public class CameraException extends Throwable {

    public static final String TYPE_API = "type_api";
    public static final String TYPE_FATAL = "type_fatal";
    public static final String TYPE_STATUS = "type_status";
    public static final String TYPE_DEVICE = "type_device";
    public static final String TYPE_NORMAL = "type_normal";

    /**
     * The argument order here is code, type, message, cause, but the constructor it calls takes
     * the type last, so the order differs between the two.
     */
    public static CameraException of(int code, String type, String message, Throwable throwable) {
        return new CameraException(code, message, throwable, type);
    }

    public static CameraException ofApi(int code, String message) {
        return new CameraException(code, message, null, TYPE_API);
    }

    public static CameraException ofDevice(int code, String message) {
        return new CameraException(code, message, null, TYPE_DEVICE);
    }

    public static CameraException ofStatus(int code, String message) {
        return new CameraException(code, message, null, TYPE_STATUS);
    }

    /**
     * The overloads without a type name all use TYPE_NORMAL.
     */
    public static CameraException of(int code, String message) {
        return new CameraException(code, message, null, TYPE_NORMAL);
    }

    public static CameraException ofApi(int code, String message, Throwable throwable) {
        return new CameraException(code, message, throwable, TYPE_API);
    }

    public static CameraException ofDevice(int code, String message, Throwable throwable) {
        return new CameraException(code, message, throwable, TYPE_DEVICE);
    }

    public static CameraException ofFatal(int code, String message, Throwable throwable) {
        return new CameraException(code, message, throwable, TYPE_FATAL);
    }

    public static CameraException ofStatus(int code, String message, Throwable throwable) {
        return new CameraException(code, message, throwable, TYPE_STATUS);
    }

    public static CameraException of(int code, String message, Throwable throwable) {
        return new CameraException(code, message, throwable, TYPE_NORMAL);
    }

    /**
     * This stays 0, which is CODE_NORMAL, when the cause-only constructor is used.
     */
    private int code;

    /**
     * Every constructor overwrites this default, so passing a null type leaves the type null
     * rather than TYPE_NORMAL.
     */
    private String type = TYPE_NORMAL;

    public static final int CODE_NORMAL = 0;

    /**
     * A single digit names a stage, and a detail code appends a digit to its stage. For example,
     * 11 falls under 1, 21 and 22 under 2, and 621 under 62.
     */
    public static final int CODE_CAMERA_START = 1;
    public static final int CODE_CAMERA_START_NO_CAN_USE = 11;

    public static final int CODE_CONFIG = 2;
    public static final int CODE_CONFIG_READ_PARAMETER = 21;
    public static final int CODE_CONFIG_UPDATE_PARAMETER = 22;

    public static final int CODE_PREVIEW_START = 3;

    public static final int CODE_PREVIEW_STOP = 8;
    public static final int CODE_PREVIEW_STOP_BEFORE_START = 81;

    public static final int CODE_CAMERA_STOP = 9;

    public static final int CODE_PICTURE = 4;

    public static final int CODE_RECORD = 5;

    public static final int CODE_RECORD_CONFIG = 50;
    public static final int CODE_RECORD_START = 51;
    public static final int CODE_RECORD_STOP = 59;

    public static final int CODE_FACE_DETECTION = 61;

    public static final int CODE_AUTO_FOCUS = 62;
    public static final int CODE_AUTO_FOCUS_BEFORE_CAMERA_START = 621;

    public static final int CODE_ZOOM_SET = 63;

    /**
     * No message is passed to Throwable, so message() and getMessage() return null here.
     */
    public CameraException(int code, String type) {
        this.code = code;
        this.type = type;
    }

    public CameraException(int code, String message, String type) {
        super(message);
        this.code = code;
        this.type = type;
    }

    public CameraException(int code, String message, Throwable cause, String type) {
        super(message, cause);
        this.code = code;
        this.type = type;
    }

    /**
     * Throwable(cause) sets the message to cause.toString(), or to null for a null cause.
     */
    public CameraException(Throwable cause, String type) {
        super(cause);
        this.type = type;
    }

    /**
     * The two flags go straight to Throwable. When writableStackTrace is false, no stack trace is
     * filled in, and when enableSuppression is false, addSuppressed is ignored.
     */
    public CameraException(int code, String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace, String type) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.type = type;
        this.code = code;
    }

    public int code() {
        return code;
    }

    public String type() {
        return type;
    }

    /**
     * This returns the same value as getMessage().
     */
    public String message() {
        return super.getMessage();
    }

    /**
     * It is computed once at class initialization and shared by every caller of device().
     */
    private static String device = getDeviceInfo();

    public static String device() {
        return device;
    }

    /**
     * This replaces the shared string for all later device() calls.
     */
    public static void device(String device) {
        CameraException.device = device;
    }

    /**
     * The result is one "KEY:value" line for each entry, each ending in a newline, such as
     * "MODEL:" followed by Build.MODEL.
     */
    public static String getDeviceInfo() {
        StringBuilder str = new StringBuilder();

        str.append("BRAND:").append(Build.BRAND).append("\n");
        str.append("MODEL:").append(Build.MODEL).append("\n");
        str.append("SDK_INT:").append(Build.VERSION.SDK_INT).append("\n");
        str.append("VERSION:v1.0.22\n");
        str.append("VERSION_CODE:30\n");

        return str.toString();
    }

    /**
     * These negative codes sit outside the stage numbering.
     */
    public static final int CODE_CAMERA_INNER = -1;
    public static final int CODE_RECORD_INNER = -2;
}
