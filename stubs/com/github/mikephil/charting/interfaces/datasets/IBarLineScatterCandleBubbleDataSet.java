// Stand-in for MPAndroidChart's IBarLineScatterCandleBubbleDataSet (the library is not served here): a data set of a chart with x/y axes, with its highlight colour; draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IBarLineScatterCandleBubbleDataSet<T extends Entry> extends IDataSet<T> {

    int getHighLightColor();
}
