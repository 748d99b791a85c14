/*
 * Opens the back camera, sets the preview size, NV21 format, continuous focus where supported and
 * the display orientation, then streams every preview frame to a CardCaptureProcessor.
 * setSurfaceHolder and setDecodeHandler have to run before startCamera, because startCamera hands
 * both straight to the camera and the processor. While frames arrive, the callback copies the
 * processor's matched-frame count into PreviewInfo, which stamps the time of each new match. The
 * flash methods change the camera that is open at the moment and do nothing when none is open.
 */
package com.webank.mbank.ocr.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.webank.mbank.ocr.tools.ScreenFrameCalculator;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.util.CameraUtils;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机控制：打开后置摄像头，以 NV21 预览，并把每帧交给解码线程上的 CardCaptureProcessor。
 */
public class CameraController {

    private static final String TAG = "CameraController";

    /**
     * Held weakly, so startCamera returns without effect once the activity has been collected.
     */
    private final WeakReference<CaptureActivity> activityRef;
    private final CameraEventListener eventListener;
    private final boolean bankSide;
    private final CameraConfig cameraConfig = new CameraConfig();
    private final PreviewInfo previewInfo = new PreviewInfo();
    private SurfaceHolder surfaceHolder;
    private Handler decodeHandler;
    /**
     * Non-null from a successful open until setCamera replaces it, and startCamera will not open a
     * second camera while it is set.
     */
    private volatile Camera camera;
    private volatile boolean previewing;

    public CameraController(WeakReference<CaptureActivity> activityRef, CameraEventListener eventListener, boolean bankSide) {
        this.activityRef = activityRef;
        this.eventListener = eventListener;
        this.bankSide = bankSide;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Must be set before startCamera: the processor posts its detection work to this handler.
     */
    public void setDecodeHandler(Handler decodeHandler) {
        this.decodeHandler = decodeHandler;
    }

    /**
     * Opens the back camera (the first camera when none faces back) and starts the preview. A
     * camera that cannot be opened, as without the camera permission, is reported with code -11,
     * on the UI thread.
     * The preview size is told to ScreenFrameCalculator before the processor reads it.
     */
    public void startCamera() {
        CaptureActivity activity = activityRef.get();
        if (activity == null || camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        // Scans from the highest index down and stops at the first back-facing camera. After the
        // loop, info always describes cameraId: a break leaves it on the match, and with no match
        // the last query was index 0, which is cameraId's default.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // The camera field stays null here, so a later startCamera call can try again;
            // errorInfo is final so the Runnable can capture it.
            final CameraErrorInfo errorInfo = new CameraErrorInfo(-11, "open camera failed: " + e.getMessage());
            ThreadOperate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    eventListener.onError(errorInfo);
                }
            });
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            ScreenFrameCalculator calculator = ScreenFrameCalculator.getInstance(activity.getApplicationContext());
            Point screen = calculator.getScreenSize();
            int rotation = CameraUtils.getDisplayRotation(activity);
            List<CameraSize> sizes = new ArrayList<>();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                sizes.add(new CameraSize(size.width, size.height));
            }
            // A null result keeps the size the camera already reports. For example, with no
            // fitting size, a camera whose current preview is 640x480 stays at 640x480.
            Point previewSize = CameraUtils.findPreviewSize(sizes, new CameraSize(screen), rotation, info.orientation);
            if (previewSize == null) {
                Camera.Size current = parameters.getPreviewSize();
                previewSize = new Point(current.width, current.height);
            }
            parameters.setPreviewSize(previewSize.x, previewSize.y);
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // getSupportedFocusModes can return null, hence the guard; without continuous focus
            // the flag stays false.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                cameraConfig.continuousFocus = true;
            }
            // Every parameter is applied in this one call; a rejected value throws, and the catch
            // below handles it.
            camera.setParameters(parameters);
            camera.setDisplayOrientation(CameraUtils.calculateDisplayOrientation(CameraFacing.BACK, rotation, info.orientation));
            calculator.setPreviewSize(previewSize);

            // Each startCamera builds a new processor, which only this callback holds.
            final CardCaptureProcessor processor = new CardCaptureProcessor(activityRef, bankSide);
            processor.setHandler(decodeHandler);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The count is read before the frame is processed, so a match found in this
                    // frame is stamped on the next frame. Example: a count going from 2 to 3
                    // records the time once; a later count of 3 changes nothing.
                    previewInfo.update(processor.getDetectedFrames());
                    processor.onPreviewFrame(data, camera);
                }
            });
            camera.startPreview();
            // Set only after startPreview returns without throwing.
            previewing = true;
            WLogger.d(TAG, "preview " + previewSize.x + "x" + previewSize.y + " started");
        } catch (Exception e) {
            WLogger.e(TAG, "start preview failed: " + e);
        }
    }

    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public PreviewInfo getPreviewInfo() {
        return previewInfo;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Passing null lets startCamera open a camera again, since it returns early while one is held.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    public void turnOnFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOffFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        // The volatile field is read once, so a setCamera(null) from elsewhere cannot empty it
        // between the check and the use.
        Camera current = camera;
        if (current == null) {
            return;
        }
        try {
            Camera.Parameters parameters = current.getParameters();
            parameters.setFlashMode(mode);
            current.setParameters(parameters);
        } catch (RuntimeException e) {
            WLogger.e(TAG, "flash " + mode + " failed: " + e);
        }
    }

    public interface CameraEventListener {
        void onError(CameraErrorInfo errorInfo);
    }

    public static class CameraErrorInfo {
        /**
         * The value -11 is the code for a failed camera open in startCamera.
         */
        private final int code;
        private final String message;

        public CameraErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class CameraConfig {
        private boolean continuousFocus;

        /**
         * True when the camera focuses by itself; otherwise the capture screen asks for autofocus.
         */
        public boolean isContinuousFocus() {
            return continuousFocus;
        }
    }

    public static class PreviewInfo {
        /**
         * The highest count seen so far; it starts at 0, so the first positive count records a
         * time.
         */
        private long detectedFrames;
        /**
         * Volatile, so a reader on another thread sees the latest stamp.
         */
        private volatile long lastMatchTime;

        /**
         * Notes the time when the processor's count of matched frames has grown.
         */
        void update(long frames) {
            if (frames > detectedFrames) {
                detectedFrames = frames;
                lastMatchTime = System.currentTimeMillis();
            }
        }

        /**
         * When a preview frame last matched a card, 0 while none has.
         */
        public long getLastMatchTime() {
            return lastMatchTime;
        }
    }
}
