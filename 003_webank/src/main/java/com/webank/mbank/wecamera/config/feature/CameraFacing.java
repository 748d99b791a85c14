/*
 * Two values that tell the back camera from the front camera.
 */
package com.webank.mbank.wecamera.config.feature;

public enum CameraFacing {
    BACK,FRONT
}
