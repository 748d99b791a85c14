package com.webank.mbank.wecamera.config;

/**
 * Marker of what can be added to a camera as a plugin: parameter operators and recorder
 * operators.
 */
public interface CameraPlugin {
}
