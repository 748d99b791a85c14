/*
 * Keeps the configuration, login state and per-mode result objects of an OCR scan flow in a
 * process-wide singleton. init() sets up HTTP, crash reporting and logging, resets the detection
 * defaults, checks the network and then validates the InputData bundle. When every required field
 * passes, reportDeviceInfo() builds the device string and hands pullCdnCallback to
 * PhoneControlChecker, and either outcome of that callback sends the same ssoLogin request. The
 * login response supplies needAuth, the protocol names and the CSRF token kept in Param, and the
 * outcome goes to OcrLoginListener. startActivityForOcr() then prepares the result object for the
 * chosen mode and opens the face guide or the mode's screen. init() has to run first, since the
 * face-guide branch starts activities from the context that init stores.
 */
package com.webank.mbank.ocr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.bugly.webank.crashreport.CrashReport;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.LoginRequest;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.ResultOfDriverLicense;
import com.webank.mbank.ocr.net.VehicleLicenseResultOriginal;
import com.webank.mbank.ocr.net.VehicleLicenseResultTranscript;
import com.webank.mbank.ocr.tools.ErrorCode;
import com.webank.mbank.ocr.tools.PhoneControlChecker;
import com.webank.mbank.ocr.tools.NetworkUtils;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.FaceGuideActivity;
import com.webank.mbank.ocr.ui.IDCardEditActivity;
import com.webank.mbank.ocr.ui.VehicleLicenseActivity;
import com.webank.mbank.ocr.ui.component.ErrorDialogBuilder;
import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeLog;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;
import java.io.Serializable;

public class WbCloudOcrSDK {

    /**
     * Bundle keys read by parseInputData. INPUT_DATA must hold an InputData, while the other keys
     * carry optional settings.
     */
    public static final String TITLE_BAR_COLOR = "title_bar_color";

    public static final String TITLE_BAR_CONTENT = "title_bar_content";

    public static final String WATER_MASK_TEXT = "water_mask_text";

    public static final String SCAN_TIME = "scan_time";

    public static final String OCR_FLAG = "ocr_flag";

    public static final String INPUT_DATA = "inputData";


    /**
     * Compared with "1" in startActivityForOcr to decide on the face guide. Only a login response
     * with a non-null needAuth changes it, and init never resets it, so a "1" stays until a later
     * login replaces it.
     */
    private String needAuth = "0";//未设置时，默认0，不需要人脸核身验证
    private String protocolName = "";//协议名称
    private String protocolCorpName = "";//协议机构名称



    /**
     * One result object per document kind. startActivityForOcr creates or resets the one for the
     * chosen mode, and the others keep whatever they last held.
     */
    private EXIDCardResult idCardResult;
    private ResultOfDriverLicense driverLicenseResult;
    private VehicleLicenseResultOriginal vehicleLicenseOriginal;
    private VehicleLicenseResultTranscript vehicleLicenseTranscript;
    private EXBankCardResult bankCardResult;

    /**
     * Non-null from the first error until the user confirms. This is what lets showErrorDialog
     * reuse a dialog that is still up.
     */
    private ErrorDialogBuilder errorDialog;
    private String errorMsg;
    private String errorCode;

    public ResultOfDriverLicense getDriverLicenseResult() {
        return driverLicenseResult;
    }

    public void setDriverLicenseResult(ResultOfDriverLicense driverLicenseResult) {
        this.driverLicenseResult = driverLicenseResult;
    }


    public VehicleLicenseResultOriginal getVehicleLicenseResultOriginal(){
        return vehicleLicenseOriginal;
    }

    public void setVehicleLicenseResultOriginal(VehicleLicenseResultOriginal vehicleLicenseResult){
        this.vehicleLicenseOriginal = vehicleLicenseResult;
    }

    public VehicleLicenseResultTranscript getVehicleLicenseResultTranscript(){
        return vehicleLicenseTranscript;
    }

