package com.webank.normal.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadOperate {
    private static final Handler UI = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: tasks run one at a time in the order given, so a slow task holds back the
     * rest.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public interface UiThreadCallback<T> {
        void callback(T t);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; elsewhere it is
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI.post(runnable);
        }
    }

    /**
     * Runs the task on a worker thread and hands its result (null if it threw) to the callback on
     * the UI thread.
     */
    public static <T> void runOnSubThread(final Callable<T> task, final UiThreadCallback<T> callback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                // An exception is logged and the callback gets null, as if the task had returned
                // null; an Error is not caught, and then no callback is posted.
                try {
                    result = task.call();
                } catch (Exception e) {
                    android.util.Log.w("ThreadOperate", "sub thread task failed", e);
                }
                final T value = result;
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed: the task still runs and its result is
                        // dropped.
                        if (callback != null) {
                            callback.callback(value);
                        }
                    }
                });
            }
        });
    }
}
