package com.webank.mbank.ocr;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.webank.mbank.ocr.camera.CameraController;
import com.webank.mbank.ocr.tools.ScreenFrameCalculator;
import com.webank.mbank.ocr.ui.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the OCR tests and the example share: the active network, an init Bundle, waiting for the
 * SDK's asynchronous work while the main looper runs, and the camera's and the window's part on
 * the capture screen.
 */
public class OcrTestSupport {

    /**
     * A camera the system will not open for the app, as when its permission was taken back:
     * use with {@code @Config(shadows = RefusingCamera.class)}.
     */
    @Implements(Camera.class)
    public static class RefusingCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // The same exception type and message the platform's Camera.open throws when it cannot
            // connect to the camera service.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * A negative type leaves no active network at all; any other type becomes a connected active
     * network with that mobile subtype.
     */
    public static void network(int type, int subtype) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    public static Bundle bundle(String orderNo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(WbCloudOcrSDK.INPUT_DATA, new WbCloudOcrSDK.InputData(orderNo, "IDA00001", "1.0.0",
                "nonce01", "user01", "sign01"));
        return bundle;
    }

    /**
     * Runs the main looper and lets the other threads work until done, moving Robolectric's clock
     * (which the SDK's delayed messages follow) on with the time that passes.
     */
    public static void await(BooleanSupplier done) {
        // At most 1000 rounds of 10 ms: 10 s of Robolectric clock and up to 10 s of real time
        // before "timed out".
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            pass(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Moves the clock on by the given milliseconds and gives the other threads a moment (at most
     * 30 ms) to work.
     */
    public static void pass(long millis) {
        // Runs everything due on the main looper up to the new clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Real sleep is capped at 30 ms, so a long clock step such as 2100 ms costs little real
        // time.
        sleep(Math.min(millis, 30));
        // Runs what the other threads posted during the sleep, without moving the clock again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inits the SDK with a good Bundle and waits for the login to succeed.
     */
    public static void login(Activity host, String orderNo) {
        // A one-element array, because the anonymous listener can only write to an effectively
        // final local.
        final String[] outcome = new String[1];
        WbCloudOcrSDK.getInstance().init(host, bundle(orderNo), new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg) {
                outcome[0] = errorCode;
            }
        });
        await(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns the interruption into an unchecked exception so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the capture screen the SDK started last, with a back camera turned 90 degrees, and
     * creates its surface as the window would; returns once the preview runs (at once when the
     * screen waits for the camera permission).
     */
    public static ActivityController<CaptureActivity> openCapture() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees is the turn cardFrame assumes when it maps screen to
        // preview.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SurfaceView preview = capture.get().findViewById(R.id.camera_preview);
        // Without the preview view there is no surface and nothing to wait for.
        if (preview != null) {
            // The callbacks are copied first, so a callback that adds or removes callbacks cannot
            // break the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(preview.getHolder());
            }
            // Read by field name through reflection; renaming the field in CaptureActivity breaks
            // every capture test.
            final CameraController controller = ReflectionHelpers.getField(capture.get(), "cameraController");
            // A dialog also ends the wait, so a screen that shows one instead of a preview does
            // not time out.
            await(() -> controller.isPreviewing() || ShadowDialog.getLatestDialog() != null);
        }
        return capture;
    }

    /**
     * Destroys the capture screen's surface as the window would, then the screen.
     */
    public static void closeCapture(ActivityController<CaptureActivity> capture) {
        SurfaceView preview = capture.get().findViewById(R.id.camera_preview);
        if (preview != null) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceDestroyed(preview.getHolder());
            }
        }
        // The surface goes before the activity, in the same order the window tears them down.
        capture.destroy();
    }

    /**
     * Hands the frame to the preview callback as the camera does, every 30 ms until done.
     */
    public static void feed(CaptureActivity activity, byte[] frame, BooleanSupplier done) {
        CameraController controller = ReflectionHelpers.getField(activity, "cameraController");
        // At most 300 frames of 30 ms, about 9 s of clock; it returns without failing when done
        // never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Camera camera = controller.getCamera();
            // No camera means no frame this round, but the clock still moves on.
            if (camera != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            pass(30);
        }
    }

    /**
     * An NV21 preview frame with a card held in the middle of the on-screen frame of the mode: a
     * grey (60) background and a card of the given luma filling the given share of the frame each
     * way, its edge softened over ramp pixels (0 sharp).
     */
    public static byte[] cardFrame(boolean bankCard, float fill, int cardLuma, int ramp) {
        return cardFrame(bankCard, fill, 0, 0, cardLuma, ramp);
    }

    /**
     * The same with the card moved off the middle of the on-screen frame by the given shares of
     * its width (right) and height (down). The screen shows the landscape preview turned 90
     * degrees clockwise, so screen (x, y) shows preview (y / scaleY, height - x / scaleX).
     */
    public static byte[] cardFrame(boolean bankCard, float fill, float right, float down, int cardLuma, int ramp) {
        ScreenFrameCalculator calculator = ScreenFrameCalculator.getInstance(RuntimeEnvironment.getApplication());
        Point screen = calculator.getScreenSize();
        Point preview = calculator.getPreviewSize();
        Rect frame = bankCard ? calculator.getBankCardFrame(screen) : calculator.getIdCardFrame(screen);
        // Screen x runs along preview y and screen y along preview x. With a 720x1280 screen and a
        // 1920x1080 preview, both scales are 0.667.
        float scaleX = screen.x / (float) preview.y;
        float scaleY = screen.y / (float) preview.x;
        // In that example the frame's centre at screen (360, 640) becomes preview (640 / 0.667,
        // 1080 - 360 / 0.667) = (960, 540).
        float centerX = (frame.exactCenterY() + down * frame.height()) / scaleY;
        float centerY = preview.y - (frame.exactCenterX() + right * frame.width()) / scaleX;
        // The card's width in preview pixels comes from the frame's height on screen, because the
        // axes swap.
        float halfWidth = frame.height() / scaleY * fill / 2;
        float halfHeight = frame.width() / scaleX * fill / 2;
        // NV21 is a full-size Y plane plus interleaved V/U at a quarter size each: 1920x1080 gives
        // 3,110,400 bytes.
        byte[] data = new byte[preview.x * preview.y * 3 / 2];
        for (int y = 0; y < preview.y; y++) {
            for (int x = 0; x < preview.x; x++) {
                // Distance outside the card rectangle along the worse axis: 0 or less inside, 1
                // one pixel beyond its nearest edge.
                float out = Math.max(Math.abs(x - centerX) - halfWidth, Math.abs(y - centerY) - halfHeight);
                // A linear fade from card to background: cardLuma 220, ramp 4 and out 2 give 220 +
                // (60 - 220) * 2 / 4 = 140.
                float luma = out <= 0 ? cardLuma : out < ramp ? cardLuma + (60 - cardLuma) * out / ramp : 60;
                // The byte cast stores lumas above 127 as negative bytes, the usual way of holding
                // unsigned samples.
                data[y * preview.x + x] = (byte) luma;
            }
        }
        // Chroma of 128 means no colour, so the frame is pure grey levels.
        java.util.Arrays.fill(data, preview.x * preview.y, data.length, (byte) 128);
        return data;
    }
}