    public void setVehicleLicenseResultTranscript(VehicleLicenseResultTranscript vehicleLicenseResult){
        this.vehicleLicenseTranscript = vehicleLicenseResult;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public String getProtocolCorpName() {
        return protocolCorpName;
    }

    public EXBankCardResult getBankCardResult() {
        return bankCardResult;
    }
    public String getErrorMsg(){
        return errorMsg;
    }

    public void  setErrorMsg(String errorMsg){
        this.errorMsg = errorMsg;
    }

    public String getErrorCode(){
        return errorCode;
    }

    public void  setErrorCode(String errorCode){
        this.errorCode = errorCode;
    }
    /**
     * Modes for startActivityForOcr. The first three set isIdCard and use idCardResult, the three
     * vehicle modes set isVehicle and use both vehicle results, and the bank and driver license
     * modes set neither flag.
     */
    public enum WBOCRTYPEMODE {

        WBOCRSDKTypeNormal,//身份证正反面识别结果

        WBOCRSDKTypeFrontSide,//身份证正面识别结果

        WBOCRSDKTypeBackSide,//身份证反面识别结果

        WBOCRSDKTypeBankSide,//银行卡识别结果

        WBOCRSDKTypeDriverLicenseSide,//驾驶证识别结果

        WBOCRSDKTypeVehicleLicenseNormal,//行驶证识别结果

        WBOCRSDKTypeVehicleLicenseFrontSide,//行驶证正面

        WBOCRSDKTypeVehicleLicenseBackSide,//行驶证副面

    }

    /**
     * Created on the first getInstance() call and never replaced, so every field below is shared
     * by all callers.
     */
    private static WbCloudOcrSDK instance;
    private String titleBarTitle;

    private int titleBarBgColor;
    private String waterMaskContent;
    /**
     * parseInputData replaces this only with a SCAN_TIME strictly between 0 and 60000. For
     * example, 30000 is taken, while 0 or 60000 leave the current value.
     */
    private long scanTime = 20000;
    private String ocrFlag;

    /**
     * Filled from InputData in parseInputData and read by pullCdnCallback when it builds the login
     * URL. If validation stops early, the later fields keep the values from a previous init.
     */
    private InputData inputData;
    private String userId;
    private String nonce;
    private String sign;

    private PullCdnCallback pullCdnCallback;

    private OcrLoginListener loginListener;

    /**
     * Set by init and used both for reportDeviceInfo and for the face-guide launch in
     * startActivityForOcr, in place of the context that method receives.
     */
    private Context context;

    private IDCardScanResultListener scanResultListener;
    private WbCloudOcrSDK.WBOCRTYPEMODE modeType;

    private boolean shouldAutoFocus = true;
    /**
     * Cleared by each startActivityForOcr call; otherwise it changes only through
     * setHasFinishReturn.
     */
    private boolean hasFinishReturn = false;

    /**
     * idCardBlur, bankCardBlur and sizePercent are assigned in init, so setter calls made before
     * init are overwritten. timeLimit and frameCount change only through their setters, so they
     * keep earlier values across inits.
     */
    private float idCardBlur;
    private float bankCardBlur;
    private int timeLimit = 1000;
    private int frameCount = 5;
    private float sizePercent;
    private boolean isIdCard;
    private boolean isVehicle;
    private String autoFocusPhones;


    public long getScanTime() {
        return scanTime;
    }

    public String getOcrFlag() {
        return ocrFlag;
    }

    public boolean isShoudAutoFocus() {
        return shouldAutoFocus;
    }

    public void setShoudAutoFocus(boolean shoudAutoFocus) {
        this.shouldAutoFocus = shoudAutoFocus;
    }

    public boolean isHasFinishReturn() {
        return hasFinishReturn;
    }

    public void setHasFinishReturn(boolean hasFinishReturn) {
        this.hasFinishReturn = hasFinishReturn;
    }

    /**
     * Order matters. The context, HTTP, listener and pullCdnCallback are set up before the network
     * check, so a no-network or 2G dialog can report to this listener once it is confirmed.
     * parseInputData, which leads to the login request, runs only when that check passes.
     */
    public void init(Context context, Bundle bundle, OcrLoginListener listener) {
        this.context = context;

        configureHttp(context);

        this.loginListener = listener;

        initCrashReport(context);

        disableLog();

        //默认值
        idCardBlur = 0.5f;
        // These defaults are reapplied on every init, overwriting any values set through the
        // setters since the previous call.
        bankCardBlur = 0.55f;
        sizePercent = 0.4f;
        isIdCard = false;
        isVehicle = false;


        // The URL is built when the callback fires, so it uses the nonce, userId and sign stored
        // by parseInputData. The app id and order number are joined with no separator: app id
        // "app1" and order "ord9" give "&Tag_orderNo=app1ord9".
        pullCdnCallback = new PullCdnCallback() {
            @Override
            public void onSuccess() {
                String ssoLoginUrl = "api/idap/ssoLogin?app_id=" + Param.getAppId()
                        + "&version=" + Param.getVersion()
                        + "&nonce=" + nonce
                        + "&user_id=" + userId
                        + "&sign=" + sign
                        + "&Tag_orderNo=" + Param.getAppId()
                        + Param.getOrderNo();
                requestLogin(ssoLoginUrl);
            }

            @Override
            public void onFail() {
                // Builds the same URL as onSuccess, so login is attempted whichever way the check
                // ends.
                String ssoLoginUrl = "api/idap/ssoLogin?app_id=" + Param.getAppId()
                        + "&version=" + Param.getVersion()
                        + "&nonce=" + nonce
                        + "&user_id=" + userId
                        + "&sign=" + sign
                        + "&Tag_orderNo=" + Param.getAppId()
                        + Param.getOrderNo();
                requestLogin(ssoLoginUrl);
            }
        };

        // A null scan listener sends a confirmed network error to loginListener. Returning here
        // skips parsing, so no login is sent.
        if (!checkNetwork(context, null)) {
            return;
        }


        parseInputData(bundle);
    }

    /**
     * Sets global WeHttp options: three timeouts of 20, logging at level NONE with any messages
     * passed to WLogger, cookieWebView on the application context, and the base URL for relative
     * paths such as the ssoLogin path.
     */
    private void configureHttp(Context context) {
        //http配置
        WeHttp.config()
                .timeout(20L, 20L, 20L)
                .log(WeLog.Level.NONE, new WeLog.Logger() {
                    @Override
                    public void log(String message) {
                        WLogger.d("WeHttp", message);
                    }
                })
                .cookieWebView(context.getApplicationContext())
                .baseUrl("https://ocr-api.example/")
        ;
    }


    /**
     * The network type is a string switch, so a null from NetworkUtils would throw a
     * NullPointerException rather than fall to default. A failure found when a scan starts goes
     * to its scan listener, one found at init (no scan listener) to the login listener.
     */
    private boolean checkNetwork(Context context, IDCardScanResultListener scanListener) {
        // Only "NETWORK_NONE" and "NETWORK_2G" fail; any other returned string passes.
        String check = NetworkUtils.getNetworkType(context);

        switch (check) {
            case "NETWORK_NONE":
                // Returns false while the dialog is still up. The listener hears of the error only
                // when the user confirms, and it gets the literal text passed here as its message
                // rather than the resource string shown.
                showErrorDialog(context, context.getResources().getString(R.string.wb_ocr_network_not_support), ErrorCode.IDOCR__ERROR_USER_NO_NET, "无网络,请确认", scanListener);
                return false;
            case "NETWORK_2G":
                showErrorDialog(context, context.getResources().getString(R.string.wb_ocr_network_not_support), ErrorCode.IDOCR_USER_2G, "不支持2G网络", scanListener);
                return false;
            default:
                return true;
        }
    }

    /**
     * The dialog is built once and reused while it exists, so a second error before confirmation
     * shows the first message and reports the first error code to the first listener. Confirming
     * clears it so the next error builds a new one.
     */
    private void showErrorDialog(final Context context, String msg, final String errorCode, final String errorMsg,
                                 final IDCardScanResultListener scanListener) {
        if (errorDialog == null) {
            errorDialog = new ErrorDialogBuilder(context)
                    .setTitle(context.getResources().getString(R.string.wb_ocr_verify_error))
                    .setMessage(msg)
                    .setPositiveButton("知道了");

            errorDialog.setTipDialogListener(new ErrorDialogBuilder.TipDialogListener() {
                @Override
                public void onConfirm() {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        errorDialog = null;
                    }
                    if (null != scanListener) {
                        scanListener.onFinish(errorCode, errorMsg);
                    } else if (null != loginListener) {
                        loginListener.onLoginFailed(errorCode, errorMsg);
                    }
                }

                // Leaves errorDialog set and tells no listener, so a later error re-shows this
                // same dialog with its original message and codes.
                @Override
                public void onCancel() {
                    //do nothing
                }
            });
        }

        // Runs for both a newly built dialog and a reused one.
        errorDialog.show();
    }

