/*
 * Holds the OCR result codes as String constants, so they must be compared with equals rather than
 * ==. The negative values cover login, parameter and server failures, and the six-digit ones cover
 * user, network and permission outcomes.
 */
package com.webank.mbank.ocr.tools;

public class ErrorCode {
    public static final String IDOCR_LOGIN_PARAMETER_ERROR = "-20000"; //登录参数错误
    public static final String IDOCR_USER_CANCEL = "200101";//手动取消
    public static final String IDOCR_RECOGNISE_TIME_OUT = "200102";//识别超时
    public static final String IDOCR__ERROR_USER_NO_NET = "100101";// 用户无网络
    public static final String IDOCR_USER_2G = "100102";// 用户2G
    public static final String  IDOCR_ERROR_CANCELED_AUTH="200100";// 用户取消授权
    public static final String  IDOCR_ERROR_PERMISSION_CAMERA="100103";//相机权限问题
    public static final String  IDOCR_ERROR_PERMISSION="100105";//无权限
    public static final String IDOCR_LOGIN__ERROR = "-10000";//登陆失败
    public static final String SERVER_FAIL = "-30000";
}
