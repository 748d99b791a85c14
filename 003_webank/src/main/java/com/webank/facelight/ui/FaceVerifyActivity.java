/*
 * Hosts the verification. It picks the theme from the SDK's colour mode, asks for the camera (and
 * the microphone when video upload is on) through a PermissionRequester, and on grant shows the
 * live check fragment, which is later replaced by the result fragment. The SDK's finished-verify
 * flag, cleared in onCreate, is shared with the fragments and the protocol screen, and keeps this
 * screen from reporting more than one local failure. The permission and activity results must be
 * forwarded to the requester so that it can finish its flow.
 */
package com.webank.facelight.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.webank.facelight.R;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.component.ConfirmDialog;
import com.webank.facelight.ui.result.FaceVerifyHost;
import com.webank.facelight.ui.result.ResultFragment;
import com.webank.mbank.permission_request.PermissionRequester;
import com.webank.normal.tools.WLogger;

/**
 * The verify screen: asks for the camera, then shows the live check and the result page. Leaving
 * it before a result is reported ends in the result listener once.
 */
public class FaceVerifyActivity extends Activity {
    private static final String TAG = "FaceVerifyActivity";
    /**
     * Request code passed to the requester and matched when results come back through the two
     * forwarding methods.
     */
    private static final int PERMISSION_REQUEST = 1024;

    public enum FragmentType {
        FaceLiveFragment, FaceResultFragment
    }

    private final PermissionRequester permissionRequester = new PermissionRequester();
    private WbCloudFaceVerifySdk sdk;
    /**
     * The page now showing, set on each switch; back uses it to let the result page take its own
     * default path.
     */
    private FragmentType current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sdk = WbCloudFaceVerifySdk.getInstance();
        String colorMode = sdk.getColorMode();
        if ("white".equals(colorMode)) {
            setTheme(R.style.wbcfFaceThemeWhite);
        } else if ("custom".equals(colorMode)) {
            setTheme(R.style.wbcfFaceThemeCustom);
        } else {
            setTheme(R.style.wbcfFaceThemeBlack);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbcf_face_verify_layout);
        sdk.setIsFinishedVerify(false);
        requestPermissions();
    }

    private void requestPermissions() {
        // Recording video also needs audio, so that permission is asked for only when video upload
        // is on.
        String[] permissions = sdk.isUploadVideo()
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA};
        permissionRequester.request(this, PERMISSION_REQUEST, new PermissionRequester.PermissionListener() {
            @Override
            public void onGranted(String[] permissions) {
                WLogger.d(TAG, "permission granted");
                // The live page starts only on grant; until then the container stays empty.
                switchFragment(FragmentType.FaceLiveFragment, null);
            }

            @Override
            public boolean showRationaleDialog(String[] permissions, int[] grantResult, final PermissionRequester.RationaleCallback callback) {
                // Returning true means the dialog is shown here; the callback carries the user's
                // choice back to the requester.
                showDialog(getString(R.string.wbcf_open_camera_permission), getString(R.string.wbcf_sure), callback);
                return true;
            }

            @Override
            public boolean handleDenied(String[] permissions, int[] grantResults) {
                WLogger.e(TAG, "permission denied");
                // A denial ends the verification with code 41002 through finishWithError, which
                // reports once and closes the screen.
                finishWithError("41002", getString(R.string.wbcf_open_camera_permission), "用户没有授权相机或录音权限");
                return true;
            }

            @Override
            public boolean showDeniedDialog(String[] permissions, int[] grantResults, PermissionRequester.RationaleCallback callback) {
                // After a denial the requester may send the user on to settings, so the yes button
                // is labelled for that.
                showDialog(getString(R.string.wbcf_tips_open_permission), getString(R.string.wbcf_go_set), callback);
                return true;
            }
        }, permissions);
    }

    /**
     * Both permission dialogs share this builder: confirm proceeds and cancel refuses, and the
     * requester decides what happens next.
     */
    private void showDialog(String tip, String yesText, final PermissionRequester.RationaleCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(this)
                .setTitle(getString(R.string.wbcf_tips))
                .setTip(tip)
                .setYesText(yesText)
                .setNoText(getString(R.string.wbcf_cancle));
        dialog.setListener(new ConfirmDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                callback.onProceed();
            }

            @Override
            public void onCancel() {
                callback.onRefused();
            }
        });
        dialog.show();
    }

    public void switchFragment(FragmentType type, Bundle arguments) {
        WLogger.d(TAG, "switchFragment " + type);
        // Any type other than FaceLiveFragment gives the result page, and each switch creates a
        // new fragment.
        Fragment fragment = type == FragmentType.FaceLiveFragment ? new FaceVerifyHost() : new ResultFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        current = type;
        // commitAllowingStateLoss lets a switch made from a late upload or camera callback go
        // through even after the state is saved, at the cost of that switch being lost if the
        // activity is later restored.
        getFragmentManager().beginTransaction().replace(R.id.wbcf_fragment_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Back during verification asks first; the result page handles back itself.
     */
    @Override
    public void onBackPressed() {
        // Once the flag is set the result is already reported, so back just leaves; on the result
        // page the activity's default back runs.
        if (current == FragmentType.FaceResultFragment || sdk.isFinishedVerify()) {
            super.onBackPressed();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this)
                .setTitle(getString(R.string.wbcf_quit_verify))
                .setTip(getString(R.string.wbcf_in_verify))
                .setYesText(getString(R.string.wbcf_sure))
                .setNoText(getString(R.string.wbcf_cancle));
        dialog.setListener(new ConfirmDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                // Only a confirmed quit reports the cancel, with code 41000; dismissing the dialog
                // keeps the verification going.
                finishWithError("41000", "用户取消", "用户取消验证");
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Reports a local failure to the result listener, once, and closes the screen.
     */
    public void finishWithError(String code, String desc, String reason) {
        // The flag is checked and set before notifying, so a second call, from back or from a
        // later error, returns at once.
        if (sdk.isFinishedVerify()) {
            return;
        }
        sdk.setIsFinishedVerify(true);
        notifyLocalError(sdk, code, desc, reason);
        finish();
    }

    /**
     * Tells the result listener, if any, of a failure on the device side.
     */
    static void notifyLocalError(WbCloudFaceVerifySdk sdk, String code, String desc, String reason) {
        // With no listener set the failure goes unreported, but the callers still close their
        // screens.
        if (sdk.getWbFaceVerifyResultListener() != null) {
            WbFaceError error = new WbFaceError();
            // This domain sets device-side failures apart from the compare network and server
            // domains that the live page uses after upload.
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode(code);
            error.setDesc(desc);
            error.setReason(reason);
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsSuccess(false);
            result.setOrderNo(sdk.getOrderNo());
            result.setError(error);
            sdk.getWbFaceVerifyResultListener().onFinish(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The requester needs the raw results to call the listener set above; without this forward
        // neither the grant nor the denial is heard.
        permissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the requester can handle the result of any activity it started during the
        // permission flow.
        permissionRequester.onActivityResult(this, requestCode, resultCode, data);
    }
}
