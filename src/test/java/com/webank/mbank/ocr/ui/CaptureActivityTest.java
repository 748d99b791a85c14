/*
 * Drives the card capture screen under Robolectric for each scan mode and checks the code and
 * message the listener gets, the fields the SDK keeps afterwards and the dialogs shown on camera
 * and permission failures. Each test opens a capture through the fixture, then feeds it frames or
 * user actions, or lets time pass. It reads back the calls list and the upload responses and
 * counters held in routes. Two-sided modes run in a fixed order: host, choice screen, one capture
 * per side, then the edit screen. nextScreen builds each of those screens from the last intent the
 * application started, so the steps cannot be reordered.
 */
package com.webank.mbank.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.webank.mbank.ocr.OcrTestSupport.RefusingCamera;
import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.ScanFixture;
import com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE;
import com.webank.mbank.ocr.ui.component.PreviewMaskView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.webank.mbank.ocr.OcrTestSupport.await;
import static com.webank.mbank.ocr.OcrTestSupport.cardFrame;
import static com.webank.mbank.ocr.OcrTestSupport.closeCapture;
import static com.webank.mbank.ocr.OcrTestSupport.feed;
import static com.webank.mbank.ocr.OcrTestSupport.openCapture;
import static com.webank.mbank.ocr.OcrTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends ScanFixture {

    /**
     * Clears calls first so the result string returned is this scan's alone. Only the bank mode
     * passes true as the first cardFrame argument, which lets one helper serve every single-side
     * mode.
     */
    private String scanCard(WBOCRTYPEMODE mode) {
        calls.clear();
        return scan(capture(mode), cardFrame(mode == WBOCRTYPEMODE.WBOCRSDKTypeBankSide, 0.9f, 220, 0));
    }

    /**
     * Six single-side modes are each scanned once on the same SDK. Every scan must return success
     * and fill its own mode's result getter, and the six scans must give six uploads in all.
     */
    @Test
    public void aCardInTheFrameOfEachSingleSideModeReturnsTheServersFields() {
        assertEquals("0 success", scanCard(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide));
        assertEquals("张三", sdk.getResultReturn().name);
        assertEquals("0 success", scanCard(WBOCRTYPEMODE.WBOCRSDKTypeBackSide));
        assertEquals("北京市公安局海淀分局", sdk.getResultReturn().office);
        assertEquals("0 success", scanCard(WBOCRTYPEMODE.WBOCRSDKTypeBankSide));
        assertEquals("6222020200112233445", sdk.getBankCardResult().bankcardNo);
        assertEquals("0 success", scanCard(WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide));
        assertEquals("C1", sdk.getDriverLicenseResult().driveClass);
        assertEquals("0 success", scanCard(WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide));
        assertEquals("京A12345", sdk.getVehicleLicenseResultOriginal().plateNo);
        assertEquals("0 success", scanCard(WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide));
        assertEquals("110001234567", sdk.getVehicleLicenseResultTranscript().fileNumber);
        assertEquals(6, routes.uploads());
    }

    /**
     * Takes the next intent the application started, loads its target class by name and builds
     * that activity with setup, so a screen the SDK launched can be clicked as if shown. The
     * intent is taken off the queue, so each call moves exactly one step through the flow. An
     * explicit intent must be waiting, or getComponent fails.
     */
    private Activity nextScreen() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts a two-sided mode, then for the up side and the down side clicks that button on the
     * newly started screen, scans one card frame and closes the capture. The screen started after
     * the second side is the edit screen, and its save button must already be enabled by the two
     * scans before it is clicked.
     */
    private void scanBothSidesAndSave(WBOCRTYPEMODE mode) throws ClassNotFoundException {
        sdk.startActivityForOcr(host, listener, mode);
        for (int side : new int[]{R.id.take_phone_up, R.id.take_phone_down}) {
            nextScreen().findViewById(side).performClick();
            ActivityController<CaptureActivity> capture = openCapture();
            // isFinishing is the feed's condition, so this side counts as scanned once the capture
            // ends by itself.
            feed(capture.get(), cardFrame(false, 0.9f, 220, 0), capture.get()::isFinishing);
            closeCapture(capture);
        }
        Activity edit = nextScreen();
        assertTrue(edit.findViewById(R.id.idcardReturn).isEnabled());
        edit.findViewById(R.id.idcardReturn).performClick();
    }

    /**
     * Both two-sided modes save through the same flow. calls gains one entry per save, so the
     * vehicle result is at index 1. The front and back fields, here the card number and the valid
     * date, end up in the one result object.
     */
    @Test
    public void twoSidedModesScanBothSidesThroughTheEditScreenAndSave() throws Exception {
        scanBothSidesAndSave(WBOCRTYPEMODE.WBOCRSDKTypeNormal);
        assertEquals("0 识别成功", calls.get(0));
        assertEquals("110101199001011234", sdk.getResultReturn().cardNum);
        assertEquals("2015.01.01-2035.01.01", sdk.getResultReturn().validDate);

        scanBothSidesAndSave(WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal);
        assertEquals("0 识别成功", calls.get(1));
        assertEquals("京A12345", sdk.getVehicleLicenseResultTranscript().licensePlateNum);
        assertFalse(sdk.getVehicleLicenseResultOriginal().hasWarning);
    }

    /**
     * Sets the upload to be refused before the front side is scanned. The flow then lands on the
     * edit screen again and calls stays empty, so the refusal never reaches the listener as a
     * cancel.
     */
    @Test
    public void aRefusedUploadInTheTwoSidedModeGoesBackToTheEditScreenWithoutACancel() throws Exception {
        routes.uploadCode = "66660015";
        routes.uploadRetry = "0";
        sdk.startActivityForOcr(host, listener, WBOCRTYPEMODE.WBOCRSDKTypeNormal);
        nextScreen().findViewById(R.id.take_phone_up).performClick();
        ActivityController<CaptureActivity> capture = openCapture();
        feed(capture.get(), cardFrame(false, 0.9f, 220, 0), capture.get()::isFinishing);
        // Pausing and stopping the capture before closing it runs it through the lifecycle of a
        // screen being left, and even then no cancel may be reported.
        capture.pause().stop();
        closeCapture(capture);
        assertEquals(IDCardEditActivity.class.getName(), nextScreen().getClass().getName());
        assertTrue(calls.toString(), calls.isEmpty());
    }

    /**
     * Three saves run in a row on one SDK. Different plate numbers on the two pages set the
     * transcript's warning, and equal ones clear it. A missing plateNo sets the original's
     * warning. calls shows that all three saves still succeed.
     */
    @Test
    public void eachVehicleSaveWarnsOnlyWhenItsPagesPlateNumbersDisagreeOrOneIsMissing() throws Exception {
        routes.licensePlateNum = "京B54321";
        scanBothSidesAndSave(WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal);
        assertTrue(sdk.getVehicleLicenseResultTranscript().hasWarning);
        routes.licensePlateNum = "京A12345";
        scanBothSidesAndSave(WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal);
        assertFalse(sdk.getVehicleLicenseResultTranscript().hasWarning);
        // Only plateNo is nulled and licensePlateNum keeps the matching value, so just one page
        // carries a plate.
        routes.plateNo = null;
        scanBothSidesAndSave(WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal);
        assertEquals("[0 识别成功, 0 识别成功, 0 识别成功]", calls.toString());
        assertTrue(sdk.getVehicleLicenseResultOriginal().hasWarning);
    }

    @Test
    public void aBlurryFrameShowsTheTipAndUploadsNothing() {
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        final PreviewMaskView mask = capture.get().getMaskView();
        pass(2100);
        feed(capture.get(), cardFrame(false, 0.9f, 220, 12), () -> mask.getTipInfo().equals("请重新对准，避免模糊"));
        assertEquals("请重新对准，避免模糊", mask.getTipInfo());
        closeCapture(capture);
        // No upload and no listener call: the blurry frame only changes the tip.
        assertEquals(0, routes.uploads());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void noCardUntilTheScanTimeEndsWith200102() {
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide);
        pass(sdk.getScanTime());
        await(() -> !calls.isEmpty());
        assertEquals("200102 识别超时", calls.get(0));
        closeCapture(capture);
    }

    @Test
    public void closeBackAndHomeEachEndWith200101() {
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        capture.get().findViewById(R.id.close_pic).performClick();
        closeCapture(capture);
        capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        capture.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        closeCapture(capture);
        capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeBackSide);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        await(() -> calls.size() == 3);
        assertTrue(capture.get().isFinishing());
        closeCapture(capture);
        assertEquals("[200101 用户取消操作, 200101 用户取消操作, 200101 用户取消操作]", calls.toString());
    }

    @Test
    public void aRefusedCameraPermissionShowsTheSettingsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted before the permission result is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        capture.get().onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("100103 无相机权限", calls.get(0));

        // The denial is still in place, so the new capture shows the dialog again.
        capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeFrontSide);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100105 用户拒绝打开权限", calls.get(1));
        assertTrue(capture.get().isFinishing());
    }

    @Test
    @Config(shadows = RefusingCamera.class)
    public void aCameraThatWillNotOpenShowsTheDialogToTheSettings() {
        ActivityController<CaptureActivity> capture = capture(WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("相机权限未打开，无法识别证件", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(capture.get().isFinishing());
    }
}
