/*
 * Stand-in for the outside card detector "detect" that ScanRecNative (com.tencent.fujikoli.
 * recdetectdemo.Jni) loads. It works on the luma of the frame alone:
 * - nativeYUV2RGB keeps the luma of the given rectangle of the NV21 frame (clipped to the frame);
 * - nativeBlurDetect scores its sharpness in 0..1 from the pixels: the step between neighbouring
 *   pixels that at least (width + height) / 4 pixels reach, over 255, so a sharp card edge scores
 *   its contrast / 255 and a blurred or empty frame about 0;
 * - nativeIDCardDetect / nativeBankCardDetect look for the card-like region: the pixels brighter
 *   than the middle of the darkest and brightest ones must fill their bounding box, lie inside the
 *   kept rectangle without touching its edges, and have a card's proportions, lying (ID card) or
 *   standing (bank card, whose frame is turned on the landscape preview). They fill the 8 ints with
 *   its corners in frame coordinates (x, y clockwise from top left), or zeros when there is none.
 *   The two tuning values the callers pass are not used.
 */
#include <jni.h>
#include <stdlib.h>

static unsigned char *luma;
static int lumaWidth, lumaHeight, lumaX, lumaY;

JNIEXPORT void JNICALL Java_com_tencent_fujikoli_recdetectdemo_Jni_ScanRecNative_nativeYUV2RGB(
        JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height, jint xStart, jint yStart,
        jint rectWidth, jint rectHeight) {
    int x0 = xStart < 0 ? 0 : xStart;
    int y0 = yStart < 0 ? 0 : yStart;
    int x1 = xStart + rectWidth > width ? width : xStart + rectWidth;
    int y1 = yStart + rectHeight > height ? height : yStart + rectHeight;
    lumaWidth = 0;
    lumaHeight = 0;
    if (x1 <= x0 || y1 <= y0 || (*env)->GetArrayLength(env, data) < width * height) {
        return;
    }
    luma = realloc(luma, (size_t) (x1 - x0) * (y1 - y0));
    for (int row = y0; row < y1; row++) {
        (*env)->GetByteArrayRegion(env, data, row * width + x0, x1 - x0, (jbyte *) luma + (row - y0) * (x1 - x0));
    }
    lumaWidth = x1 - x0;
    lumaHeight = y1 - y0;
    lumaX = x0;
    lumaY = y0;
}

JNIEXPORT jdouble JNICALL Java_com_tencent_fujikoli_recdetectdemo_Jni_ScanRecNative_nativeBlurDetect(
        JNIEnv *env, jclass cls) {
    int histogram[256] = {0};
    for (int y = 0; y + 1 < lumaHeight; y++) {
        for (int x = 0; x + 1 < lumaWidth; x++) {
            unsigned char *p = luma + y * lumaWidth + x;
            int dx = abs(p[1] - p[0]);
            int dy = abs(p[lumaWidth] - p[0]);
            histogram[dx > dy ? dx : dy]++;
        }
    }
    int needed = (lumaWidth + lumaHeight) / 4;
    int count = 0;
    for (int step = 255; step > 0; step--) {
        count += histogram[step];
        if (needed > 0 && count >= needed) {
            return step / 255.0;
        }
    }
    return 0;
}

static void detectCard(JNIEnv *env, jintArray points, int lying) {
    jint corners[8] = {0};
    int lo = 255, hi = 0;
    for (int i = 0; i < lumaWidth * lumaHeight; i++) {
        lo = luma[i] < lo ? luma[i] : lo;
        hi = luma[i] > hi ? luma[i] : hi;
    }
    if (hi - lo >= 40) {
        int middle = (lo + hi) / 2, left = lumaWidth, top = lumaHeight, right = -1, bottom = -1;
        long bright = 0;
        for (int y = 0; y < lumaHeight; y++) {
            for (int x = 0; x < lumaWidth; x++) {
                if (luma[y * lumaWidth + x] > middle) {
                    bright++;
                    left = x < left ? x : left;
                    right = x > right ? x : right;
                    top = y < top ? y : top;
                    bottom = y > bottom ? y : bottom;
                }
            }
        }
        int w = right - left + 1, h = bottom - top + 1;
        int longer = lying ? w : h, shorter = lying ? h : w;
        if (bright > 0 && bright * 100 >= (long) w * h * 85 && left >= 2 && top >= 2
                && right < lumaWidth - 2 && bottom < lumaHeight - 2
                && longer * 10 >= shorter * 12 && longer * 10 <= shorter * 20) {
            jint card[8] = {lumaX + left, lumaY + top, lumaX + right, lumaY + top,
                            lumaX + right, lumaY + bottom, lumaX + left, lumaY + bottom};
            for (int i = 0; i < 8; i++) {
                corners[i] = card[i];
            }
        }
    }
    (*env)->SetIntArrayRegion(env, points, 0, 8, corners);
}

JNIEXPORT void JNICALL Java_com_tencent_fujikoli_recdetectdemo_Jni_ScanRecNative_nativeIDCardDetect(
        JNIEnv *env, jclass cls, jintArray points, jdouble widthPercent, jdouble bottomPercent) {
    detectCard(env, points, 1);
}

JNIEXPORT void JNICALL Java_com_tencent_fujikoli_recdetectdemo_Jni_ScanRecNative_nativeBankCardDetect(
        JNIEnv *env, jclass cls, jintArray points, jdouble widthPercent, jdouble bottomPercent) {
    detectCard(env, points, 0);
}
