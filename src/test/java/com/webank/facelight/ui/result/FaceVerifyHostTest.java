/*
 * Runs the live face check end to end. start() logs in through the test server, opens
 * FaceVerifyActivity with camera and microphone granted, and waits until its FaceVerifyHost
 * fragment is looking for a face. Tests then push synthetic frames from Frames into the host's
 * camera, move the main looper's clock past the host's PREPARE_MS and LIGHT_STEP_MS steps, and
 * read its private phase, tip and ended state by reflection. Outcomes land directly in results,
 * which result() turns into "ok similarity" or "domain code"; FaceRoutes records the upload and
 * server.route overrides choose the compare answer.
 */
package com.webank.facelight.ui.result;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.webank.example.Frames;
import com.webank.facelight.R;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.tools.FaceLightChecker;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.tools.WbCloudFaceVerifySdkTest;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;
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
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.webank.facelight.tools.WbCloudFaceVerifySdkTest.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyHostTest {
    private final List<WbFaceVerifyResult> results = new ArrayList<>();
    /**
     * Login callback codes for the current start(), cleared each time; start() expects the licence
     * refusal 11001 and then "success".
     */
    private final List<String> logins = new ArrayList<>();
    private StandInServer server;
    private FaceRoutes routes;
    private FaceVerifyActivity activity;
    private FaceVerifyHost host;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        routes = new FaceRoutes(server);
        Frames.addCameras();
        ReflectionHelpers.setStaticField(WbCloudFaceVerifySdk.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final WbCloudFaceVeirfyLoginListner loginListener = new WbCloudFaceVeirfyLoginListner() {
        @Override
        public void onLoginSuccess() {
            logins.add("success");
        }

        @Override
        public void onLoginFailed(WbFaceError error) {
            logins.add(error.getCode());
        }
    };

    /** Logs in behind the licence check and opens the live page, with no result pages. */
    private void start() throws Exception {
        start(false);
    }

    private void start(boolean video) throws Exception {
        WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
        Bundle bundle = WbCloudFaceVerifySdkTest.bundle(WbCloudFaceVerifySdkTest.input("app1", "order1",
                WbCloudFaceVerifySdkTest.ID_NO, "key"), "idCard");
        bundle.putBoolean("videoUpload", video);
        bundle.putBoolean("showSuccessPage", false);
        bundle.putBoolean("showFailPage", false);
        logins.clear();
        sdk.init(RuntimeEnvironment.getApplication(), bundle, loginListener);
        // Runs the private post-licence stage by reflection, as WbCloudFaceVerifySdkTest does, so
        // the login goes through.
        ReflectionHelpers.callInstanceMethod(sdk, "checkOrderAndCompareParams",
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                ReflectionHelpers.ClassParameter.from(Bundle.class, bundle));
        awaitMain(() -> logins.contains("success"));
        assertEquals("[11001, success]", logins.toString());
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.startWbFaceVeirifySdk(app, results::add);
        // Granted before FaceVerifyActivity is built, so its container holds the live
        // FaceVerifyHost; RECORD_AUDIO comes along for the video run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(FaceVerifyActivity.class).setup().get();
        // The decor view gets a surface before the host and its camera are fetched; the assertion
        // after the wait catches a start that never reaches FINDFACE.
        Frames.createSurface(activity.getWindow().getDecorView());
        host = (FaceVerifyHost) activity.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container);
        camera = Frames.openedCamera(ReflectionHelpers.getField(host, "camera"));
        awaitMain(() -> phase() == FaceVerifyStatus.Phase.FINDFACE);
        assertEquals(FaceVerifyStatus.Phase.FINDFACE, phase());
    }

    private FaceVerifyStatus.Phase phase() {
        // Reads the host's private status, so the phase reflects what the last delivered frame
        // changed.
        return ((FaceVerifyStatus) ReflectionHelpers.getField(host, "status")).getCurrentPhase();
    }

    private String tip() {
        return String.valueOf(((TextView) activity.findViewById(R.id.wbcf_live_tip_tv)).getText());
    }

    /** A face that fits, holds, and reflects each light at the given brightness; then the upload goes. */
    private void liveFace(int... reflected) throws Exception {
        // Three identical fitting frames move the phase to LIVEPREPARE; PREPARE_MS of looper time
        // then moves it to FACELIVE.
        for (int i = 0; i < 3; i++) {
            Frames.deliver(camera, Frames.face(220, 200, 0, 150));
        }
        assertEquals(FaceVerifyStatus.Phase.LIVEPREPARE, phase());
        shadowOf(Looper.getMainLooper()).idleFor(FaceVerifyHost.PREPARE_MS, TimeUnit.MILLISECONDS);
        assertEquals(FaceVerifyStatus.Phase.FACELIVE, phase());
        // Without video the recorder field is null and the loop ends at once; with video it polls
        // up to 200 times 10 ms until writeVideo finds an output path.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(host, "recorder") != null && !writeVideo(); i++) {
            Thread.sleep(10);
        }
        // Each brightness is one frame followed by LIGHT_STEP_MS of looper time; four values give
        // the four entries the upload test counts in lightDiffStr.
        for (int brightness : reflected) {
            Frames.deliver(camera, Frames.face(220, 200, 0, brightness));
            shadowOf(Looper.getMainLooper()).idleFor(FaceVerifyHost.LIGHT_STEP_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** The device's recorder writes its file, once the recording runs. */
    private boolean writeVideo() throws Exception {
        // Reaches the MediaRecorder through the host's camera object; Robolectric's recorder keeps
        // the output path but writes nothing, so "MP4DATA" is written there for the upload to
        // send.
        Object recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(host, "camera"), "recorder");
        android.media.MediaRecorder media = recorder == null ? null : ReflectionHelpers.getField(recorder, "mediaRecorder");
        if (media != null && shadowOf(media).getOutputPath() != null) {
            java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf(media).getOutputPath()), "MP4DATA".getBytes());
            return true;
        }
        return false;
    }

    /** The result the host got, once it has. */
    private String result() throws InterruptedException {
        // Takes the first result after waiting up to about five seconds; if none came, get(0)
        // throws.
        awaitMain(() -> !results.isEmpty());
        WbFaceVerifyResult result = results.get(0);
        return result.isSuccess() ? "ok " + result.getSimilarity() : result.getError().getDomain() + " " + result.getError().getCode();
    }

    @Test
    public void aLiveFaceIsUploadedWithItsVideoAndPasses() throws Exception {
        // The similarity the server answers is passed on unchanged in the result.
        routes.similarity = "93";
        start(true);
        liveFace(120, 160, 130, 170);
        assertEquals("ok 93", result());
        assertEquals(4, new String(routes.lastUpload.get("lightDiffStr")).split(",").length);
        assertTrue(routes.lastUpload.get("photoFile").length > 0);
        assertEquals("MP4DATA", new String(routes.lastUpload.get("videoFile")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadFailuresMapToTheServerAndNetworkCodes() throws Exception {
        // Three runs, results cleared between: a server code stays in CompareServer, HTTP 500
        // becomes 51100 and an empty JSON object 51200, both in CompareNetwork.
        routes.compareCode = "66660011";
        start();
        liveFace(120, 160, 130, 170);
        assertEquals("WBFaceErrorDomainCompareServer 66660011", result());

        results.clear();
        server.route("/api/idap/v2/faceCompare", exchange -> StandInServer.answer(exchange, 500, "down"));
        start();
        liveFace(120, 160, 130, 170);
        assertEquals("WBFaceErrorDomainCompareNetwork 51100", result());

        results.clear();
        server.route("/api/idap/v2/faceCompare", exchange -> StandInServer.answer(exchange, 200, "{}"));
        start();
        liveFace(120, 160, 130, 170);
        assertEquals("WBFaceErrorDomainCompareNetwork 51200", result());
    }

    @Test
    public void anExitWhileTheUploadIsInFlightIsTheOnlyResult() throws Exception {
        CountDownLatch exited = new CountDownLatch(1);
        // The latch holds the compare answer until after the user has exited, so the exit and the
        // upload's answer race; only the exit's 41000 may be reported.
        routes.compareHeld = exited;
        start();
        liveFace(120, 160, 130, 170);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.wbcf_button_yes).performClick();
        exited.countDown();
        // Waiting for the host's ended flag gives the released upload time to answer before the
        // results are counted.
        awaitMain(() -> ReflectionHelpers.<Boolean>getField(host, "ended"));
        assertTrue(ReflectionHelpers.<Boolean>getField(host, "ended"));
        assertEquals(1, results.size());
        assertEquals("WBFaceErrorDomainNativeProcess 41000", result());
    }

    @Test
    public void hintsFollowWhatIsWrongWithTheFace() throws Exception {
        start();
        Frames.deliver(camera, Frames.flat());
        assertEquals("未检测到人脸", tip());
        // Six frames of each kind let the tip settle on that kind's hint; a flat frame changes it
        // at once.
        for (int i = 0; i < 6; i++) {
            Frames.deliver(camera, Frames.face(160, 140, 25, 150));
        }
        assertEquals("请勿歪头", tip());
        for (int i = 0; i < 6; i++) {
            Frames.deliver(camera, Frames.face(110, 100, 0, 150));
        }
        assertEquals("请离近一点", tip());
    }

    @Test
    public void aFaceLeavingWhileItsFrameIsJudgedDoesNotCrash() throws Exception {
        start();
        FaceLightChecker checker = ReflectionHelpers.getField(host, "checker");
        Object view = ReflectionHelpers.getField(host, "waveLayout");
        // the worker judges the next frame, which has no face, while the UI thread is on this one
        checker.setFaceLiveView((FaceOverlayView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FaceOverlayView.class}, (proxy, method, args) -> {
                    // The proxy forwards every call to the real waveLayout, but before
                    // computeFaceRect it has the checker judge a flat frame, so the face vanishes
                    // while the UI thread is still placing the earlier one; the tilt tip must
                    // still show and nothing may throw.
                    if (method.getName().equals("computeFaceRect")) {
                        ReflectionHelpers.callInstanceMethod(checker, "detectFrame", ClassParameter.from(byte[].class, Frames.flat()),
                                ClassParameter.from(int.class, Frames.WIDTH), ClassParameter.from(int.class, Frames.HEIGHT));
                    }
                    return method.invoke(view, args);
                }));
        Frames.deliver(camera, Frames.face(160, 140, 25, 150));
        assertEquals("请勿歪头", tip());
    }

    @Test
    public void aFaceLostFiveTimesIsAnError() throws Exception {
        start();
        // Each round shows a face and then loses it; after five losses the phase is ERROR, and two
        // seconds of looper time deliver 41004.
        for (int i = 0; i < 5; i++) {
            Frames.deliver(camera, Frames.face(110, 100, 0, 150));
            Frames.deliver(camera, Frames.flat());
        }
        assertEquals(FaceVerifyStatus.Phase.ERROR, phase());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("WBFaceErrorDomainNativeProcess 41004", result());
    }

    @Test
    public void noFitFaceFor15SecondsIsOutOfTime() throws Exception {
        start();
        FaceVerifyStatus status = ReflectionHelpers.getField(host, "status");
        // Moving the phase start back 15001 ms puts it just past 15 seconds, so the next frame
        // times the phase out; two seconds of looper time then deliver 41001.
        ReflectionHelpers.setField(status, "phaseStartTime", System.currentTimeMillis() - 15001);
        Frames.deliver(camera, Frames.flat());
        assertEquals(FaceVerifyStatus.Phase.OUTOFTIME, phase());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("WBFaceErrorDomainNativeProcess 41001", result());
    }

    @Test
    public void aFaceLostWhileTheLightsChangeStartsOver() throws Exception {
        start();
        for (int i = 0; i < 3; i++) {
            Frames.deliver(camera, Frames.face(220, 200, 0, 150));
        }
        shadowOf(Looper.getMainLooper()).idleFor(FaceVerifyHost.PREPARE_MS, TimeUnit.MILLISECONDS);
        // One flat frame after PREPARE_MS has passed sends the phase back to FINDFACE rather than
        // ending the check.
        Frames.deliver(camera, Frames.flat());
        assertEquals(FaceVerifyStatus.Phase.FINDFACE, phase());
        assertEquals("请保持人脸在框内", tip());
    }
}
