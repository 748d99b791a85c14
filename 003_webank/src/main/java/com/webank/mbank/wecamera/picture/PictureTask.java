package com.webank.mbank.wecamera.picture;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This Object represent a task that taking a picture asynchronously.
 * The result is delivered on the main thread.
 */
public class PictureTask<T> {

    /**
     * One worker thread, so the dispatcher always runs after the task it waits on, in submission
     * order; it ends whenever no task is left.
     */
    private ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("WeCamera-TakePictureThread");
            return thread;
        }
    });

    FutureTask<T> task;
    Handler handler;

    public PictureTask(FutureTask<T> task) {
        this.handler = new Handler(Looper.getMainLooper());
        this.task = task;
    }

    /**
     * A FutureTask runs only once, so executing again hands the same result to the new callback
     * without redoing the work.
     */
    public void execute(ResultCallback<T> callback) {
        executor.submit(task);
        executor.submit(new ResultDispatcher(this, callback));
    }

    public interface ResultCallback<T> {

        void onResult(T data);
    }

}
