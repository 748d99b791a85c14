/*
 * Drives one recording after its start was requested. It holds the pending start result, schedules
 * progress polling and an optional auto stop once that start succeeds, and hands the waiting on
 * stop and cancel results to a worker executor. Each listener registration becomes a task on a
 * private single-thread record executor, so registrations run in order after the start result is
 * known. A one-shot latch, opened by the first stop or cancel made while recording, releases the
 * waiting stop and cancel listener tasks. Every listener callback is posted to the main thread.
 */
package com.webank.mbank.wecamera.record;

import android.os.Handler;
import android.os.HandlerThread;

import com.webank.mbank.wecamera.log.Logger;
import com.webank.mbank.wecamera.video.config.RecordConfig;
import com.webank.mbank.wecamera.util.UiThread;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecordControllerImpl implements RecordController {

    private static final String TAG = "WeRecordController";
    /**
     * Future of the start call; it is read on the record thread, where get may block until the
     * start finishes.
     */
    private RecordResultFuture<RecordResult> startResult;
    /**
     * Set by stopRecord before the latch opens; stays null if the recording was canceled or
     * stopRecord never acted.
     */
    private FutureTask<RecordResult> stopTask;
    private FutureTask<RecordResult> cancelTask;
    /**
     * Opened once, by whichever of stopRecord or cancelRecord acts first while recording; later
     * countdowns have no effect.
     */
    private CountDownLatch recordLatch = new CountDownLatch(1);
    private ExecutorService recordExecutor;

    /**
     * Created by scheduleAutoStop; its thread runs both the progress poll and the auto-stop
     * runnable.
     */
    private Handler autoStopHandler;
    private HandlerThread autoStopThread;

    /**
     * Supplied by the caller; runs the tasks that wait on the recorder's stop and cancel futures.
     */
    private ExecutorService workerExecutor;

    private CameraRecorder recorder;
    /**
     * The start config's listener, set only in addStartListener; notifyStop and notifyCancel call
     * it only once it is non-null.
     */
    private RecordListenerAdapter listener;

    /**
     * Each poll adds exactly 1 to the elapsed-seconds count, so changing this value changes what
     * the reported progress means.
     */
    public static final int POLL_INTERVAL_MS = 1000;

    public RecordControllerImpl(RecordResultFuture<RecordResult> startResult, CameraRecorder recorder,
            ExecutorService executorService) {
        this.startResult = startResult;
        this.recorder = recorder;
        this.workerExecutor = executorService;

        // Always null in the constructor, so every controller owns its own record thread, which
        // ends whenever no task is left.
        if (recordExecutor == null) {
            // Core size 0, maximum 1 and an unbounded queue mean tasks run one at a time in
            // submission order; the listener methods rely on that order.
            recordExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("WeCamera-RecordThread");
                    return thread;
                }
            });
        }

        // Queued first, so it runs before any listener task. It blocks the record thread until the
        // start future resolves, so tasks queued later see the start outcome.
        recordExecutor.submit(new Runnable() {
            @Override
            public void run() {

                // A null result, as FutureResult returns on failure, or an unsuccessful one
                // schedules nothing, so there is no progress reporting and no auto stop.
                RecordResult result = RecordControllerImpl.this.startResult.get();

                if (result == null || !result.isSuccess()) {
                    return;
                } else {
                    scheduleAutoStop(result.getConfig());
                }
            }
        });
    }

    @Override
    public RecordController addStartListener(final RecordStartListener listener) {
        recordExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // get end listener.
                RecordResult result = RecordControllerImpl.this.startResult.get();
                // A start that failed without a result or a config still reaches the listener.
                if (result == null) {
                    result = RecordResult.createFailure();
                }
                // Without a config there is no config-level listener to notify.
                RecordControllerImpl.this.listener = result.getConfig() == null ? null
                        : result.getConfig().getRecordListener();
                notifyStart(listener, result);
            }
        });

        return this;
    }

    @Override
    public RecordController addStopListener(final RecordStopListener listener) {
        recordExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs only after the start result is known; if nothing is recording at that
                // moment, this listener never gets a callback.
                if (!recorder.isRecording()) {
                    return;
                }
                Logger.logDebugWithTag(TAG, "stop listener executor start");
                /**
                 * intend await result.
                 * wait for record stop.
                 */
                try {
                    // Blocks the record thread until stopRecord or cancelRecord opens the latch;
                    // tasks queued after this one wait too. After an interrupt it continues with
                    // whatever stopTask holds.
                    recordLatch.await();
                } catch (InterruptedException e) {
                    Logger.printError(TAG, e, "stop latch interrupted.");
                }
                Logger.logDebugWithTag(TAG, "stop task created, wait get result.");

                // Null when cancelRecord opened the latch, so a canceled recording gives stop
                // listeners no callback.
                if (stopTask == null) {
                    return;
                }

                RecordResult result = null;
                try {
                    // Waits until the worker executor has run the stop task; on failure the
                    // listeners receive null.
                    result = stopTask.get();
                } catch (Exception e) {
                    Logger.printError(TAG, e, "get stop record result exception");
                }

                //notify listener stop.
                notifyStop(listener, result);
            }
        });

        return this;
    }

    @Override
    public boolean isRecording() {
        return recorder.isRecording();
    }

    @Override
    public Stoppable stopRecord() {
        // Acts only while the recorder reports recording; otherwise it returns without touching
        // stopTask or the latch.
        if (recorder.isRecording()) {
            // recorder.stopRecord itself runs on the caller's thread; only the wait for its result
            // moves to the worker executor.
            final RecordResultFuture<RecordResult> stop = recorder.stopRecord();
            Logger.logDebugWithTag(TAG, "camera record is running & stop record.");

            // stopTask must be assigned before the latch opens: the countdown's happens-before
            // edge is what lets the waiting stop-listener task see this field.
            stopTask = new FutureTask<>(new Callable<RecordResult>() {
                @Override
                public RecordResult call() throws Exception {
                    return stop.get();
                }
            });
            workerExecutor.submit(stopTask);
            //notify stop
            recordLatch.countDown();
        }

        return this;
    }

    @Override
    public Cancelable cancelRecord() {
        if (recorder.isRecording()) {
            // Same pattern as stopRecord: the call runs here, the wait runs on the worker
            // executor, and cancelTask is set before the latch opens.
            final RecordResultFuture<RecordResult> cancel = recorder.cancelRecord();
            Logger.logDebugWithTag(TAG, "camera record is running & cancel record.");

            cancelTask = new FutureTask<>(new Callable<RecordResult>() {
                @Override
                public RecordResult call() throws Exception {
                    return cancel.get();
                }
            });
            workerExecutor.submit(cancelTask);
            //notify stop
            recordLatch.countDown();
        }

        return this;
    }

    @Override
    public Cancelable addCancelListener(final RecordCancelListener listener) {
        recordExecutor.submit(new Runnable() {
            @Override
            public void run() {
                /**
                 * intend await result.
                 * wait for record stop.
                 */
                try {
                    // Unlike addStopListener, there is no isRecording check first, so this task
                    // waits for the first stop or cancel, and later record-thread tasks run only
                    // after it.
                    recordLatch.await();
                } catch (InterruptedException e) {
                    Logger.printError(TAG, e, "wait record finish latch exception");
                }


                // Null when stopRecord opened the latch, so a stopped recording gives cancel
                // listeners no callback.
                if (cancelTask == null) {
                    return;
                }
                RecordResult result = null;
                try {
                    // Blocks until the worker executor has run the cancel task; a failure leaves
                    // result null for the listeners.
                    result = cancelTask.get();
                } catch (Exception e) {
                    Logger.printError(TAG, e, "get cancel record result exception");
                }

                //notify listener stop.
                notifyCancel(listener, result);
            }
        });

        return this;
    }

    private void scheduleAutoStop(final RecordConfig config) {
        // A new thread is started per successful start; it quits once recording has ended.
        autoStopThread = new HandlerThread("auto_stop_record");
        autoStopThread.start();
        // Bound to the new thread's looper, so the poll and auto-stop runnables run on that thread
        // one at a time.
        autoStopHandler = new Handler(autoStopThread.getLooper());

        // elapsed recording time in seconds, reported once per poll
        final int[] elapsedSeconds = new int[1];
        // The count is an int[] because the anonymous Runnable can capture only effectively final
        // locals. Example: with a 3500 duration, progress values 1, 2 and 3 arrive near 1, 2 and 3
        // seconds, and the stop at 3.5 seconds quits the looper, which drops the pending fourth
        // poll.
        autoStopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling, and the thread, end once recording ends.
                if (recorder.isRecording()) {
                    elapsedSeconds[0] += 1;

                    // Read from the config on every poll, not from the listener field, so progress
                    // is reported even when no start listener was added.
                    RecordListenerAdapter listener = config.getRecordListener();

                    notifyProgress(listener, elapsedSeconds[0]);
                    //send one more message.
                    autoStopHandler.postDelayed(this, POLL_INTERVAL_MS);
                } else {
                    autoStopThread.quit();
                }
            }
        }, POLL_INTERVAL_MS);


        // A zero or negative duration means no auto stop; the poll alone then ends the thread once
        // recording stops.
        if (config.getRecordDuration() > 0) {
            Logger.logInfoWithTag(TAG, "send auto stop after " + config.getRecordDuration() + "ms.");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Logger.logDebugWithTag(TAG,"auto stop task came.");
                    if (recorder.isRecording()) {
                        Logger.logInfoWithTag(TAG, "auto stop occur && stop record");
                        // Runs on the auto-stop thread, so recorder.stopRecord is called there,
                        // and the latch opens for the waiting listener tasks.
                        stopRecord();
                    }
                    // Quitting drops any pending poll message, so the thread ends here whether or
                    // not stopRecord acted.
                    autoStopThread.quit();
                }
            };

            autoStopHandler.postDelayed(runnable, config.getRecordDuration());
        }
    }

    /**
     * Posted to the main thread; a null listener is skipped there.
     */
    private void notifyProgress(final RecordListenerAdapter listener, final int progress) {
        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordProgress(progress);
                }
            }
        });
    }

    /**
     * On the main thread, the config-level listener hears the result before the listener passed to
     * addStartListener.
     */
    private void notifyStart(final RecordStartListener startListener, final RecordResult result) {
        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RecordControllerImpl.this.listener != null) {
                    RecordControllerImpl.this.listener.onRecordStart(result);
                }
                startListener.onRecordStart(result);
            }
        });
    }

    /**
     * Same order as notifyStart: the config-level listener first, then the listener passed to
     * addStopListener.
     */
    private void notifyStop(final RecordStopListener stopListener, final RecordResult result) {

        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RecordControllerImpl.this.listener != null) {
                    RecordControllerImpl.this.listener.onRecordStop(result);
                }
                stopListener.onRecordStop(result);
            }
        });
    }

    /**
     * Same order as notifyStart: the config-level listener first, then the listener passed to
     * addCancelListener.
     */
    private void notifyCancel(final RecordCancelListener cancelListener, final RecordResult result) {

        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RecordControllerImpl.this.listener != null) {
                    RecordControllerImpl.this.listener.onRecordCancel(result);
                }
                cancelListener.onRecordCancel(result);
            }
        });
    }

    /**
     * Delegates to addStopListener, so it gets the same ordering and the same no-callback cases.
     */
    @Override
    public Stoppable addStopCallback(RecordStopListener listener) {
        return addStopListener(listener);
    }
}
