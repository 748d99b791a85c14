package com.tencent.youtufacelive.tools;

/**
 * Stand-in for the tools class of an outside face detection/liveness library: it keeps the app
 * version the SDK sets.
 */
public class YTUtils {
    private static String appVersion;

    public static void setAppVersion(String version) {
        appVersion = version;
    }
}
