// Stand-in for MPAndroidChart's LineScatterCandleRadarDataSet (the library is not served here): draws nothing, so the highlight indicator flags are taken and not kept.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class LineScatterCandleRadarDataSet<T extends Entry> extends BarLineScatterCandleBubbleDataSet<T> {

    public LineScatterCandleRadarDataSet(List<T> entries, String label) {
        super(entries, label);
    }

    public void setDrawHighlightIndicators(boolean enabled) {
    }
}
