/*
 * Checks the SDK's screens, the protocol page, camera-permission handling, the exit dialog and the
 * result page, plus one path-drawing helper. setUp resets the singleton, initialises it from a
 * bundle with no login listener, sets the protocol texts by reflection and starts verification
 * from a plain activity, registering results::add as the callback the screens report to. Screens
 * are then built directly with Robolectric; codes() renders the collected results as "ok" or error
 * codes so each test can assert both what was reported and how often.
 */
package com.webank.facelight.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.webank.facelight.R;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.component.PathBuilder;
import com.webank.facelight.ui.result.FaceVerifyHost;
import com.webank.facelight.ui.result.ResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {
    /**
     * Results in the order the callback got them; codes() joins them with spaces and gives "" when
     * there are none.
     */
    private final List<WbFaceVerifyResult> results = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private WbCloudFaceVerifySdk sdk;
    private android.app.Activity host;

    @Before
    public void setUp() {
        com.webank.example.Frames.addCameras();
        ReflectionHelpers.setStaticField(WbCloudFaceVerifySdk.class, "instance", null);
        sdk = WbCloudFaceVerifySdk.getInstance();
        Bundle bundle = new Bundle();
        // Eleven-argument InputData with an empty keyLicence; no login runs in this class.
        bundle.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData("faceId1", "order1", "ip", "gps",
                "app1", "1.0.0", "nonce", "user", "sign", FaceVerifyStatus.Mode.REFLECTION, ""));
        bundle.putBoolean("videoUpload", false);
        sdk.initSdk(app, bundle, null);
        // The protocol test finds this name in the HTML the protocol page loads.
        ReflectionHelpers.setField(sdk, "protocolName", "协议");
        ReflectionHelpers.setField(sdk, "protocolCorpName", "公司");
        host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        sdk.startWbFaceVeirifySdk(host, results::add);
    }

    private String codes() {
        StringBuilder codes = new StringBuilder();
        for (WbFaceVerifyResult result : results) {
            codes.append(result.isSuccess() ? "ok" : result.getError().getCode()).append(' ');
        }
        return codes.toString().trim();
    }

    /**
     * Permission state is set before the activity is built, so setup() runs with it.
     */
    private FaceVerifyActivity verifyActivity(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(FaceVerifyActivity.class).setup().get();
    }

    @Test
    public void protocolPageAgreesOnToVerificationOrLeavesWithTheListener() {
        ReflectionHelpers.setField(sdk, "protocolType", "1");
        // Removes the intent started in setUp so the next read returns the one from this call,
        // which protocolType "1" sends to FaceProtocalActivity.
        shadowOf(host).getNextStartedActivity();
        sdk.startWbFaceVeirifySdk(host, results::add);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FaceProtocalActivity.class.getName(), started.getComponent().getClassName());

        FaceProtocalActivity page = Robolectric.buildActivity(FaceProtocalActivity.class, started).setup().get();
        WebView webView = page.findViewById(R.id.wbcf_protocol_webview);
        // A prompt whose action is not "agree" starts nothing; "agree" starts FaceVerifyActivity
        // and finishes the page.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, null, "{\"action\":\"other\"}", "", new JsPromptResult(r -> { }));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, null, "{\"action\":\"agree\"}", "", new JsPromptResult(r -> { }));
        assertEquals(FaceVerifyActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("协议"));

        // A second page is left by its left button and then by back; together they produce one
        // 41000.
        FaceProtocalActivity other = Robolectric.buildActivity(FaceProtocalActivity.class).setup().get();
        other.findViewById(R.id.wbcf_protocol_left_button).performClick();
        other.onBackPressed();
        assertEquals("41000", codes());
    }

    @Test
    public void grantedCameraShowsTheLiveCheckAndRefusalOrBackEndsWithThePermissionError() {
        FaceVerifyActivity granted = verifyActivity(true);
        assertTrue(granted.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container) instanceof FaceVerifyHost);

        FaceVerifyActivity refused = verifyActivity(false);
        // Request code 1024 with a denial opens the permission dialog; its no button reports 41002
        // and finishes the activity.
        refused.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.wbcf_button_no).performClick();
        assertEquals("41002", codes());
        assertTrue(refused.isFinishing());

        FaceVerifyActivity backed = verifyActivity(false);
        backed.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Back on the dialog also reports 41002; the looper is idled so work queued by the back
        // press runs before the check.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41002 41002", codes());
        assertTrue(backed.isFinishing());
    }

    @Test
    public void backAsksAndExitReportsOnce() {
        FaceVerifyActivity activity = verifyActivity(true);
        // The first back opens the exit dialog and "no" keeps verifying with no result; after
        // "yes" reports 41000, a later finishWithError adds nothing.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.wbcf_button_no).performClick();
        assertEquals("", codes());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.wbcf_button_yes).performClick();
        activity.finishWithError("41003", "x", "y");
        assertEquals("41000", codes());
        assertTrue(activity.isFinishing());
    }

    /**
     * By the SVG rule a smooth curve after a non-curve command takes the current point as its
     * first control. The overridden Path records x1 and y1 of each cubicTo: (0,0) for the first,
     * then (100,100) because moveTo came between; reflecting (10,10) about (20,20) would have
     * given (30,30).
     */
    @Test
    public void aSmoothCurveAfterAMoveStartsAtTheNewPoint() {
        List<Float> firstControls = new ArrayList<>();
        PathBuilder builder = new PathBuilder();
        builder.setPath(new Path() {
            @Override
            public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
                firstControls.add(x1);
                firstControls.add(y1);
            }
        });
        builder.cubicTo(0, 0, 10, 10, 20, 20);
        builder.moveTo(100, 100);
        builder.smoothCubicTo(110, 90, 120, 100);
        assertEquals("[0.0, 0.0, 100.0, 100.0]", firstControls.toString());
    }

    private FaceVerifyActivity resultPage(Bundle arguments) {
        FaceVerifyActivity activity = verifyActivity(true);
        activity.switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, arguments);
        // The idle lets the fragment switch complete before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container) instanceof ResultFragment);
        return activity;
    }

    @Test
    public void successPageCompletesWithOneResult() {
        Bundle success = new Bundle();
        success.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", true);
        success.putString("sign", "s1");
        success.putString("similiraty", "96");
        FaceVerifyActivity activity = resultPage(success);
        View complete = activity.findViewById(R.id.complete_button);
        // A second click still leaves one "ok", whose similarity comes from "similiraty".
        complete.performClick();
        complete.performClick();
        assertEquals("ok", codes());
        assertEquals("96", results.get(0).getSimilarity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnALocalFailurePageReportsTheFailureItShows() {
        Bundle failed = new Bundle();
        // faceLocalError outweighs the success flag: the failure view shows, and a back key on the
        // fragment's view reports the faceCode it shows.
        failed.putBoolean("faceLocalError", true);
        failed.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", true);
        failed.putString("faceCode", "41001");
        failed.putString("isRetry", "1");
        FaceVerifyActivity activity = resultPage(failed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verify_result_fail).getVisibility());
        activity.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container).getView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("41001", codes());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failurePageOffersRetryBelowThreeAndSplitsTheReasons() {
        Bundle failed = new Bundle();
        failed.putString("faceCode", "66660011");
        // The message splits on ';': reason and reason2 take the first two parts and reason3 joins
        // the rest, so "a;b;c;d" shows "a", "b", "cd".
        failed.putString("faceMsg", "a;b;c;d");
        failed.putString("isRetry", "1");
        FaceVerifyActivity activity = resultPage(failed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_button).getVisibility());
        assertEquals("a|b|cd", ((TextView) activity.findViewById(R.id.reason)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.reason2)).getText() + "|" + ((TextView) activity.findViewById(R.id.reason3)).getText());

        // The same bundle instance is reused and changed for each later page.
        sdk.setRetryCount(3);
        activity = resultPage(failed);
        assertEquals(View.GONE, activity.findViewById(R.id.retry_button).getVisibility());

        failed.putString("isRetry", "0");
        failed.putString("faceCode", "51100");
        activity = resultPage(failed);
        assertEquals(View.GONE, activity.findViewById(R.id.retry_button).getVisibility());
        // Exit reports 51100 in the CompareNetwork domain; it is the first result, as the earlier
        // pages reported nothing.
        activity.findViewById(R.id.exit_button).performClick();
        assertEquals("51100", codes());
        assertEquals("WBFaceErrorDomainCompareNetwork", results.get(0).getError().getDomain());
    }
}
