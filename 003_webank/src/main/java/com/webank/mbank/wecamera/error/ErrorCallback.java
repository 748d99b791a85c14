package com.webank.mbank.wecamera.error;

/**
 * The callback that you can set to the WeCamera,which will listen all errors from it.
 */
public interface ErrorCallback {

    /**
     * May be called with null, since ErrorReporter passes errors through unchecked.
     */
    public void onError(CameraException e);
}
