package com.webank.mbank.wecamera.error;

/**
 * The error callback under the name the builder uses.
 */
public interface ErrorListener extends ErrorCallback {
}
