/*
 * Wraps another CameraRecorder so that start, stop and cancel run on a supplied ExecutorService
 * instead of the calling thread. Each operation becomes a FutureTask whose call blocks on the
 * wrapped recorder's own future. The caller gets a FutureResult over that task at once, and its
 * get waits for the task. isRecording skips the executor and asks the wrapped recorder directly,
 * so it can change before queued tasks have run.
 */
package com.webank.mbank.wecamera.record;

import com.webank.mbank.wecamera.video.config.RecordConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

/**
 * this recorder acts as a proxy to a real CameraRecorder and runs its operations on an executor.
 */
public class AsyncCameraRecorder implements CameraRecorder {

    private static final String TAG = "WeAsyncCameraRecorder";
    /**
     * real camera recorder.
     */
    CameraRecorder recorder;
    /**
     * Runs every start, stop and cancel task; how these are ordered relative to each other depends
     * on how this executor schedules tasks.
     */
    private ExecutorService executor;

    public AsyncCameraRecorder(CameraRecorder recorder, ExecutorService executor) {
        this.recorder = recorder;
        this.executor = executor;
    }

    @Override
    public boolean isRecording() {
        return recorder.isRecording();
    }

    @Override
    public RecordResultFuture<RecordResult> startRecord(final RecordConfig config, final String filePath) {
        FutureTask<RecordResult> task = new FutureTask<>(new Callable<RecordResult>() {

            @Override
            public RecordResult call() throws Exception {
                // Holds an executor thread until the wrapped recorder's result is ready; a null
                // from its get becomes this task's result.
                return recorder.startRecord(config, filePath).get();
            }
        });

        // Creating the wrapper before submitting is harmless, because its get simply blocks until
        // the task has run.
        FutureResult<RecordResult> result = new FutureResult<>(task);
        executor.submit(task);
        return result;
    }

    @Override
    public RecordResultFuture<RecordResult> stopRecord() {
        FutureTask<RecordResult> task = new FutureTask<>(new Callable<RecordResult>() {
            @Override
            public RecordResult call() throws Exception {
                return recorder.stopRecord().get();
            }
        });

        executor.submit(task);
        return new FutureResult<>(task);
    }

    @Override
    public RecordResultFuture<RecordResult> cancelRecord() {
        FutureTask<RecordResult> task = new FutureTask<>(new Callable<RecordResult>() {
            @Override
            public RecordResult call() throws Exception {
                return recorder.cancelRecord().get();
            }
        });

        executor.submit(task);
        return new FutureResult<>(task);
    }

}
