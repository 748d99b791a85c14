/*
 * Holds an enabled flag and an int mode, which default to true and 1. Field initializers run
 * before constructor bodies, so the two-argument constructor's values take effect.
 */
package com.webank.mbank.wecamera.picture;

public class ProcessOptions {

    public static ProcessOptions create(boolean isEnabled, int mode) {
        return new ProcessOptions(isEnabled, mode);
    }

    public ProcessOptions() {

    }

    public ProcessOptions(boolean isEnabled, int mode) {
        this.isEnabled = isEnabled;
        this.mode = mode;
    }

    private boolean isEnabled = true;

    private int mode = 1;

    public boolean isEnabled() {
        return isEnabled;
    }

    public ProcessOptions setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public ProcessOptions setMode(int mode) {
        this.mode = mode;
        return this;
    }
}
