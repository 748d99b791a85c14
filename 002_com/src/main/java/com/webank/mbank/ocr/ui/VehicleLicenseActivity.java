/*
 * Shows the photos of a vehicle licence's original and its transcript, taken from two separate
 * results held by the SDK singleton. The user can rescan either page, and outcomes are reported
 * through the SDK's ID-card scan-result listener. Setup, the permission flow, network checks and
 * image loading follow the same order as the ID-card screen: onCreate configures the views and
 * checks the camera permission, and onResume reloads both images and decides whether submit is
 * enabled. On save, the plate number read from the original is compared with the transcript's. If
 * they differ, hasWarning is set on both result objects before success is reported, and then the
 * screen finishes.
 */
package com.webank.mbank.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.VehicleLicenseResultOriginal;
import com.webank.mbank.ocr.net.VehicleLicenseResultTranscript;
import com.webank.mbank.ocr.tools.ErrorCode;
import com.webank.mbank.ocr.tools.NetworkUtils;
import com.webank.mbank.ocr.ui.component.RoundImageView;
import com.webank.mbank.ocr.ui.component.ErrorDialogBuilder;
import com.webank.mbank.ocr.ui.component.StatusBarUtils;
import com.webank.normal.tools.WLogger;

import java.io.FileInputStream;

/**
 * 行驶证编辑Activity
 */

public class VehicleLicenseActivity extends Activity {

    private static final String TAG = VehicleLicenseActivity.class.getSimpleName();

    private RoundImageView frontImageView;//原件照片
    private RoundImageView backImageView;//副本照片
    private ImageView frontTakePhoto;//添加原件照片
    private ImageView backTakePhoto;//添加副本照片
    private TextView returnButton;//提交
    private TextView titleBarText;//标题
    private RelativeLayout titleBarBg, rootLayout;//标题栏
    private ImageView frontMask;//原件遮罩
    private ImageView backMask;//副本遮罩
    private TextView frontWaterMask;//原件水印
    private TextView backWaterMask;//副本水印
    /**
     * Read from the SDK in initData and may be null. Its imageSrc decides whether the first slot
     * shows a photo.
     */
    private VehicleLicenseResultOriginal originalResult;//原件云端识别结果
    /**
     * The transcript result is read separately and may also be null. onResume checks the object
     * before its path.
     */
    private VehicleLicenseResultTranscript transcriptResult;//副本云端识别结果
    /**
     * One field serves both the permission-rationale dialog and the network-error dialog. Each
     * builder makes a new dialog only while it is null.
     */
    private ErrorDialogBuilder permissionDialog;//对话框

    private Bitmap frontBitmap, backBitmap;//识别结果图片
    private WbCloudOcrSDK sdk;
    /**
     * Set when a scan view is tapped and passed to CaptureActivity as the ShouldFront extra.
     */
    private boolean frontSide;//识别扫描面选择  true:原件  false:副本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_cloud_ocr_vehicle_license_edit);

        applyStatusBarColor();
        bindViews();
        initData();

