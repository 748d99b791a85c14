/*
 * Posts runnables to a main-looper Handler created when the class loads; null hooks are ignored.
 */
package com.webank.mbank.wecamera.util;

import android.os.Handler;
import android.os.Looper;

public class UiThread {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable hook){
        if (hook != null) {
            // Posts even when called on the main thread, so the hook always runs later and never
            // inline.
            mainHandler.post(hook);
        }
    }

    /**
     * a negative delay is treated as 0.
     */
    public static void runOnUiThreadDelayed(final Runnable hook, long delay){
        long realDelay = delay >= 0 ? delay : 0;
        if(hook != null){
            mainHandler.postDelayed(hook, realDelay);
        }
    }
}
