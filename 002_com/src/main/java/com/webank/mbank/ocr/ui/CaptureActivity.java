/*
 * Runs the camera capture screen for the card scanning modes: it asks for the camera permission,
 * swaps a translucent launch overlay for the preview layout, opens the camera through
 * CameraController and lets it feed frames to a decode thread, then ends by sending the user to an
 * edit screen or by reporting a code and message to the SDK's result listener. Camera opening, the
 * recognition timeout and the preview-ready check all run as posts on one background
 * HandlerThread, and frame decoding gets a second one. State is shared through the WbCloudOcrSDK
 * singleton (mode type, results, error code and message) and through the exiting flag, which
 * onStop reads to tell a deliberate exit from the app being sent to the background. Setup must go
 * in order: startPreview calls initConfig, which sets the mode flags and threads that initViews
 * and scheduleTimeouts depend on, before the surface callback can open the camera.
 */
package com.webank.mbank.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.camera.CameraController;
import com.webank.mbank.ocr.tools.ErrorCode;
import com.webank.mbank.ocr.ui.component.ErrorDialogBuilder;
import com.webank.mbank.ocr.ui.component.HomeKeyReceiver;
import com.webank.mbank.ocr.ui.component.PreviewMaskView;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Preview camera and recognize picture
 */
public class CaptureActivity extends Activity implements  SurfaceHolder.Callback,  View.OnClickListener {

    private static final String TAG = "CaptureActivity";
    private CameraController cameraController;
    /**
     * cameraHandler posts to cameraThread and decodeHandler posts to decodeThread; both are null
     * until initConfig runs and are nulled again by the stop methods in onDestroy.
     */
    private Handler decodeHandler, cameraHandler;
    private HandlerThread cameraThread, decodeThread;
    private SurfaceHolder surfaceHolder;
    private SurfaceView previewView;
    private PreviewMaskView maskView;
    private Timer focusTimer;
    private TimerTask focusTask;
    private boolean bankSide;
    private boolean normalMode;
    /**
     * Set by finishCapture, onRecognizeTimeout, showTipAndExit and returnResult before they leave
     * the screen; while it is still false, onStop reports a user cancel and finishes.
     */
    private boolean exiting = false;
    private boolean frontSide;
    private ImageView flashButton;
    private boolean flashOn;
    private WbCloudOcrSDK sdk;
    private WbCloudOcrSDK.IDCardScanResultListener resultListener;
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Turned true on the camera thread two seconds after scheduleTimeouts runs; it stays false if
     * the permission is refused and the preview never starts.
     */
    private boolean previewReady = false;

    public boolean isPreviewReady() {
        return previewReady;
    }

    @Override
    protected void onResume() {
        WLogger.d(TAG, "activity onResume");
        // Stored in the public resumeTime field on every resume, including the return from the
        // permission dialog or the system settings screen.
        resumeTime = System.currentTimeMillis();
        super.onResume();
        
    }

    /**
     * One dialog reference is shared by the permission rationale prompt and the camera error
     * prompt, so whichever is built first is the one reused; the null checks below depend on it
     * being cleared after use.
     */
    private ErrorDialogBuilder tipDialog = null;

    /**
     * Only code -11 is handled; it logs the camera permission text with the controller's message
     * and opens the settings prompt, and every other code is ignored.
     */
    private final CameraController.CameraEventListener cameraEventListener = new CameraController.CameraEventListener() {
        @Override
        public void onError(CameraController.CameraErrorInfo errorInfo) {
            switch (errorInfo.getCode()) {
                case -11:
                    String des = getResources().getString(R.string.wbocr_open_camera_permission);
                    WLogger.e(TAG,des+": "+errorInfo.getMessage());
                    showErrorDialog(des);// 没有相机权限
                    break;
            }
        }
    };

    private FrameLayout rootLayout;
    private RelativeLayout launchLayout;

