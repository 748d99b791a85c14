package com.webank.normal.net;

import java.io.Serializable;

/**
 * The answer every server call shares; code "0" is success.
 */
public class BaseResponse<T> implements Serializable {
    public String code;
    public String msg;
    public String bizSeqNo;
    public String csrfToken;
    /**
     * Serializing a response fails unless the object in result is Serializable too.
     */
    public T result;
}
