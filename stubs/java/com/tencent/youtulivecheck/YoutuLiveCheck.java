package com.tencent.youtulivecheck;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the detection part of an outside face detection/liveness library.
 * <p>
 * The licence check always refuses. Detection reads only the luma plane of an NV21 frame (its
 * first width * height bytes): the frame is first turned by its orientation tag (5 transpose, 6
 * rotate 90 degrees clockwise, 7 transverse, any other tag as is) and, when the frame is wider than
 * 640, halved, so the face box is in the turned frame at half size, as the caller's screen
 * mapping expects. The face is the bounding box of the pixels that differ by more than 40 from the
 * median of the frame's border; under 1% of such pixels means no face and a null result. The
 * angles come from where the box sits in the frame and where the face pixels lean inside it
 * (pitch is positive when lower, roll is the tilt of the face's main axis), the illumination from
 * the mean luma and the blur score from the mean gradient (higher is sharper). Each of the 90
 * landmark points (eyes, brows, nose, mouth, jaw, pupils at 88 and 89) sits at a fixed place in
 * the box and is as visible as its neighbourhood has contrast: a luma standard deviation of 12 or
 * more gives 1, a flat patch 0. Between StartLiveCheck and EndLiveCheck the sharpest, most frontal
 * frame is kept for GetResultLiveCheckImage.
 */
public class YoutuLiveCheck {
    private static final int LICENCE_REFUSED = -1;

    private static final int DIFF = 40;
    private static final float[] PX = new float[90];
    private static final float[] PY = new float[90];

    static {
        ring(0, 8, 0.32f, 0.40f, 0.10f, 0.05f);
        ring(8, 8, 0.68f, 0.40f, 0.10f, 0.05f);
        line(16, 8, 0.18f, 0.28f, 0.44f, 0.28f);
        line(24, 8, 0.56f, 0.28f, 0.82f, 0.28f);
        line(32, 9, 0.50f, 0.40f, 0.50f, 0.60f);
        line(41, 4, 0.42f, 0.64f, 0.58f, 0.64f);
        ring(45, 22, 0.50f, 0.78f, 0.17f, 0.06f);
        for (int i = 0; i < 21; i++) {
            double a = Math.PI * i / 20;
            PX[67 + i] = (float) (0.5 + 0.45 * Math.cos(a));
            PY[67 + i] = (float) (0.5 + 0.45 * Math.sin(a));
        }
        PX[88] = 0.32f;
        PY[88] = 0.40f;
        PX[89] = 0.68f;
        PY[89] = 0.40f;
    }

    public static class FaceStatus {
        public int x;
        public int y;
        public int w;
        public int h;
        public float pitch;
        public float yaw;
        public float roll;
        public float illumination_score;
        public float blur_score;
        public float[] pointsVis = new float[90];
    }

    private boolean liveChecking;
    private float bestScore;
    private byte[] bestFrame;
    private int bestWidth;
    private int bestHeight;

    /**
     * The licence check: this stand-in refuses every key.
     */
    public static int initLicenceStr(Context context, String licence) {
        return LICENCE_REFUSED;
    }

    public synchronized void DoDetectionInit() {
        liveChecking = false;
        bestFrame = null;
        bestScore = -1;
    }

    /**
     * Returns the face in the frame, or null when there is none. When detectPoints is false the
     * landmark visibilities stay 0.
     */
    public synchronized FaceStatus DoDetectionProcessWithRotation(byte[] data, int width, int height,
                                                                  boolean detectPoints, int tag) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        boolean turned = tag == 5 || tag == 6 || tag == 7;
        int step = width > 640 ? 2 : 1;
        int pw = (turned ? height : width) / step;
        int ph = (turned ? width : height) / step;
        byte[] p = orient(data, width, height, tag, step, pw, ph);

        int[] hist = new int[256];
        for (int x = 0; x < pw; x++) {
            hist[p[x] & 0xff]++;
            hist[p[(ph - 1) * pw + x] & 0xff]++;
        }
        for (int y = 1; y < ph - 1; y++) {
            hist[p[y * pw] & 0xff]++;
            hist[p[y * pw + pw - 1] & 0xff]++;
        }
        int half = (2 * pw + 2 * ph - 4) / 2;
        int bg = 0;
        int sum = hist[0];
        while (sum <= half && bg < 255) {
            bg++;
            sum += hist[bg];
        }

        int[] rows = new int[ph];
        int[] cols = new int[pw];
        int count = 0;
        for (int y = 0; y < ph; y++) {
            for (int x = 0; x < pw; x++) {
                if (Math.abs((p[y * pw + x] & 0xff) - bg) > DIFF) {
                    rows[y]++;
                    cols[x]++;
                    count++;
                }
            }
        }
        if (count < pw * ph / 100) {
            return null;
        }
        int x0 = first(cols, Math.max(2, ph / 50));
        int x1 = last(cols, Math.max(2, ph / 50));
        int y0 = first(rows, Math.max(2, pw / 50));
        int y1 = last(rows, Math.max(2, pw / 50));
        if (x0 < 0 || y0 < 0) {
            return null;
        }
        FaceStatus face = new FaceStatus();
        face.x = x0;
        face.y = y0;
        face.w = x1 - x0 + 1;
        face.h = y1 - y0 + 1;

        double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0, luma = 0, grad = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                int v = p[y * pw + x] & 0xff;
                luma += v;
                if (x < x1) {
                    grad += Math.abs(v - (p[y * pw + x + 1] & 0xff));
                }
                if (y < y1) {
                    grad += Math.abs(v - (p[(y + 1) * pw + x] & 0xff));
                }
                if (Math.abs(v - bg) > DIFF) {
                    double cx = x + 0.5, cy = y + 0.5;
                    n++;
                    sx += cx;
                    sy += cy;
                    sxx += cx * cx;
                    syy += cy * cy;
                    sxy += cx * cy;
                }
            }
        }
        double area = face.w * face.h;
        double mx = sx / n, my = sy / n;
        double boxX = x0 + face.w / 2.0, boxY = y0 + face.h / 2.0;
        face.yaw = (float) (20 * (boxX - pw / 2.0) / (pw / 2.0) + 60 * (mx - boxX) / face.w);
        face.pitch = (float) (20 * (boxY - ph / 2.0) / (ph / 2.0) + 60 * (my - boxY) / face.h);
        double mu20 = sxx / n - mx * mx, mu02 = syy / n - my * my, mu11 = sxy / n - mx * my;
        double roll = Math.toDegrees(0.5 * Math.atan2(2 * mu11, mu20 - mu02));
        if (roll > 45) {
            roll -= 90;
        } else if (roll < -45) {
            roll += 90;
        }
        face.roll = (float) roll;
        face.illumination_score = (float) (luma / area / 255);
        face.blur_score = (float) (grad / area);

        if (detectPoints) {
            int r = Math.max(1, face.w / 12);
            for (int i = 0; i < 90; i++) {
                int cx = x0 + (int) (PX[i] * (face.w - 1));
                int cy = y0 + (int) (PY[i] * (face.h - 1));
                double s = 0, ss = 0, m = 0;
                for (int y = Math.max(y0, cy - r); y <= Math.min(y1, cy + r); y++) {
                    for (int x = Math.max(x0, cx - r); x <= Math.min(x1, cx + r); x++) {
                        int v = p[y * pw + x] & 0xff;
                        s += v;
                        ss += v * v;
                        m++;
                    }
                }
                double sd = Math.sqrt(Math.max(0, ss / m - (s / m) * (s / m)));
                face.pointsVis[i] = (float) Math.min(1, sd / 12);
            }
        }

        if (liveChecking) {
            float score = face.blur_score / (1 + Math.abs(face.pitch) + Math.abs(face.yaw) + Math.abs(face.roll));
            if (score > bestScore) {
                bestScore = score;
                bestWidth = turned ? height : width;
                bestHeight = turned ? width : height;
                bestFrame = orient(data, width, height, tag, 1, bestWidth, bestHeight);
            }
        }
        return face;
    }

    public synchronized void StartLiveCheck() {
        liveChecking = true;
        bestFrame = null;
        bestScore = -1;
    }

    public synchronized void EndLiveCheck() {
        liveChecking = false;
    }

    /**
     * The best frame seen between StartLiveCheck and EndLiveCheck as a grey image, turned by its
     * tag, or null when no face was seen.
     */
    public synchronized Bitmap GetResultLiveCheckImage() {
        if (bestFrame == null) {
            return null;
        }
        int[] argb = new int[bestWidth * bestHeight];
        for (int i = 0; i < argb.length; i++) {
            int v = bestFrame[i] & 0xff;
            argb[i] = 0xff000000 | (v << 16) | (v << 8) | v;
        }
        return Bitmap.createBitmap(argb, bestWidth, bestHeight, Bitmap.Config.ARGB_8888);
    }

    public synchronized void destroy() {
        DoDetectionInit();
    }

    /**
     * The luma plane turned by tag and sampled every step pixels, ow x oh.
     */
    private static byte[] orient(byte[] data, int width, int height, int tag, int step, int ow, int oh) {
        byte[] out = new byte[ow * oh];
        for (int oy = 0; oy < oh; oy++) {
            for (int ox = 0; ox < ow; ox++) {
                int x = ox * step;
                int y = oy * step;
                int sx = x;
                int sy = y;
                if (tag == 5) {
                    sx = y;
                    sy = x;
                } else if (tag == 6) {
                    sx = y;
                    sy = height - 1 - x;
                } else if (tag == 7) {
                    sx = width - 1 - y;
                    sy = height - 1 - x;
                }
                out[oy * ow + ox] = data[sy * width + sx];
            }
        }
        return out;
    }

    private static int first(int[] counts, int min) {
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] >= min) {
                return i;
            }
        }
        return -1;
    }

    private static int last(int[] counts, int min) {
        for (int i = counts.length - 1; i >= 0; i--) {
            if (counts[i] >= min) {
                return i;
            }
        }
        return -1;
    }

    private static void ring(int from, int count, float cx, float cy, float rx, float ry) {
        for (int i = 0; i < count; i++) {
            double a = 2 * Math.PI * i / count;
            PX[from + i] = (float) (cx + rx * Math.cos(a));
            PY[from + i] = (float) (cy + ry * Math.sin(a));
        }
    }

    private static void line(int from, int count, float xa, float ya, float xb, float yb) {
        for (int i = 0; i < count; i++) {
            float t = count == 1 ? 0 : (float) i / (count - 1);
            PX[from + i] = xa + (xb - xa) * t;
            PY[from + i] = ya + (yb - ya) * t;
        }
    }
}
