/*
 * Defines a camera plugin that edits a Camera.Parameters object, using the shared CameraContext,
 * before the parameters are committed.
 */
package com.webank.mbank.wecamera.operator;

import android.hardware.Camera;

import com.webank.mbank.wecamera.config.CameraPlugin;

public interface ParasOperator extends CameraPlugin {

    void apply(Camera.Parameters parameters, CameraContext context);
}
