package com.webank.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.webank.mbank.ocr.OcrTestSupport;
import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.FaceGuideActivity;
import com.webank.stubs.OcrRoutes;
import com.webank.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static com.webank.mbank.ocr.OcrTestSupport.cardFrame;
import static com.webank.mbank.ocr.OcrTestSupport.closeCapture;
import static com.webank.mbank.ocr.OcrTestSupport.feed;
import static com.webank.mbank.ocr.OcrTestSupport.network;
import static com.webank.mbank.ocr.OcrTestSupport.openCapture;
import static com.webank.mbank.ocr.OcrTestSupport.pass;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OCR SDK's jobs played from the example host under Robolectric: init and login, then each
 * scan mode. Every callback the host gets is printed.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OcrExample {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own running server.
     */
    private StandInServer server;
    /**
     * Its fields choose the server's answers; a value set in a test holds until the test sets it
     * again, because setUp makes new routes only for the next test.
     */
    private OcrRoutes routes;
    /**
     * Replaced in job1 by a Material-themed host, which every later call in that test then uses.
     */
    private HostActivity host;
    private Application app;
    /**
     * Cleared before each wait; a true value left over from an earlier callback would end the next
     * wait at once.
     */
    private boolean called;

    /**
     * Failure sets called too, so a login wait ends either way and only the printed line tells the
     * two outcomes apart.
     */
    private final WbCloudOcrSDK.OcrLoginListener loginListener = new WbCloudOcrSDK.OcrLoginListener() {
        @Override
        public void onLoginSuccess() {
            HostActivity.print("onLoginSuccess");
            called = true;
        }

        @Override
        public void onLoginFailed(String errorCode, String errorMsg) {
            HostActivity.print("onLoginFailed " + errorCode + " " + errorMsg);
            called = true;
        }
    };

    /**
     * The one scan listener for every startActivityForOcr call; onFinish is the callback the scan
     * waits poll for.
     */
    private final WbCloudOcrSDK.IDCardScanResultListener scanListener = new WbCloudOcrSDK.IDCardScanResultListener() {
        @Override
        public void onFinish(String result, String msg) {
            HostActivity.print("onFinish " + result + " " + msg);
            called = true;
        }
    };

    @Before
    public void setUp() throws IOException {
        // The server starts before the routes are attached to it and before any SDK call can reach
        // it.
        server = StandInServer.start();
        routes = OcrRoutes.on(server);
        // setup() takes the host through create, start and resume, so the SDK receives a running
        // activity.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi with subtype 0 is the baseline; tests switch to mobile EDGE, or to -1 for no
        // network, when they need a network dialog.
        network(ConnectivityManager.TYPE_WIFI, 0);
        // Granted up front, so the capture screen asks for nothing unless a test revokes the
        // permission, as job8 does.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void job1InitAndLogin() {
        HostActivity.print("-- init with a good Bundle");
        init(bundle("order0000000001"));
        WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
        // Read right after a successful login, so the values printed are the ones that login set.
        HostActivity.print("phone control: idCardBlur=" + sdk.getIdCardBlur() + " bankCardBlur=" + sdk.getBankCardBlur()
                + " sizePercent=" + sdk.getSizePercent() + " frameCount=" + sdk.getFrameCount() + " timeLimit=" + sdk.getTimeLimit());

        // init waits for a login callback, so each of these bad inputs must end in one of the two
        // login callbacks for the test to move on.
        HostActivity.print("-- init with a Bundle without inputData");
        init(new Bundle());
        HostActivity.print("-- init with a null Bundle");
        init(null);
        HostActivity.print("-- init with a 33-character order number");
        // The label gives this order number's length as 33, against 15 for "order0000000001".
        init(bundle("order00000000000000000000000000001"));

        HostActivity.print("-- login answered with code 66660004");
        // loginCode is never reset in this test, so every later login in job1 also gets this code.
        routes.loginCode = "66660004";
        init(bundle("order0000000001"));

        HostActivity.print("-- server unreachable");
        // Port 1 on loopback makes the connection fail; the property is set back to the server's
        // url right after, so the later steps reach the server again.
        System.setProperty("wehttp.server", "http://127.0.0.1:1");
        init(bundle("order0000000001"));
        System.setProperty("wehttp.server", server.url());

        HostActivity.print("-- init on a 2G network");
        // On EDGE or with no network the SDK is expected to show a dialog before any callback,
        // which initConfirmingTheDialog confirms before it waits.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        initConfirmingTheDialog();
        HostActivity.print("-- init without a network");
        network(-1, 0);
        initConfirmingTheDialog();
        HostActivity.print("-- init on a 2G network from a host on a Material (not AppCompat) theme");
        // The theme is set on the controller's activity before setup(), so onCreate already runs
        // with the Material theme.
        ActivityController<HostActivity> materialHost = Robolectric.buildActivity(HostActivity.class);
        materialHost.get().setTheme(android.R.style.Theme_Material_Light);
        host = materialHost.setup().get();
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        initConfirmingTheDialog();
    }

    @Test
    public void job2ModesOpenTheirScreens() throws Exception {
        init(bundle("order0000000002"));
        // values() covers every mode, and open() handles both the capture screen and any other
        // screen a mode starts.
        for (WBOCRTYPEMODE mode : WBOCRTYPEMODE.values()) {
            WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, mode);
            HostActivity.print(mode + " -> " + open());
        }

        HostActivity.print("-- login asks for authorization (needAuth 1)");
        // With needAuth "1" the next login leads the SDK to start FaceGuideActivity before the
        // scan screen.
        routes.needAuth = "1";
        init(bundle("order0000000003"));
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        // getNextStartedActivity removes the intent it returns, so each call here and in open()
        // takes the next screen in the order the SDK started them.
        Intent started = shadowOf(app).getNextStartedActivity();
        FaceGuideActivity guide = Robolectric.buildActivity(FaceGuideActivity.class, started).setup().get();
        HostActivity.print("FaceGuideActivity shows '" + ((TextView) guide.findViewById(R.id.wb_ocr_protocol)).getText() + "', agree");
        // After agree, open() reads the screen started next, which shows where agreeing leads.
        guide.findViewById(R.id.wb_ocr_agree).performClick();
        HostActivity.print("then " + open());
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        guide = Robolectric.buildActivity(FaceGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        HostActivity.print("FaceGuideActivity again, refuse");
        guide.findViewById(R.id.wb_ocr_refuse).performClick();
        // Set back so the login below does not ask for authorization again.
        routes.needAuth = "0";

        HostActivity.print("-- no network when a scan starts");
        init(bundle("order0000000003"));
        // Cut after init, so the login succeeds and only the scan start sees no network.
        network(-1, 0);
        // Cleared after init's wait, so only the scan's onFinish can end the wait in
        // confirmTheDialog.
        called = false;
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        confirmTheDialog();
    }

    @Test
    public void job3EachModeScansACard() {
        init(bundle("order0000000004"));
        // The six single-side modes; the two two-sided modes go through the edit screen in job4.
        WBOCRTYPEMODE[] modes = {WBOCRTYPEMODE.WBOCRSDKTypeFrontSide, WBOCRTYPEMODE.WBOCRSDKTypeBackSide,
                WBOCRTYPEMODE.WBOCRSDKTypeBankSide, WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide,
                WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide, WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide};
        for (WBOCRTYPEMODE mode : modes) {
            HostActivity.print("-- " + mode + ": a sharp card aligned with the frame");
            called = false;
            WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, mode);
            ActivityController<CaptureActivity> capture = openCapture();
            // The first argument is true only for the bank card mode; the wait ends on onFinish.
            feed(capture.get(), cardFrame(mode == WBOCRTYPEMODE.WBOCRSDKTypeBankSide, 0.9f, 220, 0), () -> called);
            HostActivity.print("result " + result(mode));
            closeCapture(capture);
        }

        HostActivity.print("-- WBOCRSDKTypeFrontSide: a card over the frame's bottom edge, then one inside it near its left edge");
        called = false;
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        final ActivityController<CaptureActivity> capture = openCapture();
        // Taken before any frame, so the difference printed counts only the uploads caused by the
        // card over the edge.
        int uploads = routes.uploads();
        pass(2100);
        // Captured before feeding, so the feed stops at the first tip change caused by that card.
        final String before = capture.get().getMaskView().getTipInfo();
        // In the six-argument form the third and fourth values offset the card; per the labels,
        // 0.2f puts it over the bottom edge and -0.12f near the left edge.
        feed(capture.get(), cardFrame(false, 0.7f, 0, 0.2f, 220, 0), () -> !capture.get().getMaskView().getTipInfo().equals(before));
        HostActivity.print("over the bottom edge -> tip '" + capture.get().getMaskView().getTipInfo() + "', uploads " + (routes.uploads() - uploads));
        feed(capture.get(), cardFrame(false, 0.7f, -0.12f, 0, 220, 0), () -> called);
        closeCapture(capture);
    }

    @Test
    public void job4TwoSidedModesGoThroughTheEditScreen() throws Exception {
        for (WBOCRTYPEMODE mode : new WBOCRTYPEMODE[]{WBOCRTYPEMODE.WBOCRSDKTypeNormal, WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal}) {
            HostActivity.print("-- " + mode);
            // The order number ends with the mode's ordinal, so the two logins use different order
            // numbers.
            init(bundle("order0000000005" + mode.ordinal()));
            scanBothSidesAndSave(mode);
            HostActivity.print("result " + result(mode));
        }
        // Each row holds the original page's plate number, the transcript's plate number and a
        // label; null leaves the original page with no plate number.
        String[][] plates = {{"京A12345", "京B54321", "the pages' plate numbers disagree"},
                {"京A12345", "京A12345", "then they agree"}, {null, "京A12345", "the original page reads no plate number"}};
        for (String[] plate : plates) {
            HostActivity.print("-- WBOCRSDKTypeVehicleLicenseNormal: " + plate[2] + " (" + plate[0] + ", " + plate[1] + ")");
            // No init runs between these scans, so they reuse the login made for
            // WBOCRSDKTypeVehicleLicenseNormal in the loop above.
            routes.plateNo = plate[0];
            routes.licensePlateNum = plate[1];
            scanBothSidesAndSave(WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal);
            HostActivity.print("hasWarning: original " + WbCloudOcrSDK.getInstance().getVehicleLicenseResultOriginal().hasWarning
                    + ", transcript " + WbCloudOcrSDK.getInstance().getVehicleLicenseResultTranscript().hasWarning);
        }
    }

    /**
     * Expects the SDK to start the edit screen three times: after startActivityForOcr, after the
     * front scan and after the back scan. editScreen builds a fresh instance from each started
     * intent, and the last one's save button ends the flow.
     */
    private void scanBothSidesAndSave(WBOCRTYPEMODE mode) throws ClassNotFoundException {
        called = false;
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, mode);
        for (int side : new int[]{R.id.take_phone_up, R.id.take_phone_down}) {
            Activity edit = editScreen();
            HostActivity.print("scan the " + (side == R.id.take_phone_up ? "front" : "back"));
            edit.findViewById(side).performClick();
            ActivityController<CaptureActivity> capture = openCapture();
            // Waits for the capture screen to finish instead of for called, since scanning one
            // side returns to the edit screen rather than ending the flow.
            feed(capture.get(), cardFrame(false, 0.9f, 220, 0), capture.get()::isFinishing);
            closeCapture(capture);
        }
        // Reset at the top, called is set only once onFinish arrives after this save click; the
        // caller reads the results after it.
        editScreen().findViewById(R.id.idcardReturn).performClick();
    }

    @Test
    public void job5BlurryEmptyOrSmallCardsShowTipsWithoutUpload() {
        HostActivity.print("-- WBOCRSDKTypeFrontSide: frames with no card to take");
        init(bundle("order0000000006"));
        called = false;
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        final ActivityController<CaptureActivity> capture = openCapture();
        pass(2100);
        String[] frames = {"a blurry card", "a card far away", "an empty frame"};
        // Per the labels, blur 12 gives the blurry card, size 0.4f the distant card, and size 0
        // with brightness 60 the empty frame.
        byte[][] data = {cardFrame(false, 0.9f, 220, 12), cardFrame(false, 0.4f, 220, 0), cardFrame(false, 0, 60, 0)};
        for (int i = 0; i < data.length; i++) {
            final String before = capture.get().getMaskView().getTipInfo();
            // Each frame waits for a tip that differs from the one shown just before it, so a
            // repeated tip would keep the feed going.
            feed(capture.get(), data[i], () -> !capture.get().getMaskView().getTipInfo().equals(before));
            HostActivity.print(frames[i] + " -> tip '" + capture.get().getMaskView().getTipInfo() + "'");
            pass(600);
        }
        // The routes are new for this test, so this count covers only the three frames above; the
        // labels expect it to be none.
        HostActivity.print("uploads " + routes.uploads() + ", then close");
        capture.get().findViewById(R.id.close_pic).performClick();
        closeCapture(capture);
    }

    @Test
    public void job6NoCardUntilScanTimeEndsTheScan() {
        Bundle bundle = bundle("order0000000007");
        // Replaces the 20000 that bundle() stored under SCAN_TIME, since putLong keeps the last
        // value for a key.
        bundle.putLong(WbCloudOcrSDK.SCAN_TIME, 2500);
        HostActivity.print("-- WBOCRSDKTypeBankSide with scan_time 2500, no card shown");
        init(bundle);
        called = false;
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        ActivityController<CaptureActivity> capture = openCapture();
        // No frame is fed, so only the scan time running out can bring onFinish and end this wait.
        await();
        HostActivity.print("tip '" + capture.get().getMaskView().getTipInfo() + "'");
        closeCapture(capture);
    }

    @Test
    public void job7CloseBackAndHomeCancel() {
        init(bundle("order0000000008"));
        String[] ways = {"close button", "back key", "home key"};
        for (String way : ways) {
            HostActivity.print("-- " + way);
            called = false;
            WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
            ActivityController<CaptureActivity> capture = openCapture();
            if (way.startsWith("close")) {
                capture.get().findViewById(R.id.close_pic).performClick();
            } else if (way.startsWith("back")) {
                capture.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                // ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" is the broadcast the platform
                // sends when the home key is pressed.
                app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            }
            await();
            closeCapture(capture);
        }

        HostActivity.print("-- close button after the upload was answered with retry 1");
        // Unlike the earlier cases, this one is answered with an upload code and retry "1", so the
        // scan stays open after the upload.
        routes.uploadCode = "66660015";
        routes.uploadRetry = "1";
        called = false;
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        final ActivityController<CaptureActivity> capture = openCapture();
        // Stops on the first upload instead of on called, because with retry set the scan does not
        // end there.
        feed(capture.get(), cardFrame(false, 0.9f, 220, 0), () -> routes.uploads() > 0);
        // Waits for the exact tip text given here before the close button is tapped.
        OcrTestSupport.await(() -> "请重试".equals(capture.get().getMaskView().getTipInfo()));
        HostActivity.print("tip '" + capture.get().getMaskView().getTipInfo() + "', close");
        capture.get().findViewById(R.id.close_pic).performClick();
        await();
        closeCapture(capture);
    }

    @Test
    public void job8CameraPermissionRefused() {
        HostActivity.print("-- camera permission refused before, the system wants the reason shown");
        init(bundle("order0000000009"));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the permission denied and the rationale flag set, opening the capture screen is
        // expected to show an explanation dialog first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        called = false;
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        ActivityController<CaptureActivity> capture = openCapture();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        HostActivity.print("dialog '" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "' ["
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]: tapped, the system asks again, refused");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric shows no system permission prompt, so the refusal is handed straight to the
        // capture screen with request code 1024.
        capture.get().onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        await();
        closeCapture(capture);
    }

    @Test
    @Config(shadows = OcrTestSupport.RefusingCamera.class)
    public void job9CameraRefusedBySystem() {
        HostActivity.print("-- the system will not open the camera for the app");
        init(bundle("order0000000010"));
        called = false;
        WbCloudOcrSDK.getInstance().startActivityForOcr(host, scanListener, WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        ActivityController<CaptureActivity> capture = openCapture();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        HostActivity.print("dialog '" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "' ["
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]: tapped");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // pass(0) comes between the tap and reading the next started activity.
        pass(0);
        HostActivity.print("opened " + shadowOf(app).getNextStartedActivity().getAction()
                + ", capture screen finishing=" + capture.get().isFinishing() + ", then stopped");
        // Paused and stopped before closeCapture, as a screen left for another activity would be.
        capture.pause().stop();
        closeCapture(capture);
    }

    /**
     * Builds the next started activity through setup(), so it is fully created and resumed before
     * its views are read. If nothing was started, started is null and getComponent throws a
     * NullPointerException.
     */
    private Activity editScreen() throws ClassNotFoundException {
        Intent started = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(type, started).setup().get();
        HostActivity.print(type.getSimpleName() + ": save " + (edit.findViewById(R.id.idcardReturn).isEnabled() ? "enabled" : "disabled")
                + ", front " + shows(edit, R.id.frontFullRoundImageView, R.id.take_phone_up)
                + ", back " + shows(edit, R.id.backFullRoundImageView, R.id.take_phone_down));
        return edit;
    }

    /**
     * What the edit screen shows for a side: its scan button while not scanned, then the decoded
     * image, with the luma at its middle (the card) and at a corner (the background).
     */
    private static String shows(Activity edit, int imageId, int scanId) {
        // A visible scan button marks a side as not scanned yet, so the image is read only after a
        // scan.
        if (edit.findViewById(scanId).getVisibility() == View.VISIBLE) {
            return "not scanned";
        }
        Drawable drawable = ((ImageView) edit.findViewById(imageId)).getDrawable();
        // Any drawable that is not a BitmapDrawable, including none at all, is reported as "no
        // image".
        Bitmap image = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (image == null) {
            return "no image";
        }
        // The red channel is read as the luma; for a 400x250 image the middle sample is at (200,
        // 125), and the corner sample is always at (4, 4).
        return image.getWidth() + "x" + image.getHeight() + " image, luma " + Color.red(image.getPixel(image.getWidth() / 2, image.getHeight() / 2))
                + " in the middle, " + Color.red(image.getPixel(4, 4)) + " at a corner";
    }

    /**
     * The default branch covers every mode without a case here, such as WBOCRSDKTypeFrontSide,
     * WBOCRSDKTypeBackSide and WBOCRSDKTypeNormal, and they all print getResultReturn.
     */
    private static String result(WBOCRTYPEMODE mode) {
        WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
        switch (mode) {
            case WBOCRSDKTypeBankSide:
                return String.valueOf(sdk.getBankCardResult());
            case WBOCRSDKTypeDriverLicenseSide:
                return String.valueOf(sdk.getDriverLicenseResult());
            case WBOCRSDKTypeVehicleLicenseFrontSide:
                return String.valueOf(sdk.getVehicleLicenseResultOriginal());
            case WBOCRSDKTypeVehicleLicenseBackSide:
                return String.valueOf(sdk.getVehicleLicenseResultTranscript());
            case WBOCRSDKTypeVehicleLicenseNormal:
                // Concatenation prints a missing result as "null" instead of failing.
                return sdk.getVehicleLicenseResultOriginal() + " " + sdk.getVehicleLicenseResultTranscript();
            default:
                return String.valueOf(sdk.getResultReturn());
        }
    }

    /**
     * Creates the screen the SDK started, tells what it shows, and closes it again.
     */
    @SuppressWarnings("unchecked")
    private String open() throws ClassNotFoundException {
        // Calls create() only, enough to read a title or tip, and destroy() afterwards, so no
        // screen stays alive into the next mode.
        Intent started = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started).create();
        Activity screen = controller.get();
        String shows;
        if (screen instanceof CaptureActivity) {
            // A missing ShouldFront extra prints as true, the default given here.
            shows = "ShouldFront=" + started.getBooleanExtra("ShouldFront", true) + " tip '"
                    + ((CaptureActivity) screen).getMaskView().getTipInfo() + "'";
        } else {
            shows = "title '" + ((TextView) screen.findViewById(R.id.bar_title)).getText() + "'";
        }
        controller.destroy();
        return type.getSimpleName() + " " + shows;
    }

    /**
     * Clears called before init, so only this login's callback ends the wait.
     */
    private void init(Bundle bundle) {
        called = false;
        WbCloudOcrSDK.getInstance().init(host, bundle, loginListener);
        await();
    }

    private void await() {
        // Every wait in these tests polls the single called flag through OcrTestSupport.await.
        OcrTestSupport.await(() -> called);
    }

    /**
     * Reads the dialog right after init without waiting first, so the SDK must have shown it by
     * the time init returns.
     */
    private void initConfirmingTheDialog() {
        called = false;
        WbCloudOcrSDK.getInstance().init(host, bundle("order0000000001"), loginListener);
        confirmTheDialog();
    }

    private void confirmTheDialog() {
        // getLatestDialog returns the most recent dialog, so if no new one appeared an earlier
        // dialog would be confirmed instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        HostActivity.print("dialog '" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "', confirm");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await();
    }

    private static Bundle bundle(String orderNo) {
        Bundle bundle = new Bundle();
        // Only the order number varies between calls; the other InputData values stay the same for
        // every login.
        bundle.putSerializable(WbCloudOcrSDK.INPUT_DATA, new WbCloudOcrSDK.InputData(orderNo, "IDA00001", "1.0.0",
                "nonce0123456789abcdef0123456789ab", "user001", "sign0123456789abcdef0123456789abcdef0123"));
        // The 20000 default keeps scans open long enough for fed frames; job6 overrides it to 2500
        // to reach the timeout.
        bundle.putLong(WbCloudOcrSDK.SCAN_TIME, 20000);
        bundle.putString(WbCloudOcrSDK.TITLE_BAR_COLOR, "#FF3F7EF3");
        bundle.putString(WbCloudOcrSDK.TITLE_BAR_CONTENT, "证件识别");
        bundle.putString(WbCloudOcrSDK.WATER_MASK_TEXT, "仅供示例使用");
        return bundle;
    }
}
