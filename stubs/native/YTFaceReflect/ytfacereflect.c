/*
 * Stand-in for the native part of an outside face detection/liveness library: the eyes-closed
 * pose check behind YoutuFaceReflect.FRPoseCheck. It reads the luma plane of an NV21 frame
 * turned by its orientation tag (5 transpose, 6 rotate 90 degrees clockwise, 7 transverse, any
 * other tag as is), finds the face as YoutuLiveCheck does (bounding box of the pixels that differ
 * by more than 40 from the median of the frame's border), then looks for a dark pupil (luma under
 * half the face's mean) in each eye area: the band from 25% to 50% of the box height, 15% to 45%
 * and 55% to 85% of its width. Returns 1 when neither eye shows one (eyes closed), 0 otherwise,
 * -1 for a missing or short frame and -2 when there is no face.
 */
#include <jni.h>
#include <stdlib.h>

#define DIFF 40

static int luma_at(const unsigned char *p, int w, int h, int tag, int x, int y)
{
    int sx = x, sy = y;
    if (tag == 5) {
        sx = y;
        sy = x;
    } else if (tag == 6) {
        sx = y;
        sy = h - 1 - x;
    } else if (tag == 7) {
        sx = w - 1 - y;
        sy = h - 1 - x;
    }
    return p[sy * w + sx];
}

static int border_median(const unsigned char *p, int w, int h)
{
    int hist[256] = {0};
    int x, y, half, sum, bg = 0;
    for (x = 0; x < w; x++) {
        hist[p[x]]++;
        hist[p[(h - 1) * w + x]]++;
    }
    for (y = 1; y < h - 1; y++) {
        hist[p[y * w]]++;
        hist[p[y * w + w - 1]]++;
    }
    half = (2 * w + 2 * h - 4) / 2;
    sum = hist[0];
    while (sum <= half && bg < 255) {
        bg++;
        sum += hist[bg];
    }
    return bg;
}

/* 1 when the area has at least 1% dark pixels. */
static int has_pupil(const unsigned char *p, int w, int h, int tag, int x0, int y0, int x1, int y1,
                     double mean)
{
    int x, y, dark = 0, n = 0;
    for (y = y0; y <= y1; y++) {
        for (x = x0; x <= x1; x++) {
            if (2 * luma_at(p, w, h, tag, x, y) < mean) {
                dark++;
            }
            n++;
        }
    }
    return n > 0 && dark * 100 >= n;
}

JNIEXPORT jint JNICALL Java_com_tencent_youtuface_YoutuFaceReflect_FRPoseCheck(
        JNIEnv *env, jobject self, jbyteArray data, jint width, jint height, jint tag)
{
    int turned = tag == 5 || tag == 6 || tag == 7;
    int ow = turned ? height : width;
    int oh = turned ? width : height;
    int *rows, *cols;
    int x, y, v, bg, count = 0, x0 = -1, x1 = -1, y0 = -1, y1 = -1, result = -2;
    int bw, bh, ey0, ey1;
    double sum = 0, n = 0, mean;
    unsigned char *p;

    if (data == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, data) < width * height) {
        return -1;
    }
    p = (unsigned char *) (*env)->GetByteArrayElements(env, data, NULL);
    if (p == NULL) {
        return -1;
    }
    rows = calloc(oh, sizeof(int));
    cols = calloc(ow, sizeof(int));
    if (rows == NULL || cols == NULL) {
        result = -1;
        goto done;
    }
    bg = border_median(p, width, height);
    for (y = 0; y < oh; y++) {
        for (x = 0; x < ow; x++) {
            if (abs(luma_at(p, width, height, tag, x, y) - bg) > DIFF) {
                rows[y]++;
                cols[x]++;
                count++;
            }
        }
    }
    if (count < ow * oh / 100) {
        goto done;
    }
    for (x = 0; x < ow; x++) {
        if (cols[x] >= (oh / 50 > 2 ? oh / 50 : 2)) {
            if (x0 < 0) {
                x0 = x;
            }
            x1 = x;
        }
    }
    for (y = 0; y < oh; y++) {
        if (rows[y] >= (ow / 50 > 2 ? ow / 50 : 2)) {
            if (y0 < 0) {
                y0 = y;
            }
            y1 = y;
        }
    }
    if (x0 < 0 || y0 < 0) {
        goto done;
    }
    for (y = y0; y <= y1; y++) {
        for (x = x0; x <= x1; x++) {
            v = luma_at(p, width, height, tag, x, y);
            if (abs(v - bg) > DIFF) {
                sum += v;
                n++;
            }
        }
    }
    mean = sum / n;
    bw = x1 - x0 + 1;
    bh = y1 - y0 + 1;
    ey0 = y0 + bh / 4;
    ey1 = y0 + bh / 2;
    result = has_pupil(p, width, height, tag, x0 + bw * 15 / 100, ey0, x0 + bw * 45 / 100, ey1, mean)
            || has_pupil(p, width, height, tag, x0 + bw * 55 / 100, ey0, x0 + bw * 85 / 100, ey1, mean)
            ? 0 : 1;
done:
    free(rows);
    free(cols);
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) p, JNI_ABORT);
    return result;
}