    /**
     * activity onCreate
     * @param savedInstanceState  savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "activity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_cloud_ocr_idcard);
        rootLayout =  findViewById(R.id.wb_bank_ocr_fl);
        launchLayout = findViewById(R.id.wb_bank_ocr_rl);
        // Alpha 0x50 is 80 of 255, roughly 31 percent opacity black, which dims the launch layer
        // while the permission prompt is up.
        launchLayout.setBackgroundColor(Color.argb(0x50, 0, 0, 0));

        // Below Android 6.0 the camera permission is granted at install time, so the preview
        // starts with no runtime request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            askForPermission();
        } else {
            startPreview();
        }
    }


    private void initConfig() {
        sdk = WbCloudOcrSDK.getInstance();
        Intent intent = getIntent();
        frontSide = intent.getBooleanExtra("ShouldFront", true);
        // Normal mode covers both the ID card and the vehicle licence normal types; showTipAndExit
        // uses this flag to choose between opening an edit screen and calling the listener.
        normalMode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal.equals(sdk.getModeType())
                || WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal.equals(sdk.getModeType());
        bankSide = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide.equals(sdk.getModeType());
        // Clears any error left in the singleton by an earlier session, so the timeout check and
        // showTipAndExit start from an empty code.
        sdk.setErrorMsg(null);
        sdk.setErrorCode(null);
        // The null checks keep a second call from starting extra threads; the handlers are bound
        // to each thread's looper only after start(), because getLooper needs a running thread.
        if (null == cameraThread) {
            cameraThread = new HandlerThread("CameraBackground");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }

        if (null == decodeThread) {
            decodeThread = new HandlerThread("decodeThread");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }

        // Taken once here and kept, so later callbacks use this listener even if the SDK's
        // listener is replaced afterwards.
        resultListener = sdk.getIDCardScanResultListener();
    }

    private void initViews(View rootView) {
        previewView =  rootView.findViewById(R.id.camera_preview);
        previewView.setKeepScreenOn(true);
        surfaceHolder = previewView.getHolder();
        // The activity becomes the surface callback, so surfaceCreated cannot fire before this
        // line; that call posts the camera opening, which needs cameraController, built right
        // after initViews.
        surfaceHolder.addCallback(this);

        /** deprecated setting, but required on Android versions prior to 3.0 */
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        maskView = rootView.findViewById(R.id.camera_mask);

