/*
 * Drives the example HostActivity through three camera-permission cases in one activity, printing
 * a marker before each so the printed callbacks can be read per case. The cases build on each
 * other: granted, then denied with a rationale wanted, whose dialog is read back and dismissed,
 * then denied with no rationale, whose settings dialog is declined.
 */
package com.webank.example;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example host app under Robolectric (the Android host here) and plays each job as a
 * user and the system would. Run it with the README's example command; it prints the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void permissions() {
        // setup() takes the activity through create, start and resume, so requestCamera runs on a
        // live activity.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        HostActivity.print("-- CAMERA granted");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        host.requestCamera();

        HostActivity.print("-- CAMERA refused before, rationale wanted, with the host's message");
        // The message is set before the request so the rationale dialog can show it; its title and
        // message are then read back from the dialog's views.
        host.requester.getTips().setRationaleMessage("扫脸需要相机");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        host.requestCamera();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        HostActivity.print("dialog showing=" + dialog.isShowing() + " title=" + title.getText() + " message=" + message.getText());
        dialog.dismiss();

        HostActivity.print("-- CAMERA denied with 'don't ask again'");
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // A denial with the rationale flag false is how a permanent refusal looks; the result is
        // handed straight to the activity, since no system dialog runs here.
        host.onRequestPermissionsResult(HostActivity.CAMERA_REQUEST, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        dialog = ShadowDialog.getLatestDialog();
        title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        HostActivity.print("settings dialog showing=" + dialog.isShowing() + " title=" + title.getText());
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the negative-button click queued, so its callbacks
        // print before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
