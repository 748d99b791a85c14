/*
 * Holds one preview frame's raw bytes together with its CameraSize, width, height and camera
 * facing. All of these are fixed by the constructor, since the class has no setters.
 */
package com.webank.mbank.wecamera.frame;

import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.CameraSize;

public class PreviewFrame {

    private CameraSize size;

    private byte[] data;

    private int height;

    private int width;

    private CameraFacing facing;

    public CameraFacing getFacing() {
        return facing;
    }

    /**
     * The array is stored and returned by reference, so writes through getData change this frame's
     * bytes.
     */
    public PreviewFrame(CameraSize size, byte[] data, int width, int height, CameraFacing facing) {
        this.size = size;
        this.data = data;
        this.height = height;
        this.width = width;
        this.facing = facing;
    }

    public int getHeight() {
        return height;
    }

    public CameraSize getSize() {
        return size;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }
}
