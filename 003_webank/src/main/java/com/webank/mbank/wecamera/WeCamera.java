/*
 * Runs one android.hardware.Camera through its whole life on a single worker thread. start queues
 * open. open asks the provider for a device and runs the parameter operators on it. It then sets
 * the display orientation, fills the camera's preview frame builder and attaches the preview view.
 * Last, it installs a frame callback and starts the preview, with observers told at each step.
 * release queues a stop step, then a second task that cancels any recorder and frees the device.
 * The camera field is written on the worker and read from callers' threads by face detection and
 * recording.
 */
package com.webank.mbank.wecamera;

import android.content.Context;
import android.hardware.Camera;

import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.camera.CameraProvider;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.CameraOptions;
import com.webank.mbank.wecamera.config.CameraPlugin;
import com.webank.mbank.wecamera.config.ImageProcessor;
import com.webank.mbank.wecamera.config.convert.CameraSizeConverter;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.CameraSize;
import com.webank.mbank.wecamera.config.feature.ScaleType;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.error.ErrorReporter;
import com.webank.mbank.wecamera.face.FaceCallback;
import com.webank.mbank.wecamera.face.FaceDetector;
import com.webank.mbank.wecamera.frame.FrameCallback;
import com.webank.mbank.wecamera.frame.PreviewFrame;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.log.Logger;
import com.webank.mbank.wecamera.operator.ParasOperator;
import com.webank.mbank.wecamera.operator.ParasOperatorManager;
import com.webank.mbank.wecamera.operator.V1ConfigOperator;
import com.webank.mbank.wecamera.operator.V1FaceDetector;
import com.webank.mbank.wecamera.operator.V1PreviewOperator;
import com.webank.mbank.wecamera.record.AsyncCameraRecorder;
import com.webank.mbank.wecamera.record.CameraRecorder;
import com.webank.mbank.wecamera.record.RecordController;
import com.webank.mbank.wecamera.record.RecordControllerImpl;
import com.webank.mbank.wecamera.record.V1CameraRecorder;
import com.webank.mbank.wecamera.util.CameraUtils;
import com.webank.mbank.wecamera.video.config.RecordConfig;
import com.webank.mbank.wecamera.view.CameraViewController;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One camera, made by CameraBuilder. Opening, configuring, preview, recording and release run in
 * order on the camera's own thread, where observers are called too; the preview view's
 * attachCameraView may block there until its surface exists.
 */
public class WeCamera {

    private static final String TAG = "WeCamera";

