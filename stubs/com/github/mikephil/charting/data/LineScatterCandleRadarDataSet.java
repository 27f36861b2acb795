// Stand-in for MPAndroidChart's LineScatterCandleRadarDataSet (the library is not served here): adds the highlight indicator flags; draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class LineScatterCandleRadarDataSet<T extends Entry> extends BarLineScatterCandleBubbleDataSet<T> {

    protected boolean mDrawVerticalHighlightIndicator = true;
    protected boolean mDrawHorizontalHighlightIndicator = true;

    public LineScatterCandleRadarDataSet(List<T> entries, String label) {
        super(entries, label);
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawVerticalHighlightIndicator = enabled;
        mDrawHorizontalHighlightIndicator = enabled;
    }
}
