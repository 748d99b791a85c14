/*
 * Carries why a request failed: the error kind, a numeric code, and the message and cause passed
 * on to Exception.
 */
package com.webank.mbank.wehttp;

public class ReqFailException extends Exception {
    public final WeReq.ErrType type;
    public final int code;

    public ReqFailException(WeReq.ErrType type, int code, String msg, Throwable cause) {
        super(msg, cause);
        this.type = type;
        this.code = code;
    }
}
