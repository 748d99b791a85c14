/*
 * Callback that receives camera preview frames, one PreviewFrame per onFrame call.
 */
package com.webank.mbank.wecamera.frame;

public interface FrameCallback {
    /**
     * on preview
     */
    void onFrame(PreviewFrame frame);

}
