// Stand-in for MPAndroidChart's YAxis (the library is not served here): a left or right y axis; a computed range gets the space-top/space-bottom percentages added; draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public YAxis() {
        mSpacePercentTop = 10f;
        mSpacePercentBottom = 10f;
    }

    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }
}
