/*
 * Drives one MediaRecorder at a time over an opened camera. startRecord builds and starts it,
 * stopRecord and cancelRecord end it, and releaseRecorder frees it and locks the camera back. The
 * recording flag gates the calls: start refuses while it is set or when there is no camera, and
 * finish does nothing unless it is set. The config and file path of the last start are kept for
 * the stop or cancel that follows.
 */
package com.webank.mbank.wecamera.record;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.webank.mbank.wecamera.config.CameraPlugin;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.error.ErrorReporter;
import com.webank.mbank.wecamera.log.Logger;
import com.webank.mbank.wecamera.operator.CameraContext;
import com.webank.mbank.wecamera.operator.RecorderOperator;
import com.webank.mbank.wecamera.video.config.RecordConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the opened android.hardware.Camera with a MediaRecorder. Every call finishes before it
 * returns, so the futures it gives are already complete; failures are reported and give a
 * result that is not successful.
 */
public class V1CameraRecorder implements CameraRecorder {

    private static final String TAG = "V1CameraRecorder";

    /**
     * Null when the camera is not open; releaseRecorder uses it only after startRecord has checked
     * it.
     */
    private CameraContext context;
    private List<CameraPlugin> plugins;
    private MediaRecorder mediaRecorder;
    /**
     * Volatile, so a start or stop on one thread is visible to isRecording on another.
     */
    private volatile boolean recording;
    /**
     * Kept from the last startRecord so finish can report it; it is set even when that start then
     * fails.
     */
    private RecordConfig config;
    /**
     * Kept for finish to return and, on cancel, to delete.
     */
    private String filePath;

    /**
     * @param context the opened camera, null if it is not open
     * @param plugins the camera's plugins; the RecorderOperators among them configure each recording
     */
    public V1CameraRecorder(CameraContext context, List<CameraPlugin> plugins) {
        this.context = context;
        this.plugins = plugins;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public RecordResultFuture<RecordResult> startRecord(RecordConfig config, String filePath) {
        // Refused before any field changes, so a second start leaves a running recording and its
        // file path untouched.
        if (context == null || recording) {
            ErrorReporter.handleError(CameraException.ofStatus(CameraException.CODE_RECORD_START,
                    context == null ? "camera is not open" : "already recording"));
            return CompletedRecordResult.createResult(false, config, null);
        }
        this.config = config;
        this.filePath = filePath;
        Camera camera = context.getCamera();
        try {
            // The profile selector gets an empty list and the camera, so it must produce the
            // profile itself. A null answer fails the start before the camera is unlocked.
            CamcorderProfile profile = config.getProfileSelector()
                    .select(Collections.<CamcorderProfile>emptyList(), context);
            if (profile == null) {
                throw new IllegalStateException("no camcorder profile for camera " + context.getCameraId());
            }
            // Read while the camera is still locked to this process, because after unlock the
            // MediaRecorder owns it until lock.
            Camera.Parameters parameters = camera.getParameters();
            mediaRecorder = new MediaRecorder();
            // unlock must come before setCamera so the MediaRecorder can take the camera;
            // releaseRecorder locks it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs both sources set before setProfile, which sets the format,
            // encoders and size. The setters that follow only override the profile.
            mediaRecorder.setAudioSource(config.getAudioSource());
            mediaRecorder.setVideoSource(config.getVideoSource());
            mediaRecorder.setProfile(profile);
            // -1 in the config means not set, so the profile's value stays.
            if (config.getVideoWidth() > 0 && config.getVideoHeight() > 0) {
                mediaRecorder.setVideoSize(config.getVideoWidth(), config.getVideoHeight());
            }
            // A bit rate of 0 or less keeps the profile's value.
            if (config.getVideoBitRate() > 0) {
                mediaRecorder.setVideoEncodingBitRate(config.getVideoBitRate());
            }
            if (config.getAudioBitRate() > 0) {
                mediaRecorder.setAudioEncodingBitRate(config.getAudioBitRate());
            }
            mediaRecorder.setOutputFile(filePath);
            // The config's listeners come first and the camera's plugins after. Copying them into
            // a new list leaves the config's own list unchanged.
            List<CameraPlugin> all = new ArrayList<>(config.getListeners());
            if (plugins != null) {
                all.addAll(plugins);
            }
            // Only RecorderOperators act here; any other plugin is skipped.
            for (CameraPlugin plugin : all) {
                if (plugin instanceof RecorderOperator) {
                    ((RecorderOperator) plugin).configure(mediaRecorder, context, parameters);
                }
            }
            // prepare must follow every setter, so operators can still change the recorder up to
            // this point.
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Set only after start returns, so any failure above leaves recording false.
            recording = true;
            Logger.logInfoWithTag(TAG, "recording to " + filePath);
            return CompletedRecordResult.successResult(config, filePath);
        } catch (Exception e) {
            ErrorReporter.handleError(CameraException.ofDevice(CameraException.CODE_RECORD_START,
                    "start record failed", e));
            // Undoes a partly built recorder and locks the camera again. If the failure came
            // before the MediaRecorder was created, nothing is released.
            releaseRecorder();
            return CompletedRecordResult.createResult(false, config, e.getMessage());
        }
    }

    @Override
    public RecordResultFuture<RecordResult> stopRecord() {
        return finish(false);
    }

    /**
     * Stops and deletes the file.
     */
    @Override
    public RecordResultFuture<RecordResult> cancelRecord() {
        return finish(true);
    }

    private RecordResultFuture<RecordResult> finish(boolean cancel) {
        // Without a running recording, nothing is stopped and no file is touched. The result
        // carries the last config, which is null if no start was ever made.
        if (!recording) {
            return CompletedRecordResult.createResult(false, config, null);
        }
        // Cleared before stop, so a stop that throws still leaves the recorder not recording.
        recording = false;
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws here when nothing was recorded yet.
            stopped = false;
            ErrorReporter.handleError(CameraException.ofDevice(CameraException.CODE_RECORD_STOP,
                    "stop record failed", e));
        }
        // Released whether or not stop succeeded, so the camera is locked back either way.
        releaseRecorder();
        if (cancel) {
            // Deleted only after release, when the MediaRecorder no longer writes to the file.
            new File(filePath).delete();
        }
        // Success reflects only whether stop threw. On cancel the path is still returned even
        // though the file was deleted.
        return CompletedRecordResult.createResult(stopped, config, filePath);
    }

    /**
     * Reset before release, then set to null so a later start builds a fresh recorder and a
     * repeated call does nothing.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            context.getCamera().lock();
        }
    }
}