        // Permissions are requested at runtime only from API 23. Older versions grant them at
        // install, so the available path runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission();
        } else {
            onCameraAvailable();
        }
    }

    /**
     * 相机可用
     */
    private void onCameraAvailable() {
        // NOOP
    }

    /**
     * 设置状态栏颜色
     */
    private void applyStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.wb_ocr_sdk_guide_bg));
    }

    /**
     * 申请相机权限
     */
    private void requestCameraPermission() {
        // If already granted, the flow ends at onCameraAvailable. After an earlier denial a
        // rationale dialog is shown first. In every other case the system prompt is requested
        // straight away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            WLogger.d(TAG, "checkSelfPermission is not granted");
            if (ActivityCompat.shouldShowRequestPermissionRationale(VehicleLicenseActivity.this, Manifest.permission.CAMERA)) {
                if (permissionDialog == null) {
                    //给一个提示
                    WLogger.d(TAG, "shouldShowRequestPermissionRationale is true");
                    permissionDialog = new ErrorDialogBuilder(this)
                            .setTitle(getString(R.string.wb_ocr_tips))
                            .setMessage(getString(R.string.wb_ocr_tips_open_permission))
                            .setPositiveButton(getString(R.string.wb_ocr_go_set))
                            .setNegativeButton(getString(R.string.wb_ocr_cancel));
                    permissionDialog.setTipDialogListener(new ErrorDialogBuilder.TipDialogListener() {
                        @Override
                        public void onConfirm() {
                            // Uses the same 1024 code that onRequestPermissionsResult switches on,
                            // so the answer reaches the handler below.
                            ActivityCompat.requestPermissions(VehicleLicenseActivity.this, new String[]{Manifest.permission.CAMERA}, 1024);
                            if (permissionDialog != null) {
                                permissionDialog = null;
                            }
                        }

                        @Override
                        public void onCancel() {
                            // 用户拒绝打开权限
                            WLogger.e(TAG, "user did not open permissions!");
                            // Turning down the rationale reports IDOCR_ERROR_PERMISSION and closes
                            // the screen without a system request.
                            showResultAndFinish(ErrorCode.IDOCR_ERROR_PERMISSION, "用户拒绝打开权限");
                            if (permissionDialog != null) {
                                permissionDialog = null;
                            }
                        }
                    });
                }
                // Non-cancelable, so only the dialog's buttons can close it.
                permissionDialog.setCancelable(false);
                // The dialog is skipped when the activity is already finishing.
                if (!isFinishing()) {
                    permissionDialog.show();
                }
            } else {
                WLogger.d(TAG, "shouldShowRequestPermissionRationale is false");
                //申请权限，系统会自动弹窗
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1024);
            }
        } else {
            onCameraAvailable();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for request codes other than 1024 are ignored. An empty grant array, which the
        // platform can deliver when the request is interrupted, leaves the screen open with
        // nothing reported.
        switch (requestCode) {
            case 1024:
                // camera
                if (grantResults.length > 0) {
                    // Permission Granted
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        WLogger.i(TAG, "get camera permission!");
                        onCameraAvailable();
                    } else {
                        // Permission Denied
                        onCameraPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onCameraPermissionDenied() {
        WLogger.e(TAG, "Didn't get camera permission!");
        showResultAndFinish(ErrorCode.IDOCR_ERROR_PERMISSION_CAMERA, "无相机权限");
    }

    /**
     * 识别结果封装
     */
    private void showResultAndFinish(String errorCode, String msg) {
        // Reports through the SDK's ID-card listener, the same listener the ID-card screen uses.
        // With no listener registered the screen just closes.
        if (null != sdk.getIDCardScanResultListener()) {
            sdk.getIDCardScanResultListener().onFinish(errorCode, msg);
        }

        // The dialog is dismissed and released before finish, so it does not stay attached to the
        // closing activity.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        finish();
    }

    /**
     * check网络
     */
    private boolean checkNetwork() {
        // Returns false only for the 2G and no-network type strings, after showing the error
        // dialog. Every other type lets scanning go ahead.
        String netType = NetworkUtils.getNetworkType(this);
        switch (netType) {
            case "NETWORK_2G": {
                // 2G提示
                showNetworkError(loadString(R.string.wb_ocr_network_not_support), ErrorCode.IDOCR_USER_2G,
                        "不支持2G网络");
                return false;
            }
            case "NETWORK_NONE": {
                // 无网络提示
                showNetworkError(loadString(R.string.wb_ocr_network_not_support), ErrorCode.IDOCR__ERROR_USER_NO_NET, "无网络,请确认");
                return false;
            }
        }
        return true;
    }

    private void showNetworkError(String message, final String errorCode, final String errorMsg) {
        // A dialog that is already held is shown again unchanged, keeping its original message and
        // listener.
        if (permissionDialog == null) {
            permissionDialog = new ErrorDialogBuilder(this)
                    .setTitle(loadString(R.string.wb_ocr_verify_error))
                    .setMessage(message).setPositiveButton("知道了");
            // Confirm clears the dialog and reports the network error code. Cancel clears it
            // without reporting, and the screen stays open in both cases.
            permissionDialog.setTipDialogListener(new ErrorDialogBuilder.TipDialogListener() {
                @Override
                public void onConfirm() {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                    if (sdk.getIDCardScanResultListener() != null) {
                        sdk.getIDCardScanResultListener().onFinish(errorCode, errorMsg);
                    }
                }

                @Override
                public void onCancel() {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                }
            });
        }
        permissionDialog.show();
    }

    /**
     * 从资源文件获取文字
     */
    private String loadString(int id) {
        return getResources().getString(id);
    }

    /**
     * 查找控件
     */
    private void bindViews() {
        titleBarText = this.findView(R.id.bar_title);
        titleBarBg = this.findView(R.id.title_bar_bg);
        frontImageView = this.findView(R.id.frontFullRoundImageView);
        backImageView = this.findView(R.id.backFullRoundImageView);
        frontTakePhoto = this.findView(R.id.take_phone_up);
        backTakePhoto = this.findView(R.id.take_phone_down);
        returnButton = this.findView(R.id.idcardReturn);
        frontMask = this.findView(R.id.front_mask);
        backMask = this.findView(R.id.back_mask);
        frontWaterMask = this.findView(R.id.water_mask_front);
        backWaterMask = this.findView(R.id.water_mask_back);
        rootLayout = this.findView(R.id.rl);
    }

    /**
     * The unchecked cast takes its type from the field being assigned, so a mismatched id and type
     * fails only at run time with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T> T findView(int id) {
        return (T) this.findViewById(id);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Both results and every display setting come from the SDK singleton and must be set
        // before this activity is opened.
        sdk = WbCloudOcrSDK.getInstance();
        originalResult = sdk.getVehicleLicenseResultOriginal();
        transcriptResult = sdk.getVehicleLicenseResultTranscript();

        //标题
        if (!TextUtils.isEmpty(sdk.getTitleBar_title())) {
            titleBarText.setText(sdk.getTitleBar_title());
        }

        //标题栏背景
        if (0 != sdk.getTitleBar_bgColor()) {
            titleBarBg.setBackgroundColor(sdk.getTitleBar_bgColor());
        }

        //水印
        if (!TextUtils.isEmpty(sdk.getWater_mask_content())) {
            frontWaterMask.setText(sdk.getWater_mask_content());
            backWaterMask.setText(sdk.getWater_mask_content());
        }

        // A tap on the root layout is treated as cancel: IDOCR_USER_CANCEL goes to the listener,
        // then the screen closes.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != WbCloudOcrSDK.getInstance().getIDCardScanResultListener()) {
                    WbCloudOcrSDK.getInstance().getIDCardScanResultListener().onFinish(ErrorCode.IDOCR_USER_CANCEL,
                            "用户取消操作");
                }
                //点击屏幕其他地方，返回上一个页面
                finish();
            }
        });
    }

    /**
     * 扫描
     */
    public void onClickScan(View v) {
        // An unmatched view id leaves frontSide as it was, false by default.
        if (v.getId() == R.id.take_phone_up) {
            //正面
            frontSide = true;
        } else if (v.getId() == R.id.take_phone_down) {
            //反面
            frontSide = false;
        }
        //进入相机扫描界面
        if (this.checkNetwork()) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("ShouldFront", frontSide);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 保存-->弹出上一个Activity
     */
    public void onIDCardSave(View v) {

        // Save is enabled without the transcript when the OCR flag is not "2".
        String plateNo = WbCloudOcrSDK.getInstance().getVehicleLicenseResultOriginal().plateNo;
        // The comparison is an exact String.equals. For example, an original plate "X1" against a
        // transcript "X1" leaves both flags unset, while "X1" against "x1", against null, or a
        // null original plate sets both.
        if (plateNo == null || !plateNo.equals(WbCloudOcrSDK.getInstance().getVehicleLicenseResultTranscript().licensePlateNum)) {
            // When the original's plate number differs from the transcript's, is missing, or no
            // transcript was read, both results are marked with hasWarning before success is
            // reported.
            WbCloudOcrSDK.getInstance().getVehicleLicenseResultOriginal().hasWarning = true;
            WbCloudOcrSDK.getInstance().getVehicleLicenseResultTranscript().hasWarning = true;
        }

        // Success code "0" is reported even after the warnings are set. The warning travels only
        // on the two result objects, not in the callback arguments.
        if (null != WbCloudOcrSDK.getInstance().getIDCardScanResultListener()) {
            WbCloudOcrSDK.getInstance().getIDCardScanResultListener().onFinish("0", "识别成功");
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both results are written to the debug log on every resume.
        if (originalResult != null) {
            Log.d(TAG, "original:" + originalResult.toString());
        }
        if (transcriptResult != null) {
            Log.d(TAG, "transcript:" + transcriptResult.toString());
        }

        // 初始化图片
        if (null != originalResult && null != originalResult.imageSrc) {
            try (FileInputStream in = new FileInputStream(originalResult.imageSrc)) {
                frontBitmap = BitmapFactory.decodeStream(in);
                // On one specific device model the decoded image is rotated 180 degrees before
                // display.
                if ("Nexus 5X".equals(Build.MODEL)) {
                    frontBitmap = NetworkUtils.rotateBitmap(frontBitmap, 180);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            frontImageView.setImageBitmap(frontBitmap);
            frontImageView.setBorderRadius(10);
            frontTakePhoto.setVisibility(View.GONE);
            frontMask.setVisibility(View.VISIBLE);
            frontWaterMask.setVisibility(View.VISIBLE);

        } else {
            frontImageView.setImageResource(R.drawable.wb_ocr_upper_id);
            frontImageView.setBorderRadius(0);
            frontTakePhoto.setVisibility(View.VISIBLE);
            frontMask.setVisibility(View.INVISIBLE);
            frontWaterMask.setVisibility(View.INVISIBLE);

        }

        // The transcript slot follows the same rules. Without an image it shows the placeholder
        // drawable and the add-photo view.
        if (null != transcriptResult && null != transcriptResult.imageSrc) {
            try (FileInputStream in = new FileInputStream(transcriptResult.imageSrc)) {
                backBitmap = BitmapFactory.decodeStream(in);
                if ("Nexus 5X".equals(Build.MODEL)) {
                    backBitmap = NetworkUtils.rotateBitmap(backBitmap, 180);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            backImageView.setImageBitmap(backBitmap);
            backImageView.setBorderRadius(10);
            backTakePhoto.setVisibility(View.GONE);
            backMask.setVisibility(View.VISIBLE);
            backWaterMask.setVisibility(View.VISIBLE);

        } else {
            backImageView.setImageResource(R.drawable.wb_ocr_down_id);
            backImageView.setBorderRadius(0);
            backTakePhoto.setVisibility(View.VISIBLE);
            backMask.setVisibility(View.INVISIBLE);
            backWaterMask.setVisibility(View.INVISIBLE);
        }

        // Submit needs the original image. With OCR flag "2", a transcript with a non-empty
        // imageSrc is also required. Any other flag enables submit on the original alone.
        if (null != originalResult && null != originalResult.imageSrc) {

            if ("2".equals(sdk.getOcrFlag())) {
                if (transcriptResult == null || TextUtils.isEmpty(transcriptResult.imageSrc)) {
                    returnButton.setEnabled(false);
                } else {
                    returnButton.setEnabled(true);
                }
            } else {
                returnButton.setEnabled(true);
            }

        } else {
            returnButton.setEnabled(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //将Bitmap资源回收
        if (null != frontBitmap) {
            if (!frontBitmap.isRecycled()) {
                if (!this.isFinishing()) {
                    frontBitmap.recycle();
                    frontBitmap = null;
                }
            }
        }

        if (null != backBitmap) {
            if (!backBitmap.isRecycled()) {
                if (!this.isFinishing()) {
                    backBitmap.recycle();
                    backBitmap = null;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back reports IDOCR_USER_CANCEL, then returns the default key handling, so the usual
            // back behaviour still finishes the screen.
            case KeyEvent.KEYCODE_BACK: {
                if (null != WbCloudOcrSDK.getInstance().getIDCardScanResultListener()) {
                    WbCloudOcrSDK.getInstance().getIDCardScanResultListener().onFinish(ErrorCode.IDOCR_USER_CANCEL,
                            "用户取消操作");
                }
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
