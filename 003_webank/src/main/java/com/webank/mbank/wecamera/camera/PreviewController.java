package com.webank.mbank.wecamera.camera;

/**
 * Starts and stops the preview of an opened camera.
 */
public interface PreviewController {

    /**
     * Pairs with stopPreview; both act on a camera that is already open.
     */
    void startPreview();

    void stopPreview();
}
