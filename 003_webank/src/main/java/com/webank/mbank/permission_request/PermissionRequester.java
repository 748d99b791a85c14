/*
 * Runs a runtime permission request for an Activity, from the first status check to a final
 * callback. request stores the request code, listener and permission array in fields, then checks
 * the current status. If everything is granted, the listener hears onGranted at once. Otherwise,
 * on Android M and up, a lone special permission opens its system settings page, and ordinary
 * permissions go through an optional rationale dialog to Activity.requestPermissions. The hosting
 * Activity must forward its onRequestPermissionsResult and onActivityResult calls here; they
 * compare against the stored request code, re-check status and end in onGranted, handleDenied or a
 * dialog leading to app settings. One instance holds one request at a time, because each request
 * overwrites the stored fields.
 */
package com.webank.mbank.permission_request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class PermissionRequester {

    // -1 until the first request, so an unrelated result with request code 0 is not taken for one
    private int requestCode = -1;
    /**
     * Set by request; the dialog handlers and both result methods report to whichever listener the
     * latest request stored.
     */
    private PermissionListener listener;
    // 当前待申请的权限,比如:android.permission.WRITE_EXTERNAL_STORAGE
    private String[] permissions;
    /**
     * Per-permission status from the latest check, index-aligned with permissions. dispatchRequest
     * and onActivityResult refresh it before deciding the outcome, so the denied handling receives
     * current values.
     */
    private int[] grantResults;

    /**
     * Handed to a custom dialog shown by the listener. onProceed continues the flow (the system
     * request or app settings), and onRefused routes to the denied handling.
     */
    public interface RationaleCallback {
        void onRefused();

        void onProceed();
    }

    /**
     * Receives the outcome of a request. Returning true from the three boolean methods replaces
     * the built-in dialogs or the built-in denied handling.
     */
    public interface PermissionListener {
        void onGranted(String[] permissions);

        /**
         * @return 是否有处理自定义弹框，如果没有，则默认实现
         */
        boolean showRationaleDialog(String[] permissions, int[] grantResult, RationaleCallback callback);

        /**
         * @return false时会走onGranted回调
         */
        boolean handleDenied(String[] permissions, int[] grantResults);

        /**
         * 显示拒绝权限后引导用户至系统设置的对话框
         *
         * @return 是否有处理自定义弹框，如果没有，则默认实现
         */
        boolean showDeniedDialog(String[] permissions, int[] grantResults, RationaleCallback callback);
    }

    /**
     * Texts for the built-in dialogs. They are read only when a dialog is built, so changes made
     * through getTips apply to any dialog shown afterwards.
     */
    private PermissionTips tips = new PermissionTips();

    public PermissionTips getTips() {
        return tips;
    }

    /**
     * Each setter ignores null or whitespace-only input, keeping the previous text, and returns
     * this for chaining. rationaleMessage starts null unless set.
     */
    public static class PermissionTips {
        private String rationaleTitle = "您需要申请权限以继续";
        private String rationaleMessage;
        private String settingsTitle = "需要打开设置页面去申请授权";

        public PermissionTips setRationaleTitle(String rationaleTitle) {
            if (rationaleTitle != null && !rationaleTitle.trim().equals("")) {
                this.rationaleTitle = rationaleTitle;
            }
            return this;
        }

        public PermissionTips setRationaleMessage(String rationaleMessage) {
            if (rationaleMessage != null && !rationaleMessage.trim().equals("")) {
                this.rationaleMessage = rationaleMessage;
            }
            return this;
        }

        public PermissionTips setSettingsTitle(String settingsTitle) {
            if (settingsTitle != null && !settingsTitle.trim().equals("")) {
                this.settingsTitle = settingsTitle;
            }
            return this;
        }
    }

    /**
     * @param ctx         Context 对象。
     * @param requestCode 酌情传入某个常量标记此次请求。
     * @param permissions 需要请求的权限。
     * @param listener    权限请求执行结果监听回调。
     */
    @SuppressLint("NewApi")
    public void request(final Activity ctx, int requestCode, final PermissionListener listener, final String... permissions) {
        Log.d("PermissionUtils", "请求权限:" + TextUtils.join(",", permissions));
        // Validation runs before any field is written, so a rejected call leaves the previous
        // request's state in place.
        validateArguments(ctx, listener, permissions);
        this.requestCode = requestCode;
        this.listener = listener;
        this.permissions = permissions;
        dispatchRequest(ctx, listener);
    }

    /**
     * Re-checks the stored permissions, then either reports success immediately or starts the
     * request flow. Below M the else branch is never needed, because checkPermissions reports
     * every entry as granted there.
     */
    private void dispatchRequest(Activity ctx, PermissionListener listener) {
        grantResults = checkPermissions(ctx, permissions);
        if (allGranted(permissions, grantResults)) {
            listener.onGranted(permissions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestWithRationale(ctx, permissions, grantResults);
        }
    }

    /**
     * Rejects a null activity or listener and an empty list. A special permission may not be mixed
     * with others, since each one is granted on its own settings screen. For example,
     * {SYSTEM_ALERT_WINDOW} passes, while {SYSTEM_ALERT_WINDOW, CAMERA} throws.
     */
    private void validateArguments(Activity ctx, PermissionListener listener, String[] permissions) {
        if (ctx == null) {
            throw new IllegalArgumentException("ctx cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("you must apply one permission at least");
        }
        // check if contains multi permissions and special permission
        if (permissions.length > 1) {
            for (String permission : permissions) {
                if (isSpecialPermission(permission)) {
                    throw new IllegalArgumentException("特殊权限只能单独申请(如悬浮窗,修改系统设置等)");
                }
            }
        }
    }

    /**
     * Special here means the permission is granted through a system settings page rather than the
     * runtime dialog; these three are the only ones handled that way.
     */
    public boolean isSpecialPermission(String permission) {
        return isOverlayPermission(permission) || isWriteSettingsPermission(permission) || isInstallPackagesPermission(permission);
    }

    private boolean isInstallPackagesPermission(String permission) {
        return Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission);
    }

    private boolean isWriteSettingsPermission(String permission) {
        return Manifest.permission.WRITE_SETTINGS.equals(permission);
    }

    private boolean isOverlayPermission(String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    /**
     * Decides only from grantResults. Unlike isAllGranted, an empty array counts as all granted
     * here, though checkPermissions never returns one.
     */
    private boolean allGranted(String[] permissions, int[] grantResults) {
        boolean isAll = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    /**
     * Returns one status per permission, in the same order. Before M every entry is
     * PERMISSION_GRANTED, since permissions are granted at install time there. From M on, the
     * three special permissions are read from their settings APIs and mapped to GRANTED or DENIED,
     * and the rest go through Activity.checkPermission.
     */
    public int[] checkPermissions(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("请至少申请一个权限");
        }
        int[] grantResults = new int[permissions.length];

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for (int i = 0; i < grantResults.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            return grantResults;
        }

        // Manual index kept in step with the for-each, so results line up with the permissions
        // array.
        int i = 0;
        for (String permission : permissions) {
            if (isWriteSettingsPermission(permission)) {
                grantResults[i] = hasWriteSettingsPermission(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else if (isOverlayPermission(permission)) {
                grantResults[i] = hasOverlayPermission(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else if (isInstallPackagesPermission(permission)) {
                grantResults[i] = canInstallPackages(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else {
                grantResults[i] = checkSystemPermission(activity, permission);
            }
            i++;
        }
        return grantResults;
    }

    /**
     * 安卓8.0以上的可以直接通过系统接口判断
     *
     * @return true:表示安卓版本在8.0以下或者已经有允许本App安装app的权限
     */
    private boolean canInstallPackages(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * Checks against this process's own pid and uid, yielding PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    private int checkSystemPermission(Activity activity, String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * validateArguments guarantees that a special permission only arrives alone. A single special
     * entry therefore goes to its settings page, and anything else goes to the runtime dialog
     * path.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestWithRationale(Activity activity, String[] permissions, int[] grantResults) {
        // 处理特殊权限
        if (isSingleSpecialPermission(permissions)) {
            requestSpecialPermission(activity, permissions[0]);
        } else {
            showRationaleIfNeeded(activity, permissions, grantResults);
        }
    }

    private boolean isSingleSpecialPermission(String[] permissions) {
        if (permissions.length == 1 && isSpecialPermission(permissions[0])) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showRationaleIfNeeded(final Activity activity, final String[] permissions, final int[] grantResults) {
        if (shouldShowRationale(activity, permissions)) {
            Log.d("PermissionUtils", "need show permission tip");
            // 检测用户是否自己处理
            if (!listener.showRationaleDialog(permissions, grantResults, new RationaleCallback() {
                @Override
                public void onRefused() {
                    Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                    onPermissionDenied(activity, permissions, grantResults);
                }

                @Override
                public void onProceed() {
                    Log.i("PermissionUtils", "proceed:用户同意去授权");
                    requestPermissionsNow(activity, requestCode, permissions);
                }
            })) {
                // The cancel listener covers back press and outside taps. This way every exit from
                // the dialog reaches either the request or the denied path.
                new AlertDialog.Builder(activity)
                        .setTitle(getTips().rationaleTitle)
                        .setMessage(getTips().rationaleMessage)
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissionsNow(activity, requestCode, permissions);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                        onPermissionDenied(activity, permissions, grantResults);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                        onPermissionDenied(activity, permissions, grantResults);
                    }
                }).create().show();
            }
        } else {
            Log.d("PermissionUtils", "don't need show permission tip");
            requestPermissionsNow(activity, requestCode, permissions);
        }
    }

    /**
     * Single exit for refusals. When handleDenied returns false, the flow ends in onGranted with
     * the same permissions even if some are not granted, so onGranted alone does not prove that
     * every permission was granted.
     */
    private void onPermissionDenied(Activity activity, String[] permissions, int[] grantResults) {
        if (!listener.handleDenied(permissions, grantResults)) {
            listener.onGranted(permissions);
        }
    }

    /**
     * 未具备特殊权限时打开对应的系统设置页面
     *
     * @return true:表示已具备该权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean requestSpecialPermission(Activity activity, String permission) {
        if (isWriteSettingsPermission(permission)) {
            if (!hasWriteSettingsPermission(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI opens the switch for this app directly.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                //接收修改系统设置的回调
                activity.startActivityForResult(intent, requestCode);
            } else {
                return true;
            }
        } else if (isOverlayPermission(permission)) {
            if (!hasOverlayPermission(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                //接收悬浮窗的回调
                activity.startActivityForResult(intent, requestCode);
            } else {
                return true;
            }
        } else if (isInstallPackagesPermission(permission)) {
            // Per-app unknown-sources settings exist only from O; below that the permission counts
            // as held and nothing is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!canInstallPackages(activity)) {
                    // 启动设置
                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            throw new IllegalArgumentException("unsupported special permission.");
        }
        // Reached only after a settings page was launched, meaning the permission is not held yet.
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasOverlayPermission(Activity activity) {
        return Settings.canDrawOverlays(activity.getApplicationContext());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasWriteSettingsPermission(Activity activity) {
        return Settings.System.canWrite(activity.getApplicationContext());
    }

    /**
     * 处理从系统设置页面返回的结果
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.requestCode == requestCode) {
            // 普通权限重新检查授权结果
            if (!isSingleSpecialPermission(permissions)) {
                grantResults = checkPermissions(activity, permissions);
                if (allGranted(permissions, grantResults)) {
                    listener.onGranted(permissions);
                } else {
                    onPermissionDenied(activity, permissions, grantResults);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length == 0) {
                        Log.e("PermissionUtils", "permissions.length is illegal");
                        return;
                    }
                    String permission = permissions[0];
                    if (isWriteSettingsPermission(permission)) {
                        // grantResults is refreshed first, so the denied handler sees the state
                        // after the settings page rather than before it.
                        grantResults = checkPermissions(activity, permissions);
                        if (hasWriteSettingsPermission(activity)) {
                            listener.onGranted(permissions);
                        } else {
                            onPermissionDenied(activity, permissions, grantResults);
                        }
                    } else if (isOverlayPermission(permission)) {
                        grantResults = checkPermissions(activity, permissions);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (hasOverlayPermission(activity)) {
                                listener.onGranted(permissions);
                            } else {
                                onPermissionDenied(activity, permissions, grantResults);
                            }
                        }
                    } else if (isInstallPackagesPermission(permission)) {
                        grantResults = checkPermissions(activity, permissions);
                        if (canInstallPackages(activity)) {
                            listener.onGranted(permissions);
                        } else {
                            onPermissionDenied(activity, permissions, grantResults);
                        }
                    } else {
                        Log.w("PermissionUtils", "unknown permission request:" + permission);
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean shouldShowRationale(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (int i = 0; i < permissions.length; i++) { // 只要有一个需要显示说明都需要显示
            if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                return true;
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private int resolveNoTipState(boolean[] noTipStates) {
        boolean noTip = false;
        boolean tip = false;
        int state = PackageManager.PERMISSION_GRANTED;
        for (int i = 0; i < noTipStates.length; i++) {
            if (noTipStates[i]) {
                state = PackageManager.PERMISSION_DENIED;
                noTip = true;
            } else {
                tip = true;
            }
        }
        // 有些权限不需要提示，有些需要
        if (tip && noTip) {
            state = -2;
        }
        return state;
    }

    /**
     * @return 结果说明：true:表示被禁止再也不显示的权限，false表示可显示的权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean[] findNoTipPermissions(Activity activity, String[] permissions, int[] grantResults) {
        // An interrupted request comes back with empty arrays; nothing is marked, so it ends as denied.
        if (permissions == null || permissions.length == 0) {
            return new boolean[0];
        }
        // A permission is marked when it was denied and the system would not show a rationale,
        // which after a refusal means further requests won't bring up the system dialog. For
        // example, CAMERA denied with rationale false gives true, denied with rationale true gives
        // false, and granted gives false.
        boolean[] ret = new boolean[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            boolean recommend = activity.shouldShowRequestPermissionRationale(permissions[i]);
            // grantResults为空时也视为不再提示
            if (!recommend && (grantResults == null || grantResults[i] == PackageManager.PERMISSION_DENIED)) {
                Log.d("PermissionUtils", "this permission is set no tip again:" + permissions[i]);
                ret[i] = true;
            } else {
                ret[i] = false;
            }
        }
        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissionsNow(Activity activity, int requestCode, String... permissions) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * 处理系统权限申请结果
     */
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        Log.d("PermissionUtils", "onRequestPermissionsResult:" + TextUtils.join(",", permissions) + ",result=" + TextUtils.join(",", Arrays.asList(grantResults)));
        if (requestCode == this.requestCode) {
            if (isAllGranted(grantResults)) {
                Log.d("PermissionUtils", "all permission granted:" + TextUtils.join(",", permissions));
                listener.onGranted(permissions);
            } else {
                int state = resolveNoTipState(findNoTipPermissions(activity, permissions, grantResults));
                Log.d("PermissionUtils", "user tell no tip again");
                if (state < 0) { // 存在被设为不再提示的权限，引导至设置页面
                    if (!listener.showDeniedDialog(permissions, grantResults, new RationaleCallback() {
                        @Override
                        public void onRefused() {
                            onPermissionDenied(activity, permissions, grantResults);
                        }

                        @Override
                        public void onProceed() {
                            // Reuses this request code, so the return from app settings lands in
                            // onActivityResult and is re-checked there.
                            openAppSettings(activity, requestCode);
                        }
                    })) {
                        new AlertDialog.Builder(activity)
                                .setTitle(getTips().settingsTitle)
                                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings(activity, requestCode);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                                onPermissionDenied(activity, permissions, grantResults);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Log.i("PermissionUtils", "cancel: 用户不同意去授权");
                                onPermissionDenied(activity, permissions, grantResults);
                            }
                        }).create().show();
                    }
                } else {
                    onPermissionDenied(activity, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Opens this app's details page in system settings. The result comes back through
     * onActivityResult, which only reacts when the given code equals the stored request code.
     */
    public void openAppSettings(Activity activity, int requestCode) {
        Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Applied to system results, where an empty array must not count as success, hence false for
     * null or empty input. For example, {0, 0} gives true and {0, -1} gives false.
     */
    public boolean isAllGranted(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
