// Stand-in for MPAndroidChart's BubbleData (the library is not served here): bubble data sets; draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

public class BubbleData extends BarLineScatterCandleBubbleData<IBubbleDataSet> {

    public BubbleData(IBubbleDataSet... dataSets) {
        super(dataSets);
    }
}
