package com.webank.mbank.ocr.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 网络及设备信息工具
 */
public class NetworkUtils {

    /**
     * Never null: "NETWORK_NONE" without a connected network, "NETWORK_2G" on a 2G mobile network,
     * otherwise "NETWORK_WIFI", "NETWORK_3G", "NETWORK_4G", "NETWORK_5G" or "NETWORK_OTHER".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NETWORK_NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "NETWORK_WIFI";
        }
        // Ethernet, Bluetooth and other non-mobile types all report as NETWORK_OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "NETWORK_OTHER";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "NETWORK_2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN (calls over Wi-Fi) is counted as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "NETWORK_4G";
            // The subtype can only equal NR on systems that report it, API 29 onward.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NETWORK_5G";
            // Every mobile subtype not listed, known or unknown, reports as 3G.
            default:
                return "NETWORK_3G";
        }
    }

    /**
     * The Android id, or an empty string where the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A ready "nt=TYPE" fragment of the device info, for example "nt=WIFI" or "nt=4G".
     */
    public static String getNetworkInfo(Context context) {
        // getNetworkType never returns null and always starts with "NETWORK_", so the substring
        // cannot fail. "NETWORK_NONE" gives "nt=NONE".
        return "nt=" + getNetworkType(context).substring("NETWORK_".length());
    }

    /**
     * The active network's state, such as "CONNECTED", or "NONE" without one.
     */
    public static String getStatusInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Unlike getNetworkType, a present but unconnected network still gives its state, such as
        // "CONNECTING" or "DISCONNECTED".
        return info == null ? "NONE" : info.getState().name();
    }

    public static double distance(Point a, Point b) {
        // Straight-line distance, for example (0,0) to (3,4) gives 5.0.
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 2 dp at density 2.75 is 5.5, plus
        // 0.5 gives 6.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A new bitmap turned clockwise by the given degrees; a null bitmap stays null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The source bitmap is not recycled, so the caller still owns it. At 0 degrees the same
        // bitmap may come back. At 90 or 270 degrees width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
