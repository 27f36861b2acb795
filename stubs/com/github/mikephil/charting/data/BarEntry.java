// Stand-in for MPAndroidChart's BarEntry (the library is not served here): keeps one bar's x and y values and attached data (bars are never stacked here); draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    /** Always false: the app builds no stacked bars, so there are no stack ranges either. */
    public boolean isStacked() {
        return false;
    }

    public Range[] getRanges() {
        return null;
    }

    public float getPositiveSum() {
        return Math.max(getY(), 0f);
    }

    public float getNegativeSum() {
        return Math.max(-getY(), 0f);
    }
}
