package com.webank.mbank.wehttp;

/**
 * Where a queued request's callbacks run. The SDKs touch their screens from every callback, so
 * success, failure and finish are all delivered on the UI thread.
 */
public class WeUtils {

    /**
     * The argument is ignored: each check answers true for every callback, null included.
     */
    public static boolean isSuccessOnUi(Object callback) {
        return true;
    }

    public static boolean isFailedOnUi(Object callback) {
        return true;
    }

    public static boolean isFinishOnUi(Object callback) {
        return true;
    }
}
