/*
 * A mutable width and height pair with value equality and helpers for area and orientation. The
 * converters build it from camera sizes and sort by its area. The Point and copy constructors
 * leave both dimensions at 0 when given null.
 */
package com.webank.mbank.wecamera.config.feature;

import android.graphics.Point;

public class CameraSize {

    /**
     * Public and writable. equals, hashCode and area read the current values, so changing a size
     * used as a hash key breaks its lookup.
     */
    public int width;
    public int height;

    public CameraSize(Point point) {
        if (point != null) {
            this.width = point.x;
            this.height = point.y;
        }
    }

    public CameraSize(CameraSize cameraSize) {
        if (cameraSize != null) {
            this.width = cameraSize.width;
            this.height = cameraSize.height;
        }
    }

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int area() {
        // For example, 1920x1080 gives 2073600. The converters' comparators sort by this value.
        return width * height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CameraSize that = (CameraSize) o;

        if (width != that.width) return false;
        return height == that.height;
    }

    /**
     * Returns a new object with the dimensions swapped: 1920x1080 becomes 1080x1920.
     */
    public CameraSize transpose() {
        return new CameraSize(height, width);
    }

    public CameraSize rotate(int degrees){
        // Any angle that is not a multiple of 180 swaps the dimensions, such as 90, 270 or -90.
        // Angles such as 0, 180 and 360 return this same instance, not a copy.
        if (degrees%180 !=0){
            return transpose();
        }
        return this;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal sizes hash alike.
        int result = width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }

}
