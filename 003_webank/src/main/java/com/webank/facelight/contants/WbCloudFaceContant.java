/*
 * Collects the string keys the SDK and its callers use to pass inputs and read results, plus a few
 * string values that sit next to those keys. Input options, photo sources, color modes, comparison
 * settings and result fields such as error codes, messages, live rate and similarity are all named
 * here, so both sides refer to one constant instead of retyping the text.
 */
package com.webank.facelight.contants;

public class WbCloudFaceContant {


    /**
     * 输入参数bundle key
     */
    public static final String INPUT_DATA = "inputData";
    /**
     * Lookups match the exact text, so changing a value here breaks any caller still passing the
     * old string.
     */
    public static final String SHOW_SUCCESS_PAGE = "showSuccessPage";
    public static final String SHOW_FAIL_PAGE = "showFailPage";
    public static final String IS_RECORD_VIDEO = "isRecordVideo";

    public static final String IS_SHOW_ENV_CHOOSE = "isShowEnvChoose";
    public static final String IS_SIT_ENV = "isSitEnv";
    public static final String IS_ENABLE_LOG = "isEnableLog";
    public static final String COLOR_MODE = "colorMode";

    public static final String VIDEO_CHECK = "videoCheck";
    public static final String VIDEO_UPLOAD = "videoUpload";

    /**
     * 源照片类型
     */
    public static final String SRC_PHOTO_TYPE = "sourcePhotoType";
    /**
     * Named separately from SRC_PHOTO_TYPE, so a caller can supply the photo kind and its string
     * content under two keys.
     */
    public static final String SRC_PHOTO_STRING = "sourcePhotoStr";
    public static final String YT_MODEL_LOC = "ytModelLoc";
    public static final String ENABLE_CLOSE_EYES = "enableCloseEyes";
    /**
     * 黑色模式
     */
    public static final String BLACK = "black";
    /**
     * 白色模式
     */
    public static final String WHITE = "white";
    /**
     * 自定义
     */
    public static final String CUSTOM = "custom";


    /**
     * 比对类型
     */
    public static final String COMPARE_TYPE  = "compareType";

    public static final String ID_CARD = "idCard";

    /**
     * 源照片
     */
    public static final String SRC_IMG = "sourceImage";



    public static final String NONE = "none";

    public static final String ERROR_CODE = "errorCode";
    public static final String FACE_CODE= "faceCode";
    public static final String FACE_MSG = "faceMsg";
    public static final String SIGN = "sign";
    /**
     * Its value repeats the constant name in upper case, unlike the camelCase keys around it, so
     * compare against the constant rather than retyping it.
     */
    public static final String FACE_UPLOAD_VERIFY_SUCCESS = "FACE_UPLOAD_VERIFY_SUCCESS";
    public static final String FACE_LOCAL_ERROR = "faceLocalError";
    public static final String SHOW_MSG = "faceShowMsg";

    public static final String IS_RETRY = "isRetry";

    /**
     * 活体检测结果返回key
     */
    public static final String FACE_RESULT_LIVE_RATE = "liveRate";

    /**
     * 比对结果返回key
     */
    public static final String FACE_RESULT_SIMILIRATY = "similiraty";

    /**
     * The value follows the same camelCase style as the other input keys.
     */
    public static final String USER_IMAGE_STRING= "userImageString";
}
