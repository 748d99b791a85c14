/*
 * A min and max pair built from two-int camera arrays by convertRanges, compared by value. It has
 * no setters, but its fields are package-visible.
 */
package com.webank.mbank.wecamera.config.feature;

public class IntRange {
    /**
     * Stores both values as given, with no check that min is not greater than max.
     */
    public IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    int min;
    int max;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntRange intRange = (IntRange) o;

        if (min != intRange.min) return false;
        return max == intRange.max;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal ranges share a hash.
        int result = min;
        result = 31 * result + max;
        return result;
    }

    @Override
    public String toString() {
        return "{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }
}
