// Stand-in for MPAndroidChart's CombinedData (the library is not served here): keeps a bar data and a line data together; its data sets, minimum and maximum are those of both (bars first); draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<? extends Entry>> {

    private BarData mBarData;
    private LineData mLineData;

    public CombinedData() {
        super();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public BarData getBarData() {
        return mBarData;
    }

    public LineData getLineData() {
        return mLineData;
    }

    /** The data objects set, bars first; a Highlight's data index points into this list. */
    public List<BarLineScatterCandleBubbleData> getAllData() {
        List<BarLineScatterCandleBubbleData> data = new ArrayList<>();
        if (mBarData != null) {
            data.add(mBarData);
        }
        if (mLineData != null) {
            data.add(mLineData);
        }
        return data;
    }

    public BarLineScatterCandleBubbleData getDataByIndex(int index) {
        List<BarLineScatterCandleBubbleData> all = getAllData();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    /** The sets of both data objects, bars first; their minimum and maximum are ChartData's over those sets. */
    @Override
    protected void calcMinMax() {
        if (mDataSets == null) {
            mDataSets = new ArrayList<>();
        }
        mDataSets.clear();
        for (BarLineScatterCandleBubbleData data : getAllData()) {
            data.calcMinMax();
            List<IBarLineScatterCandleBubbleDataSet<? extends Entry>> sets = data.getDataSets();
            mDataSets.addAll(sets);
        }
        super.calcMinMax();
    }

    /** With a data index the set index counts inside that data; without one (-1) it counts over all sets. */
    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        if (highlight.getDataIndex() < 0) {
            return super.getEntryForHighlight(highlight);
        }
        BarLineScatterCandleBubbleData data = getDataByIndex(highlight.getDataIndex());
        return data == null ? null : data.getEntryForHighlight(highlight);
    }
}
