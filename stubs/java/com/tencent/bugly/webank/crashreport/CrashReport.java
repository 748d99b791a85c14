/*
 * Stores the init values in static fields under the class lock. No crash handler is installed, so
 * the stored callback never runs, unlike Bugly, which reports crashes and calls
 * onCrashHandleStart.
 */
package com.tencent.bugly.webank.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside crash-reporting service both SDKs set up at init: it keeps what it is
 * given and sends nothing anywhere.
 */
public class CrashReport {
    private static final Map<String, String> sdkExtraData = new HashMap<>();
    private static final Map<String, String> userData = new HashMap<>();
    private static String appId;
    private static UserStrategy strategy;

    public interface CrashHandleCallback {
        Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack);
    }

    public static class UserStrategy {
        private final Context context;
        private CrashHandleCallback crashHandleCallback;
        private String appChannel;
        private String appPackageName;
        private String appVersion;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    public static synchronized void setSdkExtraData(Context context, String key, String value) {
        sdkExtraData.put(key, value);
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void initCrashReport(Context context, String crashAppId, boolean debug, UserStrategy userStrategy) {
        appId = crashAppId;
        strategy = userStrategy;
    }
}
