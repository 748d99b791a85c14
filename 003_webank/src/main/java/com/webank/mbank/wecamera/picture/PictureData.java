/*
 * Carries the raw picture bytes together with the camera facing and rotation. createMatrix turns
 * those two into the transform that decoders apply. The setters return this so they can be
 * chained.
 */
package com.webank.mbank.wecamera.picture;

import android.graphics.Matrix;

import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.util.CameraUtils;

public class PictureData {

    private CameraFacing facing;
    private int rotation;
    private byte[] data;

    public CameraFacing getFacing() {
        return facing;
    }

    public PictureData setFacing(CameraFacing facing) {
        this.facing = facing;
        return this;
    }

    public int getRotation() {
        return rotation;
    }

    public PictureData setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public PictureData setData(byte[] data) {
        this.data = data;
        return this;
    }

    /**
     * This delegates to CameraUtils, so facing and rotation together decide the mirroring and
     * turn.
     */
    public static Matrix createMatrix(CameraFacing facing, int rotation) {
        return CameraUtils.getTransformMatrix(facing, rotation);
    }
}
