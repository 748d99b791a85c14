/*
 * Turns camera preview frames into card recognition results. Each frame is cropped and checked in
 * native code for blur, then for a card border, then for card size. The first frame that passes is
 * saved as a JPEG and uploaded to the endpoint for ID cards, bank cards, driver licenses or
 * vehicle licenses. The canDetect flag lets only one frame at a time pass from onPreviewFrame to
 * detectFrame on the preview handler; it stays closed during save and upload, and resetDetection
 * reopens it after a failed check, save or retryable reply. Successful replies are copied into
 * result objects held by the SDK singleton before the activity is told to return, while errors
 * either resume detection with a tip or end the capture. setHandler must be called before the
 * first preview frame, because it supplies both the handler and the preview size used for
 * cropping, scaling and encoding.
 */
package com.webank.mbank.ocr.camera;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.fujikoli.recdetectdemo.Jni.ScanRecNative;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.GetBankCardResult;
import com.webank.mbank.ocr.net.GetDriverLicenseResult;
import com.webank.mbank.ocr.net.GetIDCardResultFirst;
import com.webank.mbank.ocr.net.GetIDCardResultSecond;
import com.webank.mbank.ocr.net.GetVehicleLicenseResultFirst;
import com.webank.mbank.ocr.net.GetVehicleLicenseResultSecond;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.Result;
import com.webank.mbank.ocr.net.ResultOfBank;
import com.webank.mbank.ocr.net.ResultOfDriverLicense;
import com.webank.mbank.ocr.net.VehicleLicenseResult;
import com.webank.mbank.ocr.net.VehicleLicenseResultOriginal;
import com.webank.mbank.ocr.net.VehicleLicenseResultTranscript;
import com.webank.mbank.ocr.tools.ErrorCode;
import com.webank.mbank.ocr.tools.NetworkUtils;
import com.webank.mbank.ocr.tools.ScreenFrameCalculator;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.component.PreviewMaskView;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Registered as the camera's preview callback, so every preview buffer arrives in onPreviewFrame.
 * The counters and flags below are instance fields, so they carry over from one frame to the next
 * for the life of this instance.
 */
public class CardCaptureProcessor implements Camera.PreviewCallback {

    private static final String TAG = CardCaptureProcessor.class.getSimpleName();
    private CaptureActivity activity;
    /**
     * Chosen by the caller independently of mode. It picks the bank-card frame, the blur
     * threshold, the native detector and whether the frame is rotated before JPEG encoding.
     */
    private boolean bankCardMode;
    private Point screenSize;
    /**
     * Set in setHandler. x is passed as the frame width and y as the frame height to the native
     * converter and to the JPEG encoder.
     */
    private Point cameraResolution;
    private Handler previewHandler;
    private File frontImageFile;
    /**
     * Only created when not in bank-card mode and stays null otherwise; back-side ID and
     * vehicle-license frames are written here.
     */
    private File backImageFile;
    private ScreenFrameCalculator rectHelper;
    /**
     * In screen coordinates. It is used only as the denominator of the card-size ratio in
     * detectFrame.
     */
    private Rect captureRect; //截取的图像区域
    /**
     * Crop region in preview coordinates handed to the native converter. It stays null until the
     * first frame reaches detectFrame, because it needs the preview size that setHandler supplies.
     */
    private Rect previewCaptureRect = null; //截取的图像区域
    /**
     * Preview-to-screen factors. The x factor divides by the preview height and the y factor by
     * the preview width, since detected corners are rotated a quarter turn before scaling.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Consecutive-failure counters, one each for blurry frames, frames with no border and frames
     * where the card is too small. A failure of one kind increments its own counter and zeroes the
     * other two, so each counts an unbroken run of the same failure.
     */
    private int blurFrameCount;
    private int noBorderFrameCount;
    private int invalidFrameCount;
    private float blurThreshold; // ocr模糊阈值
    private float sizePercent; // ocr区域大小占比
    /**
     * Number of consecutive failures of one kind after which a tip is shown. The check uses ==, so
     * a run shows its tip once, not on every later frame.
     */
    private int frameCountLimit; // 提示频率设置
    /**
     * Passed to postDelayed after a tip is shown, so it is the number of milliseconds during which
     * no other tip may appear.
     */
    private int timeLimit; // 提示频率设置

    // 检测帧状态
    private boolean canDetect = true; // 是否可以进行下一次检测的标志位
    /**
     * Cleared on the UI thread when a tip is displayed, and set again by enableTipRunnable after
     * timeLimit.
     */
    private boolean tipReady = true; //是否可以进行错误提示的标志位
    /**
     * Holds the last bank card number whose length was neither 16 nor 19, so the next upload can
     * confirm it. It is never cleared, so it carries over into later uploads handled by this
     * instance.
     */
    private EXBankCardResult bankCardTemp;

    private WbCloudOcrSDK sdk;
    private EXIDCardResult idCardResult;
    private VehicleLicenseResultOriginal vehicleOriginalResult;
    private VehicleLicenseResultTranscript vehicleTranscriptResult;
    private EXBankCardResult bankCardResult;
    private PreviewMaskView maskView;
    /**
     * Counts frames that passed the blur, border and size checks, not every preview frame.
     */
    private long detectedFrames = 0;

    /**
     * Fixed once in the constructor from the SDK mode type; it selects which handler and upload a
     * detected frame goes to.
     */
    private int mode;// 0 idCard 1 bankCard 2 driverLicense 3 vehicleLicense

    private long requestStartTime;
    private long requestEndTime;
    private long detectStartTime;

    /**
     * "0" for the front side and "1" for the back. uploadIdCard hands it to Param before sending.
     */
    private String cardSide;
    /**
     * Incremented for every frame that reaches detectFrame and used only in log lines.
     */
    private int frameNum;

    /**
     * "1" for the front page and "2" for the back page, handed to Param before a vehicle-license
     * upload.
     */
    private String vehicleLicenseSide;

