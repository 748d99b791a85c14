/*
 * Defines a camera plugin that configures a MediaRecorder, given the camera context and the
 * camera's current parameters.
 */
package com.webank.mbank.wecamera.operator;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.webank.mbank.wecamera.config.CameraPlugin;

public interface RecorderOperator extends CameraPlugin {

    void configure(MediaRecorder mediaRecorder, CameraContext context,
            Camera.Parameters parameters);
}
