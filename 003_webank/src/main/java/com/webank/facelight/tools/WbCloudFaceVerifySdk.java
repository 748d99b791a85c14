/*
 * Holds the shared state of one face-verification session and runs its startup. init (plain mode)
 * or initSdk (faceId mode) stores the login listener and log switch, then sets up crash reporting
 * and the HTTP client. It resets counters and sends a remote settings request, then checks the
 * bundle's parameters and sends a login request. The two asynchronous callbacks each set one
 * readiness flag (configReady, paramsReady) and then call canStartFaceVerify, which reports to the
 * login listener once both flags are set. startWbFaceVeirifySdk then opens a protocol screen or
 * the verify screen, and the many getters expose the thresholds, options and file paths.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.bugly.webank.crashreport.CrashReport;
import com.tencent.youtufacelive.tools.YTUtils;
import com.tencent.youtulivecheck.YoutuLiveCheck;
import com.webank.facelight.Request.GetReflcetLightScore;
import com.webank.facelight.Request.LoginRequest;
import com.webank.facelight.Request.Param;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceProtocalActivity;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeLog;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;
import com.webank.normal.tools.secure.AESEncrypt;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only getInstance is synchronized. State written during one session stays on the singleton until
 * a later init resets or overwrites it, and several fields are never reset: lightMode,
 * protocolType, inGreyList, deviceCanRecord, hasUserInfo and the source-photo strings.
 */
public class WbCloudFaceVerifySdk {

    /**
     * Created lazily by getInstance and never cleared, so every caller in the process shares one
     * session state.
     */
    private static WbCloudFaceVerifySdk instance;
    /**
     * Read from the bundle's "inputData" entry in checkParams. getOrderNo, setDeviceInfo and
     * buildLoginUrl dereference it with no null check, so checkParams must have stored a non-null
     * value first.
     */
    private InputData inputData;//用户传入的必要参数，包括用户信息，穿件订单所需字段以及比对的mode模式
    private boolean showSuccessPage;//是否显示成功页
    private boolean showFailPage;   //是否显示失败页
    /**
     * Read from the bundle in checkParams, defaulting to "idCard". It is also passed to the login
     * request. When the bundle is null it keeps the previous session's value.
     */
    private String compareType;//比对的类型，包括 none，idCard，sourceImage
    private String colorMode;//UI主题模式

    /**
     * Starts true. The settings response clears it when the device model is on the record list.
     * checkParams reads it to force uploadVideo off, and because nothing sets it back, a value
     * cleared in an earlier session also holds for later ones.
     */
    boolean deviceCanRecord = true;
    private boolean checkVideo;//是否检测录制的视频
    private boolean uploadVideo;//是否上传视频文件
    /**
     * videoPath and picPath start empty and change only through their setters.
     */
    private String videoPath = "";
    private String picPath = "";
    /**
     * Taken from the bundle's "ytModelLoc" entry with no default, so it is null when the key is
     * absent.
     */
    private String ytModelLoc = "";
    /**
     * No statement in this class assigns it, so here it keeps Java's default of false. It gates
     * the preference writes in the settings-failure callback.
     */
    private boolean sitEnv;
    /**
     * Assigned only in the sourceImage branch: false when neither name nor id number is given,
     * true once all three identity fields pass. It is sent with the login request.
     */
    private boolean hasUserInfo;

    /**
     * lightSensor and lux change only through their public setters. This class stores them but
     * does not use them.
     */
    private boolean lightSensor;
    private float lux;  //光线强度

    /**
     * Set true by the login callback once a csrf token arrives. Cleared by initConfig and after
     * onLoginSuccess.
     */
    boolean paramsReady;
    /**
     * Set true by the settings callback on success and on failure. Cleared by initConfig and after
     * onLoginSuccess.
     */
    boolean configReady;

    /**
     * false after init and true after initSdk. In checkOrderAndCompareParams it selects the faceId
     * check over the name and id-card checks, and it is sent with the login request.
     */
    private boolean desensitizationMode;
    /**
     * Written only by the settings response, and only to true.
     */
    boolean inGreyList;
    /**
     * Updated only when init or initSdk gets a non-null bundle; otherwise the previous session's
     * value is kept. configWeHttp reads it, so it must be set before that call.
     */
    private boolean enableLog;//日志开关

    private boolean everFace; // 是否存在上一个人脸

    /**
     * controlCount and retryCount both go back to 0 in initConfig.
     */
    private int controlCount;//控制次数
    private int retryCount; // 重试次数
    private boolean finishedVerify;
    private boolean enableCloseEyes = false;
    public boolean isEnableCloseEyes() {
        return enableCloseEyes;
    }

    public boolean isDesensitizationMode() {
        return desensitizationMode;
    }

    public float getLux() {
        return lux;
    }

    public void setLux(float lux) {
        this.lux = lux;
    }

    public String getCompareType() {
        return compareType;
    }

    public boolean isEverFace() {
        return everFace;
    }

    public void setIsEverFace(boolean isEverFace) {
        this.everFace = isEverFace;
    }

