package com.webank.mbank.wecamera.video.config;

/**
 * Provide file name by recordConfig.
 *
 */
public interface FileNameGenerator {

    /**
     * Produce file name by video-recording's config.
     *
     * @param config config of video-recording
     */
    String generateFileName(RecordConfig config);

}
