/*
 * Registers itself on the context for the close-system-dialogs broadcast between startWatch and
 * stopWatch, and passes the Home reasons on to one listener.
 */
package com.webank.mbank.ocr.ui.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键：系统关闭系统对话框的广播带有按键原因，"homekey" 为按下 Home 键，
 * "recentapps" 为长按（最近任务）。
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    private final Context context;
    private HomeKeyListener listener;
    /**
     * Guards both calls, so repeated startWatch does not register twice and stopWatch without a
     * registration does not call unregisterReceiver, which throws for an unregistered receiver.
     */
    private boolean watching;

    public HomeKeyReceiver(Context context) {
        this.context = context;
    }

    public void setHomeKeyListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(this);
            watching = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Broadcasts with no listener, no reason or any other reason are ignored.
        if (listener == null || reason == null) {
            return;
        }
        if ("homekey".equals(reason)) {
            listener.onHomePressed();
        } else if ("recentapps".equals(reason)) {
            listener.onHomeLongPressed();
        }
    }

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
