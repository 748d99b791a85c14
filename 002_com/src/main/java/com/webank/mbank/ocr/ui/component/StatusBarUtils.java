package com.webank.mbank.ocr.ui.component;

import android.app.Activity;
import android.os.Build;

/**
 * 状态栏工具
 */
public class StatusBarUtils {

    /**
     * Colours the status bar where the system allows it (API 21 on); older systems keep theirs.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Takes effect only when the window draws the system bar background.
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
