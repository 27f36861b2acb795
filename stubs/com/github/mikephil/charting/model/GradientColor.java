// Stand-in for MPAndroidChart's GradientColor (the library is not served here): keeps a start and an end colour; draws nothing.
package com.github.mikephil.charting.model;

public class GradientColor {

    private int startColor;
    private int endColor;

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
