package com.webank.example;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.webank.mbank.wecamera.CameraBuilder;
import com.webank.mbank.wecamera.CameraObserverAdapter;
import com.webank.mbank.wecamera.CameraSwitchController;
import com.webank.mbank.wecamera.WeCamera;
import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.face.FaceDetector;
import com.webank.mbank.wecamera.face.FaceResult;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.record.RecordController;
import com.webank.mbank.wecamera.record.RecordListenerAdapter;
import com.webank.mbank.wecamera.record.RecordResult;
import com.webank.mbank.wecamera.video.config.RecordConfig;
import com.webank.mbank.wecamera.view.CameraViewController;
import com.webank.mbank.wecamera.view.WeCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The camera library's jobs in the host app: a back camera on a WeCameraView, a preview frame, a
 * recorded clip, face detection, the switch to the front camera and release. Robolectric's
 * ShadowCamera stands in for the device; this class plays the device's and the window's part.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {

    /**
     * Callbacks add from other threads while waitFor iterates; a copy-on-write list never throws
     * on that.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Written from the observer's thread and read by the test thread.
     */
    private volatile CameraConfig2 opened;

    @Test
    public void camera() throws Exception {
        // Camera ids 0 and 1, with sensor rotations of 90 and 270 degrees.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Only camera 0 has a profile: 480P, 640x480 H.264 at 30 fps and 2 Mbit/s, AAC at 96
        // kbit/s, 44.1 kHz, one channel.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        WeCameraView view = new WeCameraView(host);
        host.setContentView(view);

        HostActivity.print("-- start the back camera on a WeCameraView");
        RecordConfig recordConfig = RecordConfig.create()
                .setFileNameGenerator(config -> "clip.mp4")
                .setRecordListener(new RecordListenerAdapter() {
                    @Override
                    public void onRecordProgress(int seconds) {
                        log("onRecordProgress " + seconds + "s");
                    }
                });
        WeCamera back = CameraBuilder.create(host)
                .setFacing(CameraFacing.BACK)
                .setPreviewView(view)
                .setObserver(observer("back"))
                .setCallback(frame -> log("onFrame " + frame.getData().length + " bytes " + frame.getSize()
                        + " " + frame.getFacing()))
                .setErrorListener(e -> log("onError code=" + e.code() + " " + e.getMessage()))
                .setFrameCallback(recordConfig)
                .build();
        back.start();
        waitFor("back onCameraOpened");
        HostActivity.print("window: surfaceCreated (attachCameraView was waiting for it)");
        // Relies on the view's first child being its SurfaceView; otherwise the cast throws.
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Plays the window: hands the fake holder to each registered callback, as a real surface
        // would.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        waitFor("back onStart");
        // Runs 100 ms of main-thread work before the view's size and preview rect are read.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        HostActivity.print("preview laid out in the " + view.getWidth() + "x" + view.getHeight()
                + " view at " + view.previewRect().toShortString());

        HostActivity.print("-- the device delivers a preview frame");
        // One 640x480 frame at 12 bits per pixel: 640*480*3/2 = 460800 bytes. opened is the camera
        // from the latest onCameraOpened.
        shadowOf(opened.getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);

        HostActivity.print("-- record a clip into the app's files dir, then stop it");
        RecordController record = back.startRecord();
        record.addStartListener(result -> log("onRecordStart " + describe(result)));
        record.addStopListener(result -> log("onRecordStop " + describe(result)));
        // Progress comes only as waitFor moves the main looper's clock, so this wait is what lets
        // a second pass.
        waitFor("onRecordProgress 1s");
        HostActivity.print("isRecording=" + record.isRecording());
        record.stopRecord();
        waitFor("onRecordStop");
        HostActivity.print("isRecording=" + record.isRecording());

        HostActivity.print("-- face detection (the device reports up to 5 faces and finds one)");
        // The parameter key Android reads for the hardware face limit.
        opened.getCamera().getParameters().set("max-num-detected-faces-hw", 5);
        FaceDetector detector = back.startFaceDetection(result -> log("onFaceDetected " + describe(result, view)));
        Camera.Face face = new Camera.Face();
        // Driver coordinates run from -1000 to 1000 on each axis; this face is centred, 400 wide
        // and 600 high.
        face.rect = new Rect(-200, -300, 200, 300);
        // On the 1..100 scale.
        face.score = 90;
        // The listener the library set on the camera, read from Camera's private field and then
        // called as the device would.
        Camera.FaceDetectionListener device = ReflectionHelpers.getField(opened.getCamera(), "mFaceListener");
        device.onFaceDetection(new Camera.Face[]{face}, opened.getCamera());
        detector.stop();

        HostActivity.print("-- switch to the front camera");
        CameraSwitchController switcher = new CameraSwitchController(CameraFacing.BACK, back);
        // Built before the switch, with the facing after the toggle, which the run expects to be
        // front.
        WeCamera front = CameraBuilder.create(host)
                .setFacing(switcher.toggleFacing())
                .setPreviewView(view)
                .setObserver(observer("front"))
                .build();
        switcher.switchCamera(front);
        waitFor("front onStart");

        HostActivity.print("-- release");
        front.release();
        waitFor("front onRelease");
    }

    private CameraObserverAdapter observer(final String name) {
        return new CameraObserverAdapter() {
            @Override
            public void onCameraOpened(CameraConfig2 camera, CameraParameters params, CameraConfig config) {
                // Each open overwrites it, so after the switch it holds the front camera.
                opened = camera;
                log(name + " onCameraOpened id=" + params.getCameraId() + " " + config);
            }

            @Override
            public void onViewAttached(CameraViewController view, CameraConfig config, PreviewFrameBuilder frames,
                    CameraParameters params) {
                log(name + " onViewAttached preview=" + frames.getSize() + " rotation=" + frames.getRotation()
                        + " fps=" + frames.getFps());
            }

            @Override
            public void onStart(CameraConfig2 camera) {
                log(name + " onStart");
            }

            @Override
            public void onPreviewData(PreviewFrameBuilder frames, CameraParameters params, CameraConfig config) {
                log(name + " onPreviewData");
            }

            @Override
            public void onStop(CameraConfig2 camera) {
                log(name + " onStop");
            }

            @Override
            public void onRelease() {
                log(name + " onRelease");
            }
        };
    }

    private static String describe(RecordResult result) {
        // Keeps what follows the last '/': a path ending in /files/clip.mp4 prints clip.mp4.
        return "success=" + result.isSuccess() + " file=" + result.getMessage().replaceAll(".*/", "");
    }

    private static String describe(FaceResult result, WeCameraView view) {
        StringBuilder line = new StringBuilder("max=" + result.getMaxFaces() + " faces=" + result.getFaces().size());
        for (FaceResult.Face face : result.getFaces()) {
            // A copy, so mapping to view coordinates leaves face.rect in driver coordinates.
            RectF onView = new RectF(face.rect);
            view.getFaceMatrix().mapRect(onView);
            line.append(" score=").append(face.score).append(" on view ").append(onView.toShortString());
        }
        return line.toString();
    }

    private void log(String line) {
        HostActivity.print(line);
        events.add(line);
    }

    private void waitFor(String prefix) throws InterruptedException {
        // Ten seconds of wall clock; each pass also moves the looper clock 10 ms.
        long end = System.currentTimeMillis() + 10000;
        // Events are never cleared: an earlier line with this prefix ends the wait at once, so
        // each step waits on its own prefix ("back onStart", "front onStart").
        while (!hasEvent(prefix)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + prefix);
            }
            // Advances the clock the record thread's delayed messages run on, and runs what is
            // posted to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private boolean hasEvent(String prefix) {
        for (String event : events) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // The id is the index Camera.open takes.
        ShadowCamera.addCameraInfo(id, info);
    }
}
