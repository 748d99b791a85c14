package com.webank.normal.tools;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDKs' log: to logcat while enabled, and also to a file once one is named.
 */
public class WLogger {
    /**
     * On until setEnable(false); when off, nothing reaches logcat or the file.
     */
    private static boolean enable = true;
    private static String globalTag = "WLogger";
    private static File logFile;

    public static void setEnable(boolean enable, String tag) {
        WLogger.enable = enable;
        // A null tag keeps the previous one.
        if (tag != null) {
            globalTag = tag;
        }
    }

    /**
     * Names the log file, in the temporary folder.
     */
    public static void localLogFileName(String name) {
        // "sdk" gives sdk.log in java.io.tmpdir; lines are appended, so an existing file keeps
        // growing.
        logFile = new File(System.getProperty("java.io.tmpdir"), name + ".log");
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String msg) {
        write(Log.INFO, globalTag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int priority, String tag, String msg) {
        if (!enable) {
            return;
        }
        // A null message is written as "null".
        Log.println(priority, tag, String.valueOf(msg));
        // Read once, so a file named meanwhile cannot change between the null check and the write.
        File file = logFile;
        if (file != null) {
            // One writer at a time, so lines from different threads never mix; the file is
            // reopened for every line.
            synchronized (WLogger.class) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    // Month-day hour:minute:second.millis, in the US locale so the digits never
                    // vary by device.
                    String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                    // Priority minus VERBOSE (2) picks the letter: INFO is 4, index 2, 'I'. Only
                    // VERBOSE to ERROR (2..6) have one.
                    writer.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + msg + "\n");
                } catch (IOException e) {
                    // A failed write goes to logcat only and never reaches the caller; the line
                    // itself was already printed.
                    Log.w(globalTag, "log file not written: " + e.getMessage());
                }
            }
        }
    }
}
