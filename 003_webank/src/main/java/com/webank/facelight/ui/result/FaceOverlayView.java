/*
 * Contract for an overlay view with title, subtitle, hint, ring and wave colours, and a face
 * rectangle that can be set, read, or computed from integer bounds.
 */
package com.webank.facelight.ui.result;

import android.graphics.Rect;
import android.graphics.RectF;

public interface FaceOverlayView {

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setFaceRect(RectF rect);

    void setRingColor(int color);

    void setHint(int hint);

    void setWaveColor(int color);

    RectF getFaceRect();

    RectF computeFaceRect(Rect bounds);
}
