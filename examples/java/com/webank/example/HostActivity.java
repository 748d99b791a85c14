/*
 * An Activity that gives the SDKs a real host: it asks for the camera permission through a
 * PermissionRequester, starts the face SDK's login and then its verification, and prints every
 * callback it gets with a "[host]" prefix. The two system result hooks hand their arguments to the
 * same requester that made the request, so the permission flow passes through this activity's
 * lifecycle. Face callbacks are also recorded by name in faceCallbacks, which a run polls to learn
 * how far the face flow got.
 */
package com.webank.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.mbank.permission_request.PermissionRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example host app: an ordinary Activity that calls the SDKs as an app would and prints
 * every callback it gets.
 */
public class HostActivity extends Activity {
    /**
     * The request code for the camera request; both result hooks pass every code they receive to
     * the requester unchanged.
     */
    public static final int CAMERA_REQUEST = 1;

    /**
     * requestCamera and both result hooks use this one instance, so answers reach the requester
     * that asked.
     */
    final PermissionRequester requester = new PermissionRequester();
    /** The face SDK's callbacks the host has had, by name, for a run to wait on. */
    final List<String> faceCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Static, so code outside the activity prints into the same stream with the same prefix.
     */
    static void print(String line) {
        System.out.println("[host] " + line);
    }

    public void requestCamera() {
        // The dialog hooks return false, which the printed text reports as leaving the default
        // dialogs in place; handleDenied returns true and only prints.
        requester.request(this, CAMERA_REQUEST, new PermissionRequester.PermissionListener() {
            @Override
            public void onGranted(String[] permissions) {
                print("onGranted " + Arrays.toString(permissions));
            }

            @Override
            public boolean showRationaleDialog(String[] permissions, int[] grantResult, PermissionRequester.RationaleCallback callback) {
                print("showRationaleDialog -> default dialog");
                return false;
            }

            @Override
            public boolean handleDenied(String[] permissions, int[] grantResults) {
                print("handleDenied " + Arrays.toString(permissions));
                return true;
            }

            @Override
            public boolean showDeniedDialog(String[] permissions, int[] grantResults, PermissionRequester.RationaleCallback callback) {
                print("showDeniedDialog -> default settings dialog");
                return false;
            }
        }, android.Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        requester.onActivityResult(this, requestCode, resultCode, data);
    }

    /** Face SDK: init with the host's Bundle, then verification once the login succeeded. */
    public void faceInit(Bundle bundle) {
        WbCloudFaceVerifySdk.getInstance().init(this, bundle, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                print("face onLoginSuccess");
                // Names are only ever appended and the list is never cleared, so a second init
                // adds a second entry rather than replacing the first.
                faceCallbacks.add("onLoginSuccess");
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                print("face onLoginFailed " + error);
                faceCallbacks.add("onLoginFailed");
            }
        });
    }

    public void faceVerify() {
        // Takes no Bundle; it uses whatever state the earlier faceInit left in the SDK's single
        // instance.
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(this, new WbCloudFaceVeirfyResultListener() {
            @Override
            public void onFinish(WbFaceVerifyResult result) {
                // The result object is printed through string concatenation, so a null result
                // prints as "null".
                print("face onFinish " + result);
                faceCallbacks.add("onFinish");
            }
        });
    }
}
