// Stand-in for MPAndroidChart's XAxis (the library is not served here): the x axis; its position and label rotation only change the drawing, so they are taken and not kept; draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition pos) {
    }

    public void setLabelRotationAngle(float angle) {
    }
}
