/*
 * Adapts the legacy android.hardware.Camera face detection to the FaceDetector interface. Whether
 * detection is supported is decided once at construction, and every camera call is guarded by that
 * flag. setCallback stores the consumer and installs a listener that turns each batch of
 * Camera.Face into a FaceResult. stop detaches that listener and sends an empty result, and start
 * re-installs it before detection begins again.
 */
package com.webank.mbank.wecamera.operator;

import android.hardware.Camera;

import com.webank.mbank.wecamera.face.FaceCallback;
import com.webank.mbank.wecamera.face.FaceDetector;
import com.webank.mbank.wecamera.face.FaceResult;
import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.log.Logger;

public class V1FaceDetector implements FaceDetector {

    private static final String TAG = "V1FaceDetector";

    private CameraConfig2 config;
    private Camera camera;
    private boolean supported = false;
    private FaceCallback callback;
    private PreviewFrameBuilder paras;

    public V1FaceDetector(CameraConfig2 config, Camera v1Camera) {
        this.config = config;
        this.camera = v1Camera;
        // The flag is cached here, so later calls do not query the camera again. A camera whose
        // maximum face count is 0 makes start, stop and the listener setup do nothing.
        this.supported = isSupported();
        this.paras = this.config.getPreviewFrameBuilder();
    }

    @Override
    public FaceDetector start() {
        Logger.logInfoWithTag(TAG, "start face detect:current thread:" +
                Thread.currentThread().getName());
        if (supported) {
            // stop detached the listener, so a restart attaches it again
            if (callback != null) {
                setCallback(callback);
            }
            // Only the camera calls are guarded. A null callback is allowed, in which case
            // detection runs with no listener attached.
            camera.startFaceDetection();
        }

        return this;
    }

    @Override
    public FaceDetector stop() {
        Logger.logInfoWithTag(TAG, "stop face detect.");
        if (supported) {
            // The listener is cleared before detection stops, so no late batch reaches the
            // callback after the empty result below.
            camera.setFaceDetectionListener(null);
            camera.stopFaceDetection();
            if (callback != null) {
                // Sending FaceResult.EMPTY lets the consumer clear any faces it is still showing.
                callback.onFaceDetected(FaceResult.EMPTY);
            }
        }

        return this;
    }

    @Override
    public boolean isSupported() {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getMaxNumDetectedFaces() > 0;
    }

    @Override
    public FaceDetector setCallback(FaceCallback callback) {
        // Null is rejected here because start would otherwise re-install a listener that calls a
        // null callback.
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        this.callback = callback;
        if (supported) {
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    Logger.logDebugWithTag(TAG, "on face detection:current thread:" + Thread
                            .currentThread().getName());
                    FaceResult result = new FaceResult();
                    // The maximum face count is read from the camera again on every detection
                    // event, rather than from the constructor's check.
                    result.setSize(paras.getSize())
                            .setMaxFaces(V1FaceDetector.this.camera.getParameters().getMaxNumDetectedFaces());
                    if (faces != null && faces.length > 0) {
                        for (int i = 0; i < faces.length; i++) {
                            Camera.Face face = faces[i];
                            // Android reports the score in the range 1 to 100, so dividing by 100
                            // gives 0.01 to 1.0. For example, a score of 85 becomes 0.85.
                            result.addFace(face.rect, face.score / 100f);
                        }
                    }

                    // The enclosing field is read here, so the callback most recently passed to
                    // setCallback receives the result.
                    V1FaceDetector.this.callback.onFaceDetected(result);
                }
            });
        }

        return this;
    }


}
