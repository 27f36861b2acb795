// Stand-in for MPAndroidChart's Range (the library is not served here): keeps the from/to values of one stacked bar part; draws nothing.
package com.github.mikephil.charting.highlight;

public final class Range {

    public float from;
    public float to;
}
