/*
 * Shows the front and back photos of a scanned identity card from the result held by the SDK
 * singleton, lets the user rescan either side, and reports how the screen ended through the SDK's
 * scan-result listener. onCreate binds the views, applies the title, title-bar colour and
 * watermark text from the SDK, then on API 23 and later starts the camera-permission check.
 * onResume decodes both image files again each time the screen becomes visible, and chooses
 * whether submit is enabled. Saving, the back key, a tap on the root layout and a permission
 * refusal each call the listener's onFinish with a code and message. Scanning starts
 * CaptureActivity with the chosen side, and this screen then finishes.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.tools.ErrorCode;
import com.webank.mbank.ocr.tools.NetworkUtils;
import com.webank.mbank.ocr.ui.component.RoundImageView;
import com.webank.mbank.ocr.ui.component.ErrorDialogBuilder;
import com.webank.mbank.ocr.ui.component.StatusBarUtils;
import com.webank.normal.tools.WLogger;

import java.io.FileInputStream;

/**
 * 身份证编辑Activity
 */

public class IDCardEditActivity extends Activity {

    private static final String TAG = IDCardEditActivity.class.getSimpleName();

    private RoundImageView frontImageView;//正面照片
    private RoundImageView backImageView;//背面照片
    private ImageView frontTakePhoto;//添加照片
    private ImageView backTakePhoto;//添加照片
    private TextView returnButton;//提交
    private TextView titleBarText;//标题
    private RelativeLayout titleBarBg, rootLayout;//标题栏
    private ImageView frontMask;//正面遮罩
    private ImageView backMask;//背面遮罩
    private TextView frontWaterMask;//水印
    private TextView backWaterMask;//水印
    /**
     * Fetched from the SDK in initData; onResume reads its two image paths to decide what each
     * card slot shows.
     */
    private EXIDCardResult result;//云端识别结果
    /**
     * Holds the current tip dialog for both the permission rationale and network errors. Both
     * builders create a dialog only while this is null, and showResultAndFinish dismisses and
     * clears it.
     */
    private ErrorDialogBuilder permissionDialog;//对话框

    private Bitmap frontBitmap, backBitmap;//识别结果图片
    private WbCloudOcrSDK sdk;
    /**
     * Set by onClickScan from the tapped view and sent to CaptureActivity as the ShouldFront
     * extra.
     */
    private boolean frontSide;//识别扫描面选择  true:正面  false:反面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_cloud_ocr_idcard_edit);
        applyStatusBarColor();
        bindViews();
        initData();

        // Runtime permission checks exist only from API 23. Below that the permission is granted
        // at install time, so the available path is taken directly.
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
        // There are three outcomes. If already granted, it goes to onCameraAvailable. If the user
        // denied it before, an explanatory dialog comes first. Otherwise the system permission
        // prompt is requested at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            WLogger.d(TAG, "checkSelfPermission is not granted");
            if (ActivityCompat.shouldShowRequestPermissionRationale(IDCardEditActivity.this, Manifest.permission.CAMERA)) {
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
                            // Request code 1024 must match the case in onRequestPermissionsResult,
                            // where the user's answer is handled.
                            ActivityCompat.requestPermissions(IDCardEditActivity.this, new String[]{Manifest.permission.CAMERA}, 1024);
                            if (permissionDialog != null) {
                                // Clears the field so the next dialog is built afresh instead of
                                // reusing this one.
                                permissionDialog = null;
                            }
                        }

                        @Override
                        public void onCancel() {
                            // 用户拒绝打开权限
                            WLogger.e(TAG, "user did not open permissions!");
                            // Declining the explanation reports IDOCR_ERROR_PERMISSION to the
                            // listener and closes the screen without asking the system.
                            showResultAndFinish(ErrorCode.IDOCR_ERROR_PERMISSION, "用户拒绝打开权限");
                            if (permissionDialog != null) {
                                permissionDialog = null;
                            }
                        }
                    });
                }
                // Back and outside taps cannot close the dialog, so the user has to pick one of
                // its two buttons.
                permissionDialog.setCancelable(false);
                // The dialog is not shown once the activity has begun finishing.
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
        // The listener is optional. When none is registered the screen still closes, but nothing
        // is reported.
        if (null != sdk.getIDCardScanResultListener()) {
            sdk.getIDCardScanResultListener().onFinish(errorCode, msg);
        }

        // Dismisses any open tip dialog before finish so no dialog stays attached to the closing
        // activity.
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
        // Only the 2G and no-network type strings block scanning. Any other value returns true.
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
        // If a dialog is already held, it is shown again as it is, with the title, message and
        // listener it was built with.
        if (permissionDialog == null) {
            permissionDialog = new ErrorDialogBuilder(this)
                    .setTitle(loadString(R.string.wb_ocr_verify_error))
                    .setMessage(message).setPositiveButton("知道了");
            // Confirm dismisses the dialog and reports the network error code to the listener.
            // Cancel only dismisses, so no result is reported and the screen stays open.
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
     * The generic cast lets each assignment in bindViews take the field's view type. An id paired
     * with the wrong type fails only as a ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T> T findView(int id) {
        return (T) this.findViewById(id);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Everything shown here is read from the SDK singleton, so its title, colour, watermark
        // and result must be set before this activity starts.
        sdk = WbCloudOcrSDK.getInstance();
        result = sdk.getResultReturn();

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

        //点击外层布局执行弹出上一个Activity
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
        // Any other view id leaves frontSide unchanged. It is false if no side was tapped before.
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

        if (null != WbCloudOcrSDK.getInstance().getIDCardScanResultListener()) {
            // Reports code "0" whichever sides are present. onResume disables the submit view when
            // a required side is missing.
            WbCloudOcrSDK.getInstance().getIDCardScanResultListener().onFinish("0", "识别成功");
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 初始化图片
        if (null != result && null != result.frontFullImageSrc) {
            try (FileInputStream in = new FileInputStream(result.frontFullImageSrc)) {
                frontBitmap = BitmapFactory.decodeStream(in);
                // On one specific device model the decoded image is turned 180 degrees before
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

        if (null != result && null != result.backFullImageSrc) {
            try (FileInputStream in = new FileInputStream(result.backFullImageSrc)) {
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

        // With no front image, submit is disabled. If the OCR flag is "2", a back image is also
        // required, and an empty path counts as missing. With any other flag the front alone
        // enables it.
        if (null != result && null != result.frontFullImageSrc) {

            if ("2".equals(sdk.getOcrFlag())) {
                if (TextUtils.isEmpty(result.backFullImageSrc)) {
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
            // Back reports IDOCR_USER_CANCEL, then falls through to the default key handling so
            // the usual back behaviour still closes the screen.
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
