/*
 * Chart gesture listener whose only effect is to clear the highlighted values on its ChartDataView
 * once a gesture ends; every other callback is left empty.
 */
package net.garredex.fitbrowser;

import android.view.MotionEvent;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

class ChartHighlightClearListener implements OnChartGestureListener {

    final ChartDataView view;

    ChartHighlightClearListener(ChartDataView view) {
        this.view = view;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Only a gesture ending as a single tap keeps the highlight, so drags, zooms, flings, long
        // presses and double taps all clear it; passing null removes every highlight.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            view.highlightValues((Highlight[]) null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }
}
