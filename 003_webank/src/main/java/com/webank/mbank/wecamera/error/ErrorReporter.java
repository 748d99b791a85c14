/*
 * Routes each reported CameraException through one process-wide ErrorCallback set with
 * setCallback. When no callback is set, it only prints the stack trace.
 */
package com.webank.mbank.wecamera.error;

import android.util.Log;

/**
 * The broker between ${@link CameraException} throw and ${@link ErrorCallback}.
 */
public class ErrorReporter {

    /**
     * This logger is not installed by itself, because callback starts null. Pass it to setCallback
     * to get its logging.
     */
    public static ErrorCallback defaultCallback = new ErrorCallback() {
        @Override
        public void onError(CameraException error) {
            if (error != null) {
                Log.e("CameraErrorCallback", String
                        .format("camera exception: type=%s,msg=%s", error.type(), error.getMessage()));
                error.printStackTrace();
            }
        }
    };

    private static ErrorCallback callback;

    public static void handleError(CameraException error) {
        if (callback != null) {
            // A null error is handed to the callback unchanged.
            callback.onError(error);
        } else {
            if (error != null) {
                error.printStackTrace();
            }
        }
    }

    public static void setCallback(ErrorCallback callback) {
        ErrorReporter.callback = callback;
    }
}
