package com.webank.mbank.ocr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.FaceGuideActivity;
import com.webank.mbank.ocr.ui.IDCardEditActivity;
import com.webank.mbank.ocr.ui.VehicleLicenseActivity;
import com.webank.stubs.OcrRoutes;
import com.webank.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.webank.mbank.ocr.OcrTestSupport.await;
import static com.webank.mbank.ocr.OcrTestSupport.bundle;
import static com.webank.mbank.ocr.OcrTestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WbCloudOcrSDKTest {
    private StandInServer server;
    private OcrRoutes routes;
    private Activity host;
    /**
     * One shared instance from getInstance; every test inits it again before use.
     */
    private final WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
    private final List<String> calls = new ArrayList<>();

    private final WbCloudOcrSDK.OcrLoginListener loginListener = new WbCloudOcrSDK.OcrLoginListener() {
        @Override
        public void onLoginSuccess() {
            calls.add("success");
        }

        @Override
        public void onLoginFailed(String errorCode, String errorMsg) {
            calls.add(errorCode);
        }
    };

    private final WbCloudOcrSDK.IDCardScanResultListener scanListener = new WbCloudOcrSDK.IDCardScanResultListener() {
        @Override
        public void onFinish(String result, String msg) {
            calls.add("onFinish " + result);
        }
    };

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        routes = OcrRoutes.on(server);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clears calls, inits, and runs the looper until either listener method fires; the first entry
     * is then the error code or "success".
     */
    private String init(Bundle bundle) {
        calls.clear();
        sdk.init(host, bundle, loginListener);
        await(() -> !calls.isEmpty());
        return calls.get(0);
    }

    @Test
    public void eachMissingOrOverlongInputFailsWithParameterError() {
        assertEquals("-20000", init(null));
        assertEquals("-20000", init(new Bundle()));
        // An order number of 33 characters fails like the missing inputs, while the same digits
        // cut to 32 characters log in below, so 32 is the longest taken.
        assertEquals("-20000", init(bundle("123456789012345678901234567890123")));
        Bundle noSign = new Bundle();
        noSign.putSerializable(WbCloudOcrSDK.INPUT_DATA, new WbCloudOcrSDK.InputData("order-2", "IDA00001", "1.0.0", "n", "u", ""));
        assertEquals("-20000", init(noSign));
        assertEquals("success", init(bundle("12345678901234567890123456789012")));
    }

    @Test
    public void loginFailuresReachTheListener() {
        // The server's login answer code reaches the listener unchanged.
        routes.loginCode = "66660004";
        assertEquals("66660004", init(bundle("order-3")));
        // With nothing answering at port 1 the request itself fails, and the listener gets 100101
        // rather than a server code.
        System.setProperty("wehttp.server", "http://127.0.0.1:1");
        assertEquals("100101", init(bundle("order-3")));
    }

    @Test
    public void noNetworkOr2GFailsOnlyWhenTheDialogIsConfirmed() {
        // from a host on a theme that is not AppCompat's
        ActivityController<Activity> materialHost = Robolectric.buildActivity(Activity.class);
        materialHost.get().setTheme(android.R.style.Theme_Material_Light);
        host = materialHost.setup().get();
        // EDGE is a 2G subtype: a dialog appears and the listener is called, with 100102, only
        // after its positive button is clicked.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("100102", initConfirmingTheDialog());
        // With no active network the same dialog path ends in 100101.
        network(-1, 0);
        assertEquals("100101", initConfirmingTheDialog());
        // LTE needs no dialog, so the plain init, which waits for the listener, succeeds.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("success", init(bundle("order-4")));
    }

    private String initConfirmingTheDialog() {
        calls.clear();
        sdk.init(host, bundle("order-4"), loginListener);
        return confirmTheDialog();
    }

    /**
     * Idles so the dialog is shown, proves nothing reached the listener before the click, clicks
     * the positive button and idles again so the callback runs; calls must then hold an entry or
     * get(0) throws.
     */
    private String confirmTheDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return calls.get(0);
    }

    @Test
    public void noNetworkWhenAScanStartsReachesTheScanListener() {
        assertEquals("success", init(bundle("order-8")));
        // Losing the network after a good login makes the scan start show the same dialog, and
        // confirming it calls the scan listener with 100101.
        network(-1, 0);
        calls.clear();
        sdk.startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        assertEquals("onFinish 100101", confirmTheDialog());
    }

    @Test
    public void eachModeOpensItsScreen() {
        assertEquals("success", init(bundle("order-5")));
        List<String> opened = new ArrayList<>();
        // Modes start in declaration order and each started intent is popped in turn, so the list
        // lines up with values(); the assertion pins eight modes, six of which open
        // CaptureActivity.
        for (WBOCRTYPEMODE mode : WBOCRTYPEMODE.values()) {
            sdk.startActivityForOcr(host, scanListener, mode);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Keeps only the simple class name and appends ShouldFront only when the intent
            // carries it, so a bare "CaptureActivity" means no extra.
            opened.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + (intent.hasExtra("ShouldFront") ? " " + intent.getBooleanExtra("ShouldFront", false) : ""));
        }
        assertEquals(Arrays.asList(IDCardEditActivity.class.getSimpleName(), "CaptureActivity true", "CaptureActivity false",
                "CaptureActivity", "CaptureActivity", VehicleLicenseActivity.class.getSimpleName(),
                "CaptureActivity true", "CaptureActivity false"), opened);
    }

    @Test
    public void aVehicleScanAfterAnIdCardScanTakesTheVehiclePaths() {
        assertEquals("success", init(bundle("order-7")));
        sdk.startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        // The flags on the shared SDK follow the latest start, so the vehicle start must clear the
        // ID-card flag.
        assertTrue(sdk.isIDCard());
        sdk.startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide);
        assertFalse(sdk.isIDCard());
        assertTrue(sdk.isVehicle());
    }

    @Test
    public void needAuthOpensTheGuideWhichGoesOnOrEndsWith200100() {
        // With routes.needAuth at 1, the back-side scan opens the guide before any capture screen.
        routes.needAuth = "1";
        assertEquals("success", init(bundle("order-6")));
        sdk.startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBackSide);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FaceGuideActivity.class.getName(), intent.getComponent().getClassName());

        FaceGuideActivity guide = Robolectric.buildActivity(FaceGuideActivity.class, intent).setup().get();
        guide.findViewById(R.id.wb_ocr_agree).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true means a missing extra would also fail, so the extra must be present
        // and false, matching the back side.
        assertFalse(intent.getBooleanExtra("ShouldFront", true));

        // The second guide is built from the capture intent just started; only its refuse button
        // is checked: one 200100 call and the guide finishing.
        guide = Robolectric.buildActivity(FaceGuideActivity.class, intent).setup().get();
        calls.clear();
        guide.findViewById(R.id.wb_ocr_refuse).performClick();
        assertEquals(Arrays.asList("onFinish 200100"), calls);
        assertTrue(guide.isFinishing());
    }
}
