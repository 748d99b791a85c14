package com.webank.mbank.wecamera.face;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.webank.mbank.wecamera.config.feature.CameraSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces found in one preview frame, with the preview size they were found in. Face rects are
 * in the camera's face coordinates, -1000..1000 on both axes; createFaceMatrix maps them to a view.
 */
public class FaceResult {

    /**
     * Sent when detection stops, so a callback can clear the faces it shows.
     */
    public static final FaceResult EMPTY = new FaceResult();

    private CameraSize size;
    private int maxFaces;
    /**
     * EMPTY is one shared instance, so never add faces to it.
     */
    private List<Face> faces = new ArrayList<>();

    public FaceResult setSize(CameraSize size) {
        this.size = size;
        return this;
    }

    public CameraSize getSize() {
        return size;
    }

    public FaceResult setMaxFaces(int maxFaces) {
        this.maxFaces = maxFaces;
        return this;
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    /**
     * @param score 0..1
     */
    public FaceResult addFace(Rect rect, float score) {
        faces.add(new Face(rect, score));
        return this;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<Face> getFaces() {
        return faces;
    }

    /**
     * Maps face coordinates to a view of the given size showing the preview turned by
     * displayOrientation degrees, mirrored for the front camera.
     */
    public static Matrix createFaceMatrix(int width, int height, boolean mirror, int displayOrientation) {
        Matrix matrix = new Matrix();
        // The mirror comes first, while the coordinates are still centred on 0, so the rotation
        // and scaling apply to the mirrored rect.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        // 2000 is the span of -1000..1000. For example, with width 1000 and no mirror or rotation,
        // x 1000 scales to 500 and the shift below moves it to 1000, the right edge.
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        return matrix;
    }

    public static class Face {
        public final Rect rect;
        public final float score;

        Face(Rect rect, float score) {
            this.rect = rect;
            this.score = score;
        }
    }
}
