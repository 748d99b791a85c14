package com.webank.mbank.wecamera.config;

import com.webank.mbank.wecamera.frame.PreviewFrame;

/**
 * Runs on each preview frame before the frame callback gets it.
 */
public interface ImageProcessor {

    /**
     * @return the frame handed on to the frame callback
     */
    PreviewFrame process(PreviewFrame frame);
}
