// Stand-in for MPAndroidChart's ChartHighlighter (the library is not served here): turns a touch point into the highlight of the nearest entry: the x value under the touch, the entries of every highlightable set at the nearest x, then the one nearest in pixels on the nearer axis; draws nothing.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a touch in pixels to the highlight of the nearest entry. The touch becomes an x value
 * through the left-axis transformer, and each highlightable set gives its entries at the closest
 * x. The pixel-nearest entry then wins, on whichever axis has entries nearer to the touch in y.
 */
public class ChartHighlighter<T extends BarLineScatterCandleBubbleDataProvider> {

    protected T mChart;

    public ChartHighlighter(T chart) {
        mChart = chart;
    }

    public Highlight getHighlight(float x, float y) {
        MPPointD pos = mChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, y);
        List<Highlight> closestValues = getHighlightsAtXValue((float) pos.x);
        if (closestValues.isEmpty()) {
            return null;
        }
        float leftDistance = getMinimumDistance(closestValues, y, YAxis.AxisDependency.LEFT);
        float rightDistance = getMinimumDistance(closestValues, y, YAxis.AxisDependency.RIGHT);
        YAxis.AxisDependency axis = leftDistance < rightDistance
                ? YAxis.AxisDependency.LEFT : YAxis.AxisDependency.RIGHT;
        // No distance limit: the nearest entry is always taken.
        return getClosestHighlightByPixel(closestValues, x, y, axis, Float.MAX_VALUE);
    }

    protected float getMinimumDistance(List<Highlight> closestValues, float pos, YAxis.AxisDependency axis) {
        float distance = Float.MAX_VALUE;
        for (Highlight high : closestValues) {
            if (high.getAxis() == axis) {
                distance = Math.min(distance, Math.abs(high.getYPx() - pos));
            }
        }
        return distance;
    }

    protected List<Highlight> getHighlightsAtXValue(float xVal) {
        List<Highlight> highlights = new ArrayList<>();
        ChartData<?> data = mChart.getData();
        if (data == null) {
            return highlights;
        }
        // CombinedData is split here into its sub-data, and each highlight gets that data's index;
        // in MPAndroidChart the base class does not do this and leaves it to CombinedHighlighter.
        if (data instanceof CombinedData) {
            List<?> all = ((CombinedData) data).getAllData();
            for (int i = 0; i < all.size(); i++) {
                addHighlights((ChartData<?>) all.get(i), i, xVal, highlights);
            }
        } else {
            addHighlights(data, -1, xVal, highlights);
        }
        return highlights;
    }

    private void addHighlights(ChartData<?> data, int dataIndex, float xVal, List<Highlight> highlights) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<?> set = data.getDataSetByIndex(i);
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry closest = set.getEntryForXValue(xVal, Float.NaN, DataSet.Rounding.CLOSEST);
            if (closest == null) {
                continue;
            }
            for (Entry e : set.getEntriesForXValue(closest.getX())) {
                MPPointD pixels = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY());
                Highlight high = new Highlight(e.getX(), e.getY(), (float) pixels.x, (float) pixels.y, i,
                        set.getAxisDependency());
                high.setDataIndex(dataIndex);
                highlights.add(high);
            }
        }
    }

    /** The highlight on the given axis (any axis when null) nearest to (x, y), closer than minSelectionDistance. */
    protected Highlight getClosestHighlightByPixel(List<Highlight> closestValues, float x, float y,
                                                   YAxis.AxisDependency axis, float minSelectionDistance) {
        Highlight closest = null;
        float distance = minSelectionDistance;
        for (Highlight high : closestValues) {
            if (axis == null || high.getAxis() == axis) {
                float d = getDistance(x, y, high.getXPx(), high.getYPx());
                if (d < distance) {
                    closest = high;
                    distance = d;
                }
            }
        }
        return closest;
    }

    protected float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }
}
