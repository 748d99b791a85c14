/*
 * Declares preview lifecycle control (start, stop and release) plus adding and removing
 * FrameCallbacks.
 */
package com.webank.mbank.wecamera.frame;

public interface PreviewController {

    void startPreview();

    void addCallback(FrameCallback callback);
    void removeCallback(FrameCallback callback);

    void stopPreview();

    void release();
}
