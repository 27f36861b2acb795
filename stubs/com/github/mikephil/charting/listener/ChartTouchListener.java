// Stand-in for MPAndroidChart's ChartTouchListener (the library is not served here): keeps the gesture kinds a chart reports to its gesture listener; draws nothing.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP
    }
}
