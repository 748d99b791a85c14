package com.webank.facelight.ui.component;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * Builds a {@link Path} while tracking the current point, the start point of the
 * current sub-path and the last control point, so smooth curves can reflect it.
 */
public class PathBuilder {
    private Path path;

    /**
     * Indexes 0-1 hold the last control point, 2-3 the current point and 4-5 the start of the
     * current sub-path; relative commands and close depend on this layout.
     */
    private float[] points; // controlX, controlY, currentX, currentY, moveX, moveY

    private int commandCount = 0;
    // 0: none, 1: line, 2: quad, 3: cubic
    private int lastCommand;

    public PathBuilder() {
        path = new Path();
        lastCommand = 0;
        points = new float[6];
    }

    public void setPath(Path path) {
        if (path == null) {
            throw new IllegalArgumentException("path 不能为 null");
        }
        this.path = path;
        // The new path is rewound, so any contour it held is dropped and building starts fresh.
        this.path.rewind();
    }

    /**
     * move specified pen with x, y
     * @param x
     *      x of point to move specified pen to
     * @param y
     *      y of point to move specified pen to
     */
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        // A smooth curve right after a move has no control point to reflect.
        lastCommand = 0;

        // The sub-path start is recorded so close can return the current point here.
        points[4] = x;
        points[5] = y;
        setCurrentPoint(x, y);
    }

    /**
     *  relative line from the current point
     * @param x
     *      offset of end point from start point on x-axis
     * @param y
     *      offset of end point from start point on y-axis
     */
    public void rLineTo(float x, float y) {
        path.rLineTo(x, y);
        commandCount++;
        lastCommand = 1;
        offsetCurrentPoint(x, y);
    }

    public void verticalLineTo(float y) {
        path.lineTo(points[2], y);
        commandCount++;
        lastCommand = 1;
        setCurrentPoint(points[2], y);
    }

    public void rVerticalLineTo(float dy) {
        path.rLineTo(0.f, dy);
        commandCount++;
        lastCommand = 1;
        offsetCurrentPoint(0.f, dy);
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.cubicTo(x1, y1, x2, y2, x3, y3);
        commandCount++;
        lastCommand = 3;

        points[0] = x2;
        points[1] = y2;
        // point(x2, y2) kept as the last control point
        setCurrentPoint(x3, y3);
    }

    public void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.rCubicTo(x1, y1, x2, y2, x3, y3);
        commandCount++;
        lastCommand = 3;

        // The control point is stored in absolute coordinates, computed before the current point
        // moves, so a later reflection uses the right origin.
        points[0] = points[2] + x2;
        points[1] = points[3] + y2;
        // point[cx + x2, cy + y2] kept as the last control point
        offsetCurrentPoint(x3, y3);
    }

    public void smoothCubicTo(float x1, float y1, float x2, float y2) {
        // With no preceding curve, the first control point falls back to the current point rather
        // than a reflection.
        PointF firstControl = canReflectControl() ? reflectControl() : new PointF(points[2], points[3]);

        path.cubicTo(firstControl.x, firstControl.y, x1, y1, x2, y2);
        commandCount++;
        lastCommand = 3;
        points[0] = x1;
        points[1] = y1;
        // point(x1, y1) kept as the last control point
        setCurrentPoint(x2, y2);
    }

    public void close() {
        path.close();
        // After closing, both the current point and the control point equal the sub-path start, so
        // the reflection collapses to that point; lastCommand is left unchanged.
        points[0] = points[4];
        points[1] = points[5];
        points[2] = points[4];
        points[3] = points[5];
    }

    public boolean canReflectControl() {
        return lastCommand == 2 || lastCommand == 3;
    }

    private PointF reflectControl() {
        // Mirrors the last control point through the current point; control (2,3) and current
        // (5,5) give (8,7).
        return new PointF(2 * points[2] - points[0], 2 * points[3] - points[1]);
    }

    private void setCurrentPoint(float x, float y) {
        points[2] = x;
        points[3] = y;
    }

    private void offsetCurrentPoint(float dx, float dy) {
        points[2] += dx;
        points[3] += dy;
    }
}