        ImageView closeBtn;
        // 处理界面适配
        if (bankSide) {
            // Bank card mode shows the flash toggle, handled in onClick, and uses its own close
            // button; the other modes set the mask side instead.
            flashButton = rootView.findViewById(R.id.wb_bank_ocr_flash);
            flashButton.setVisibility(View.VISIBLE);
            flashButton.setOnClickListener(CaptureActivity.this);
            closeBtn = rootView.findViewById(R.id.close_pic_bank);
        } else {
            closeBtn = rootView.findViewById(R.id.close_pic);
            // Driver licence mode always draws the front-side mask, whatever the ShouldFront extra
            // says.
            if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide)) {
                maskView.setShouldFront(true);
            } else {
                maskView.setShouldFront(frontSide);
            }

        }
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCapture();
            }
        });
        // The receiver is only created here; it starts watching in scheduleTimeouts and stops in
        // onDestroy.
        homeKeyReceiver = new HomeKeyReceiver(getApplicationContext());
        homeKeyReceiver.setHomeKeyListener(new HomeKeyReceiver.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                WLogger.d(TAG, "onHomePressed  ");
                finishCapture();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
    }

    /**
     * 结束
     */
    private void finishCapture() {
        // Set first so the onStop that follows finish() or startActivity does not report a second
        // cancel.
        exiting = true;
        // In the two normal modes, closing opens the matching edit screen instead of reporting a
        // cancel, and this activity still finishes.
        if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal)) {
            startActivity(new Intent(CaptureActivity.this, IDCardEditActivity.class));
        } else if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal)) {
            startActivity(new Intent(CaptureActivity.this, VehicleLicenseActivity.class));
        } else {
            // The cancel goes to the listener only if the SDK has not already delivered a finish
            // result, so the caller is not told twice.
            if (!WbCloudOcrSDK.getInstance().isHasFinishReturn()) {
                if (null != resultListener) {
                    resultListener.onFinish(ErrorCode.IDOCR_USER_CANCEL, "用户取消操作");
                }
            }
        }
        finish();
    }

    private void showErrorDialog(String des) {
        // The dialog is built only once; on later calls the existing dialog, and its first
        // message, is shown again.
        if (null == tipDialog) {
            if (isFinishing()) {
                WLogger.d(TAG, "isFinishing");
                return;
            }
            // The positive and negative buttons are hardcoded Chinese labels, unlike the resource
            // strings used by the permission rationale dialog.
            tipDialog = new ErrorDialogBuilder(CaptureActivity.this)
                    .setTitle(getResources().getString(R.string.wb_ocr_verify_error))
                    .setMessage(des)
                    .setPositiveButton("去设置").setNegativeButton("取消");
            tipDialog.setTipDialogListener(new ErrorDialogBuilder.TipDialogListener() {
                @Override
                public void onConfirm() {
                    try {
                        // Opens this app's detail page in system settings through a package URI;
                        // NEW_TASK puts it in its own task, and any failure to start it is only
                        // printed so the dialog still closes.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both buttons dismiss the dialog, clear the shared reference and finish the
                    // activity, and neither sets exiting, so onStop can still report a user
                    // cancel.
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                        tipDialog = null;
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                }

                @Override
                public void onCancel() {
                    // Does nothing once the activity is already finishing, leaving the dialog as
                    // it is.
                    if (isFinishing()) {
                        return;
                    }
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                        tipDialog = null;
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }
        // Not cancelable, so back or an outside touch cannot dismiss it without going through a
        // button.
        tipDialog.setCancelable(false);
        if (!isFinishing()) {
            WLogger.d(TAG, "popTip is not Finishing");
            tipDialog.show();
        }
    }

    /**
     * 开始定时器
     */
    public long resumeTime;
    /**
     * Called once from startPreview after cameraController exists; it posts two delayed tasks to
     * the camera thread: a recognition timeout after sdk.getScanTime() and a frame color update
     * after 2000 ms.
     */
    private void scheduleTimeouts() {
        WLogger.d(TAG, "updateResume beginTime");
        if (null != homeKeyReceiver) {
            homeKeyReceiver.startWatch();
        }
        if (null != cameraHandler) {
            // Runs on the camera thread when the scan time ends; if the field that marks a result
            // for the current mode and side is still empty, the scan counts as timed out.
            cameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Bank mode checks the card number, driver licence mode the name, ID cards the
                    // front or back full image, and vehicle licences the original or transcript
                    // image, picked by frontSide; for example an ID card back scan with an empty
                    // backFullImageSrc times out.
                    if (bankSide) {
                        if (TextUtils.isEmpty(sdk.getBankCardResult().bankcardNo)) {
                            onRecognizeTimeout();
                        }
                    } else if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide)) {
                        if (TextUtils.isEmpty(sdk.getDriverLicenseResult().name)) {
                            onRecognizeTimeout();
                        }
                    } else {
                        // An ID card or vehicle mode with its field filled, or a mode that is
                        // neither, makes no call and the activity stays open.
                        if (WbCloudOcrSDK.getInstance().isIDCard()) {
                            if (frontSide && TextUtils.isEmpty(sdk.getResultReturn().frontFullImageSrc)) {
                                onRecognizeTimeout();
                            } else if (!frontSide && TextUtils.isEmpty(sdk.getResultReturn().backFullImageSrc)) {
                                onRecognizeTimeout();
                            }
                        } else if (WbCloudOcrSDK.getInstance().isVehicle()) {
                            if (frontSide && TextUtils.isEmpty(sdk.getVehicleLicenseResultOriginal().imageSrc)) {
                                onRecognizeTimeout();
                            } else if (!frontSide && TextUtils.isEmpty(sdk.getVehicleLicenseResultTranscript().imageSrc)) {
                                onRecognizeTimeout();
                            }
                        }
                    }
                }
            }, sdk.getScanTime());
        }

        if (null != cameraHandler) {
            // Two seconds after scheduling, previewReady is set and the mask frame color shows
            // whether any match time has been recorded; a last match time of 0 means none yet and
            // passes false.
            cameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewReady = true;
                    if (cameraController.getPreviewInfo().getLastMatchTime() == 0) {
                        setFrameColor(false);
                    } else {
                        setFrameColor(true);
                    }
                }
            }, 2000);
        }
    }

    private void onRecognizeTimeout() {
        // The timeout code and message go into the singleton before the exit path runs, because
        // showTipAndExit reads the code from there to decide where to go.
        exiting = true;
        // 识别超时了
        sdk.setErrorCode(ErrorCode.IDOCR_RECOGNISE_TIME_OUT);
        sdk.setErrorMsg("识别超时");
        showTipAndExit("识别超时");
    }

    public void showTipAndExit(final String msg) {
        // The tip is drawn on the UI thread right away, while the exit waits 500 ms on the camera
        // thread so the message stays visible first.
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                maskView.setTipInfo(msg);
                maskView.invalidate();
            }
        });
        // If the camera thread has already been stopped, only the tip is shown and the activity
        // does not exit from here.
        if (null != cameraHandler) {
            cameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final String errorCode = sdk.getErrorCode();

                    // In normal mode, an empty code or any code that starts with none of the three
                    // listed prefixes and is not the no-network code goes to an edit screen; any
                    // other case, including every non-normal mode, is reported to the listener.
                    // For example a null code in normal mode opens the edit screen, while a code
                    // starting with 40050 is reported.
                    if (normalMode && (TextUtils.isEmpty(errorCode) || (!errorCode.startsWith("99999")
                            && !errorCode.startsWith("40010")
                            && !errorCode.startsWith("40050")
                            && !ErrorCode.IDOCR__ERROR_USER_NO_NET.equals(errorCode)))) {
                        exiting = true;
                        Intent intent;
                        if (WbCloudOcrSDK.getInstance().isIDCard()) {
                            intent = new Intent(CaptureActivity.this, IDCardEditActivity.class);
                        } else {
                            intent = new Intent(CaptureActivity.this, VehicleLicenseActivity.class);
                        }
                        startActivity(intent);

                    } else {
                        exiting = true;
                        if (resultListener != null) {
                            ThreadOperate.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultListener.onFinish(errorCode, sdk.getErrorMsg());
                                }
                            });
                        }
                    }

                    // Runs on the camera thread after either branch, so the activity closes
                    // whether it opened an edit screen or called the listener.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 500);
        }
    }

    /**
     * Ends a scan by mode: the side modes report the SDK's current error code and message straight
     * to the listener, normal mode opens the ID card edit screen, and every other mode opens the
     * vehicle licence screen.
     */
    public void returnResult() {
        exiting = true;
        WbCloudOcrSDK.WBOCRTYPEMODE wbocrTypeMode = WbCloudOcrSDK.getInstance().getModeType();

        // The enum values are compared by reference, which is exact for enum constants.
        if (wbocrTypeMode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide
                || wbocrTypeMode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide
                || wbocrTypeMode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide
                || wbocrTypeMode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide
                || wbocrTypeMode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide
                || wbocrTypeMode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide) {
            // return directly
            if (resultListener != null) {
                resultListener.onFinish(sdk.getErrorCode(), sdk.getErrorMsg());
            }

        } else if (wbocrTypeMode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal) {
            // 跳转编辑
            Intent intent = new Intent(CaptureActivity.this, IDCardEditActivity.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent(CaptureActivity.this, VehicleLicenseActivity.class);
            startActivity(intent);
        }
        // The guard keeps finish() from being called again when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }


    /**
     * Posts to the UI thread because it is called from the camera thread; the mask picks its frame
     * color from the success flag and is redrawn.
     */
    public void setFrameColor(final boolean success) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                maskView.setFrameColor(success);
                maskView.invalidate();
            }
        });
    }

    /**
     * 请求相机权限
     */
    private void askForPermission() {
        WLogger.d(TAG, "askForPermission()");
        // If the permission is already granted, the preview starts right away; otherwise the
        // request goes out either after a rationale dialog or directly.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            WLogger.d(TAG, "checkSelfPermission is not granted");
            // When the system says a rationale should be shown, which is usually after an earlier
            // denial, an explanatory dialog comes first; confirming it issues the real request.
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(
                            this, Manifest.permission.CAMERA)) {
                if (tipDialog == null) {
                    WLogger.d(TAG, "shouldShowRequestPermissionRationale is true");
                    tipDialog = new ErrorDialogBuilder(CaptureActivity.this)
                            .setTitle(getString(R.string.wb_ocr_tips))
                            .setMessage(getString(R.string.wb_ocr_tips_open_permission))
                            .setPositiveButton(getString(R.string.wb_ocr_go_set))
                            .setNegativeButton(getString(R.string.wb_ocr_cancel));
                    tipDialog.setTipDialogListener(new ErrorDialogBuilder.TipDialogListener() {
                        @Override
                        public void onConfirm() {
                            // Request code 1024 must match the case in onRequestPermissionsResult,
                            // or the answer is ignored.
                            ActivityCompat.requestPermissions(CaptureActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    1024);
                            if (tipDialog != null) {
                                tipDialog = null;
                            }
                        }

                        @Override
                        public void onCancel() {
                            WLogger.e(TAG, "user did not open permissions!");
                            // Cancelling the rationale reports a permission error to the listener
                            // and finishes the activity through reportResult.
                            reportResult(ErrorCode.IDOCR_ERROR_PERMISSION, "用户拒绝打开权限");
                            if (tipDialog != null) {
                                tipDialog = null;
                            }
                        }
                    });
                }
                tipDialog.setCancelable(false);
                if (!isFinishing()) {
                    tipDialog.show();
                }
            } else {
                // Without a rationale the request goes straight out, and the result arrives in
                // onRequestPermissionsResult.
                WLogger.d(TAG, "shouldShowRequestPermissionRationale is false");
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1024);
            }
        } else {
            WLogger.d(TAG, "checkSelfPermission is granted");
            startPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1024 is handled; an empty grant array, which happens when the request is
        // interrupted, does nothing and leaves the launch layer on screen.
        switch (requestCode) {
            case 1024: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        WLogger.i(TAG, "get camera permission!");
                        startPreview();
                    } else {
                        onCameraPermissionDenied();
                    }
                }
            }
            break;
        }
    }

    private void startPreview() {
        // The launch layer is removed and the preview layout is added in its place, so this must
        // run only once per activity instance.
        rootLayout.removeView(launchLayout);
        View rootView = View.inflate(this, R.layout.wb_cloud_ocr_idcard_preview, null);
        rootLayout.addView(rootView);
        initConfig();
        initViews(rootView);
        // The controller gets a weak reference to this activity and the bank flag that initConfig
        // just set.
        cameraController = new CameraController(new WeakReference<>(this), cameraEventListener, bankSide);
        // Must follow the controller's creation, because the preview-ready task reads its preview
        // info.
        scheduleTimeouts();
    }

    /**
     * camera permission denied
     */
    private void onCameraPermissionDenied() {
        WLogger.e(TAG, "Didn't get camera permission!");
        reportResult(ErrorCode.IDOCR_ERROR_PERMISSION_CAMERA, "无相机权限");
    }

    /**
     * 相机权限提示框取消后上报
     * @param code 错误码
     * @param msg  错误信息
     */
    private void reportResult(String code, String msg) {
        // Reports to the SDK's current listener rather than the cached resultListener, since it
        // can run before initConfig has stored one.
        WbCloudOcrSDK.getInstance().getIDCardScanResultListener().onFinish(code, msg);
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        WLogger.d(TAG, "activity onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WLogger.d(TAG, "activity onStop");
        // A stop with exiting still false, such as the screen turning off or another app coming to
        // the front, is treated as a user cancel and closes the scan.
        if (!exiting) {
            WLogger.d(TAG, "程序进后台");
            if (null != resultListener) {
                resultListener.onFinish(ErrorCode.IDOCR_USER_CANCEL, "用户取消操作");
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WLogger.d(TAG, "activity onDestroy");
        // The handler threads stop first, which drops their pending tasks so the timeout and frame
        // color tasks cannot fire after destroy; the focus timer and home key watch are shut down
        // next.
        stopDecodeThread();
        stopCameraThread();
        cancelTimers();
        if (null != homeKeyReceiver) {
            homeKeyReceiver.stopWatch();
        }
    }

    /**
     * Cancelling the Timer ends its thread, and the task is cancelled too so it cannot be
     * scheduled again; both are nulled so a repeat call does nothing.
     */
    private void cancelTimers() {
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }
        if (focusTask != null) {
            focusTask.cancel();
            focusTask = null;
        }
    }

    public long previewStartTime;

    /**
     * Runs on the camera thread; the surface and decode handler must be given to the controller
     * before startCamera so preview frames have a display and a decoder.
     */
    private void openCameraAndFocus(final SurfaceHolder holder) {
        cameraController.setSurfaceHolder(holder);
        cameraController.setDecodeHandler(decodeHandler);
        cameraController.startCamera();
        previewStartTime = System.currentTimeMillis();
        // Manual focus is driven only when the camera config says continuous focus is off; with it
        // on, no timer is created.
        if (cameraController.getCameraConfig().isContinuousFocus() == false) {
            final FocusCallback focusCallback = new FocusCallback();
            focusTimer = new Timer();
            focusTask = new TimerTask() {
                @Override
                public void run() {
                    if (null != cameraController.getCamera() && cameraController.isPreviewing()) {
                        try {
                            cameraController.getCamera().autoFocus(focusCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Runs at once and then every 2000 ms on the Timer's thread; each run triggers
            // autoFocus only while a camera exists and is previewing, and any exception is printed
            // so the timer keeps going.
            focusTimer.schedule(focusTask, 0, 2000);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        WLogger.d(TAG, "enter surfaceCreated");
        // Camera opening is sent to the camera thread so it stays off the UI thread; if that
        // thread is already gone, the camera is not opened.
        if (null != cameraHandler) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    openCameraAndFocus(holder);
                }
            });
        }


    }

    /**
     * The callback only logs the result; nothing waits for focus before decoding.
     */
    class FocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            WLogger.d(TAG, "onAutoFocus " + success);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        WLogger.d(TAG, "enter surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        WLogger.d(TAG, "surfaceDestroyed");
        Log.d(TAG, "examplecorp surfaceDestroyed");
        // The callback is removed first so this holder sends no more events to the activity, then
        // the camera is released.
        holder.removeCallback(this);
        closeCamera();
    }

    /**
     * 关闭相机
     *
     */
    private void closeCamera() {
        Log.d(TAG, "examplecorp closeCamera");
        // Marking the controller as not previewing first makes the focus task skip the camera,
        // then the display and frame callback are detached before stop and release.
        Camera camera = cameraController.getCamera();
        if (null != camera) {
            try {
                cameraController.setPreviewing(false);
                camera.setPreviewDisplay(null);
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // If any step above throws, release is tried again so the camera device is
                    // still freed; a second failure is only printed.
                    camera.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                // The controller's camera is cleared in every case, so later getCamera calls see
                // null and the focus task stops calling autoFocus.
                cameraController.setCamera(null);
            }
        }
    }

    private void stopDecodeThread() {

        // Returns early if initConfig never ran, for example after the permission was refused.
        if (null == decodeHandler) {
            return;
        }

        if (decodeHandler != null) {
            decodeHandler.removeCallbacksAndMessages(null);
        }
        // quitSafely, on API 18 and up, lets messages already due run before the looper stops;
        // older versions fall back to quit, which drops them all.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            decodeThread.quitSafely();
        } else {
            decodeThread.quit();
        }
        decodeThread = null;
        decodeHandler = null;
        WLogger.i(TAG, "stop camera thread finish");
    }

    /**
     * 关闭相机线
     */
    public void stopCameraThread() {
        Log.d(TAG, "stopBackgroundThread");
        if (null == cameraThread) {
            return;
        }

        if (cameraHandler != null) {
            // All pending camera-thread tasks are removed first, including the recognition timeout
            // and the frame color update posted by scheduleTimeouts.
            cameraHandler.removeCallbacksAndMessages(null);
        }
        WLogger.i(TAG, "stop camera thread");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cameraThread.quitSafely();
        } else {
            cameraThread.quit();
        }
        cameraThread = null;
        cameraHandler = null;
        WLogger.i(TAG, "stop camera thread finish");
    }

    /**
     * Shows the message and then always leaves the screen, through the same delayed path as
     * showTipAndExit.
     */
    public void showTip(final String msg) {
        showTipAndExit(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs finishCapture for its cancel handling, then the key still goes to the default
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCapture();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Flash state is tracked only in flashOn; each tap flips the controller's flash and swaps
        // the icon to match.
        if (v.getId() == R.id.wb_bank_ocr_flash) {
            if (flashOn) {
                cameraController.turnOffFlash();
                flashButton.setImageResource(R.drawable.wb_bank_ocr_flash_off);
                flashOn = false;
            } else {
                cameraController.turnOnFlash();
                flashButton.setImageResource(R.drawable.wb_bank_ocr_flash_on);
                flashOn = true;
            }
        } else {
            finishCapture();
        }
    }

    /**
     * Holds the ShouldFront intent extra, true when absent, and is read once in initConfig.
     */
    public boolean isFrontSide() {
        return frontSide;
    }

    public PreviewMaskView getMaskView() {
        return maskView;
    }

    /**
     * Only logs; coming back from the background does not reach here because onStop has already
     * finished the activity unless exiting was set.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        WLogger.d(TAG, "onRestart");
    }
}
