package com.webank.mbank.wecamera.face;

/**
 * Receives the faces found in the preview.
 */
public interface FaceCallback {

    /**
     * Gets FaceResult.EMPTY when detection stops, so shown faces can be cleared.
     */
    void onFaceDetected(FaceResult result);
}
