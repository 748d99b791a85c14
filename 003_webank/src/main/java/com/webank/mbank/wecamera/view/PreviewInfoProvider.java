package com.webank.mbank.wecamera.view;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Provide preview info which is usually from view, e.g., display rect of current used view.
 */
public interface PreviewInfoProvider {
    /**
     * This may be null before the first layout with a camera attached.
     */
    Rect getPreviewRect();

    Matrix getFaceMatrix();
}