    /**
     * Score from the native blur check for the current frame; a frame passes when the score is at
     * least blurThreshold.
     */
    private double blurValue;

    /**
     * Keeps a strong reference to the activity taken from the weak reference, then maps the SDK
     * mode type to mode and runs init.
     */
    public CardCaptureProcessor(WeakReference<CaptureActivity> captureActivityWeakRef,
                                boolean bankCardMode) {
        activity = captureActivityWeakRef.get();
        this.bankCardMode = bankCardMode;
        // Normal, FrontSide and BackSide all map to 0, BankSide to 1 and DriverLicenseSide to 2.
        // Every other mode type, not only the vehicle-license ones, falls through to 3.
        if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal)
            || WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)
            || WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
            this.mode = 0;
        } else if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
            this.mode = 1;
        } else if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide)) {
            this.mode = 2;
        } else {
            this.mode = 3;
        }
        init();
    }

    /**
     * Prepares the image files and the screen-side geometry, and reads the thresholds and result
     * holders from the SDK. The preview size is not known yet; setHandler supplies it.
     */
    private void init() {
        detectedFrames = 0;
        maskView = activity.getMaskView();
        sdk = WbCloudOcrSDK.getInstance();
        // Images are stored under the app's private files directory in an "ocr" folder, which is
        // created if it is missing.
        String path = activity.getFilesDir().getAbsolutePath() + "/ocr/";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The same file name is reused for every capture, so each saved frame overwrites the
        // previous one. Bank cards, driver licenses and front sides all use this file.
        frontImageFile = new File(path + "No_1.jpg");
        if (!frontImageFile.exists()) {
            try {
                frontImageFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rectHelper = ScreenFrameCalculator.getInstance(activity.getApplicationContext());
        screenSize = rectHelper.getScreenSize();
        if (!bankCardMode) {
            backImageFile = new File(path + "No_2.jpg");
            if (!backImageFile.exists()) {
                try {
                    backImageFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ID cards, driver licenses and vehicle licenses all share the ID-card frame and
            // ID-card blur threshold; only bank-card mode differs.
            captureRect = rectHelper.getIdCardFrame(screenSize);
            blurThreshold = sdk.getIdCardBlur();
            // Only modes 0 and 3 fetch their result holders here. Bank cards fetch theirs in the
            // other branch, and driver-license results are later handed to the SDK as a whole
            // object.
            if (mode == 0) {
                idCardResult = sdk.getResultReturn();
            } else if (mode == 3) {
                vehicleOriginalResult = sdk.getVehicleLicenseResultOriginal();
                vehicleTranscriptResult = sdk.getVehicleLicenseResultTranscript();
            }
        } else {
            captureRect = rectHelper.getBankCardFrame(screenSize);
            blurThreshold = sdk.getBankCardBlur();
            blurThreshold = 0.55f;
            bankCardResult = sdk.getBankCardResult();
        }
        // These limits are read once, so later changes in the SDK do not affect this instance.
        sizePercent = sdk.getSizePercent();
        frameCountLimit = sdk.getFrameCount();
        timeLimit = sdk.getTimeLimit();

    }

    /**
     * Must run before the first preview frame: onPreviewFrame posts to this handler, and
     * detectFrame and saveJpeg read cameraResolution.
     */
    public void setHandler(Handler mHandler) {
        previewHandler = mHandler;
        cameraResolution = rectHelper.getPreviewSize();
    }

    /**
     * Runs for every preview buffer but lets only one through at a time. The flag is closed before
     * posting, so frames arriving while one is still being checked or uploaded are dropped until
     * resetDetection reopens it.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        try {
            if (!canDetect) {
                return;
            }
            canDetect = false;
            // Detection runs on the preview handler's thread, not in the camera callback. The
            // posted task captures the buffer and reads the preview size only when it runs.
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (camera == null) {
                        return;
                    }
                    detectFrame(data, cameraResolution.x, cameraResolution.y);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed unchanged to both native card detectors.
     */
    private static final double DETECT_WIDTH_PERCENT = 1.5;
    private static final double DETECT_BOTTOM_PERCENT = 2.0;

    /**
     * Area of captureRect, computed on the first frame that finds a border and then cached; 0
     * means not yet computed.
     */
    double rectArea = 0;

    /**
     * Runs on the preview handler. It converts the cropped region, checks blur, then the border,
     * then the card size, and hands the first frame passing all three to the handler for the
     * current mode. Every failing path updates the failure counters, may show a tip, and calls
     * resetDetection so the next frame is examined.
     */
    private void detectFrame(byte[] image, int width, int height) {
        frameNum++;
        int[] detectedData = new int[8];

        // Computed lazily because the scale factors need cameraResolution. For example, a
        // 1080x2160 screen with a 1280x720 preview gives scaleX = 1080 / 720 = 1.5 and scaleY =
        // 2160 / 1280 = 1.6875.
        if (previewCaptureRect == null) {
            scaleX = screenSize.x * 1.0f / cameraResolution.y;
            scaleY = screenSize.y * 1.0f / cameraResolution.x;

            previewCaptureRect = bankCardMode ? rectHelper.getBankCardPreviewFrame(scaleY, scaleX) :
                    rectHelper.getIdCardPreviewFrame(scaleY, scaleX);
        }


        WLogger.d(TAG, "screenSize:" + screenSize.toString()
                + "  cameraResolution:" + cameraResolution.toString());
        WLogger.d(TAG, "previewCaptureRect:" + previewCaptureRect.toString());


        detectStartTime = System.currentTimeMillis();
        // Converts only the previewCaptureRect part of the NV21 buffer. The blur and border calls
        // that follow take no image argument, so they work on what this call leaves in the native
        // layer and must stay after it on the same thread.
        ScanRecNative.nativeYUV2RGB(image, width, height,
                previewCaptureRect.left, previewCaptureRect.top, previewCaptureRect.width(), previewCaptureRect.height());

        long s1 = System.currentTimeMillis();
        WLogger.d(TAG, "【第" + frameNum + "帧】nativeYUV2RGB: " + (s1 - detectStartTime));

        // 模糊检测
        blurValue = ScanRecNative.nativeBlurDetect();
        long s2 = System.currentTimeMillis();
        WLogger.d(TAG, "【第" + frameNum + "帧】nativeBlurDetect[" + blurValue + "]:" + (s2 - s1));
        // Higher scores count as sharper here: a score equal to or above the threshold passes, and
        // anything below goes to the blurry branch at the end.
        if (blurValue >= blurThreshold) {

            // 边框检测
            s1 = System.currentTimeMillis();

            // Fills detectedData with four corner points as x,y pairs in entries 0 to 7.
            if (bankCardMode) {
                ScanRecNative.nativeBankCardDetect(detectedData, DETECT_WIDTH_PERCENT, DETECT_BOTTOM_PERCENT);
            }else{
                ScanRecNative.nativeIDCardDetect(detectedData, DETECT_WIDTH_PERCENT, DETECT_BOTTOM_PERCENT);

            }
            s2 = System.currentTimeMillis();
            WLogger.d(TAG, "nativeIDCardDetect:" + (s2 - s1));

            //将data转换成边框转换点数据
            if (detectedData[0] == 0) {
                //错误，继续检测
                WLogger.d(TAG,"找不到边框");
                blurFrameCount = 0;
                noBorderFrameCount++;
                invalidFrameCount = 0;
                // The tip fires only when the run reaches exactly frameCountLimit and the activity
                // reports the preview as ready. With a limit of 5, the fifth consecutive
                // borderless frame shows it and the sixth does not.
                if (activity.isPreviewReady() && noBorderFrameCount == frameCountLimit) {
                    if (bankCardMode) {
                        showTip("请将银行卡对齐边框，避免反光");
                    } else {
                        // The wording depends on the side shown by the activity and on whether the
                        // SDK is set for an ID card, a vehicle license or neither, in which case
                        // the driver-license tip is used.
                        if (activity.isFrontSide()) {
                            if (WbCloudOcrSDK.getInstance().isIDCard()) {
                                showTip("请将人像面对齐边框，避免反光");
                            } else if (WbCloudOcrSDK.getInstance().isVehicle()) {
                                Log.d(TAG, "VICJILIN111111111");
                                showTip("请将行驶证正页对齐边框，避免反光");
                            } else {
                                Log.d(TAG, "VICJILIN222222");
                                showTip("请将驾驶证对齐边框，避免反光");
                            }
                        } else {
                            if (WbCloudOcrSDK.getInstance().isIDCard()) {
                                showTip("请将国徽面对齐边框，避免反光");
                            } else if (WbCloudOcrSDK.getInstance().isVehicle()) {
                                showTip("请将行驶证副页对齐边框，避免反光");
                            } else {
                                showTip("请将驾驶证对齐边框，避免反光");
                            }
                        }
                    }
                }
                resetDetection();
            } else {
                double cardArea;
                // 检测坐标旋转到预览方向
                cornerCoords[0] = height - detectedData[1];
                cornerCoords[1] = detectedData[0];
                cornerCoords[2] = height - detectedData[3];
                cornerCoords[3] = detectedData[2];
                cornerCoords[4] = height - detectedData[5];
                cornerCoords[5] = detectedData[4];
                cornerCoords[6] = height - detectedData[7];
                cornerCoords[7] = detectedData[6];

                // Scales the rotated corners into screen pixels with the factors from the first
                // frame, truncating toward zero. With scaleX 1.5 and scaleY 1.6875, (670, 100)
                // becomes (1005, 168).
                cornerPoints = new Point[]{new Point((int) (cornerCoords[0] * scaleX),
                        (int) (cornerCoords[1] * scaleY)),
                        new Point((int) (cornerCoords[2] * scaleX), (int) (cornerCoords[3] * scaleY)),
                        new Point((int) (cornerCoords[4] * scaleX), (int) (cornerCoords[5] * scaleY)),
                        new Point((int) (cornerCoords[6] * scaleX), (int) (cornerCoords[7] * scaleY))};

                // 由四条边长估算四边形面积
                double a1 = NetworkUtils.distance(cornerPoints[0], cornerPoints[1]);
                double a2 = NetworkUtils.distance(cornerPoints[1], cornerPoints[2]);
                double a3 = NetworkUtils.distance(cornerPoints[2], cornerPoints[3]);
                double a4 = NetworkUtils.distance(cornerPoints[3], cornerPoints[0]);
                // Uses Brahmagupta's formula, which is exact for a rectangle. Sides 300, 190, 300
                // and 190 give a semi-perimeter of 490 and sqrt(190*300*190*300) = 57000, the same
                // as 300 * 190.
                double semiPerimeter = (a1 + a2 + a3 + a4)/2;
                cardArea = Math.sqrt((semiPerimeter - a1) * (semiPerimeter - a2) * (semiPerimeter - a3) * (semiPerimeter - a4));

                // Uses the screen-coordinate capture frame, so the card area and the frame area
                // are in the same units.
                if(rectArea == 0) {
                    rectArea = captureRect.width()*captureRect.height();
                    WLogger.d(TAG, "rectSize is " + rectArea);
                }
                // Ratio of the card's area to the capture frame's area. A 900x570 frame gives
                // 513000; a card area of 400000 gives about 0.78, which passes when sizePercent is
                // 0.6.
                double realPercent = cardArea / rectArea;
                long s3 = System.currentTimeMillis();
                WLogger.d(TAG, "   realPercent is " + realPercent + "  耗时 " + (s3 - s2));
                //当且仅当有边框的情况下才生效提示。
                if (realPercent < sizePercent) {
                    WLogger.d(TAG, frameNum + ",当前宽占比太小:" + realPercent);
                    // A card that is too small still counts as a bordered frame, so only the size
                    // counter grows; the return skips the success steps below.
                    blurFrameCount = 0;
                    noBorderFrameCount = 0;
                    invalidFrameCount++;
                    if (activity.isPreviewReady() && invalidFrameCount == frameCountLimit) {
                        showTip("请靠近一点");
                    }
                    resetDetection();
                    return;
                }

                // Reached only when the blur, border and size checks have all passed.
                detectedFrames++;

                // Changes the frame color only while the preview is reported ready, as for the
                // tips.
                if (activity.isPreviewReady()) {
                    WLogger.d(TAG, "2秒后可以改变了");
                    activity.setFrameColor(true);
                }

                // A passing frame ends all three failure runs. The SDK's finish flag stays true
                // until resetDetection clears it when detection resumes.
                blurFrameCount = 0;
                noBorderFrameCount = 0;
                invalidFrameCount = 0;
                WbCloudOcrSDK.getInstance().setHasFinishReturn(true);

                long finishDetectTime = System.currentTimeMillis();
                WLogger.d(TAG, "idcard离线检测成功耗时：" + (finishDetectTime - activity.previewStartTime));
                // canDetect stays false from here on. Only a save failure, a retryable reply or
                // the bank-card confirmation rule reopens it.
                if (mode == 0) {
                    handleIdCardFrame(image);
                } else if (mode == 1) {
                    handleBankCardFrame(image);
                } else if (mode == 2) {
                    handleDriverLicenseFrame(image);
                } else if (mode == 3) {
                    handleVehicleLicenseFrame(image);
                }
            }

        } else {
            // Blurry frames update the same counters as the border branch, but only the blur
            // counter grows.
            WLogger.d(TAG, frameNum + "图片模糊   " + blurValue);
            blurFrameCount++;
            noBorderFrameCount = 0;
            invalidFrameCount = 0;
            if (activity.isPreviewReady() && blurFrameCount == frameCountLimit) {
                showTip("请重新对准，避免模糊");
            }
            resetDetection();
        }
    }

    /**
     * Writes the frame to the front file and uploads it. If the write fails, detection resumes
     * with the next frame instead.
     */
    private void handleBankCardFrame(byte[] image) {
        if (saveJpeg(image, frontImageFile)) {
            uploadBankCard(frontImageFile);
        } else {
            resetDetection();
        }
    }

    private void handleDriverLicenseFrame(byte[] image) {
        if (saveJpeg(image, frontImageFile)) {
            uploadDriverLicense(frontImageFile);
        } else {
            resetDetection();
        }
    }

    /**
     * The activity's current side sets both cardSide and the target file, so a front capture never
     * overwrites the back image.
     */
    private void handleIdCardFrame(byte[] image) {
        cardSide = activity.isFrontSide() ? "0" : "1";
        if (activity.isFrontSide()) {
            if (saveJpeg(image, frontImageFile)) {
                uploadIdCard(frontImageFile);
            } else {
                resetDetection();
            }
        } else {
            if (saveJpeg(image, backImageFile)) {
                uploadIdCard(backImageFile);
            } else {
                resetDetection();
            }
        }
    }

    /**
     * Same pattern as ID cards, but the side is sent as "1" or "2".
     */
    private void handleVehicleLicenseFrame(byte[] image) {
        vehicleLicenseSide = activity.isFrontSide() ? "1" : "2";
        if (activity.isFrontSide()) {
            if (saveJpeg(image, frontImageFile)) {
                uploadVehicleLicense(frontImageFile);
            } else {
                resetDetection();
            }
        } else {
            if (saveJpeg(image, backImageFile)) {
                uploadVehicleLicense(backImageFile);
            } else {
                resetDetection();
            }
        }
    }

    /**
     * The only place canDetect is set back to true. It is called after every failed check, failed
     * save or retryable reply, and it clears the SDK finish flag set on success.
     */
    private void resetDetection() {
        canDetect = true;
        WbCloudOcrSDK.getInstance().setHasFinishReturn(false);
    }

    /**
     * Sends the saved ID-card image. The callbacks copy the result, ask for a retry, or end the
     * capture through handleErrorCode.
     */
    private void uploadIdCard(File file) {
        requestStartTime = System.currentTimeMillis();
        // Param is set before the request is built, so the side travels with this upload.
        Param.setCardType(cardSide);
        // Without a stored ocrId the first request type is used. In Normal mode a successful reply
        // stores result.ocrId in Param, so a later upload that finds it non-empty uses the second
        // request type.
        if (!TextUtils.isEmpty(Param.getOcrId())) {
            // The query value is the app id followed directly by the order number, with no
            // separator.
            GetIDCardResultSecond.requestExec("api/ocrapp/upload" + "?Tag_orderNo="
                    + Param.getAppId() + Param.getOrderNo(), file, new WeReq.WeCallback<GetIDCardResultSecond
                    .GetIDCardResultSecondResponse>() {
                @Override
                public void onStart(WeReq cloudApiReq) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(WeReq cloudApiReq, GetIDCardResultSecond.GetIDCardResultSecondResponse response) {
                    handleResponse(cloudApiReq, response);
                }

                public void handleResponse(WeReq cloudApiReq, GetIDCardResultSecond
                        .GetIDCardResultSecondResponse response) {
                    requestEndTime = System.currentTimeMillis();

                    WLogger.d(TAG, "网络返回数据时刻耗时：" + (requestEndTime - requestStartTime));

                    // A null reply is treated as a retryable server failure: detection resumes and
                    // the error message is shown as a tip.
                    if (response != null) {
                        handleIdCardResult(response, response.result);
                    } else {
                        sdk.setErrorCode(ErrorCode.SERVER_FAIL);
                        sdk.setErrorMsg("内部服务异常");
                        WLogger.i(TAG, "baseResponse is null！");
                        handleErrorCode("1");
                    }
                }

                @Override
                public void onFailed(WeReq cloudApiReq, int errType, int errSubType, String errMsg, IOException e) {
                    requestEndTime = System.currentTimeMillis();

                    WLogger.d(TAG, "网络返回数据时刻耗时：" + (requestEndTime - requestStartTime));

                    sdk.setErrorCode(ErrorCode.IDOCR__ERROR_USER_NO_NET);
                    sdk.setErrorMsg("网络出小差啦");
                    handleErrorCode("0");
                }
            });
        } else {
            // Same handling as the branch above, except that the request time is not logged here.
            GetIDCardResultFirst.requestExec("api/ocrapp/upload" + "?Tag_orderNo="
                    + Param.getAppId() + Param.getOrderNo(), file, new WeReq.WeCallback<GetIDCardResultFirst
                    .GetIDCardResultFirstResponse>() {
                @Override
                public void onStart(WeReq cloudApiReq) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(WeReq cloudApiReq, GetIDCardResultFirst.GetIDCardResultFirstResponse response) {
                    handleResponse(cloudApiReq, response);
                }

                public void handleResponse(WeReq cloudApiReq, GetIDCardResultFirst.GetIDCardResultFirstResponse response) {
                    requestEndTime = System.currentTimeMillis();
                    if (response != null) {
                        handleIdCardResult(response, response.result);
                        WLogger.d(TAG, "网络返回数据处理：" + (System.currentTimeMillis() - requestEndTime));
                    } else {
                        sdk.setErrorCode(ErrorCode.SERVER_FAIL);
                        sdk.setErrorMsg("内部服务异常");
                        WLogger.i(TAG, "baseResponse is null！");
                        handleErrorCode("1");
                    }
                }

                @Override
                public void onFailed(WeReq cloudApiReq, int errType, int errSubType, String errMsg, IOException e) {
                    requestEndTime = System.currentTimeMillis();
                    sdk.setErrorCode(ErrorCode.IDOCR__ERROR_USER_NO_NET);
                    sdk.setErrorMsg("网络出小差啦");
                    handleErrorCode("0");
                }
            });
        }
    }

    /**
     * Vehicle-license counterpart of uploadIdCard, using the same ocrId rule to choose between the
     * two request types.
     */
    private void uploadVehicleLicense(File file) {
        requestStartTime = System.currentTimeMillis();
        Param.setVehicleLicenseSide(vehicleLicenseSide);
        if (!TextUtils.isEmpty(Param.getOcrId())) {
            GetVehicleLicenseResultSecond.requestExec("api/vehiclelicenseocrapp/upload" + "?Tag_orderNo="
                    + Param.getAppId() + Param.getOrderNo(), file, new WeReq.WeCallback<GetVehicleLicenseResultSecond
                    .GetVehicleLicenseResultResponse>() {
                @Override
                public void onStart(WeReq cloudApiReq) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(WeReq cloudApiReq, GetVehicleLicenseResultSecond.GetVehicleLicenseResultResponse response) {
                    handleResponse(cloudApiReq, response);
                }

                public void handleResponse(WeReq cloudApiReq, GetVehicleLicenseResultSecond
                        .GetVehicleLicenseResultResponse response) {
                    requestEndTime = System.currentTimeMillis();
                    WLogger.d(TAG, "网络返回数据时刻耗时：" + (requestEndTime - requestStartTime));

                    if (response != null) {
                        handleVehicleLicenseResult(response, response.result);
                    } else {
                        sdk.setErrorCode(ErrorCode.SERVER_FAIL);
                        sdk.setErrorMsg("内部服务异常");
                        WLogger.i(TAG, "baseResponse is null！");
                        handleErrorCode("1");
                    }
                }

                @Override
                public void onFailed(WeReq cloudApiReq, int errType, int errSubType, String errMsg, IOException e) {
                    requestEndTime = System.currentTimeMillis();
                    WLogger.d(TAG, "网络返回数据时刻耗时：" + (requestEndTime - requestStartTime));
                    sdk.setErrorCode(ErrorCode.IDOCR__ERROR_USER_NO_NET);
                    sdk.setErrorMsg("网络出小差啦");
                    handleErrorCode("0");
                }
            });
        } else {
            GetVehicleLicenseResultFirst.requestExec("api/vehiclelicenseocrapp/upload" + "?Tag_orderNo="
                    + Param.getAppId() + Param.getOrderNo(), file, new WeReq.WeCallback<GetVehicleLicenseResultFirst
                    .GetVehicleLicenseResultResponse>() {
                @Override
                public void onStart(WeReq cloudApiReq) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(WeReq cloudApiReq, GetVehicleLicenseResultFirst.GetVehicleLicenseResultResponse response) {
                    handleResponse(cloudApiReq, response);
                }

                public void handleResponse(WeReq cloudApiReq, GetVehicleLicenseResultFirst.GetVehicleLicenseResultResponse response) {
                    requestEndTime = System.currentTimeMillis();
                    if (response != null) {
                        handleVehicleLicenseResult(response, response.result);
                        WLogger.d(TAG, "网络返回数据处理：" + (System.currentTimeMillis() - requestEndTime));
                    } else {
                        sdk.setErrorCode(ErrorCode.SERVER_FAIL);
                        sdk.setErrorMsg("内部服务异常");
                        WLogger.i(TAG, "baseResponse is null！");
                        handleErrorCode("1");
                    }
                }

                @Override
                public void onFailed(WeReq cloudApiReq, int errType, int errSubType, String errMsg, IOException e) {
                    requestEndTime = System.currentTimeMillis();
                    sdk.setErrorCode(ErrorCode.IDOCR__ERROR_USER_NO_NET);
                    sdk.setErrorMsg("网络出小差啦");
                    handleErrorCode("0");
                }
            });
        }
    }

    /**
     * Driver licenses use a single request type with no ocrId branch; the result always comes from
     * the front file.
     */
    private void uploadDriverLicense(File file) {
        requestStartTime = System.currentTimeMillis();
        GetDriverLicenseResult.requestExec("api/driverlicenseocrapp/upload" + "?Tag_orderNo="
                        + Param.getAppId() + Param.getOrderNo(), file,
                new WeReq.WeCallback<GetDriverLicenseResult.GetDriverLicenseResultResponse>() {
                    @Override
                    public void onStart(WeReq cloudApiReq) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(WeReq cloudApiReq,
                                          GetDriverLicenseResult.GetDriverLicenseResultResponse response) {
                        handleResponse(cloudApiReq, response);
                    }

                    public void handleResponse(WeReq cloudApiReq,
                                               GetDriverLicenseResult.GetDriverLicenseResultResponse response) {
                        requestEndTime = System.currentTimeMillis();
                        if (response != null) {
                            handleDriverLicenseResult(response, response.result);
                        } else {
                            sdk.setErrorCode(ErrorCode.SERVER_FAIL);
                            sdk.setErrorMsg("内部服务异常");
                            WLogger.i(TAG, "内部服务异常");
                            handleErrorCode("1");
                        }
                    }

                    @Override
                    public void onFailed(WeReq cloudApiReq, int errType, int errSubType,
                                         String errMsg, IOException e) {
                        requestEndTime = System.currentTimeMillis();
                        sdk.setErrorCode(ErrorCode.IDOCR__ERROR_USER_NO_NET);
                        sdk.setErrorMsg("网络出小差啦");
                        WLogger.i(TAG, "user no net！" + errMsg);
                        handleErrorCode("0");
                    }
                });
    }

    /**
     * Bank cards also use a single request type. Acceptance of the number is decided later in
     * handleBankCardResult, which may resume detection for another upload.
     */
    private void uploadBankCard(File file) {
        requestStartTime = System.currentTimeMillis();
        GetBankCardResult.requestExec("api/bankcardocrapp/upload" + "?Tag_orderNo="
                + Param.getAppId() + Param.getOrderNo(), file, new WeReq.WeCallback<GetBankCardResult
                .GetBankCardResultResponse>() {
            @Override
            public void onStart(WeReq cloudApiReq) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(WeReq cloudApiReq, GetBankCardResult.GetBankCardResultResponse response) {
                handleResponse(cloudApiReq, response);
            }

            public void handleResponse(WeReq cloudApiReq, GetBankCardResult.GetBankCardResultResponse response) {
                requestEndTime = System.currentTimeMillis();
                if (response != null) {
                    handleBankCardResult(response, response.result);
                } else {
                    sdk.setErrorCode(ErrorCode.SERVER_FAIL);
                    sdk.setErrorMsg("内部服务异常");
                    WLogger.i(TAG, "内部服务异常");
                    handleErrorCode("1");
                }
            }

            @Override
            public void onFailed(WeReq cloudApiReq, int errType, int errSubType, String errMsg,
                                 IOException e) {
                requestEndTime = System.currentTimeMillis();
                sdk.setErrorCode(ErrorCode.IDOCR__ERROR_USER_NO_NET);
                sdk.setErrorMsg("网络出小差啦");
                WLogger.i(TAG, "user no net！" + errMsg);
                handleErrorCode("0");
            }
        });
    }

    /**
     * Success needs both code "0" and a non-null result. Any other code leads to a retry or an
     * exit depending on result.retry, and an empty code is treated as a retryable server failure.
     */
    private void handleIdCardResult(BaseResponse response, Result result) {
        if (!TextUtils.isEmpty(response.code)) {
            if ("0".equals(response.code) && result != null) {
                sdk.setErrorCode(response.code);
                sdk.setErrorMsg(response.msg);

                // The result type records the SDK mode: 0 for Normal, 1 for FrontSide and 2 for
                // any other mode, including BackSide.
                if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal)) {
                    // Only Normal mode stores the ocrId. This is what sends the next side's upload
                    // down the second-request branch.
                    Param.setOcrId(result.ocrId);
                    idCardResult.type = 0;
                } else if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)) {
                    idCardResult.type = 1;
                } else {
                    idCardResult.type = 2;
                }

                // Front-side fields and back-side fields go into the same result object, so after
                // both sides are captured it holds both.
                if (activity.isFrontSide()) {
                    idCardResult.frontFullImageSrc = frontImageFile.getAbsolutePath();
                    idCardResult.name = result.name;
                    idCardResult.sex = result.sex;
                    idCardResult.nation = result.nation;
                    idCardResult.birth = result.birth;
                    idCardResult.address = result.address;
                    idCardResult.cardNum = result.idcard;
                    idCardResult.frontWarning = result.warning;
                    idCardResult.frontMultiWarning = result.multiWarning;
                    idCardResult.frontClarity = result.clarity;
                } else {
                    idCardResult.backFullImageSrc = backImageFile.getAbsolutePath();
                    idCardResult.office = result.authority;
                    idCardResult.validDate = result.validDate;
                    idCardResult.backWarning = result.warning;
                    idCardResult.backMultiWarning = result.multiWarning;
                    idCardResult.backClarity = result.clarity;
                }
                idCardResult.sign = result.sign;
                idCardResult.orderNo = result.orderNo;
                idCardResult.ocrId = result.ocrId;
                // Hands control back to the activity; canDetect stays closed, so no further frames
                // are processed.
                activity.returnResult();
                WLogger.d(TAG, "总共耗时:" + (System.currentTimeMillis() - activity.previewStartTime));
            } else {
                WLogger.d(TAG, Build.MODEL + "_NO1_第 " + detectedFrames + "帧后台返回的结果是" + response.msg);
                sdk.setErrorCode(response.code);
                sdk.setErrorMsg(response.msg);
                // The server's retry value is passed on as is: "1" resumes detection and any other
                // non-empty value ends the capture. Without a value, "1" is assumed.
                if (result != null && !TextUtils.isEmpty(result.retry)) {
                    handleErrorCode(result.retry);
                } else {
                    handleErrorCode("1");
                }
            }
        } else {
            sdk.setErrorCode(ErrorCode.SERVER_FAIL);
            sdk.setErrorMsg("baseResponse code is null");
            handleErrorCode("1");
        }
    }

    private void handleVehicleLicenseResult(BaseResponse response, VehicleLicenseResult result) {
        if (!TextUtils.isEmpty(response.code)) {
            if ("0".equals(response.code) && result != null) {
                sdk.setErrorCode(response.code);
                sdk.setErrorMsg(response.msg);
                // As with ID cards, only the Normal vehicle mode stores the ocrId. The order
                // number is stored in Param in every mode.
                if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal)) {
                    Param.setOcrId(result.ocrId);
                }
                Param.setOrderNo(result.orderNo);
                // The page is taken from the server's reply, not from the activity. "1" fills the
                // front-page holder with the front file path, and any other value fills the
                // back-page holder.
                if (result.vehicleLicenseSide.equals("1")) {       //正页
                    Log.d(TAG, "驾驶证结果正页:" + result.toString());
                    vehicleOriginalResult.orderNo = result.orderNo;
                    vehicleOriginalResult.ocrId = result.ocrId;
                    vehicleOriginalResult.sign = result.sign;
                    vehicleOriginalResult.imageSrc = frontImageFile.getAbsolutePath();
                    vehicleOriginalResult.plateNo = result.plateNo;
                    vehicleOriginalResult.vehicleType = result.vehicleType;
                    vehicleOriginalResult.owner = result.owner;
                    vehicleOriginalResult.address = result.address;
                    vehicleOriginalResult.useCharacter = result.useCharacter;
                    vehicleOriginalResult.model = result.model;
                    vehicleOriginalResult.vin = result.vin;
                    vehicleOriginalResult.engineNo = result.engineNo;
                    vehicleOriginalResult.registeDate = result.registeDate;
                    vehicleOriginalResult.issueDate = result.issueDate;
                    vehicleOriginalResult.licenseStamp = result.licenseStamp;
                } else {      //副页
                    Log.d(TAG, "驾驶证结果副页:" + result.toString());
                    vehicleTranscriptResult.orderNo = result.orderNo;
                    vehicleTranscriptResult.ocrId = result.ocrId;
                    vehicleTranscriptResult.sign = result.sign;
                    vehicleTranscriptResult.imageSrc = backImageFile.getAbsolutePath();
                    vehicleTranscriptResult.authorizedCarryCapacity = result.authorizedCarryCapacity;
                    vehicleTranscriptResult.authorizedLoadQuality = result.authorizedLoadQuality;
                    vehicleTranscriptResult.fileNumber = result.fileNumber;
                    vehicleTranscriptResult.total = result.total;
                    vehicleTranscriptResult.inspectionRecord = result.inspectionRecord;
                    vehicleTranscriptResult.externalDimensions = result.externalDimensions;
                    vehicleTranscriptResult.totalQuasiTractionMass = result.totalQuasiTractionMass;
                    vehicleTranscriptResult.curbWeright = result.curbWeright;
                    vehicleTranscriptResult.licensePlateNum = result.licensePlateNum;
                }
                activity.returnResult();
                WLogger.d(TAG, "总共耗时:" + (System.currentTimeMillis() - activity.previewStartTime));
            } else {
                WLogger.d(TAG, Build.MODEL + "_NO1_第 " + detectedFrames + "帧后台返回的结果是" + response.msg);
                sdk.setErrorCode(response.code);
                sdk.setErrorMsg(response.msg);
                if (result != null && !TextUtils.isEmpty(result.retry)) {
                    handleErrorCode(result.retry);
                } else {
                    handleErrorCode("1");
                }
            }
        } else {
            sdk.setErrorCode(ErrorCode.SERVER_FAIL);
            sdk.setErrorMsg("baseResponse code is null");
            handleErrorCode("1");
        }
    }

    private void handleBankCardResult(BaseResponse baseResponse, ResultOfBank result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if ("0".equals(baseResponse.code) && result != null) {
                WLogger.d(TAG, "卡号 is " + result.bankcardNo);
                String number = result.bankcardNo;
                // Card numbers 16 or 19 digits long are accepted at once. Any other length must be
                // read the same way on two consecutive uploads before it is accepted; an empty
                // number never is. Until then detection restarts.
                if (!TextUtils.isEmpty(number)
                        && (number.length() == 16 || number.length() == 19)) {
                    fillBankCardResult(baseResponse, result);
                } else {
                    // A number of another length is accepted only when it matches the number kept
                    // from the previous upload. Any mismatch replaces the kept number and
                    // detection resumes, so a 17-digit read followed by the same 17 digits is
                    // accepted, while two different 17-digit reads trigger a third upload.
                    if (bankCardTemp == null) {
                        bankCardTemp = new EXBankCardResult();
                        bankCardTemp.bankcardNo = result.bankcardNo;
                        resetDetection();
                    } else {
                        if (!TextUtils.isEmpty(number) && number.equals(bankCardTemp.bankcardNo)) {
                            fillBankCardResult(baseResponse, result);
                        } else {
                            bankCardTemp.bankcardNo = result.bankcardNo;
                            resetDetection();
                        }
                    }
                }
            } else {
                sdk.setErrorCode(baseResponse.code);
                sdk.setErrorMsg(baseResponse.msg);
                if (result != null && !TextUtils.isEmpty(result.retry)) {
                    handleErrorCode(result.retry);
                } else {
                    handleErrorCode("1");
                }
            }
        } else {
            sdk.setErrorCode(ErrorCode.SERVER_FAIL);
            sdk.setErrorMsg("baseResponse code is null");
            handleErrorCode("1");
        }
    }

    /**
     * Unlike the other card types, the whole server result object is handed to the SDK after its
     * image path is set to the front file.
     */
    private void handleDriverLicenseResult(BaseResponse baseResponse, ResultOfDriverLicense result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if ("0".equals(baseResponse.code) && result != null) {
                WLogger.d(TAG, "驾驶证 is " + result.toString());
                result.imageSrc = frontImageFile.getAbsolutePath();
                WbCloudOcrSDK.getInstance().setDriverLicenseResult(result);
                WbCloudOcrSDK.getInstance().setErrorCode(baseResponse.code);
                WbCloudOcrSDK.getInstance().setErrorMsg(baseResponse.msg);
                activity.returnResult();
            } else {
                sdk.setErrorCode(baseResponse.code);
                sdk.setErrorMsg(baseResponse.msg);
                if (result != null && !TextUtils.isEmpty(result.retry)) {
                    handleErrorCode(result.retry);
                } else {
                    handleErrorCode("1");
                }
            }
        } else {
            sdk.setErrorCode(ErrorCode.SERVER_FAIL);
            sdk.setErrorMsg("baseResponse code is null");
            handleErrorCode("1");
        }
    }

    /**
     * Copies the accepted bank card fields into the SDK's result holder and then returns to the
     * activity.
     */
    private void fillBankCardResult(BaseResponse baseResponse, ResultOfBank result) {
        sdk.setErrorCode(baseResponse.code);
        sdk.setErrorMsg(baseResponse.msg);
        bankCardResult.ocrId = result.ocrId;
        bankCardResult.bankcardNo = result.bankcardNo;
        bankCardResult.orderNo = result.orderNo;
        bankCardResult.bankcardValidDate = result.bankcardValidDate;
        bankCardResult.warningCode = result.warningCode;
        bankCardResult.warningMsg = result.warningMsg;
        // The number-region photo arrives Base64-encoded and is decoded into a Bitmap. The full
        // photo is kept only as the path to the saved JPEG.
        byte[] bImage = Base64.decode(result.bankcardNoPhoto, Base64.DEFAULT);
        bankCardResult.bankcardNoPhoto = BitmapFactory.decodeByteArray(bImage, 0, bImage.length);
        bankCardResult.bankcardFullPhoto = frontImageFile.getAbsolutePath();
        bankCardResult.multiWarningCode = result.multiWarningCode;
        bankCardResult.multiWarningMsg = result.multiWarningMsg;
        bankCardResult.clarity = result.clarity;
        activity.returnResult();
    }

    /**
     * Only "1" means retry: it reopens detection and shows the stored error message as a tip.
     * Every other value, including "0" from network failures, shows the message and exits.
     */
    private void handleErrorCode(String code) {
        if ("1".equals(code)) {
            resetDetection();
            showTip(sdk.getErrorMsg());
        } else {
            activity.showTipAndExit(sdk.getErrorMsg());
        }
    }

    /**
     * A tip is shown only when it differs from the current text and no tip has been shown within
     * the last timeLimit milliseconds. Calls that fail either check are dropped, not queued.
     */
    private void showTip(final String tip) {
        if (!maskView.getTipInfo().equals(tip)) {
            if (tipReady) {
                ThreadOperate.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        maskView.setTipInfo(tip);
                        maskView.invalidate();
                        // The lockout starts when the tip is actually displayed on the UI thread.
                        // When previewHandler is null, tipReady is never set back, so no further
                        // tips can appear.
                        tipReady = false;
                        if (previewHandler != null) {
                            previewHandler.postDelayed(enableTipRunnable, timeLimit);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posted on previewHandler with a delay of timeLimit after each displayed tip, which allows
     * the next one.
     */
    Runnable enableTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipReady = true;
        }
    };

    /**
     * Encodes the whole preview frame, not just the detection crop, as an NV21 JPEG into file. It
     * returns false if the file cannot be opened or the stream cannot be flushed or closed, and
     * callers then resume detection.
     */
    private boolean saveJpeg(byte[] data, File file) {
        long start = System.currentTimeMillis();
        int w = cameraResolution.x;
        int h = cameraResolution.y;

        // Only bank-card frames are rotated to portrait before encoding, so width and height swap
        // afterwards. Other card types are saved in the frame's original orientation.
        if (bankCardMode) {
            long st = System.currentTimeMillis();
            data = rotateYuv(data, w, h);
            long time = System.currentTimeMillis() - st;
            WLogger.d("vvi", "rotate YUV" + time);
            w = cameraResolution.y;
            h = cameraResolution.x;
        }

        // The rectangle covers the full frame, using the swapped size when the frame was rotated.
        Rect rect = new Rect(0, 0, w, h);
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, w, h, null);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // Quality 40 of 100.
        yuvImage.compressToJpeg(rect, 40, outputStream);

        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        long time = System.currentTimeMillis() - start;
        WLogger.d(TAG, " getBitMapFile[" + file.length() / 1024 + "KB]:" + time);
        return true;
    }

    /**
     * Rotates an NV21 frame of width w and height h a quarter turn clockwise, so the result is h
     * wide and w tall. Each output row i is source column i read from bottom to top.
     */
    private byte[] rotateYuv(byte[] src, int w, int h) {
        // NV21 keeps a full-resolution luma plane and a half-height interleaved chroma plane, so a
        // 1280x720 frame needs 1280 * 720 * 3 / 2 = 1382400 bytes.
        byte[] rotatedData = new byte[w * h * 3 / 2];
        int index = 0;
        for (int i = 0; i < w; i++) {
            for (int j = h - 1; j >= 0; j--) {
                rotatedData[index++] = src[j * w + i];
            }
        }

        // The chroma plane is filled from the end backward, one column pair at a time. Each pair
        // is written so that the even-column byte still comes before the odd-column byte, keeping
        // the interleaved order of the source.
        int i = w * h * 3 / 2 - 1;
        for (int x = w - 1; x > 0; x = x - 2) {
            for (int y = 0; y < h / 2; y++) {
                rotatedData[i--] = src[w * h + y * w + x];
                rotatedData[i--] = src[w * h + y * w + x - 1];
            }
        }
        return rotatedData;
    }

    /**
     * 得到的边线数据
     */
    private int[] cornerCoords = new int[8];

    /**
     * 转换成屏幕坐标的边角点的坐标
     */
    private Point[] cornerPoints;

    /**
     * 检测的帧数
     */
    public long getDetectedFrames() {
        // Counts only frames that passed the blur, border and size checks.
        return detectedFrames;
    }

}
