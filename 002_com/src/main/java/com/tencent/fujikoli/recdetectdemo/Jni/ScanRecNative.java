/*
 * Declares static native entry points implemented in the "detect" shared library. The static
 * initializer loads that library once, when the class is initialized, before any of these methods
 * can run.
 */
package com.tencent.fujikoli.recdetectdemo.Jni;

public final class ScanRecNative {

    static {
        System.loadLibrary("detect");
    }

    public static native double nativeBlurDetect();

    public static native void nativeYUV2RGB(byte[] data, int width, int height, int xStart,
                                            int yStart, int rectWidth, int rectHeight);

    public static native void nativeIDCardDetect(int[] points, double widthPercent, double bottomPercent);

    public static native void nativeBankCardDetect(int[] points, double widthPercent, double bottomPercent);

}
