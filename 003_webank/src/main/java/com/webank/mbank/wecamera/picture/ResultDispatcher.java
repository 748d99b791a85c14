package com.webank.mbank.wecamera.picture;

import java.util.concurrent.ExecutionException;

/**
 * Waits on a PictureTask's FutureTask on the worker thread and posts the result to the main-thread
 * handler.
 */
final class ResultDispatcher implements Runnable {

    final PictureTask pictureTask;
    final PictureTask.ResultCallback callback;

    ResultDispatcher(PictureTask task,
            PictureTask.ResultCallback callback) {
        pictureTask = task;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object result = null;
        try {
            // If the wait is interrupted or the task failed, the stack trace is printed and the
            // callback still runs, with null.
            result = pictureTask.task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        final Object finalResult = result;
        pictureTask.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(finalResult);
            }
        });
    }
}
