// Stand-in for MPAndroidChart's Transformer (the library is not served here): keeps the value range shown in the content rectangle and converts chart values to pixels and back (x across, y upwards); draws nothing.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    protected final ViewPortHandler mViewPortHandler;
    protected float mXChartMin = 0f;
    protected float mDeltaX = 1f;
    protected float mYChartMin = 0f;
    protected float mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXChartMin = xChartMin;
        mDeltaX = deltaX == 0f ? 1f : deltaX;
        mYChartMin = yChartMin;
        mDeltaY = deltaY == 0f ? 1f : deltaY;
    }

    protected float xToPixel(float x) {
        return mViewPortHandler.contentLeft() + (x - mXChartMin) / mDeltaX * mViewPortHandler.contentWidth();
    }

    protected float yToPixel(float y) {
        return mViewPortHandler.contentBottom() - (y - mYChartMin) / mDeltaY * mViewPortHandler.contentHeight();
    }

    protected double pixelToX(float px) {
        float width = mViewPortHandler.contentWidth();
        return mXChartMin + (width == 0f ? 0f : (px - mViewPortHandler.contentLeft()) / width * mDeltaX);
    }

    protected double pixelToY(float py) {
        float height = mViewPortHandler.contentHeight();
        return mYChartMin + (height == 0f ? 0f : (mViewPortHandler.contentBottom() - py) / height * mDeltaY);
    }

    /** Converts (x, y) value pairs in place to pixels. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = pts[i];
            float y = pts[i + 1];
            pts[i] = xToPixel(x);
            pts[i + 1] = yToPixel(y);
        }
    }

    /** Converts a rectangle of chart values (left/right in x, top/bottom in y) to pixels. */
    public void rectValueToPixel(RectF r) {
        float[] pts = {r.left, r.top, r.right, r.bottom};
        pointValuesToPixel(pts);
        r.set(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));
    }

    public void rectToPixelPhase(RectF r, float phaseY) {
        r.top *= phaseY;
        r.bottom *= phaseY;
        rectValueToPixel(r);
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] pts = {x, y};
        pointValuesToPixel(pts);
        return MPPointD.getInstance(pts[0], pts[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        return MPPointD.getInstance(pixelToX(x), pixelToY(y));
    }
}