    private Context context;
    private CameraProvider cameraProvider;
    private CameraViewController previewView;
    private CameraFacing facing;
    private CameraOptions options;
    private ScaleType scaleType;
    private FrameCallback frameCallback;
    private RecordConfig recordConfig;
    /**
     * Holds the constructor's observer and any added by registerObserver; open and release raise
     * their events on the camera thread.
     */
    private CompositeCameraObserver observers = new CompositeCameraObserver();
    /**
     * One instance is handed to V1ConfigOperator in the constructor and then passed to every
     * observer event, so observers see what configuration chose.
     */
    private CameraConfig cameraConfig = new CameraConfig();
    private ParasOperatorManager operators = new ParasOperatorManager();
    /**
     * The opened camera, null before it opens and after release.
     */
    private volatile CameraConfig2 camera;
    /**
     * Created in open; release uses it only when the camera is set.
     */
    private V1PreviewOperator preview;
    /**
     * Set by each startRecord call, so release cancels only the most recent recorder.
     */
    private V1CameraRecorder recorder;
    /**
     * A single thread runs open, both release steps and the recorder's queued work one at a time
     * in submit order; after release shuts it down, the executor rejects new tasks.
     */
    private ExecutorService cameraThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("WeCamera-CameraThread");
            return thread;
        }
    });

    public WeCamera(Context context, CameraProvider cameraProvider, CameraViewController previewView,
            CameraFacing facing, CameraOptions options, ScaleType scaleType, CameraObserver observer,
            FrameCallback frameCallback, RecordConfig recordConfig) {
        this.context = context;
        this.cameraProvider = cameraProvider;
        this.previewView = previewView;
        this.facing = facing;
        this.options = options;
        this.scaleType = scaleType;
        this.frameCallback = frameCallback;
        this.recordConfig = recordConfig;
        observers.addObserver(observer);
        // The options are applied first, so parameter plugins see and may change their choice.
        operators.addOperator(new V1ConfigOperator(options, cameraConfig));
        // Only plugins that are ParasOperator join the operator chain; all plugins still reach the
        // recorder in startRecord.
        if (options.getPlugins() != null) {
            for (CameraPlugin plugin : options.getPlugins()) {
                if (plugin instanceof ParasOperator) {
                    operators.addOperator((ParasOperator) plugin);
                }
            }
        }
    }

    public WeCamera registerObserver(CameraObserver observer) {
        observers.addObserver(observer);
        return this;
    }

    /**
     * Opens the camera, configures it, shows the preview and starts it, on the camera thread.
     * Errors go to the ErrorReporter.
     */
    public void start() {
        cameraThread.submit(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    private void open() {
        final CameraConfig2 opened;
        // On failure the error is reported and nothing else runs, so camera stays null and a later
        // release only raises onRelease.
        try {
            opened = cameraProvider.open(facing);
        } catch (CameraException e) {
            ErrorReporter.handleError(e);
            return;
        }
        Logger.logInfoWithTag(TAG, "camera " + opened.getCameraId() + " opened");
        Camera device = opened.getCamera();
        // Runs before the parameters are read below, so the preview size and frame rate taken from
        // them are what the operators chose.
        operators.applyOperators(opened);

        Camera.Parameters parameters = device.getParameters();
        // One value, from facing, display rotation and sensor orientation, sets the display
        // orientation and the frame rotation.
        int rotation = CameraUtils.calculateDisplayOrientation(facing,
                CameraUtils.getDisplayRotation(context), opened.getOrientation());
        device.setDisplayOrientation(rotation);
        final CameraSize size = CameraSizeConverter.toCameraSize(parameters.getPreviewSize());
        // The builder belongs to the opened camera, so the preview view and observers read the
        // same size, rotation and fps.
        final PreviewFrameBuilder frames = opened.getPreviewFrameBuilder().setSize(size)
                .setWidth(size.width).setHeight(size.height).setRotation(rotation)
                .setFps(parameters.getPreviewFrameRate());
        // Published only after configuration, so face detection and recording on other threads see
        // null until then.
        camera = opened;
        observers.onCameraOpened(opened, opened, cameraConfig);

        if (previewView != null) {
            previewView.setScaleType(scaleType);
            // May block this thread until the view's surface exists; onViewAttached follows only
            // after it returns.
            previewView.attachCameraView(opened);
            observers.onViewAttached(previewView, cameraConfig, frames, opened);
        }
        final ImageProcessor processor = options.getImageProcessor();
        device.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                // Each frame reaches the observers first; the frame callback then gets a new
                // PreviewFrame over the raw bytes, run through the image processor when the
                // options set one.
                observers.onPreviewData(frames, opened, cameraConfig);
                if (frameCallback != null) {
                    PreviewFrame frame = new PreviewFrame(size, data, size.width, size.height, facing);
                    frameCallback.onFrame(processor != null ? processor.process(frame) : frame);
                }
            }
        });
        // The callback is installed before startPreview so early frames are not missed.
        preview = new V1PreviewOperator(device);
        preview.startPreview();
        observers.onStart(opened);
    }

    /**
     * Stops the preview (observers get onStop), then releases the camera (onRelease). A
     * recording the stop observers end finishes before the camera is released; one still running
     * then is cancelled. The camera cannot be started again.
     */
    public void release() {
        cameraThread.submit(new Runnable() {
            @Override
            public void run() {
                // Read once, so both tasks act on the same instance even though the second clears
                // the field.
                final CameraConfig2 opened = camera;
                if (opened != null) {
                    // open runs wholly on this thread before this task, so a set camera means
                    // preview exists too.
                    preview.stopPreview();
                    observers.onStop(opened);
                }
                // Queued behind whatever the stop observers queued on this thread.
                cameraThread.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (opened != null) {
                            if (recorder != null) {
                                // A recording still running at this point is cancelled, not
                                // finished.
                                recorder.cancelRecord();
                            }
                            // Cleared before release so no frame callback arrives for a freed
                            // device.
                            opened.getCamera().setPreviewCallback(null);
                            opened.getCamera().release();
                            camera = null;
                        }
                        // Raised even when the camera never opened.
                        observers.onRelease();
                        // Tasks already queued still run; nothing new is accepted, so the camera
                        // cannot start again.
                        cameraThread.shutdown();
                    }
                });
            }
        });
    }

    /**
     * @return the running detector, or null when the camera is not open
     */
    public FaceDetector startFaceDetection(FaceCallback callback) {
        // Read once into a local because release may clear the field on the camera thread.
        CameraConfig2 opened = camera;
        if (opened == null) {
            ErrorReporter.handleError(CameraException.ofStatus(CameraException.CODE_FACE_DETECTION,
                    "camera is not open"));
            return null;
        }
        return new V1FaceDetector(opened, opened.getCamera()).setCallback(callback).start();
    }

    /**
     * Records with the builder's record config into its output path, or the app's files dir.
     */
    public RecordController startRecord() {
        // Falls back to a default config, and to the app files dir when the config has no output
        // path.
        RecordConfig config = recordConfig != null ? recordConfig : new RecordConfig();
        String dir = config.getOutputPath() != null ? config.getOutputPath()
                : context.getFilesDir().getAbsolutePath();
        return startRecord(config, dir);
    }

    /**
     * Records the opened camera into dir, under the name the config's generator gives.
     */
    public RecordController startRecord(RecordConfig config, String dir) {
        // The generated name is joined to dir; for dir "/sdcard/rec" and name "a.mp4" this gives
        // "/sdcard/rec/a.mp4".
        String filePath = new File(dir, config.getFileNameGenerator().generateFileName(config)).getAbsolutePath();
        // Uses whatever camera holds at the call and replaces any earlier recorder in the field.
        recorder = new V1CameraRecorder(camera, options.getPlugins());
        // Recorder calls go through the camera thread, keeping them in order with open and
        // release.
        CameraRecorder async = new AsyncCameraRecorder(recorder, cameraThread);
        return new RecordControllerImpl(async.startRecord(config, filePath), async, cameraThread);
    }
}
