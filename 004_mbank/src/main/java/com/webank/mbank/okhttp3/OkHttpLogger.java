package com.webank.mbank.okhttp3;

import okhttp3.internal.platform.Platform;

/**
 * Static logging hook; every call goes through the one current Log, which defaults to Platform's
 * INFO level.
 */
public class OkHttpLogger {
    public interface Log {
        void log(String msg, Throwable t);
    }

    private static Log logger = new Log() {
        @Override
        public void log(String msg, Throwable t) {
            Platform.get().log(Platform.INFO, msg, t);
        }
    };

    /**
     * A null argument is ignored, so the current logger is never cleared.
     */
    public static void proxy(Log logger) {
        if (null != logger) {
            OkHttpLogger.logger = logger;
        }
    }

    public static void log(String msg) {
        log(msg, null);
    }

    public static void log(String msg, Throwable t) {
        logger.log(msg, t);
    }
}