    /**
     * 禁用日志
     */
    private void disableLog() {
        WLogger.setEnable(false, "wocr");
    }


    /**
     * Private, so getInstance is the only way to get an object.
     */
    private WbCloudOcrSDK() {

    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized WbCloudOcrSDK getInstance() {
        if (null == instance) {
            instance = new WbCloudOcrSDK();
        }
        return instance;
    }

    public String getTitleBar_title() {
        return titleBarTitle;
    }

    public int getTitleBar_bgColor() {
        return titleBarBgColor;
    }

    public String getWater_mask_content() {
        return waterMaskContent;
    }

    /**
     * Each required field is checked in turn, and the first empty one reports error -20000 and
     * stops parsing, leaving later fields and reportDeviceInfo() unrun, so no login request is
     * sent. A null bundle is reported as a bundle without InputData.
     */
    private void parseInputData(Bundle bundle) {
        inputData = null == bundle ? null : (InputData) bundle.getSerializable(INPUT_DATA);

        if (null == inputData) {
            WLogger.e("WbCloudOcrSDK", "InputData is null!");
            notifyLoginFailed("传入InputData对象为空");
            return;
        }

        // TextUtils.isEmpty treats null and "" alike, so either one fails the check.
        if (TextUtils.isEmpty(inputData.openApiAppId)) {
            WLogger.e("WbCloudOcrSDK", "openApiAppId is null!");
            notifyLoginFailed("传入openApiAppId为空");
            return;
        } else {
            // Param is written as each field passes. A later failure still leaves this call's app
            // id, and the version or order number if they passed, in Param.
            Param.setAppId(inputData.openApiAppId);
        }


        if (TextUtils.isEmpty(inputData.openApiAppVersion)) {
            WLogger.e("WbCloudOcrSDK", "openApiAppVersion is null!");
            notifyLoginFailed("传入openApiAppVersion为空");
            return;
        } else {
            Param.setVersion(inputData.openApiAppVersion);
        }

        //判断传入的orderNo
        if (TextUtils.isEmpty(inputData.orderNo)) {
            WLogger.e("WbCloudOcrSDK", "orderNo is null!");
            notifyLoginFailed("传入orderNo为空");
            return;
        } else if (inputData.orderNo.length() > 32) {
            WLogger.e("WbCloudOcrSDK", "openApiAppVersion is null!");
            notifyLoginFailed("传入orderNo长度超过32位");
            return;
        } else if (inputData.orderNo.equals(Param.getOrderNo())) {
            WLogger.d("WbCloudOcrSDK", "订单号相同");
        } else {
            WLogger.d("WbCloudOcrSDK", "订单号不同");
            Param.setOcrId(null);

            Param.setOrderNo(inputData.orderNo);
        }

        if (TextUtils.isEmpty(inputData.openApiNonce)) {
            WLogger.e("WbCloudOcrSDK", "openApiNonce is null!");
            notifyLoginFailed("传入openApiNonce为空");
            return;
        } else {
            nonce = inputData.openApiNonce;
        }

        if (TextUtils.isEmpty(inputData.openApiUserId)) {
            WLogger.e("WbCloudOcrSDK", "openApiUserId is null!");
            notifyLoginFailed("传入openApiUserId为空");
            return;
        } else {
            userId = inputData.openApiUserId;
            Param.setUserId(userId);
        }

        if (TextUtils.isEmpty(inputData.openApiSign)) {
            WLogger.e("WbCloudOcrSDK", "openApiSign is null!");
            notifyLoginFailed("传入openApiSign为空");
            return;
        } else {
            sign = inputData.openApiSign;
        }

        // getLong returns 0 for an absent key, which fails the lower bound and keeps the current
        // scanTime.
        if (bundle.getLong(SCAN_TIME) > 0 && bundle.getLong(SCAN_TIME) < 60000) {
            scanTime = bundle.getLong(SCAN_TIME);
        }

        if (!TextUtils.isEmpty(bundle.getString(OCR_FLAG))) {
            ocrFlag = bundle.getString(OCR_FLAG);
        }


        //标题栏背景颜色
        if (!TextUtils.isEmpty(bundle.getString(TITLE_BAR_COLOR))) {
            // Color.parseColor throws IllegalArgumentException for an unrecognized color string,
            // and that exception leaves init before login starts. Without the key, titleBarBgColor
            // keeps its previous value, which is 0 on first use.
            titleBarBgColor = Color.parseColor(bundle.getString(TITLE_BAR_COLOR));
            WLogger.d("WbCloudOcrSDK", "titleBar_bgColor: " + titleBarBgColor);
        }

        //标题栏文字内容
        if (!TextUtils.isEmpty(bundle.getString(TITLE_BAR_CONTENT))) {
            titleBarTitle = bundle.getString(TITLE_BAR_CONTENT);
            WLogger.d("WbCloudOcrSDK", "titleBar_title: " + titleBarTitle);
        }


        //水印内容 限输入8位
        if (!TextUtils.isEmpty(bundle.getString(WATER_MASK_TEXT))) {
            // Cut to the first 8 chars, so "ABCDEFGHIJ" becomes "ABCDEFGH". The length counts
            // UTF-16 code units.
            if (bundle.getString(WATER_MASK_TEXT).length() > 8) {
                waterMaskContent = bundle.getString(WATER_MASK_TEXT).substring(0, 8);
            } else {
                waterMaskContent = bundle.getString(WATER_MASK_TEXT);
            }
            WLogger.d("WbCloudOcrSDK", "water_mask_content: " + waterMaskContent);
        }


        // Assigned again without a check, so ocrFlag ends up as the bundle's exact value. It is
        // null when the key is absent, even if an earlier init had set it.
        ocrFlag = bundle.getString(WbCloudOcrSDK.OCR_FLAG);
        WLogger.d("WbCloudOcrSDK", "ocr_flag: " + ocrFlag);

        // Reached only when every required field passed; this step leads on to the login request.
        reportDeviceInfo(context);

    }

    /**
     * 拼接 DeviceInfo
     */
    private boolean reportDeviceInfo(Context context) {
        String di = NetworkUtils.getDeviceId(context);
        String dv = String.valueOf(Build.VERSION.SDK_INT);
        String dm = Build.MODEL;

        String net = NetworkUtils.getNetworkInfo(context);
        String st = NetworkUtils.getStatusInfo(context);

        String wv = "v2.2.43";

        String deviceInfo = "di=" + di
                + ";dt=" + "Android"
                + ";dv=" + dv
                + ";dm=" + dm
                + ";" + net
                + ";st=" + st
                + ";wv=" + wv;
        Param.setDeviceInfo(deviceInfo);

        WLogger.d("WbCloudOcrSDK", "deviceInfo=" + Param.getDeviceInfo());

        // The checker is not kept. Its outcome reaches this class only through pullCdnCallback,
        // and both of that callback's methods call requestLogin.
        new PhoneControlChecker(dm, dv, pullCdnCallback);

        return true;
    }


    /**
     * Login succeeds only when the response exists, its code is "0" and it carries a csrfToken.
     * Every other case reports onLoginFailed.
     */
    private void requestLogin(String url) {
        LoginRequest.requestExec(
                url,
                new WeReq.WeCallback<LoginRequest.LoginResponse>() {
                    @Override
                    public void onStart(WeReq weReq) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailed(WeReq weReq, int statusCode, int errorCode, String errMsg, IOException e) {
                        WLogger.e("WbCloudOcrSDK", "LoginRequest failed! " + errMsg);
                        if (loginListener != null) {
                            loginListener.onLoginFailed(ErrorCode.IDOCR__ERROR_USER_NO_NET, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(WeReq weReq, LoginRequest.LoginResponse response) {
                        if (response != null) {
                            if (!TextUtils.isEmpty(response.code)) {
                                if (response.code.equals("0")) {
                                    LoginRequest.Result result = response.result;
                                    // These fields are applied before the csrfToken check. A code
                                    // "0" response with a null token still changes needAuth and
                                    // the protocol names, even though login is reported as failed.
                                    if (result != null) {
                                        if (result.needAuth != null) {
                                            //接口返回的needauth字段的值
                                            needAuth = result.needAuth;
                                        }
                                        if (result.protocolName != null) {
                                            protocolName = result.protocolName;
                                        }
                                        if (result.protocolCorpName != null) {
                                            protocolCorpName = result.protocolCorpName;
                                        }
                                    }

                                    if (response.csrfToken != null) {
                                        Param.setCsrfToken(response.csrfToken);
                                        // bizSeqNo is stored only together with a non-null token.
                                        Param.setBizeSeqNo(response.bizSeqNo);

                                        if (loginListener != null) {
                                            loginListener.onLoginSuccess();
                                        }


                                    } else {
                                        WLogger.w("WbCloudOcrSDK", "csrfToken is null!");
                                        if (loginListener != null) {
                                            loginListener.onLoginFailed(ErrorCode.IDOCR_LOGIN__ERROR, "csrfToken is null!");
                                        }
                                    }
                                }  else {
                                    // The server's own code and message go to the listener
                                    // unchanged.
                                    WLogger.w("WbCloudOcrSDK", "baseResponse code:" + response.code + "; Msg: " + response.msg);
                                    if (loginListener != null) {
                                        loginListener.onLoginFailed(response.code, response.msg);
                                    }
                                }
                            } else {
                                WLogger.w("WbCloudOcrSDK", "baseResponse.code is null!");
                                if (loginListener != null) {
                                    loginListener.onLoginFailed(ErrorCode.IDOCR_LOGIN__ERROR, "baseResponse.code is null!");
                                }
                            }
                        } else {
                            WLogger.w("WbCloudOcrSDK", "baseResponse is null!");
                            if (loginListener != null) {
                                loginListener.onLoginFailed(ErrorCode.IDOCR_LOGIN__ERROR, "baseResponse is null!");
                            }
                        }
                    }
                }
        );
    }


    /**
     * Every parameter error uses IDOCR_LOGIN_PARAMETER_ERROR with the given message. Without a
     * listener, the caller's log line is the only trace.
     */
    private void notifyLoginFailed(String errorMsg) {
        if (null != loginListener) {
            loginListener.onLoginFailed(ErrorCode.IDOCR_LOGIN_PARAMETER_ERROR, errorMsg);
        }
    }

    /**
     * Sets up the crash reporter on the application context with channel "pro", this package name
     * and version "v2.2.43". It runs again on each init.
     */
    private static void initCrashReport(Context context) {
        Context appContext = context.getApplicationContext();
        CrashReport.setSdkExtraData(appContext,
                "YOUR_BUGLY_APP_ID", "v2.2.43");
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(appContext);
        userStrategy.setAppChannel("pro");
        userStrategy.setAppPackageName(context.getApplicationContext().getPackageName());
        userStrategy.setAppVersion("v2.2.43");
        CrashReport.putUserData(appContext, "webank", "pro");
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false, userStrategy);
    }

    public WbCloudOcrSDK.WBOCRTYPEMODE getModeType() {
        return modeType;
    }

    public float getIdCardBlur() {
        return idCardBlur;
    }


    public void setIdCardBlur(float idCardBlur) {
        this.idCardBlur = idCardBlur;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setAutoFocusPhones(String autoFocusPhones) {
        this.autoFocusPhones = autoFocusPhones;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public float getSizePercent() {
        return sizePercent;
    }

    public void setSizePercent(float sizePercent) {
        this.sizePercent = sizePercent;
    }

    public float getBankCardBlur() {
        return bankCardBlur;
    }

    public void setBankCardBlur(float bankCardBlur) {
        this.bankCardBlur = bankCardBlur;
    }

    public boolean isIDCard() {
        return isIdCard;
    }

    /**
     * This flag and isVehicle are both overwritten by the next startActivityForOcr call.
     */
    public void setIDCard(boolean isIDCard) {
        this.isIdCard = isIDCard;
    }

    public boolean isVehicle() {
        return isVehicle;
    }

    public void setVehicle(boolean vehicle) {
        isVehicle = vehicle;
    }

    /**
     * The result object for the chosen mode is created or reset before any screen starts, so
     * results from an earlier scan are not reused. The bank card result is always replaced rather
     * than reset. isIdCard and isVehicle are set for the chosen mode alone.
     */
    public void startActivityForOcr(Context context, WbCloudOcrSDK.IDCardScanResultListener resultListener, WbCloudOcrSDK.WBOCRTYPEMODE type) {

        modeType = type;
        // Cleared so that each new scan starts without a finish return recorded.
        hasFinishReturn = false;
        isIdCard = false;
        isVehicle = false;
        if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal) || modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide) || modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
            isIdCard = true;
            if (idCardResult == null) {
                idCardResult = new EXIDCardResult();
            } else {
                idCardResult.reset();
            }
        } else if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal) ||
                modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide) ||
                modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide)){
            isVehicle = true;
            if (vehicleLicenseOriginal == null) {
                vehicleLicenseOriginal = new VehicleLicenseResultOriginal();
            } else {
                vehicleLicenseOriginal.reset();
            }

            if(vehicleLicenseTranscript == null){
                vehicleLicenseTranscript = new VehicleLicenseResultTranscript();
            }else {
                vehicleLicenseTranscript.reset();
            }
        }else {
            if (modeType == WBOCRTYPEMODE.WBOCRSDKTypeBankSide) {
                bankCardResult = new EXBankCardResult();
            } else if (modeType == WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide) {
                if (driverLicenseResult == null) {
                    driverLicenseResult = new ResultOfDriverLicense();
                } else {
                    driverLicenseResult.reset();
                }
            }
        }

        // Stored before the face-guide branch, so the listener is already in place when the guide
        // re-enters this method.
        scanResultListener = resultListener;

        // With face verification required, the face guide screen starts instead and the
        // mode-specific screen below is skipped. It uses the context stored by init(), not the one
        // passed to this method. The guide itself calls back here on agreement to go on to the scan.
        if (needAuth.equals("1") && !(context instanceof FaceGuideActivity)) { //需要身份核验
            Intent intentFaceOcr = new Intent();
            intentFaceOcr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentFaceOcr.setClass(this.context, FaceGuideActivity.class);
            this.context.startActivity(intentFaceOcr);
            return;
        }

        // Every mode below assigns an intent, so it is non-null at the flag step unless a network
        // check returned first.
        Intent intent = null;


        // idCardResult is non-null here because the ID card branch above created or reset it. type
        // is 0 for Normal, 1 for FrontSide and 2 for BackSide. Normal and VehicleLicenseNormal
        // open their screens without a network check.
        if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal.equals(modeType)) {
            intent = new Intent(context.getApplicationContext(), IDCardEditActivity.class);
            idCardResult.type = 0;
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide.equals(modeType)) {
            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            // Front-side modes pass ShouldFront true and back-side modes pass false; the bank and
            // driver license modes pass no such extra.
            intent.putExtra("ShouldFront", true);
            idCardResult.type = 1;
            // Checked after the result is prepared. On failure nothing is launched, and
            // resultListener hears the error once the dialog is confirmed.
            if (!checkNetwork(context, resultListener)) {
                WLogger.e("WbCloudOcrSDK", "checkNetworkStatus false");
                return;
            }
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide.equals(modeType)) {
            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", false);
            idCardResult.type = 2;
            if (!checkNetwork(context, resultListener)) {
                WLogger.e("WbCloudOcrSDK", "checkNetworkStatus false");
                return;
            }
        } else if (WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide.equals(modeType) || WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide.equals(modeType)) {
            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            if (!checkNetwork(context, resultListener)) {
                WLogger.e("WbCloudOcrSDK", "checkNetworkStatus false");
                return;
            }
        }else if(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal.equals(modeType)){
                intent = new Intent(context.getApplicationContext(), VehicleLicenseActivity.class);
        }else if(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide.equals(modeType)){
            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", true);
            if (!checkNetwork(context, resultListener)) {
                WLogger.e("WbCloudOcrSDK", "checkNetworkStatus false");
                return;
            }
        }else if(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide.equals(modeType)){
            intent = new Intent(context.getApplicationContext(), CaptureActivity.class);
            intent.putExtra("ShouldFront", false);
            if (!checkNetwork(context, resultListener)) {
                WLogger.e("WbCloudOcrSDK", "checkNetworkStatus false");
                return;
            }
        }

        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.getApplicationContext().startActivity(intent);
    }

    public WbCloudOcrSDK.IDCardScanResultListener getIDCardScanResultListener() {
        return scanResultListener;
    }

    public EXIDCardResult getResultReturn() {
        return idCardResult;
    }

    /**
     * init's implementation sends the same login request for both outcomes.
     */
    public interface PullCdnCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * onLoginFailed receives either an ErrorCode constant or, for a login code other than "0", the
     * server's own code and message.
     */
    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    /**
     * Within this class, onFinish is called only from the error dialog, with an ErrorCode constant
     * and a message.
     */
    public interface IDCardScanResultListener {
        void onFinish(String result, String msg);
    }


    /**
     * Serializable so it can travel in the init bundle under INPUT_DATA. The fields are final, and
     * parseInputData validates them, not this class. toString includes every field, the sign too.
     */
    public static class InputData implements Serializable {
        public final String orderNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;

        @Override
        public String toString() {
            return "InputData{" +
                    "orderNo='" + orderNo + '\'' +
                    ", openApiAppId='" + openApiAppId + '\'' +
                    ", openApiAppVersion='" + openApiAppVersion + '\'' +
                    ", openApiNonce='" + openApiNonce + '\'' +
                    ", openApiUserId='" + openApiUserId + '\'' +
                    ", openApiSign='" + openApiSign + '\'' +
                    '}';
        }

        //最后两个参数不再使用，会被忽略
        public InputData(String orderNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         String deviceInfooDeprecated, String nonceTypeDeprecated) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
        }

        public InputData(String orderNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
        }
    }

}
