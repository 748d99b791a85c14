package com.webank.example;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.webank.normal.thread.ThreadOperate;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in the runs: the cameras, the window's surface, and NV21 preview frames of
 * 640x480 as the sensor gives them, with or without a face in front of it.
 */
public final class Frames {
    /**
     * The preview frame size, and the video profile size in addCameras.
     */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private Frames() {
    }

    /** A back camera (id 0, at 90 degrees) and a front one (id 1, at 270 degrees), both with a 480P video profile. */
    public static void addCameras() {
        // Ids 0 and 1 are the two cameras whose infos are added below. Each gets a 480P profile at
        // the frame size.
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    2000000, 30, WIDTH, HEIGHT, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * A face held upright in front of the sensor: a textured bright region of the given sensor
     * width and height at the centre, turned by the given angle, on a dark background.
     */
    public static byte[] face(int faceWidth, int faceHeight, double angle, int brightness) {
        return face(faceWidth, faceHeight, angle, brightness, 0);
    }

    /** The same face, its centre shifted along the sensor's width by the given pixels. */
    public static byte[] face(int faceWidth, int faceHeight, double angle, int brightness, int shift) {
        // NV21 layout: a full luma plane, then interleaved chroma at a quarter of the pixels,
        // hence 3/2. For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // The centre is (320, 240), moved right by shift.
                double dx = x - WIDTH / 2.0 - shift;
                double dy = y - HEIGHT / 2.0;
                // Turns the pixel back by the angle into the face's own axes. u runs along
                // faceWidth and v along faceHeight.
                double u = dx * cos + dy * sin;
                double v = -dx * sin + dy * cos;
                boolean inFace = Math.abs(u) <= faceWidth / 2.0 && Math.abs(v) <= faceHeight / 2.0;
                // The texture term (x*7 + y*13) % 41 - 20 ranges from -20 to 20. At brightness 220
                // the face's luma spans 200..240, against 30 outside.
                int luma = inFace ? brightness + (x * 7 + y * 13) % 41 - 20 : 30;
                frame[y * WIDTH + x] = (byte) luma;
            }
        }
        // Chroma 128 in both planes means no colour, so the frame is pure grey.
        java.util.Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        return frame;
    }

    /** Nothing in front of the sensor. */
    public static byte[] flat() {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 30 everywhere is the same dark background face() uses, with no region to find.
        java.util.Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 30);
        java.util.Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        return frame;
    }

    /**
     * The window creates the surface of the first SurfaceView under the root, as the system
     * would once the view is shown; a camera attaching its preview waits for that.
     */
    public static void createSurface(View root) throws InterruptedException {
        // Up to 200 rounds 10 ms apart, about 2 s. If no callback ever registers, this returns
        // without creating anything.
        for (int i = 0; i < 200; i++) {
            SurfaceView surface = findSurface(root);
            // Waits until the holder has callbacks, because calling surfaceCreated before the
            // camera has registered would reach no one.
            if (surface != null && !shadowOf(surface).getFakeSurfaceHolder().getCallbacks().isEmpty()) {
                SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
                return;
            }
            Thread.sleep(10);
            // Runs what is posted to the main thread, so layout and the camera's holder
            // registration can happen between tries.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth first, in child order, so the first SurfaceView found wins. Returns null if there is
     * none.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The camera a WeCamera opened, once it has. Robolectric's camera writes the display
     * orientation the WeCamera set into the sensor's orientation, which a device keeps: the
     * cameras are added again, so the next open (a retry) finds the device as it is.
     */
    public static Camera openedCamera(Object weCamera) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Polls for about 2 s (200 rounds of 10 ms), then fails the run.
            Object opened = ReflectionHelpers.getField(weCamera, "camera");
            if (opened != null) {
                addCameras();
                return ReflectionHelpers.callInstanceMethod(opened, "getCamera");
            }
            Thread.sleep(10);
        }
        throw new AssertionError("camera not opened");
    }

    /**
     * The device delivers a frame; this returns once the SDK's worker thread and then the UI
     * thread have handled it (a task queued behind it on both has run).
     */
    public static void deliver(Camera camera, byte[] frame) throws InterruptedException {
        shadowOf(camera).invokePreviewCallback(frame);
        final boolean[] done = {false};
        // The worker runs its tasks in order, so this empty task finishes only after the frame's
        // handling. Its result callback then marks done.
        ThreadOperate.runOnSubThread(() -> null, value -> done[0] = true);
        // Up to 1000 rounds of 2 ms. The main looper is idled each round so the callback can run.
        // After about 2 s it returns even if done was never set.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
