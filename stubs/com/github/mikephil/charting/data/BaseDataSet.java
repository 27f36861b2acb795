// Stand-in for MPAndroidChart's BaseDataSet (the library is not served here): keeps a data set's label, colours, axis dependency, value formatter and highlight flag; draws nothing, so value text and visibility settings are taken and not kept.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a data set's label, colours, axis dependency, highlight flag and value formatter for the
 * entry-holding subclasses; getColor(index) wraps around the colour list.
 */
public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {

    protected List<Integer> mColors;
    private String mLabel = "DataSet";
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected boolean mHighlightEnabled = true;
    protected ValueFormatter mValueFormatter;

    public BaseDataSet(String label) {
        mColors = new ArrayList<>();
        mColors.add(Color.rgb(140, 234, 255));
        mLabel = label;
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    /** No gradients are set in this app. */
    @Override
    public GradientColor getGradientColor() {
        return null;
    }

    @Override
    public List<GradientColor> getGradientColors() {
        return null;
    }

    @Override
    public GradientColor getGradientColor(int index) {
        return null;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColor(int color, int alpha) {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    public void setLabel(String label) {
        mLabel = label;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    @Override
    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    /** The formatter set, or a plain one when none is. */
    @Override
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new ValueFormatter() {
            };
        }
        return mValueFormatter;
    }

    /**
     * Keeps nothing here, while the library stores the colour used to draw value labels.
     */
    @Override
    public void setValueTextColor(int color) {
    }

    @Override
    public void setValueTextSize(float size) {
    }

    /**
     * Keeps nothing here, while the library stores the flag its isDrawValuesEnabled returns.
     */
    @Override
    public void setDrawValues(boolean enabled) {
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    @Override
    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }
}
