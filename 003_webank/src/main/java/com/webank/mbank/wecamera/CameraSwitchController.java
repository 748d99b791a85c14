/*
 * Tracks the active WeCamera along with a face detection task and a record session started on it,
 * and hands control to a new camera on switch. switchCamera hooks the old camera's stop and
 * release events: stop drops the task and cancels the session, and release makes the new camera
 * current and starts it.
 */
package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.face.FaceCallback;
import com.webank.mbank.wecamera.face.FaceDetector;
import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.record.RecordController;
import com.webank.mbank.wecamera.video.config.RecordConfig;

public class CameraSwitchController {

    private WeCamera camera;
    private CameraFacing facing;
    private FaceDetector task;
    private RecordController session;

    public CameraSwitchController(CameraFacing facing, WeCamera camera) {
        this.facing = facing;
        this.camera = camera;
    }

    public void switchCamera(WeCamera newCamera) {
        if(newCamera == null || camera == null) {
            return;
        }
        // Kept in a local because the camera field is replaced inside onRelease.
        WeCamera oldCamera = camera;
        // Start the new camera only after the old one has been released.
        oldCamera.registerObserver(new CameraObserverAdapter() {
            @Override
            public final void onStop(CameraConfig2 stoppedCamera) {
                task = null;
                releaseSession();
            }

            @Override
            public final void onRelease() {
                // Until this runs, startTask and openSession still act on the old camera.
                camera = newCamera;
                newCamera.start();
            }
        });
        oldCamera.release();
    }

    /**
     * Only flips and returns the stored facing; no camera is touched.
     */
    public CameraFacing toggleFacing() {
        facing = facing == CameraFacing.FRONT ? CameraFacing.BACK : CameraFacing.FRONT;
        return facing;
    }

    public void startTask(FaceCallback callback) {
        task = camera.startFaceDetection(callback);
    }

    public void stopTask() {
        if(task != null) {
            task.stop();
            task = null;
        }
    }

    public RecordController openSession() {
        session = camera.startRecord();
        return session;
    }

    public RecordController openSession(RecordConfig config, String dir) {
        session = camera.startRecord(config, dir);
        return session;
    }

    /**
     * False when no session was opened, or after closeSession or releaseSession cleared it.
     */
    public boolean isSessionActive() {
        if(session != null && session.isRecording()) {
            return true;
        }
        return false;
    }

    public void closeSession() {
        if(session != null) {
            session.stopRecord();
            session = null;
        }
    }

    /**
     * Unlike closeSession, this cancels the recording instead of stopping it.
     */
    public void releaseSession() {
        if(session != null) {
            session.cancelRecord();
            session = null;
        }
    }
}
