/*
 * Checks PermissionRequester's flow through the system request, the rationale dialog, the settings
 * dialog and the settings page. Every listener callback appends its name to calls, so a test can
 * assert the order of callbacks as one string. Permission and rationale state is set on
 * Robolectric's shadow application and package manager before request. Results are then fed back
 * by calling onRequestPermissionsResult and onActivityResult directly, as an activity would.
 */
package com.webank.mbank.permission_request;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private Application app;
    private PermissionRequester requester;
    /**
     * What the listener's handleDenied returns. Setting it to false lets a denial go on to
     * onGranted.
     */
    private boolean handleDenied = true;

    /**
     * Records each callback's name. Both dialog hooks return false, and the tests then find the
     * requester's own default dialog showing.
     */
    private final PermissionRequester.PermissionListener listener = new PermissionRequester.PermissionListener() {
        @Override
        public void onGranted(String[] permissions) {
            calls.add("granted");
        }

        @Override
        public boolean showRationaleDialog(String[] permissions, int[] grantResult, PermissionRequester.RationaleCallback callback) {
            calls.add("rationale");
            return false;
        }

        @Override
        public boolean handleDenied(String[] permissions, int[] grantResults) {
            calls.add("denied");
            return handleDenied;
        }

        @Override
        public boolean showDeniedDialog(String[] permissions, int[] grantResults, PermissionRequester.RationaleCallback callback) {
            calls.add("settingsDialog");
            return false;
        }
    };

    /**
     * Each test gets a new activity, application handle and requester. handleDenied keeps its
     * default of true unless a test sets it.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        requester = new PermissionRequester();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the main looper after the click so that whatever the button posted has run, and its
     * callbacks are in calls, before the test checks.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CharSequence title(AlertDialog dialog) {
        // The dialog is a support AlertDialog, so its title is found through appcompat's
        // alertTitle id.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText();
    }

    @Test
    public void grantedPermissionCallsOnGrantedWithoutAsking() {
        shadowOf(app).grantPermissions(CAMERA);
        requester.request(activity, 7, listener, CAMERA);
        assertEquals("[granted]", calls.toString());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionWithoutRationaleIsRequestedFromTheSystem() {
        shadowOf(app).denyPermissions(CAMERA);
        requester.request(activity, 7, listener, CAMERA);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        requester.onRequestPermissionsResult(activity, 7, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted]", calls.toString());
    }

    @Test
    public void rationaleShowsDefaultDialogAndCancelEndsInDenied() {
        shadowOf(app).denyPermissions(CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        requester.getTips().setRationaleTitle("camera please").setRationaleMessage("to see your face");
        requester.request(activity, 7, listener, CAMERA);

        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("camera please", title(dialog).toString());
        assertEquals("to see your face", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[rationale, denied]", calls.toString());
    }

    @Test
    public void rationaleProceedRequestsPermission() {
        shadowOf(app).denyPermissions(CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        requester.request(activity, 7, listener, CAMERA);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void noAskAgainLeadsToSettingsDialogAndSettingsPage() {
        shadowOf(app).denyPermissions(CAMERA);
        requester.request(activity, 7, listener, CAMERA);
        requester.onRequestPermissionsResult(activity, 7, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = latestDialog();
        assertEquals("需要打开设置页面去申请授权", title(dialog).toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Other started intents sit ahead of the settings intent in the queue, so the loop skips
        // to the first one with the settings action.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(activity).getNextStartedActivity(); // past the system's permission prompt
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // back from the settings page still without the permission
        requester.onActivityResult(activity, 7, Activity.RESULT_CANCELED, null);
        assertEquals("[settingsDialog, denied]", calls.toString());
    }

    @Test
    public void deniedThatTheListenerDoesNotHandleFallsThroughToGranted() {
        handleDenied = false;
        shadowOf(app).denyPermissions(CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        requester.request(activity, 7, listener, CAMERA);
        requester.onRequestPermissionsResult(activity, 7, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[rationale, denied, granted]", calls.toString());
    }

    @Test
    public void interruptedRequestWithEmptyResultsEndsInDenied() {
        shadowOf(app).denyPermissions(CAMERA);
        requester.request(activity, 7, listener, CAMERA);
        requester.onRequestPermissionsResult(activity, 7, new String[0], new int[0]);
        assertEquals("[denied]", calls.toString());
    }

    @Test
    public void unrelatedResultsWithCodeZeroBeforeAnyRequestAreIgnored() {
        requester.onActivityResult(activity, 0, Activity.RESULT_OK, null);
        requester.onRequestPermissionsResult(activity, 0, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[]", calls.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void specialPermissionMustBeRequestedAlone() {
        requester.request(activity, 7, listener, Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
    }
}
