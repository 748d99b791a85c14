/*
 * A static logging facade over android.util.Log. Each print method builds the tag, then either
 * hands the raw call to a registered LogPrinter, which ignores level, or writes to logcat when
 * level allows and passes any throwable to the ThrowableHandler with showToUser true.
 * reportThrowable sends throwables to the same handler with showToUser false. level, printer and
 * throwableHandler are shared static state, changed through the setters or the single
 * ConfigBuilder without synchronization.
 */
package com.webank.mbank.wecamera.log;

import android.util.Log;

public class Logger {
    /**
     * Prepended to every caller-supplied tag.
     */
    private static final String TAG_PREFIX = "WeCamera-";
    private static final String DEFAULT_TAG = "WeCamera";
    /**
     * The lowest Log priority written to logcat when no printer is set. A message goes out when
     * level is less than or equal to its priority: Log.WARN lets warn, error and wtf through.
     */
    private static int level = Log.ERROR;

    /**
     * When set, receives every message at every level, and nothing is written to logcat.
     */
    private static LogPrinter printer;
    /**
     * The default handler prints a stack only when showToUser is false, which happens in
     * reportThrowable. The print methods pass true, so their throwables are not printed a second
     * time here.
     */
    private static ThrowableHandler throwableHandler = new ThrowableHandler() {
        @Override
        public void handle(boolean showToUser, Throwable t) {
            if (t != null && !showToUser) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Returns one shared builder. Its setters change Logger's static fields immediately, so there
     * is no build step.
     */
    public static ConfigBuilder getBuilder() {
        return builder;
    }

    private static ConfigBuilder builder = new ConfigBuilder();

    static {
        // Static initializers run in textual order, so this runs after the field initializer above
        // and replaces its ERROR value with 10.
        resetLevel();
    }

    public static final class ConfigBuilder {

        /**
         * The private constructor limits the class to the single instance held in builder.
         */
        private ConfigBuilder() {
        }

        public final ConfigBuilder setLevel(int loggerLevel) {
            level = loggerLevel;
            return this;
        }

        /**
         * Passing null stops the print methods from calling any handler and makes reportThrowable
         * fall back to printStackTrace.
         */
        public final ConfigBuilder setThrowableHandler(ThrowableHandler throwableHandler) {
            Logger.throwableHandler = throwableHandler;
            return this;

        }

        public final ConfigBuilder setPrinter(LogPrinter logPrinter) {
            Logger.printer = logPrinter;
            return this;
        }
    }

    public static void setThrowableHandler(ThrowableHandler throwableHandler) {
        Logger.throwableHandler = throwableHandler;
    }

    public static void setLevel(int loggerLevel) {
        level = loggerLevel;
    }

    // above Log.ASSERT, so nothing is written to logcat by default
    public static void resetLevel() {
        level = 10;
    }

    public static void setPrinter(LogPrinter logPrinter) {
        Logger.printer = logPrinter;
    }

    /**
     * Same effect as setPrinter; it replaces any printer set earlier.
     */
    public static void setLogPrinter(LogPrinter logPrinter) {
        Logger.printer = logPrinter;
    }

    /**
     * A SimpleLogPrinter receives messages only through its own dispatch, because it declares
     * dispatch abstract.
     */
    public static void setSimpleLogPrinter(SimpleLogPrinter simpleLogPrinter) {
        Logger.printer = simpleLogPrinter;
    }

    /**
     * call user specify throwable handler to handler throwable, or use default handler print throwable stack.
     */
    public static void reportThrowable(Throwable t) {
        // A null is dropped here, so no handler ever sees it from this path.
        if (t == null) {
            return;
        }

        if (throwableHandler != null) {
            // showToUser false marks a throwable that did not go through a print method.
            throwableHandler.handle(false, t);
        } else {
            t.printStackTrace();
        }
    }

    // ----------- Normal function--------

    public static void logVerbose(String fmsg, Object... args) {
        // A null tag makes buildTag use the default tag, and no throwable is attached.
        printVerbose(null, null, fmsg, args);
    }

    public static void logDebug(String fmsg, Object... args) {
        printDebug(null, null, fmsg, args);
    }

    public static void logInfo(String fmsg, Object... args) {
        printInfo(null, null, fmsg, args);
    }

    public static void logWarn(String fmsg, Object... args) {
        printWarn(null, null, fmsg, args);
    }

    public static void logError(String fmsg, Object... args) {
        printError(null, null, fmsg, args);
    }

    public static void logWtf(String fmsg, Object... args) {
        printWtf(null, null, fmsg, args);
    }


    // ----------- Tag function--------

    public static void logVerboseWithTag(String logTag, String fmsg, Object... args) {
        // The tag gets the prefix before it reaches logcat or the printer.
        printVerbose(logTag, null, fmsg, args);
    }

    public static void logDebugWithTag(String logTag, String fmsg, Object... args) {
        printDebug(logTag, null, fmsg, args);
    }

    public static void logInfoWithTag(String logTag, String fmsg, Object... args) {
        printInfo(logTag, null, fmsg, args);
    }

    public static void logWarnWithTag(String logTag, String fmsg, Object... args) {
        printWarn(logTag, null, fmsg, args);
    }

    public static void logErrorWithTag(String logTag, String fmsg, Object... args) {
        printError(logTag, null, fmsg, args);
    }

    public static void logWtfWithTag(String logTag, String fmsg, Object... args) {
        printWtf(logTag, null, fmsg, args);
    }

    // ------------Log--------------

    public static void printVerbose(String logTag, Throwable originThrowable, String fmsg, Object... args) {

        // The tag is settled before dispatch, so a custom printer also sees the prefixed or
        // default tag.
        logTag = buildTag(logTag);

        if (printer != null) {
            // The printer gets the unformatted string and args and must do its own formatting.
            printer.dispatch(Log.VERBOSE, logTag, originThrowable, fmsg, args);
        } else if (level <= Log.VERBOSE) {
            // Formats only when args are given, so a message holding a literal percent sign and no
            // args is logged unchanged instead of going through String.format.
            if (args.length > 0) {
                Log.v(logTag, String.format(fmsg, args), originThrowable);
            } else {
                Log.v(logTag, fmsg, originThrowable);
            }

            // Runs only on the logcat path, after the write. With showToUser true, the default
            // handler does nothing.
            notifyHandler(true, originThrowable);
        }
    }

    /**
     * Same flow as printVerbose, at DEBUG priority.
     */
    public static void printDebug(String logTag, Throwable originThrowable, String fmsg, Object... args) {

        logTag = buildTag(logTag);

        if (printer != null) {
            printer.dispatch(Log.DEBUG, logTag, originThrowable, fmsg, args);
        } else if (level <= Log.DEBUG) {
            if (args.length > 0) {
                Log.d(logTag, String.format(fmsg, args), originThrowable);
            } else {
                Log.d(logTag, fmsg, originThrowable);
            }

            notifyHandler(true, originThrowable);
        }
    }

    /**
     * Same flow as printVerbose, at INFO priority.
     */
    public static void printInfo(String logTag, Throwable originThrowable, String fmsg, Object... args) {

        logTag = buildTag(logTag);

        if (printer != null) {
            printer.dispatch(Log.INFO, logTag, originThrowable, fmsg, args);
        } else if (level <= Log.INFO) {
            if (args.length > 0) {
                Log.i(logTag, String.format(fmsg, args), originThrowable);
            } else {
                Log.i(logTag, fmsg, originThrowable);
            }

            notifyHandler(true, originThrowable);
        }
    }

    /**
     * Same flow as printVerbose, at WARN priority.
     */
    public static void printWarn(String logTag, Throwable originThrowable, String fmsg, Object... args) {

        logTag = buildTag(logTag);

        if (printer != null) {
            printer.dispatch(Log.WARN, logTag, originThrowable, fmsg, args);
        } else if (level <= Log.WARN) {
            if (args.length > 0) {
                Log.w(logTag, String.format(fmsg, args), originThrowable);
            } else {
                Log.w(logTag, fmsg, originThrowable);
            }

            notifyHandler(true, originThrowable);
        }
    }

    /**
     * Same flow as printVerbose, at ERROR priority.
     */
    public static void printError(String logTag, Throwable originThrowable, String fmsg, Object... args) {

        logTag = buildTag(logTag);

        if (printer != null) {
            printer.dispatch(Log.ERROR, logTag, originThrowable, fmsg, args);
        } else if (level <= Log.ERROR) {
            if (args.length > 0) {
                Log.e(logTag, String.format(fmsg, args), originThrowable);
            } else {
                Log.e(logTag, fmsg, originThrowable);
            }

            notifyHandler(true, originThrowable);
        }
    }

    /**
     * Same flow as printVerbose, at ASSERT priority.
     */
    public static void printWtf(String logTag, Throwable originThrowable, String fmsg, Object... args) {

        logTag = buildTag(logTag);

        if (printer != null) {
            printer.dispatch(Log.ASSERT, logTag, originThrowable, fmsg, args);
        } else if (level <= Log.ASSERT) {
            if (args.length > 0) {
                Log.wtf(logTag, String.format(fmsg, args), originThrowable);
            } else {
                Log.wtf(logTag, fmsg, originThrowable);
            }

            notifyHandler(true, originThrowable);
        }
    }

    // ----------- Print internal-----------

    private static void notifyHandler(boolean showToUser, Throwable t) {
        // Both must be non-null, so messages without a throwable never reach the handler.
        if (throwableHandler != null && t != null) {
            throwableHandler.handle(showToUser, t);
        }
    }

    private static String buildTag(String logTag) {
        // For example, tag "Preview" becomes "WeCamera-Preview", and a null tag becomes
        // "WeCamera".
        if (logTag == null) {
            return DEFAULT_TAG;
        } else {
            return TAG_PREFIX + logTag;
        }
    }

    // -------------- Inner declare ----------
    public interface ThrowableHandler {

        /**
         * showToUser is true when called from the print methods and false when called from
         * reportThrowable.
         */
        public void handle(boolean showToUser, Throwable t);
    }

    /**
     * Subclasses must implement every level callback except onWtf, whose default body ignores the
     * message.
     */
    public abstract static class LogPrinter {

        public abstract void onVerbose(String logTag, Throwable t, String fmsg, Object... args);

        public abstract void onDebug(String logTag, Throwable t, String fmsg, Object... args);

        public abstract void onInfo(String logTag, Throwable t, String fmsg, Object... args);

        public abstract void onWarn(String logTag, Throwable t, String fmsg, Object... args);

        public abstract void onError(String logTag, Throwable t, String fmsg, Object... args);

        public void onWtf(String logTag, Throwable t, String fmsg, Object... args) {

        }

        /**
         * Maps Log priority constants to the matching callback. Any other value is dropped
         * silently.
         */
        public void dispatch(int logLevel, String logTag, Throwable t, String fmsg, Object... args) {
            switch (logLevel) {
                case Log.ASSERT:
                    onWtf(logTag, t, fmsg, args);
                    break;
                case Log.ERROR:
                    onError(logTag, t, fmsg, args);
                    break;
                case Log.WARN:
                    onWarn(logTag, t, fmsg, args);
                    break;
                case Log.INFO:
                    onInfo(logTag, t, fmsg, args);
                    break;
                case Log.DEBUG:
                    onDebug(logTag, t, fmsg, args);
                    break;
                case Log.VERBOSE:
                    onVerbose(logTag, t, fmsg, args);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives an empty body to each level callback and makes dispatch abstract again, so a subclass
     * handles all levels in one method that receives the raw priority.
     */
    public abstract static class SimpleLogPrinter extends LogPrinter {

        @Override
        public void onVerbose(String logTag, Throwable t, String fmsg, Object... args) {

        }

        @Override
        public void onDebug(String logTag, Throwable t, String fmsg, Object... args) {

        }

        @Override
        public void onInfo(String logTag, Throwable t, String fmsg, Object... args) {

        }

        @Override
        public void onWarn(String logTag, Throwable t, String fmsg, Object... args) {

        }

        @Override
        public void onError(String logTag, Throwable t, String fmsg, Object... args) {

        }

        /**
         * Declared abstract again, so the inherited switch is not used. The empty callbacks run
         * only if the subclass calls them itself.
         */
        @Override
        public abstract void dispatch(int logLevel, String logTag, Throwable t, String fmsg, Object... args);
    }

}
