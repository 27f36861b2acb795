// Stand-in for MPAndroidChart's TransformerHorizontalBarChart (the library is not served here): the Transformer of a horizontal bar chart, whose x values run down the content rectangle and y values across it; draws nothing.
package com.github.mikephil.charting.utils;

public class TransformerHorizontalBarChart extends Transformer {

    public TransformerHorizontalBarChart(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }

    @Override
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = pts[i];
            float y = pts[i + 1];
            pts[i] = mViewPortHandler.contentLeft() + (y - mYChartMin) / mDeltaY * mViewPortHandler.contentWidth();
            pts[i + 1] = mViewPortHandler.contentBottom() - (x - mXChartMin) / mDeltaX * mViewPortHandler.contentHeight();
        }
    }

    @Override
    public MPPointD getValuesByTouchPoint(float x, float y) {
        float width = mViewPortHandler.contentWidth();
        float height = mViewPortHandler.contentHeight();
        double xValue = mXChartMin + (height == 0f ? 0f : (mViewPortHandler.contentBottom() - y) / height * mDeltaX);
        double yValue = mYChartMin + (width == 0f ? 0f : (x - mViewPortHandler.contentLeft()) / width * mDeltaY);
        return MPPointD.getInstance(xValue, yValue);
    }
}
