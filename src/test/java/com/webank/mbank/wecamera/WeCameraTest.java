/*
 * Runs WeCamera against Robolectric's shadow camera, surface view and camcorder profiles. It
 * checks the order in which observers hear of open, view attach, start, preview data, stop and
 * release, and it covers recording, switching facing and saving a picture. setUp registers a back
 * camera with id 0 and a front camera with id 1. The surface is created by hand through
 * surfaceCreated because the camera thread waits for it. Work runs on camera and record threads,
 * so every check goes through waitFor, which idles the main looper and sleeps until an event
 * string shows up in events.
 */
package com.webank.mbank.wecamera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.webank.mbank.wecamera.camera.CameraConfig2;
import com.webank.mbank.wecamera.device.CameraParameters;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.frame.PreviewFrame;
import com.webank.mbank.wecamera.frame.PreviewFrameBuilder;
import com.webank.mbank.wecamera.picture.FileSaver;
import com.webank.mbank.wecamera.picture.PictureData;
import com.webank.mbank.wecamera.record.CameraRecorder;
import com.webank.mbank.wecamera.record.CompletedRecordResult;
import com.webank.mbank.wecamera.record.RecordController;
import com.webank.mbank.wecamera.record.RecordControllerImpl;
import com.webank.mbank.wecamera.record.V1CameraRecorder;
import com.webank.mbank.wecamera.video.config.RecordConfig;
import com.webank.mbank.wecamera.view.CameraViewController;
import com.webank.mbank.wecamera.view.WeCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeCameraTest {

    /**
     * Copy-on-write lists because camera and record threads add to them while the test thread
     * reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<CameraException> errors = new CopyOnWriteArrayList<>();
    private WeCameraView view;
    private String dir;
    /**
     * Set on the camera thread whenever an observer hears a device open and read on the test
     * thread, hence volatile. It holds the camera opened last.
     */
    private volatile CameraConfig2 opened;

    /**
     * Registers a back camera with orientation 90 and a front camera with 270. The view is made
     * the activity's content so its SurfaceView is in a window, and dir is the files directory
     * that recordings are written to.
     */
    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WeCameraView(activity);
        activity.setContentView(view);
        dir = activity.getFilesDir().getAbsolutePath();
    }

    @Test
    public void startShowsPreviewAndFramesAndReleaseTearsDownInReverse() throws Exception {
        List<PreviewFrame> frames = new CopyOnWriteArrayList<>();
        WeCamera camera = builder(CameraFacing.BACK, "a").setCallback(frames::add).build();
        camera.registerObserver(observer("b"));
        camera.start();
        // attachCameraView waits on the camera thread until the window makes the surface
        waitFor("b onCameraOpened");
        assertEquals(Arrays.asList("a onCameraOpened", "b onCameraOpened"), events);
        // Creating the surface lets the camera thread go on to attach the view and start the
        // preview.
        SurfaceHolder holder = surfaceCreated();
        waitFor("b onStart");

        ShadowCamera device = shadowOf(opened.getCamera());
        assertTrue(device.isPreviewing());
        assertSame(holder, device.getPreviewDisplay());
        byte[] data = new byte[10];
        // The frame callback receives the very array the preview callback was given, with the
        // default 640x480 size and back facing.
        device.invokePreviewCallback(data);
        assertSame(data, frames.get(0).getData());
        assertEquals("{width=640, height=480} BACK", frames.get(0).getSize() + " " + frames.get(0).getFacing());

        camera.release();
        waitFor("a onRelease");
        assertEquals(Arrays.asList("a onCameraOpened", "b onCameraOpened", "a onViewAttached", "b onViewAttached",
                "a onStart", "b onStart", "a onPreviewData", "b onPreviewData",
                "b onStop", "a onStop", "b onRelease", "a onRelease"), events);
        assertFalse(device.isPreviewing());
        assertTrue(device.isReleased());
    }

    @Test
    public void missingCameraIsReportedAndReleaseStillNotifies() throws Exception {
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        WeCamera camera = builder(CameraFacing.FRONT, "a").build();
        camera.start();
        camera.release();
        waitFor("a onRelease");
        assertEquals(Arrays.asList("a onRelease"), events);
        assertEquals(CameraException.CODE_CAMERA_START_NO_CAN_USE, errors.get(0).code());
    }

    // ---- recording

    @Test
    public void recordStartsAndStops() throws Exception {
        // Registers a 480p profile for camera 0 first. Without it the recording fails to start, as
        // a later test shows.
        addProfile();
        RecordController record = startCamera().startRecord(config("a.mp4"), dir);
        record.addStartListener(result -> events.add("start " + result.isSuccess()));
        record.addStopListener(result -> events.add("stop " + result.isSuccess() + " " + result.getMessage()));
        waitFor("start true");
        assertTrue(record.isRecording());

        record.stopRecord();
        waitFor("stop");
        // The stop result's message is the file path built from dir and the generated name.
        assertEquals("stop true " + new File(dir, "a.mp4"), events.get(events.size() - 1));
        assertFalse(record.isRecording());
    }

    @Test
    public void recordStopsByItselfAfterItsDuration() throws Exception {
        addProfile();
        RecordController record = startCamera()
                .startRecord(config("a.mp4").setRecordDuration(300, TimeUnit.MILLISECONDS), dir);
        record.addStopListener(result -> events.add("stop " + result.isSuccess()));
        waitFor("stop true");
        assertFalse(record.isRecording());
    }

    @Test
    public void recordWithoutProfileFailsToStart() throws Exception {
        RecordController record = startCamera().startRecord(config("a.mp4"), dir);
        record.addStartListener(result -> events.add("start " + result.isSuccess()));
        waitFor("start false");
        assertFalse(record.isRecording());
        assertEquals(CameraException.CODE_RECORD_START, errors.get(0).code());
    }

    @Test
    public void recordWithoutDurationLeavesNoThreadOnceStopped() throws Exception {
        addProfile();
        WeCamera camera = startCamera();
        RecordConfig config = config("a.mp4");
        assertEquals(0, config.getRecordDuration());
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RecordController record = camera.startRecord(config, dir);
        record.addStartListener(result -> events.add("start " + result.isSuccess()));
        record.addStopListener(result -> events.add("stop " + result.isSuccess()));
        waitFor("start true");
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().matches("WeCamera-RecordThread|auto_stop_record")) {
                threads.add(thread);
            }
        }
        assertEquals(2, threads.size());

        record.stopRecord();
        waitFor("stop true");
        for (Thread thread : threads) {
            for (int i = 0; i < 500 && thread.isAlive(); i++) {
                // moves the clock the progress poll runs on, which ends the auto-stop thread
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                thread.join(10);
            }
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    @Test
    public void startFailedWithoutResultOrConfigReachesTheStartListener() throws Exception {
        CameraRecorder recorder = new V1CameraRecorder(null, null);
        new RecordControllerImpl(CompletedRecordResult.failureResult(), recorder, null)
                .addStartListener(result -> events.add("no config " + result.isSuccess()));
        new RecordControllerImpl(() -> null, recorder, null)
                .addStartListener(result -> events.add("no result " + result.isSuccess()));
        waitFor("no config false");
        waitFor("no result false");
    }

    @Test
    public void switchCancelsTheRecordingAndStartsTheNewCameraAfterRelease() throws Exception {
        addProfile();
        WeCamera back = startCamera();
        CameraSwitchController switcher = new CameraSwitchController(CameraFacing.BACK, back);
        RecordController record = switcher.openSession(config("a.mp4"), dir);
        record.addStartListener(result -> events.add("start " + result.isSuccess()));
        record.addCancelListener(result -> events.add("cancel " + result.isSuccess()));
        waitFor("start true");
        // Creates a file at the clip's path so the test can check that the cancel removes it.
        File clip = new File(dir, "a.mp4");
        assertTrue(clip.createNewFile());

        // Cleared so that only events from the switch are left for the order check.
        events.clear();
        // Kept before the switch because opened will then point at the front camera.
        Camera backDevice = opened.getCamera();
        switcher.switchCamera(builder(switcher.toggleFacing(), "front").build());
        waitFor("front onStart");
        waitFor("a onRelease");
        waitFor("cancel");
        assertTrue(events.remove("cancel true"));
        // release goes to the observers in reverse: the switch starts the new camera on its own
        // thread before the first observer hears of the release
        assertTrue(events.remove("a onRelease"));
        assertEquals(Arrays.asList("a onStop", "front onCameraOpened", "front onViewAttached", "front onStart"), events);
        assertTrue(shadowOf(backDevice).isReleased());
        // opened now holds the front camera, id 1.
        assertEquals(1, opened.getCameraId());
        assertFalse(clip.exists());
        assertFalse(switcher.isSessionActive());
    }

    // ---- pictures

    @Test
    public void pictureThatCannotBeWrittenIsNotReportedSaved() {
        // Saving into a directory that does not exist returns null instead of a saved result.
        assertNull(new FileSaver(new File(dir, "missing/a.jpg")).save(new PictureData().setData(new byte[]{1})));
    }

    /**
     * Creates the surface before start so the camera does not wait for it, and returns once the
     * back camera has started with observer a.
     */
    private WeCamera startCamera() throws Exception {
        surfaceCreated();
        WeCamera camera = builder(CameraFacing.BACK, "a").build();
        camera.start();
        waitFor("a onStart");
        return camera;
    }

    /**
     * Every camera shares the one view and reports its errors into errors. The name prefixes each
     * event from its observer.
     */
    private CameraBuilder builder(CameraFacing facing, String name) {
        return CameraBuilder.create(view.getContext()).setFacing(facing).setPreviewView(view)
                .setObserver(observer(name)).setErrorListener(errors::add);
    }

    /**
     * The generator ignores the config it receives and always returns the given name.
     */
    private static RecordConfig config(final String name) {
        return RecordConfig.create().setFileNameGenerator(config -> name);
    }

    /**
     * Records each callback as the name followed by the method name. onCameraOpened also stores
     * the camera in opened.
     */
    private CameraObserver observer(final String name) {
        return new CameraObserverAdapter() {
            @Override
            public void onCameraOpened(CameraConfig2 camera, CameraParameters params, CameraConfig config) {
                opened = camera;
                events.add(name + " onCameraOpened");
            }

            @Override
            public void onViewAttached(CameraViewController view, CameraConfig config, PreviewFrameBuilder frames,
                    CameraParameters params) {
                events.add(name + " onViewAttached");
            }

            @Override
            public void onStart(CameraConfig2 camera) {
                events.add(name + " onStart");
            }

            @Override
            public void onPreviewData(PreviewFrameBuilder frames, CameraParameters params, CameraConfig config) {
                events.add(name + " onPreviewData");
            }

            @Override
            public void onStop(CameraConfig2 camera) {
                events.add(name + " onStop");
            }

            @Override
            public void onRelease() {
                events.add(name + " onRelease");
            }
        };
    }

    /**
     * Calls surfaceCreated on every callback registered with the SurfaceView's fake holder,
     * because Robolectric does not create the surface by itself. The view's first child must be
     * that SurfaceView.
     */
    private SurfaceHolder surfaceCreated() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return holder;
    }

    /**
     * Polls up to 500 times and matches against the list's string form, so a prefix like stop also
     * matches a longer entry. If the event never appears it fails with the event and the whole
     * list.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.toString().contains(event); i++) {
            // runs what the camera posts to the main thread, and moves the clock record timers use
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(event + " in " + events, events.toString().contains(event));
    }

    /**
     * Registers a 480p camcorder profile for camera 0 so the recorder has a profile to build its
     * settings from.
     */
    private static void addProfile() {
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    /**
     * Adds a camera with the given id, facing and sensor orientation to the shadow camera's list.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }
}