    public boolean isInGreyList() {
        return inGreyList;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getControlCount() {
        return controlCount;
    }

    /**
     * Increments with no upper bound; only initConfig brings it back to 0.
     */
    public void addControlCount() {
        this.controlCount++;
    }

    public boolean isFinishedVerify() {
        return finishedVerify;
    }

    public void setIsFinishedVerify(boolean isFinishedVerify) {
        this.finishedVerify = isFinishedVerify;
    }

    /**
     * Starts as "2". In this class only a successful login response replaces it, with
     * lightDiffType. When it is "1", the settings callbacks copy thresholds into preferences.
     * initConfig does not reset it, so a value from an earlier login carries over.
     */
    String lightMode = "2"; // 环境光判断的模式
    /**
     * Defaults are kept as strings. A settings response replaces each one for which it has a
     * non-empty value. The strings go through Float.parseFloat only when written to preferences.
     * initConfig resets only lightDiffScore, so the other fields keep values fetched in earlier
     * sessions.
     */
    String lightDiffScore = "150";
    String lightFaceAreaMin = "0.2";
    String lightFaceAreaMax = "0.5";
    String lightFaceYawMin = "-15";
    String lightFaceYawMax = "15";
    String lightFacePitchMin = "-15";
    String lightFacePitchMax = "15";
    String lightFaceRollMin = "-10";
    String lightFaceRollMax = "10";
    String lightPointsPercent = "0.5";
    String lightPointsVis = "0.5";
    String lightEmulatorScore = "3"; //模拟器分数阈值
    String lightLux = "10";//环境光亮度阈值
    /**
     * Replaced by the login result's needAuth when that is non-null, and never reset by init.
     * startWbFaceVeirifySdk compares it with "1".
     */
    String protocolType = "0"; //为1时展示阅读协议页面，否则直接进入人脸验证页面
    String protocolName = "";
    String protocolCorpName = "";

    public String getLightDiffScore() {
        return lightDiffScore;
    }

    public String getSrcPhotoType() {
        return srcPhotoType;
    }

    public String getSrcPhotoString() {
        return srcPhotoString;
    }

    /**
     * srcPhotoType and srcPhotoString are filled only in the sourceImage branch, from the bundle
     * rather than from InputData. Other compare types leave the previous session's values in
     * place.
     */
    private String srcPhotoType = "";
    private String srcPhotoString = "";

    // 单例
    public static WbCloudFaceVerifySdk getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (WbCloudFaceVerifySdk.class) {
                if (instance == null) {
                    instance = new WbCloudFaceVerifySdk();
                }
            }
        }
        return instance;
    }

    /**
     * Replaced by every init or initSdk. Login errors, parameter errors and login success are all
     * reported through it; while it is null they are dropped.
     */
    WbCloudFaceVeirfyLoginListner loginListener;
    /**
     * Set only by startWbFaceVeirifySdk and handed out by getWbFaceVerifyResultListener.
     */
    private WbCloudFaceVeirfyResultListener resultListener;

    public boolean isShowSuccessPage() {
        return showSuccessPage;
    }

    public boolean isShowFailPage() {
        return showFailPage;
    }

    public boolean isUploadVideo() {
        return uploadVideo;
    }

    public boolean isCheckVideo() {
        return checkVideo;
    }

    public String getYtModelLoc() {
        return ytModelLoc;
    }


    public String getProtocolCorpName() {
        return protocolCorpName;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public boolean isSitEnv() {
        return sitEnv;
    }

    public String getLightFaceAreaMin() {
        return lightFaceAreaMin;
    }

    public String getLightFaceAreaMax() {
        return lightFaceAreaMax;
    }

    public String getLightFaceYawMin() {
        return lightFaceYawMin;
    }

    public String getLightFaceYawMax() {
        return lightFaceYawMax;
    }

    public String getLightFacePitchMin() {
        return lightFacePitchMin;
    }

    public String getLightFacePitchMax() {
        return lightFacePitchMax;
    }

    public String getLightFaceRollMin() {
        return lightFaceRollMin;
    }

    public String getLightFaceRollMax() {
        return lightFaceRollMax;
    }

    public String getLightPointsPercent() {
        return lightPointsPercent;
    }

    public String getLightPointsVis() {
        return lightPointsVis;
    }

    public String getLightEmulatorScore() {
        return lightEmulatorScore;
    }

    public String getLightLux() {
        return lightLux;
    }

    public boolean isHasUserInfo() {
        return hasUserInfo;
    }

    public boolean isLightSensor() {
        return lightSensor;
    }

    public void setLightSensor(boolean lightSensor) {
        this.lightSensor = lightSensor;
    }

    /**
     * Serializable so it can be stored in a Bundle; checkParams reads it back with getSerializable
     * under the key "inputData". There are two constructors: one takes name, id type and id
     * number, the other takes a faceId. The fields each constructor does not take stay null.
     */
    public static class InputData implements Serializable {

        public String userName = null;//用户身份证提供的姓名
        public String idType = null;//证件类型
        public String idNo = null;//身份证号
        public String faceId = null;//脱敏模式传入faceId
        public final String agreementNo;//订单号
        public final String clientIp;//用户IP
        public final String gps;//位置信息
        public final String openApiAppId;//open API分配id
        public final String openApiAppVersion;//open API分配版本
        public final String openApiNonce;//open API nonce
        public final String openApiUserId;//open API 用户id
        public final String openApiSign;//open API 签名
        public final FaceVerifyStatus.Mode verifyMode;//比对模式
        public final String keyLicence;


        /**
         * Used for init's plain mode. faceId stays null, which matters only if the same object is
         * later given to initSdk with a compareType other than "none".
         */
        public InputData(String userName, String idType, String idNo, String agreementNo,
                         String clientIp, String gps,
                         String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode,  String keyLicence) {
            this.userName = userName;
            this.idType = idType;
            this.idNo = idNo;
            this.agreementNo = agreementNo;
            this.clientIp = clientIp;
            this.gps = gps;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        /**
         * Used for initSdk's faceId mode. userName, idType and idNo stay null. In that mode only
         * faceId is required unless compareType is "none".
         */
        public InputData(String faceId,String agreementNo,
                         String clientIp,String gps,
                         String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.clientIp = clientIp;
            this.gps = gps;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        /**
         * Joins every field into one string; null fields print as "null".
         */
        @Override
        public String toString() {
            return "InputData{" +
                    "userName='" + userName + '\'' +
                    ", idType='" + idType + '\'' +
                    ", idNo='" + idNo + '\'' +
                    ", faceId='" + faceId + '\'' +
                    ", agreementNo='" + agreementNo + '\'' +
                    "，clientIp=" + clientIp + '\'' +
                    ", gps='" + gps + '\'' +
                    ", openApiAppId='" + openApiAppId + '\'' +
                    ", openApiAppVersion='" + openApiAppVersion + '\'' +
                    ", openApiNonce='" + openApiNonce + '\'' +
                    ", openApiUserId='" + openApiUserId + '\'' +
                    ", openApiSign='" + openApiSign + '\'' +
                    ", verifyMode=" + verifyMode +
                    ", keyLicence='" + keyLicence + '\'' +
                    '}';
        }
    }

    /**
     * 初始化SDK并校验传入参数（非脱敏模式）
     *
     * @param context 上下文
     */
    public void init(Context context, Bundle bundle, WbCloudFaceVeirfyLoginListner listener) {
        // The listener is stored before checkParams because any validation error is reported
        // through it. enableLog is read before configWeHttp because that method uses it.
        // initConfig sends the settings request before checkParams starts the login request, so
        // the two responses can arrive in either order.
        WLogger.d("WbCloudFaceVerifySdk", "init");
        desensitizationMode = false;
        this.loginListener = listener;
        if (bundle != null) {
            enableLog = bundle.getBoolean("isEnableLog", false);
        }
        initCrashReport(context);
        configWeHttp(context);
        initConfig(context);
        checkParams(context, bundle);
    }

    /**
     * 脱敏模式初始化，使用faceId
     */
    public void initSdk(Context context, Bundle bundle, WbCloudFaceVeirfyLoginListner listener) {
        // Runs the same sequence as init. The only difference is desensitizationMode, which makes
        // checkOrderAndCompareParams require faceId instead of the identity fields.
        WLogger.d("WbCloudFaceVerifySdk","initSdk");
        desensitizationMode = true;
        this.loginListener = listener;
        if (bundle != null) {
            enableLog = bundle.getBoolean("isEnableLog", false);
        }
        initCrashReport(context);
        configWeHttp(context);
        initConfig(context);
        checkParams(context, bundle);

    }

    /**
     * Runs on every init, so settings from an earlier session are applied again. It sets three
     * timeouts of 14 and full body logging only when enableLog is on. It also sets cookie handling
     * on the application context and a base address for relative request paths, such as the one
     * buildLoginUrl returns.
     */
    private void configWeHttp(Context context) {
        WLogger.setEnable(enableLog, "cloud face");
        if (enableLog) {
            // The file name carries the current time in milliseconds, so each init with logging on
            // gets a new log file name.
            WLogger.localLogFileName("WeCloudFaceLog_" + System.currentTimeMillis());
        }
        WeHttp.config()
                .timeout(14L, 14L, 14L)
                .log(enableLog ? WeLog.Level.BODY : WeLog.Level.NONE, new WeLog.Logger() {
                    @Override
                    public final void log(String message) {
                        WLogger.d("WeHttp", message);
                    }
                })
                .cookieWebView(context.getApplicationContext())
                .baseUrl("https://ida.webank.com/");
    }

    /**
     * 检测是否运行在模拟器中
     */
    private boolean checkEmulator(Context context) {
        // Called only from canStartFaceVerify, after both readiness flags are set.
        WLogger.d("WbCloudFaceVerifySdk", "checkEmulator");
        return FaceSdkUtils.isEmulator(context);
    }

    /**
     * Counters and ready flags are reset on every init, so retry and control counts and an earlier
     * session's finished param or config step never carry over on the shared singleton.
     */
    private void initConfig(Context mContext) {
        retryCount = 0;
        controlCount = 0;
        paramsReady = false;
        configReady = false;
        WLogger.d("WbCloudFaceVerifySdk", "initConfig retryCount=" + retryCount + "; controlCount=" + controlCount);
        // colorMode and lightDiffScore go back to their defaults here; checkParams may then
        // overwrite colorMode from the bundle. The other threshold strings are not reset.
        colorMode = "black";
        lightDiffScore = "150";
        // Sends the request; paramsReady and configReady were already cleared above, so a response
        // from this request cannot find stale flags from the previous session.
        requestLightScoreConfig(mContext);
    }

    /**
     * 获取光线阈值等配置选项
     */
    private void requestLightScoreConfig(final Context mContext) {
        WLogger.d("WbCloudFaceVerifySdk", "getConfigLightScoreInfo");
        final String lightConfigUrl = "https://ics.webankcdn.net/faceid/WbLightScore.json";
        WLogger.d("WbCloudFaceVerifySdk", "start getConfigLightScoreInfo request");
        // The callback runs through the WeReq callback interface. Both onSuccess and onFailed end
        // by setting configReady and calling canStartFaceVerify, so login can finish whether the
        // settings request succeeds or fails.
        GetReflcetLightScore.requestExec(lightConfigUrl, new WeReq.WeCallback<GetReflcetLightScore.GetLightScoreResponse>() {
            @Override
            public void onStart(WeReq weReq) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(WeReq weReq, GetReflcetLightScore.GetLightScoreResponse getLightScoreResponse) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息 onSuccess");
                // A null response skips every update but still reaches configReady below, so the
                // session goes on with the defaults or earlier values.
                if (getLightScoreResponse != null) {
                    String lightScore = getLightScoreResponse.androidLightScore;
                    String faceAreaMax = getLightScoreResponse.androidFaceAreaMaxNew;
                    String faceAreaMin = getLightScoreResponse.androidFaceAreaMinNew;
                    String faceYawMax = getLightScoreResponse.androidFaceYawMax;
                    String faceYawMin = getLightScoreResponse.androidFaceYawMin;
                    String facePitchMax = getLightScoreResponse.androidFacePitchMax;
                    String facePitchMin = getLightScoreResponse.androidFacePitchMin;
                    String faceRollMax = getLightScoreResponse.androidFaceRollMax;
                    String faceRollMin = getLightScoreResponse.androidFaceRollMin;
                    String facePointsVis = getLightScoreResponse.androidFacePointsVis;
                    String facePointsPercent = getLightScoreResponse.androidFacePointsPercent;
                    String faceLux = getLightScoreResponse.androidFaceLux;
                    String emulatorScore = getLightScoreResponse.androidEmulatorScore;
                    // Each of the following blocks follows one rule: a non-empty value replaces
                    // the field, and an empty or null one leaves it unchanged. For example, if the
                    // response's lightScore is empty, lightDiffScore stays "150".
                    if (TextUtils.isEmpty(lightScore)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的lightScore为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的lightScore=" + lightScore);
                        lightDiffScore = lightScore;
                    }
                    if (TextUtils.isEmpty(faceAreaMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMax=" + faceAreaMax);
                        lightFaceAreaMax = faceAreaMax;
                    }
                    if (TextUtils.isEmpty(faceAreaMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMin=" + faceAreaMin);
                        lightFaceAreaMin = faceAreaMin;
                    }
                    if (TextUtils.isEmpty(faceYawMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceYawMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMax=" + faceYawMax);
                        lightFaceYawMax = faceYawMax;
                    }
                    if (TextUtils.isEmpty(faceYawMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceYawMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMin=" + faceYawMin);
                        lightFaceYawMin = faceYawMin;
                    }
                    if (TextUtils.isEmpty(facePitchMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePitchMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMax=" + facePitchMax);
                        lightFacePitchMax = facePitchMax;
                    }
                    if (TextUtils.isEmpty(facePitchMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePitchMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMin=" + facePitchMin);
                        lightFacePitchMin = facePitchMin;
                    }
                    if (TextUtils.isEmpty(faceRollMax)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceRollMax为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMax=" + faceRollMax);
                        lightFaceRollMax = faceRollMax;
                    }
                    if (TextUtils.isEmpty(faceRollMin)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceRollMin为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMin=" + faceRollMin);
                        lightFaceRollMin = faceRollMin;
                    }
                    if (TextUtils.isEmpty(facePointsVis)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePointsVis为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsVis=" + facePointsVis);
                        lightPointsVis = facePointsVis;
                    }
                    if (TextUtils.isEmpty(facePointsPercent)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的facePointsPercent为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsPercent=" + facePointsPercent);
                        lightPointsPercent = facePointsPercent;
                    }
                    if (TextUtils.isEmpty(emulatorScore)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceEmulatorScore为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceEmulatorScore=" + emulatorScore);
                        lightEmulatorScore = emulatorScore;
                    }
                    if (TextUtils.isEmpty(faceLux)) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn拉取的faceLux为空！");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceLux=" + faceLux);
                        lightLux = faceLux;
                    }
                    if (getLightScoreResponse.androidUseHighPixel) {
                        WLogger.d("WbCloudFaceVerifySdk", "需要判断是否使用720P");
                        int thresgold = getLightScoreResponse.highPixelAndroidVersionThresgold;
                        // A threshold below 14 is treated as invalid. For example, a threshold of
                        // 10 becomes 21 before the comparison below.
                        if (thresgold < 14) {
                            WLogger.e("WbCloudFaceVerifySdk", "thresgold=" + thresgold + ",阈值异常;设置为默认值" + 21);
                            thresgold = 21;
                        }
                        int sdkInt = Build.VERSION.SDK_INT;
                        WLogger.d("WbCloudFaceVerifySdk", "本机androidVer =" + sdkInt + ";阈值thresgold =" + thresgold);
                        // 720P is enabled when the device API level is at or below the threshold, e.g.
                        // threshold 21: API 21 uses 720P and API 23 does not.
                        if (sdkInt > thresgold) {
                            WLogger.d("WbCloudFaceVerifySdk", "this devise dont use 720p");
                        } else {
                            WLogger.d("WbCloudFaceVerifySdk", "this devise use 720p");
                            // Only enables 720P on the shared config; nothing in this class turns
                            // it off again.
                            FaceVerifyConfig.getInstance().enableUse720P();
                        }

                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "不需要使用720P");
                    }
                    List lightControlList = getLightScoreResponse.androidLightControlList;
                    List rolateControlList = getLightScoreResponse.androidRolateControlList;
                    List lightRecordList = getLightScoreResponse.androidLightRecordList;
                    // The checks below need all three lists. If any one is null, neither
                    // inGreyList nor deviceCanRecord changes.
                    if (lightControlList == null || rolateControlList == null || lightRecordList == null) {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn cant get greyList");
                    } else {
                        String trimmedLightControl = lightControlList.toString().trim();
                        String rolateControl = rolateControlList.toString().trim();
                        String trimmedLightRecord = lightRecordList.toString().trim();
                        WLogger.d("WbCloudFaceVerifySdk", "trim lightControlList =" + trimmedLightControl + "; rolateControlList=" + rolateControl + "; lightRecordList=" + trimmedLightRecord);
                        // quote every model so that a model only matches a whole list entry
                        String lightControl = trimmedLightControl.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");
                        String lightRecord = trimmedLightRecord.replace(" ", "").replace("[", "[\"").replace(",", "\",\"").replace("]", "\"]");
                        WLogger.d("WbCloudFaceVerifySdk", "after lightControlList =" + lightControl + "; rolateControlList=" + rolateControl + "; lightRecordList=" + lightRecord);
                        // Spaces are removed from the model to match the lists, which also lost
                        // their spaces. For example, the list [A B1, C2] prints as "[A B1, C2]"
                        // and becomes ["AB1","C2"]. The model "A B1" becomes "AB1" in quotes,
                        // which matches, while "B1" in quotes would not.
                        String model = Build.MODEL.replace(" ", "");
                        String quotedModel = "\"" + model + "\"";
                        WLogger.d("WbCloudFaceVerifySdk", "after model=" + quotedModel);
                        // These checks only set the flags one way. Nothing here sets inGreyList back to
                        // false or deviceCanRecord back to true.
                        if (lightControl.contains(quotedModel)) {
                            inGreyList = true;
                            WLogger.d("WbCloudFaceVerifySdk", "isInGreyList =" + inGreyList);
                        }
                        if (lightRecord.contains(quotedModel)) {
                            deviceCanRecord = false;
                            WLogger.d("WbCloudFaceVerifySdk", "isDeviceCanRecord = " + deviceCanRecord);
                        }
                    }
                }

                // lightMode becomes "1" only through a successful login response. So these writes
                // happen only if that response arrived before this one, or during an earlier
                // session.
                if (!TextUtils.isEmpty(lightMode) && lightMode.trim().equals("1")) {
                    if (!TextUtils.isEmpty(lightDiffScore)) {
                        // A write happens only when the stored float differs. A missing entry
                        // reads as 0f, so a new value of 0 is skipped and still reads back as 0.
                        if (!((Float) FaceSdkUtils.getPreference(mContext, "lightDiffScore", 0f)).equals(Float.parseFloat(lightDiffScore))) {
                            FaceSdkUtils.putPreference(mContext, "lightDiffScore", Float.parseFloat(lightDiffScore));
                        }
                    }

                    if (!TextUtils.isEmpty(lightLux)) {
                        // The lux threshold is stored under the key "lightLuxScore", not
                        // "lightLux".
                        if (!((Float) FaceSdkUtils.getPreference(mContext, "lightLuxScore", 0f)).equals(Float.parseFloat(lightLux))) {
                            FaceSdkUtils.putPreference(mContext, "lightLuxScore", Float.parseFloat(lightLux));
                        }
                    }
                }
                // Setting the flag before the call lets canStartFaceVerify see it, even when this
                // response arrives after the login one.
                configReady = true;
                canStartFaceVerify(mContext);
            }

            /**
             * A failure leaves every threshold at its previous value, and init still goes on.
             */
            @Override
            public void onFailed(WeReq weReq, int type, int code, String msg, IOException e) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息失败，code=" + code + "; msg=" + msg);
                WbFaceError wbFaceError = new WbFaceError();
                wbFaceError.setCode(String.valueOf(code));
                wbFaceError.setReason(msg);

                // Preference writes happen only with sitEnv set, the device not on the grey list,
                // and lightMode "1". This path writes all thirteen threshold keys, while the
                // success path writes only two. The values are the defaults or whatever an earlier
                // session fetched.
                if (WbCloudFaceVerifySdk.getInstance().isSitEnv()) {
                    if (WbCloudFaceVerifySdk.getInstance().isInGreyList()) {
                        if (wbFaceError != null) {
                            wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
                        }
                    } else {
                        if (!TextUtils.isEmpty(lightMode) && lightMode.trim().equals("1")) {
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightDiffScore", 0f)).equals(Float.parseFloat(lightDiffScore))) {
                                FaceSdkUtils.putPreference(mContext, "lightDiffScore", Float.parseFloat(lightDiffScore));
                            }

                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightFaceAreaMin", 0f)).equals(Float.parseFloat(lightFaceAreaMin))) {
                                FaceSdkUtils.putPreference(mContext, "lightFaceAreaMin", Float.parseFloat(lightFaceAreaMin));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightFaceAreaMax", 0f)).equals(Float.parseFloat(lightFaceAreaMax))) {
                                FaceSdkUtils.putPreference(mContext, "lightFaceAreaMax", Float.parseFloat(lightFaceAreaMax));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightFaceYawMin", 0f)).equals(Float.parseFloat(lightFaceYawMin))) {
                                FaceSdkUtils.putPreference(mContext, "lightFaceYawMin", Float.parseFloat(lightFaceYawMin));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightFaceYawMax", 0f)).equals(Float.parseFloat(lightFaceYawMax))) {
                                FaceSdkUtils.putPreference(mContext, "lightFaceYawMax", Float.parseFloat(lightFaceYawMax));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightFacePitchMin", 0f)).equals(Float.parseFloat(lightFacePitchMin))) {
                                FaceSdkUtils.putPreference(mContext, "lightFacePitchMin", Float.parseFloat(lightFacePitchMin));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightFacePitchMax", 0f)).equals(Float.parseFloat(lightFacePitchMax))) {
                                FaceSdkUtils.putPreference(mContext, "lightFacePitchMax", Float.parseFloat(lightFacePitchMax));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightFaceRollMin", 0f)).equals(Float.parseFloat(lightFaceRollMin))) {
                                FaceSdkUtils.putPreference(mContext, "lightFaceRollMin", Float.parseFloat(lightFaceRollMin));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightFaceRollMax", 0f)).equals(Float.parseFloat(lightFaceRollMax))) {
                                FaceSdkUtils.putPreference(mContext, "lightFaceRollMax", Float.parseFloat(lightFaceRollMax));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightPointsPercent", 0f)).equals(Float.parseFloat(lightPointsPercent))) {
                                FaceSdkUtils.putPreference(mContext, "lightPointsPercent", Float.parseFloat(lightPointsPercent));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightPointsVis", 0f)).equals(Float.parseFloat(lightPointsVis))) {
                                FaceSdkUtils.putPreference(mContext, "lightPointsVis", Float.parseFloat(lightPointsVis));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightEmulatorScore", 0f)).equals(Float.parseFloat(lightEmulatorScore))) {
                                FaceSdkUtils.putPreference(mContext, "lightEmulatorScore", Float.parseFloat(lightEmulatorScore));
                            }
                            if (!((Float) FaceSdkUtils.getPreference(mContext, "lightLuxScore", 0f)).equals(Float.parseFloat(lightLux))) {
                                FaceSdkUtils.putPreference(mContext, "lightLuxScore", Float.parseFloat(lightLux));
                            }
                        }
                    }
                }
                // Marks config as ready even on failure, so a successful login still leads to
                // onLoginSuccess.
                configReady = true;
                canStartFaceVerify(mContext);
            }
        });
    }

    /**
     * 参数和配置都就绪后，检测模拟器并通知登录结果
     */
    final void canStartFaceVerify(Context context) {
        // Called from both network callbacks; it does nothing until both flags are true. For
        // example, if login finishes first, its call returns here, and the settings callback's
        // later call does the check.
        WLogger.d("WbCloudFaceVerifySdk", "canStartFaceVerify");
        if (paramsReady && configReady) {
            // With both flags set, an emulator gets error 61000 in the device domain instead of
            // login success. The flags stay set, so a later call would report the error again.
            if (checkEmulator(context)) {
                WLogger.e("WbCloudFaceVerifySdk", "check is emulor!");
                if (loginListener == null) {
                    return;
                }
                if (loginListener != null) {
                    WbFaceError error = new WbFaceError();
                    error.setDomain("WBFaceErrorDomainDevices");
                    error.setCode("61000");
                    error.setDesc("不支持非手机环境中运行");
                    error.setReason("检测到运行环境为模拟器，需要在真机上进行识别！");
                    loginListener.onLoginFailed(error);
                }
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "check emulator pass");
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                    // The flags are cleared on success and on every init, so the next init must
                    // complete both paths again before another onLoginSuccess. On the emulator
                    // branch they stay set until the next init.
                    paramsReady = false;
                    configReady = false;
                }
            }
        }
    }

    /**
     * Called on every init, so crash reporting is set up again each session. It registers the
     * SDK's extra data and a strategy whose crash callback attaches version entries from the host
     * app's manifest meta-data.
     */
    private static void initCrashReport(Context context) {
        final Context appContext = context.getApplicationContext();

        String sdkBuglyAppId = "900057692";
        String sdkBuildVersion = "v2.1.91";
        //包名和版本等信息
        CrashReport.setSdkExtraData(appContext, sdkBuglyAppId, sdkBuildVersion);

        //构建bugly
        final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                //额外信息
                Map<String, String> result = new HashMap<>();
                try {
                    // 读取应用meta-data中的版本信息
                    PackageManager packageManager = appContext.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = applicationInfo.metaData != null ? applicationInfo.metaData : new Bundle();
                    for (String key : bundle.keySet()) {
                        if (key != null && key.startsWith("wb_version_")) {
                            result.put(key, bundle.getString(key));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                return result;
            }
        });
        strategy.setAppChannel("pro");
        strategy.setAppPackageName(context.getApplicationContext().getPackageName());
        strategy.setAppVersion(sdkBuildVersion);
        CrashReport.putUserData(appContext, "webank", "pro");
        // The false argument is passed as the library's debug flag.
        CrashReport.initCrashReport(appContext, sdkBuglyAppId, false, strategy);
    }

    /**
     * Validation stops at the first failing field: notifyParamError is reported once and the
     * method returns, so setDeviceInfo and the login request never run. A compareType other than
     * "none", "idCard" or "sourceImage", in non-desensitized mode, is reported as 11000.
     */
    private void checkParams(final Context context, Bundle bundle) {

        WLogger.d("WbCloudFaceVerifySdk", "checkParams");

        if (bundle != null) {
            WLogger.d("WbCloudFaceVerifySdk", "start read setting");
            // Display and video options are read before inputData is checked. When inputData is
            // null they are still applied, and the 11000 error follows.
            inputData = (InputData) bundle.getSerializable("inputData");
            // Default values: success page and fail page shown, video upload on, video check off,
            // close-eyes off, colorMode "black".
            showSuccessPage = bundle.getBoolean("showSuccessPage", true);
            showFailPage = bundle.getBoolean("showFailPage", true);
            colorMode = bundle.getString("colorMode", "black");
            checkVideo = bundle.getBoolean("videoCheck", false);
            uploadVideo = bundle.getBoolean("videoUpload", true);
            enableCloseEyes = bundle.getBoolean("enableCloseEyes", false);

            ytModelLoc = bundle.getString("ytModelLoc");
            //不支持录制视频的机型
            boolean isSpecifyModel = false;
            if (Build.MODEL.equalsIgnoreCase("vivo Y928")) {
                isSpecifyModel = true;
            }
            if (Build.MODEL.equalsIgnoreCase("HUAWEI MT2-C00")) {
                isSpecifyModel = true;
            }
            if (Build.MODEL.equalsIgnoreCase("Coolpad Y70-C")) {
                isSpecifyModel = true;
            }
            if (Build.MODEL.equalsIgnoreCase("Philips I928")) {
                isSpecifyModel = true;
            }
            if (Build.MODEL.equalsIgnoreCase("TCL S720T")) {
                isSpecifyModel = true;
            }
            if (Build.MODEL.equalsIgnoreCase("HUAWEI G750-T01")) {
                isSpecifyModel = true;
            }
            if (isSpecifyModel) {
                WLogger.e("WbCloudFaceVerifySdk", "not support record video");
                uploadVideo = false;
            }
            //如果手机不可录制视频，则禁用视频上传
            WLogger.d("WbCloudFaceVerifySdk", "checkParams check isDeviceCanRecord");
            if (!deviceCanRecord) {
                uploadVideo = false;
            }

            WLogger.d("WbCloudFaceVerifySdk", "checkParams check isUploadVideo");
            //不上传视频时不检测视频
            if (!uploadVideo) {
                checkVideo = false;
            }

            //SDK保存视频数据
            FaceVerifyConfig.getInstance().setSavePreviewData(uploadVideo);

            compareType = bundle.getString("compareType", "idCard");
            WLogger.d("WbCloudFaceVerifySdk", "finish read setting");

            if (inputData != null) {
                WLogger.d("WbCloudFaceVerifySdk", "start read param");

                //公共参数
                if (TextUtils.isEmpty(inputData.openApiAppId)) {
                    //非法
                    WLogger.e("WbCloudFaceVerifySdk", "openApiAppId is null!");
                    notifyParamError("11000", "传入参数为空", "传入openApiAppId为空");
                    return;
                } else {
                    Param.setAppId(inputData.openApiAppId);
                    WLogger.d("WbCloudFaceVerifySdk", "Param.setAppId");
                }

                if (TextUtils.isEmpty(inputData.openApiAppVersion)) {
                    //非法
                    WLogger.e("WbCloudFaceVerifySdk", "openApiAppVersion is null!");
                    notifyParamError("11000", "传入参数为空", "传入openApiAppVersion为空");
                    return;
                } else {
                    Param.setVersion(inputData.openApiAppVersion);
                    WLogger.d("WbCloudFaceVerifySdk", " Param.setVersion");
                }

                // 公共参数keyLicence
                if (TextUtils.isEmpty(inputData.keyLicence)) {
                    //非法
                    WLogger.e("WbCloudFaceVerifySdk", "keyLicence is null!");
                    notifyParamError("11000", "传入参数为空", "传入keyLicence为空");
                    return;
                } else {
                    // 0 means the licence was accepted. Any other result is reported as 11001,
                    // with the number in the reason, for example "(3)".
                    int keyValid = YoutuLiveCheck.initLicenceStr(context, inputData.keyLicence);
                    if (keyValid == 0) {
                        WLogger.d("WbCloudFaceVerifySdk", " Param valid keyLicence");
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "keyLicence is not valid!keyValid=" + keyValid);
                        notifyParamError("11001", "传入keyLicence不可用", "传入keyLicence不可用(" + keyValid + ")");
                        return;
                    }
                }

                checkOrderAndCompareParams(context, bundle);
            } else {
                WLogger.e("WbCloudFaceVerifySdk", "InputData is null!");
                // A null bundle and a bundle without InputData are both reported as the same 11000
                // error.
                notifyParamError("11000", "传入参数为空", "传入InputData对象为空");
            }
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "InputData is null!");
            notifyParamError("11000", "传入参数为空", "传入InputData对象为空");
        }
    }

    /**
     * The checks after the licence check: the order number, then the identity the compare type
     * asks for. The first failure is reported and ends them; when all pass, the device info is set
     * and the login starts.
     */
    private void checkOrderAndCompareParams(final Context context, Bundle bundle) {
        // Stores the SDK version string on the face-detection utilities before the order checks.
        YTUtils.setAppVersion("v2.1.91");
        WLogger.d("WbCloudFaceVerifySdk", " YTUtils.setAppVersion");
        if (TextUtils.isEmpty(inputData.agreementNo)) {
            WLogger.e("WbCloudFaceVerifySdk", "agreementNo is null!");
            notifyParamError("11000", "传入参数为空", "传入agreementNo为空");
            return;
        } else {
            final String orderNo = inputData.agreementNo;
            // For example, a 33-character order number is rejected with 11006, while one of 32
            // characters is accepted and stored in Param.
            if ((orderNo.length() > 32) || (orderNo.length() == 0)) {
                WLogger.e("WbCloudFaceVerifySdk", "OrderNo error");
                notifyParamError("11006", "订单号异常", "订单号不能为0或者超过32位");
                return;
            } else {
                Param.setOrderNo(inputData.agreementNo);
                WLogger.d("WbCloudFaceVerifySdk", " Param.setOrderNo");
            }
        }

        // The compare mode is always "lightDiff", whatever compareType is.
        Param.setCompareMode("lightDiff");
        WLogger.d("WbCloudFaceVerifySdk", "Param.setCompareMode");

        //分别处理不同的比对模式
        if (compareType.equals("none")) {
            WLogger.d("WbCloudFaceVerifySdk", "NONE");
            setDeviceInfo(context);
            validateAppPermission(context);
        } else {
            // In faceId mode, any compareType other than "none" takes this path, including values
            // the plain mode would reject, and only faceId is checked.
            if (desensitizationMode) {
                WLogger.d("WbCloudFaceVerifySdk", "isDesensitization");
                if (TextUtils.isEmpty(inputData.faceId)) {
                    WLogger.e("WbCloudFaceVerifySdk", "faceId is null!");
                    notifyParamError("11000", "传入参数为空", "传入faceId为空");
                    return;
                } else {
                    Param.setFaceId(inputData.faceId);
                    WLogger.d("WbCloudFaceVerifySdk", "Param.setFaceId");
                    setDeviceInfo(context);
                    validateAppPermission(context);
                }
            } else {
                WLogger.d("WbCloudFaceVerifySdk", "no Desensitization");
                if (compareType.equals("idCard")) {
                    WLogger.d("WbCloudFaceVerifySdk", "ID_CARD");
                    //需要姓名、证件类型和证件号

                    if (!TextUtils.isEmpty(inputData.userName)) {
                        Param.setName(inputData.userName);
                        WLogger.d("WbCloudFaceVerifySdk", "Param.setName");
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "userName is null!");
                        notifyParamError("11000", "传入参数为空", "传入userName为空");
                        return;
                    }
                    if (!TextUtils.isEmpty(inputData.idType)) {
                        Param.setIdType(inputData.idType);
                        WLogger.d("WbCloudFaceVerifySdk", "Param.setIdType");
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "idType is null!");
                        notifyParamError("11000", "传入参数为空", "传入idType为空");
                        return;
                    }
                    if (!TextUtils.isEmpty(inputData.idNo)) {
                        String idNo = inputData.idNo;
                        // A lowercase x is made uppercase before validation, so "…123x" is checked
                        // and stored as "…123X".
                        if (idNo.contains("x")) {
                            idNo = idNo.replace('x', 'X');
                        }
                        // validate_effective returns the number itself when it is valid. Anything
                        // else is an error text, which becomes the reason for error 11002.
                        final String errRet = IdentifyCardValidate.validate_effective(idNo);
                        if (errRet.equals(idNo)) {
                            Param.setIdNo(idNo);
                            WLogger.d("WbCloudFaceVerifySdk", "Param.setIdNo");
                            setDeviceInfo(context);
                            validateAppPermission(context);
                        } else {
                            WLogger.e("WbCloudFaceVerifySdk", errRet);
                            notifyParamError("11002", "身份证格式不正确", errRet);
                            return;
                        }
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "idNo is null!");
                        notifyParamError("11000", "传入参数为空", "传入idNo为空");
                        return;
                    }

                } else if (compareType.equals("sourceImage")) {
                    WLogger.d("WbCloudFaceVerifySdk", "SRC_IMG");
                    //原有的用户姓名和身份证不做为必填内容
                    srcPhotoType = bundle.getString("sourcePhotoType");
                    srcPhotoString = bundle.getString("sourcePhotoStr");


                    WLogger.d("WbCloudFaceVerifySdk", "start check srcPhotoType");
                    if (!TextUtils.isEmpty(srcPhotoType)) {
                        //非空
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "srcPhotoType is null");
                        notifyParamError("11000", "传入参数为空", "传入srcPhotoType为空");
                        return;
                    }

                    WLogger.d("WbCloudFaceVerifySdk", "start check srcPhotoString");
                    if (!TextUtils.isEmpty(srcPhotoString)) {
                        //非空
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is null");
                        notifyParamError("11000", "传入参数为空", "未传入比对源图片，传入srcPhotoString为空");
                        return;
                    }

                    WLogger.d("WbCloudFaceVerifySdk", "start check srcPhotoString encode & length");
                    // The size limit counts Base64 characters, not decoded bytes. A string of
                    // 3,000,001 characters fails with 11004, while 3,000,000 passes; a string that
                    // is not Base64 fails earlier with 11003.
                    if (FaceSdkUtils.isBase64(srcPhotoString)) {
                        //是base64编码
                        if (srcPhotoString.length() > (3 * 1000 * 1000)) {
                            //太大
                            WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is tooLarge，the length is " + srcPhotoString.length());
                            notifyParamError("11004", "使用自带对比源，传入参数错误(超过3M)", "传入srcPhotoString超过3M，太大！");
                            return;
                        }
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is not BASE64 encoded!");
                        notifyParamError("11003", "使用自带对比源，传入参数错误(非base64)", "传入srcPhotoString不是base64 string");
                        return;
                    }

                    WLogger.d("WbCloudFaceVerifySdk", "finish check srcPhotoType&srcPhotoString");

                    //支持不传任何用户信息
                    if (TextUtils.isEmpty(inputData.userName) && TextUtils.isEmpty(inputData.idNo)) {
                        Param.setName("");
                        Param.setIdNo("");

                        WLogger.d("WbCloudFaceVerifySdk", "no sensitive info");
                        hasUserInfo = false;
                        setDeviceInfo(context);
                        validateAppPermission(context);

                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "check img src info");
                        if (!TextUtils.isEmpty(inputData.userName)) {
                            Param.setName(inputData.userName);
                            WLogger.d("WbCloudFaceVerifySdk", "img src setName");
                        } else {
                            WLogger.e("WbCloudFaceVerifySdk", "userName is null!");
                            notifyParamError("11000", "传入参数为空", "传入userName为空");
                            return;
                        }
                        if (!TextUtils.isEmpty(inputData.idType)) {
                            Param.setIdType(inputData.idType);
                            WLogger.d("WbCloudFaceVerifySdk", "img src setIdType");
                        } else {
                            WLogger.e("WbCloudFaceVerifySdk", "idType is null!");
                            notifyParamError("11000", "传入参数为空", "传入idType为空");
                            return;
                        }
                        if (!TextUtils.isEmpty(inputData.idNo)) {
                            String idNo = inputData.idNo;
                            if (idNo.contains("x")) {
                                idNo = idNo.replace('x', 'X');
                            }
                            final String errRet = IdentifyCardValidate.validate_effective(idNo);
                            if (errRet.equals(idNo)) {
                                // hasUserInfo becomes true only when name, id type and a valid id
                                // number have all passed.
                                hasUserInfo = true;
                                Param.setIdNo(idNo);
                                WLogger.d("WbCloudFaceVerifySdk", "img src setIdNo");
                                setDeviceInfo(context);
                                validateAppPermission(context);
                            } else {
                                WLogger.e("WbCloudFaceVerifySdk", errRet);
                                notifyParamError("11002", "身份证格式不正确", errRet);
                                return;
                            }
                        } else {
                            WLogger.e("WbCloudFaceVerifySdk", "idNo is null!");
                            notifyParamError("11000", "传入参数为空", "传入idNo为空");
                            return;
                        }
                    }
                } else {
                    // Reached only in plain mode. The error is reported once and no login request
                    // is sent.
                    WLogger.e("WbCloudFaceVerifySdk", "compareType is not supported: " + compareType);
                    notifyParamError("11000", "传入参数有误", "传入compareType不支持:" + compareType);
                }
            }
        }
    }

    /**
     * Every parameter error uses the params domain with the given code, description and reason.
     * With no listener the error is dropped. No flag changes here, so the session just stops.
     */
    private void notifyParamError(String errType, String errDesc, String errReason) {
        if (loginListener == null) {
            return;
        }
        if (loginListener != null) {
            WbFaceError error = new WbFaceError();
            error.setDomain("WBFaceErrorDomainParams");
            error.setCode(errType);
            error.setDesc(errDesc);
            error.setReason(errReason);
            loginListener.onLoginFailed(error);
        }
    }

    /**
     * Called only on paths that passed validation, right before validateAppPermission, so device
     * info and encryption are done before the login URL is built.
     */
    private void setDeviceInfo(Context context) {
        //设备信息格式 -> di=...;dt=Android;dv=...;dm=...
        String deviceId = FaceSdkUtils.getDeviceId(context);
        String deviceType = "Android";
        String deviceVersion = String.valueOf(Build.VERSION.SDK_INT);
        String deviceModel = Build.MODEL;
        WLogger.d("WbCloudFaceVerifySdk", "deviceModel=" + deviceModel);
        String gps = inputData.gps;
        String clientIp = inputData.clientIp;
        String st = FaceSdkUtils.getDeviceStatus(context);
        // The client IP and GPS values are added without key prefixes, and null prints as "null".
        // For example: di=<id>;dt=Android;dv=30;dm=<model>;<ip>;<gps>;st=<status>;wv=v2.1.91.
        Param.setDeviceInfo("di=" + deviceId + ";" + "dt=" + deviceType + ";" + "dv=" + deviceVersion + ";" +
                "dm=" + deviceModel + ";" + clientIp + ";" + gps + ";st=" + st + ";" + "wv=" + "v2.1.91");
        WLogger.d("WbCloudFaceVerifySdk", "deviceInfo=" + Param.getDeviceInfo());

        //加密用户信息
        encryptUserInfo(context);
    }

    /**
     * 生成登录请求所需的url，参数缺失时返回null
     */
    private String buildLoginUrl() {
        WLogger.d("WbCloudFaceVerifySdk", "initLoginRequest");
        // Nonce, user id and sign are checked only here, after device info and encryption have
        // run. Each missing value reports 11000 and returns null, and the caller then skips the
        // request.
        if ((inputData.openApiNonce == null) || (inputData.openApiNonce.length() == 0)) {
            //非法
            WLogger.e("WbCloudFaceVerifySdk", "openApiNonce is null!");
            notifyParamError("11000", "传入参数为空", "传入openApiNonce为空");
            return null;
        } else {
            WLogger.d("WbCloudFaceVerifySdk", "nonce ok");
        }
        if ((inputData.openApiUserId == null) || (inputData.openApiUserId.length() == 0)) {
            //非法
            WLogger.e("WbCloudFaceVerifySdk", "openApiUserId is null!");
            notifyParamError("11000", "传入参数为空", "传入openApiUserId为空");
            return null;
        } else {
            Param.setUserId(inputData.openApiUserId);
            WLogger.d("WbCloudFaceVerifySdk", "user_id ok");
        }
        if ((inputData.openApiSign == null) || (inputData.openApiSign.length() == 0)) {

            //非法
            WLogger.e("WbCloudFaceVerifySdk", "openApiSign is null!");
            notifyParamError("11000", "传入参数为空", "传入openApiSign为空");
            return null;
        } else {
            WLogger.d("WbCloudFaceVerifySdk", "sign ok");
        }
        // The URL is relative, so it relies on the base address set in configWeHttp. App id and
        // version come from Param, set during checkParams.
        String url = "api/idap/v2/ssoLogin?app_id=" + Param.getAppId() + "&version=" + Param.getVersion()
                + "&nonce=" + inputData.openApiNonce + "&user_id=" + inputData.openApiUserId
                + "&sign=" + inputData.openApiSign;
        WLogger.d("WbCloudFaceVerifySdk", "return url");
        return url;
    }

    /**
     * 姓名和证件号都不为空时进行加密：
     * 1、生成aes key并加密后交给Param
     * 2、对姓名和证件号进行aes加密
     */
    private void encryptUserInfo(Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "encryptUserInfo");
        String name = Param.getName();
        String id_no = Param.getIdNo();
        // Reads the values back from Param, so it sees what validation stored. For example, the
        // anonymous sourceImage path stored "" for both, so it returns here.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id_no)) {
            WLogger.d("WbCloudFaceVerifySdk", "name and id are null,no need encrypt.");
            return;
        }
        // A new random key is generated for each call. If wrapping it fails, the exception is
        // logged, encryptedAESKey stays null, and the block below is skipped. Param's name and id
        // number then stay as validation set them.
        String strAesKey = AESEncrypt.genRandomKey();
        WLogger.d("WbCloudFaceVerifySdk", "get AESKey");
        String encryptedAESKey = null;
        try {
            //对AES进行租户key加密
            encryptedAESKey = FaceSdkUtils.encryptAesKey(context,
                    strAesKey.getBytes("utf8"));
            WLogger.d("WbCloudFaceVerifySdk", "get enAESKey");
            Param.setEncryptedAESKey(encryptedAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e("WbCloudFaceVerifySdk", "encryptClientRandomKey failed:" + e.getLocalizedMessage());
        }
        if (encryptedAESKey != null) {
            //需要加密
            WLogger.d("WbCloudFaceVerifySdk", "start encrypt");
            try {
                //再进行AES加密
                String encry_name = Base64.encodeToString(
                        (AESEncrypt.encrypt(Base64.encodeToString(name.getBytes("utf8"), Base64.DEFAULT),
                                "utf8", strAesKey.getBytes("utf8"))), Base64.DEFAULT);

                String encry_id_no = Base64.encodeToString(
                        (AESEncrypt.encrypt(Base64.encodeToString(id_no.getBytes("utf8"), Base64.DEFAULT),
                                "utf8", strAesKey.getBytes("utf8"))), Base64.DEFAULT);

                WLogger.d("WbCloudFaceVerifySdk", "finish encrypt");

                // Both values are replaced only after both encryptions succeed. An exception in
                // either leaves Param's name and id number unchanged.
                Param.setName(encry_name);
                Param.setIdNo(encry_id_no);

                WLogger.d("WbCloudFaceVerifySdk", "param set encry info");

            } catch (Exception e) {
                e.printStackTrace();
                WLogger.e("WbCloudFaceVerifySdk", "encrypt exception:" + e.getMessage());
            }

        }

    }

    /**
     * 发送登陆请求
     */
    private void validateAppPermission(final Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "validateAppPermission");
        String url = buildLoginUrl();
        // A null URL means buildLoginUrl has already reported the missing value, so nothing more
        // happens here.
        if (url != null) {
            WLogger.d("WbCloudFaceVerifySdk", "start login request");
            LoginRequest.requestExec(url, compareType, desensitizationMode, hasUserInfo, new WeReq.WeCallback<LoginRequest.LoginResponse>() {
                @Override
                public void onStart(WeReq weReq) {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailed(WeReq weReq, int type, int code, String msg, IOException e) {
                    // A transport failure is reported as 21100 in the login-network domain.
                    // paramsReady stays false.
                    WLogger.e("WbCloudFaceVerifySdk", "LoginRequest failed! " + msg);
                    if (loginListener != null) {
                        WbFaceError wbFaceError = new WbFaceError();
                        wbFaceError.setDomain("WBFaceErrorDomainLoginNetwork");
                        wbFaceError.setCode("21100");
                        wbFaceError.setDesc("网络异常");
                        wbFaceError.setReason("登陆时网络异常，onFail! code=" + code + "; msg=" + msg);
                        loginListener.onLoginFailed(wbFaceError);
                    }
                }

                @Override
                public void onSuccess(WeReq weReq, LoginRequest.LoginResponse loginResponse) {
                    WLogger.d("WbCloudFaceVerifySdk", "login onSuccess");
                    WbFaceError wbFaceError;
                    // A null response or an empty code is reported as 21200. The session stops
                    // there, because paramsReady is not set.
                    if (loginResponse == null) {
                        WLogger.w("WbCloudFaceVerifySdk", "baseResponse is null!");
                        if (loginListener != null) {
                            wbFaceError = new WbFaceError();
                            wbFaceError.setDomain("WBFaceErrorDomainLoginNetwork");
                            wbFaceError.setCode("21200");
                            wbFaceError.setDesc("网络异常");
                            wbFaceError.setReason("网络异常-baseResponse is null!");
                            loginListener.onLoginFailed(wbFaceError);
                        }
                    } else if (TextUtils.isEmpty(loginResponse.code)) {
                        WLogger.w("WbCloudFaceVerifySdk", "baseResponse.code is null!");
                        if (loginListener != null) {
                            wbFaceError = new WbFaceError();
                            wbFaceError.setDomain("WBFaceErrorDomainLoginNetwork");
                            wbFaceError.setCode("21200");
                            wbFaceError.setDesc("网络异常");
                            wbFaceError.setReason("网络异常-baseResponse.code is null!");
                            loginListener.onLoginFailed(wbFaceError);
                        }
                    } else if (loginResponse.code.equals("0")) {
                        // With code "0", each result field that is not null replaces lightMode,
                        // protocolType, protocolName or protocolCorpName. A null field keeps the
                        // earlier value, because init does not reset these.
                        LoginRequest.Result result = loginResponse.result;
                        if (result != null) {
                            if (result.lightDiffType != null) {
                                WLogger.i("WbCloudFaceVerifySdk", "loginRequest lightDiffType =" + result.lightDiffType);
                                lightMode = result.lightDiffType;
                            }
                            if (result.needAuth != null) {
                                protocolType = result.needAuth;
                            }
                            if (result.protocolName != null) {
                                protocolName = result.protocolName;
                            }
                            if (result.protocolCorpName != null) {
                                protocolCorpName = result.protocolCorpName;
                            }
                        }
                        // The csrf token is required for readiness. Even with code "0", a missing
                        // token is reported as 21200 and canStartFaceVerify is not called.
                        if (loginResponse.csrfToken != null) {
                            Param.setCsrfToken(loginResponse.csrfToken);
                            paramsReady = true;
                            WLogger.d("WbCloudFaceVerifySdk", "isLoginOk true");
                            // Both this callback and the settings one call canStartFaceVerify after setting their
                            // flag, so they can finish in either order.
                            canStartFaceVerify(context);
                            return;
                        }
                        WLogger.w("WbCloudFaceVerifySdk", "csrfToken is null!");
                        if (loginListener != null) {
                            wbFaceError = new WbFaceError();
                            wbFaceError.setDomain("WBFaceErrorDomainLoginNetwork");
                            wbFaceError.setCode("21200");
                            wbFaceError.setDesc("网络异常");
                            wbFaceError.setReason("网络异常-csrfToken is null!");
                            loginListener.onLoginFailed(wbFaceError);
                        }
                    } else {
                        // Any other code is treated as a server-side refusal: code and message are
                        // passed through unchanged in the login-server domain.
                        WLogger.w("WbCloudFaceVerifySdk", "baseResponse code:" + loginResponse.code + "; Msg: " + loginResponse.msg);
                        if (loginListener != null) {
                            wbFaceError = new WbFaceError();
                            wbFaceError.setDomain("WBFaceErrorDomainLoginServer");
                            wbFaceError.setCode(loginResponse.code);
                            wbFaceError.setDesc(loginResponse.msg);
                            wbFaceError.setReason(loginResponse.msg);
                            loginListener.onLoginFailed(wbFaceError);
                        }
                    }
                }
            });
        }
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener resultListener) {
        // It does not check that login succeeded. The screen depends on protocolType: "1" opens
        // the protocol screen, and any other value, including the default "0", opens the verify
        // screen directly.
        this.resultListener = resultListener;
        if (protocolType.equals("1")) {
            Intent intent = new Intent();
            intent.setClass(context, FaceProtocalActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, FaceVerifyActivity.class);
            context.startActivity(intent);
        }

    }

    public String getOrderNo() {
        // Reads inputData directly, so it needs a session in which checkParams stored an
        // InputData.
        return inputData.agreementNo;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }


    public String getColorMode() {
        // Comes from the bundle's "colorMode" entry, or "black" when the entry is missing or the
        // bundle is null; initConfig sets it back to "black" first.
        return colorMode;
    }

    public WbCloudFaceVeirfyResultListener getWbFaceVerifyResultListener() {
        return resultListener;
    }

    static {
        // Runs once, when the class is first initialized, so the native library is loaded before
        // any method here runs. If loading fails, the class cannot be initialized.
        System.loadLibrary("YTFaceReflect");
    }
}
