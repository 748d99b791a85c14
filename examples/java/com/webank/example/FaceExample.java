package com.webank.example;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.webank.facelight.R;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceProtocalActivity;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.result.ResultFragment;
import com.webank.stubs.FaceRoutes;
import com.webank.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The face SDK's jobs from the host app: init, then the verify screens. The stand-in licence
 * check always refuses, so after showing that, the run goes on at the step after the check.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceExample {
    /** How far the retry's face is from the sensor's centre, in sensor pixels. */
    static final int OFF_CENTRE = 24;

    private StandInServer server;
    private FaceRoutes routes;
    private HostActivity host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Cameras are registered before anything opens one.
        Frames.addCameras();
        // A fresh server for each test, stopped in tearDown.
        server = StandInServer.start();
        routes = new FaceRoutes(server);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A new Bundle per call; each test passes its own order number.
     */
    static Bundle bundle(String orderNo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData("张三", "01", "110101199003071233",
                orderNo, "ip=127.0.0.1", "lgt=0;lat=0", "app1", "1.0.0", "nonce1", "user1", "sign1",
                FaceVerifyStatus.Mode.REFLECTION, "licence-key"));
        bundle.putString("compareType", "idCard");
        bundle.putBoolean("videoUpload", false);
        return bundle;
    }

    /** Idles the main looper until what the run waits for (a callback, the server's answer) has happened. */
    static void waitFor(String what, BooleanSupplier happened) throws InterruptedException {
        // Up to 1000 passes of 10 ms, about the 10 s the message names. idle() runs only what is
        // due now and does not move the looper clock.
        for (int i = 0; i < 1000 && !happened.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!happened.getAsBoolean()) {
            throw new AssertionError("no " + what + " in 10 s");
        }
    }

    /** Init, then the checks after the licence check. */
    void behindLicence(Bundle bundle) {
        // Init ends at the refused licence check.
        host.faceInit(bundle);
        HostActivity.print("-- licence refused; going on at the step after the check");
        // Cleared so the callbacks seen next come only from the step after the check.
        host.faceCallbacks.clear();
        // Calls the SDK's private step after the licence check; the name and the (Context, Bundle)
        // types must match or reflection throws.
        ReflectionHelpers.callInstanceMethod(WbCloudFaceVerifySdk.getInstance(), "checkOrderAndCompareParams",
                ReflectionHelpers.ClassParameter.from(Context.class, host),
                ReflectionHelpers.ClassParameter.from(Bundle.class, bundle));
    }

    /** Init up to a successful login, behind the licence check. */
    void login(Bundle bundle) throws InterruptedException {
        behindLicence(bundle);
        waitFor("onLoginSuccess", () -> host.faceCallbacks.contains("onLoginSuccess"));
    }

    @Test
    public void init() throws Exception {
        HostActivity.print("-- face init, bad Bundle (no inputData)");
        host.faceInit(new Bundle());
        HostActivity.print("-- face init, good Bundle");
        login(bundle("order0001"));
        HostActivity.print("server decrypted name=" + routes.lastName + " idNo=" + routes.lastIdNo);
        HostActivity.print("-- face init, compareType \"face\", which the SDK does not know");
        Bundle unknown = bundle("order0005");
        unknown.putString("compareType", "face");
        // Not waited on: no login is expected here.
        behindLicence(unknown);
    }

    @Test
    public void screens() throws Exception {
        // With "1" the login answer asks for the protocol page first.
        routes.needAuth = "1";
        login(bundle("order0002"));

        HostActivity.print("-- start verification: the login asked for the protocol page");
        host.faceVerify();
        Intent next = shadowOf(host).getNextStartedActivity();
        HostActivity.print("opened " + next.getComponent().getShortClassName());
        FaceProtocalActivity protocol = Robolectric.buildActivity(FaceProtocalActivity.class, next).setup().get();
        WebView webView = protocol.findViewById(R.id.wbcf_protocol_webview);
        HostActivity.print("the page agrees (prompt)");
        // The page's agreement comes as a JS prompt carrying JSON; the answer callback only
        // prints.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, null, "{\"action\":\"agree\"}", "",
                new JsPromptResult(result -> HostActivity.print("prompt answered")));
        next = shadowOf(protocol).getNextStartedActivity();
        HostActivity.print("opened " + next.getComponent().getShortClassName());

        HostActivity.print("-- camera permission refused");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FaceVerifyActivity verify = Robolectric.buildActivity(FaceVerifyActivity.class, next).setup().get();
        // Replays the permission answer as denied, with request code 1024.
        verify.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.wbcf_button_no).performClick();

        HostActivity.print("-- camera permission granted: the live check page");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A new activity from the same intent, now with the camera granted.
        verify = Robolectric.buildActivity(FaceVerifyActivity.class, next).setup().get();
        HostActivity.print("showing " + verify.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container).getClass().getSimpleName());
        HostActivity.print("-- back during verification, then exit in the dialog");
        verify.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.wbcf_button_yes).performClick();

        HostActivity.print("-- result page: failure with retry, retry, then success and complete");
        // A fresh activity again, so the result pages start on a new screen.
        verify = Robolectric.buildActivity(FaceVerifyActivity.class, next).setup().get();
        Bundle failed = new Bundle();
        failed.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", false);
        failed.putString("faceCode", "66660011");
        failed.putString("faceMsg", "比对失败;请正对屏幕");
        // With isRetry "1" the failure page shows the retry button tapped below.
        failed.putString("isRetry", "1");
        verify.switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, failed);
        shadowOf(Looper.getMainLooper()).idle();
        verify.findViewById(R.id.retry_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HostActivity.print("retry -> showing " + verify.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container).getClass().getSimpleName()
                + ", retryCount=" + WbCloudFaceVerifySdk.getInstance().getRetryCount());
        Bundle success = new Bundle();
        success.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", true);
        success.putString("sign", "sign-1");
        success.putString("liveRate", "99");
        success.putString("similiraty", "95");
        verify.switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, success);
        shadowOf(Looper.getMainLooper()).idle();
        verify.findViewById(R.id.complete_button).performClick();

        HostActivity.print("-- verification again: back on the protocol page, tapped twice");
        host.faceVerify();
        protocol = Robolectric.buildActivity(FaceProtocalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Tapped twice on purpose, to exercise a repeated tap.
        protocol.findViewById(R.id.wbcf_protocol_left_button).performClick();
        protocol.findViewById(R.id.wbcf_protocol_left_button).performClick();
    }

    /** The verify screen with the camera granted, after a successful login. */
    FaceVerifyActivity verifyScreen(String orderNo) throws Exception {
        return verifyScreen(bundle(orderNo));
    }

    FaceVerifyActivity verifyScreen(Bundle bundle) throws Exception {
        login(bundle);
        // Granted before the activity is built, so it starts with the camera allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        host.faceVerify();
        Intent next = shadowOf(host).getNextStartedActivity();
        FaceVerifyActivity verify = Robolectric.buildActivity(FaceVerifyActivity.class, next).setup().get();
        // Supplies the preview surface under the decor view.
        Frames.createSurface(verify.getWindow().getDecorView());
        return verify;
    }

    static Camera camera(FaceVerifyActivity verify) throws InterruptedException {
        Object live = verify.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container);
        // Reads the live fragment's private "camera" field; if another page is showing or the
        // field is renamed, this fails.
        return Frames.openedCamera(ReflectionHelpers.getField(live, "camera"));
    }

    static String tip(FaceVerifyActivity verify) {
        TextView tip = verify.findViewById(R.id.wbcf_live_tip_tv);
        // Null when the live page is not showing.
        return tip == null ? "(no live page)" : String.valueOf(tip.getText());
    }

    static Object page(FaceVerifyActivity verify) {
        return verify.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container);
    }

    /**
     * A face in front of the camera, shifted by the given sensor pixels from the centre: it fits,
     * holds for a second, then reflects each colour the screen shows (its brightness follows the
     * light), and the upload goes to the server.
     */
    static void holdFace(FaceVerifyActivity verify, int shift) throws Exception {
        Camera camera = camera(verify);
        // Three frames per step, so each state is seen more than once.
        for (int i = 0; i < 3; i++) {
            Frames.deliver(camera, Frames.face(220, 200, 0, 150, shift));
        }
        HostActivity.print("face found: tip=" + tip(verify));
        // The one-second hold, counted on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Face brightness under each colour; four steps of 500 ms, so with the hold the looper
        // clock moves 1 + 4 × 0.5 = 3 s.
        int[] reflected = {130, 165, 140, 180};
        for (int brightness : reflected) {
            for (int i = 0; i < 3; i++) {
                Frames.deliver(camera, Frames.face(220, 200, 0, brightness, shift));
            }
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        HostActivity.print("lights done: tip=" + tip(verify));
    }

    static void waitForResultPage(FaceVerifyActivity verify) throws InterruptedException {
        waitFor("result page", () -> page(verify) instanceof ResultFragment);
    }

    @Test
    public void liveCheck() throws Exception {
        HostActivity.print("-- live check: a face in front of the camera");
        FaceVerifyActivity verify = verifyScreen("order0003");
        holdFace(verify, 0);
        waitForResultPage(verify);
        HostActivity.print("showing " + verify.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container).getClass().getSimpleName()
                + "; upload sent lightDiffStr=" + new String(routes.lastUpload.get("lightDiffStr")));
        verify.findViewById(R.id.complete_button).performClick();
    }

    /** The retry opens the front camera a second time, which must find it as the device has it. */
    @Test
    public void outOfTimeThenRetry() throws Exception {
        HostActivity.print("-- live check: nothing in front of the camera for 15 s");
        FaceVerifyActivity verify = verifyScreen("order0004");
        Camera camera = camera(verify);
        long start = System.currentTimeMillis();
        // Wall clock: a flat frame every 460 ms for 15.5 s, about 34 frames, to run past the 15 s
        // the run names.
        while (System.currentTimeMillis() - start < 15500) {
            Frames.deliver(camera, Frames.flat());
            Thread.sleep(460);
        }
        Frames.deliver(camera, Frames.flat());
        // One more frame, then 2 s of looper clock for the time-out to reach the result page.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        HostActivity.print("result page: " + ((TextView) verify.findViewById(R.id.reason)).getText() + ", retry shown="
                + (verify.findViewById(R.id.retry_button).getVisibility() == View.VISIBLE));
        verify.findViewById(R.id.retry_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The retry opens the camera again, which needs a surface again.
        Frames.createSurface(verify.getWindow().getDecorView());
        HostActivity.print("-- retry, now with a face off the sensor's centre (held high in the box)");
        holdFace(verify, OFF_CENTRE);
        waitForResultPage(verify);
        verify.findViewById(R.id.complete_button).performClick();
    }

    @Test
    public void exitWhileUploading() throws Exception {
        HostActivity.print("-- result pages off; exit while the compare upload is in flight");
        CountDownLatch exited = new CountDownLatch(1);
        // The compare route holds its answer until this latch opens.
        routes.compareHeld = exited;
        Bundle bundle = bundle("order0006");
        // With both result pages off, only the host's callbacks show the outcome.
        bundle.putBoolean("showSuccessPage", false);
        bundle.putBoolean("showFailPage", false);
        FaceVerifyActivity verify = verifyScreen(bundle);
        holdFace(verify, 0);
        HostActivity.print("upload sent; back, then exit in the dialog");
        verify.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.wbcf_button_yes).performClick();
        // Released only after the exit, so the answer arrives after it.
        exited.countDown();
        // The live fragment is kept, since its "ended" flag is read after the exit.
        Object live = page(verify);
        waitFor("the upload's answer", () -> ReflectionHelpers.<Boolean>getField(live, "ended"));
        HostActivity.print("the upload answered after the exit; results the host got: "
                + host.faceCallbacks.stream().filter("onFinish"::equals).count());
    }
}
