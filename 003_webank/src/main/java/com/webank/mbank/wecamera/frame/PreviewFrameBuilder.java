/*
 * Collects preview settings (size, facing, width, height, rotation and fps) through setters that
 * each return this, so calls chain, as in new PreviewFrameBuilder().setWidth(1280).setHeight(720).
 * Values are stored as given, with no checks. Unset numbers read 0 and unset objects read null.
 */
package com.webank.mbank.wecamera.frame;

import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.CameraSize;

public class PreviewFrameBuilder {

    private CameraSize size;
    private CameraFacing facing;

    private int width;
    private int height;
    /**
     * Any int is accepted; nothing here limits it to multiples of 90 or to the range 0–359.
     */
    private int rotation;
    /**
     * Stored exactly as passed; zero or negative values are not rejected.
     */
    private int fps;

    public CameraFacing getFacing() {
        return facing;
    }

    public PreviewFrameBuilder setFacing(CameraFacing facing) {
        this.facing = facing;
        return this;
    }

    public CameraSize getSize() {
        return size;
    }

    public PreviewFrameBuilder setSize(CameraSize size) {
        this.size = size;
        return this;
    }

    public int getFps() {
        return fps;
    }

    public PreviewFrameBuilder setFps(int fps) {
        this.fps = fps;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public PreviewFrameBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public PreviewFrameBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getRotation() {
        return rotation;
    }

    public PreviewFrameBuilder setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }
}
