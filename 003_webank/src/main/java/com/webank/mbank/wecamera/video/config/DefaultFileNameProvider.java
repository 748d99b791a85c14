/*
 * Builds a name like we_camera_<current millis>.mp4 from the clock alone, without reading the
 * config, so two calls in the same millisecond give the same name.
 */
package com.webank.mbank.wecamera.video.config;

/**
 * Default file name provider.
 *
 */
public class DefaultFileNameProvider implements FileNameGenerator {

    @Override
    public String generateFileName(RecordConfig config) {
        return new StringBuilder().append("we_camera_").append(System.currentTimeMillis()).append(".mp4").toString();
    }

}
