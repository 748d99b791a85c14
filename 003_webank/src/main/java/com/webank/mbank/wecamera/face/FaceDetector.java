package com.webank.mbank.wecamera.face;

/**
 * Face detection of an opened camera; results go to the callback.
 */
public interface FaceDetector {

    FaceDetector start();

    FaceDetector stop();

    /**
     * Whether the opened camera can detect faces at all.
     */
    boolean isSupported();

    FaceDetector setCallback(FaceCallback callback);
}
