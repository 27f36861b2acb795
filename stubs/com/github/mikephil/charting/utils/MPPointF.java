// Stand-in for MPAndroidChart's MPPointF (the library is not served here): keeps a float x/y pair; draws nothing.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
