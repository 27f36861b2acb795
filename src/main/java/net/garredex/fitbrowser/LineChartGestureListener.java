/*
 * Clears chart highlights when a touch gesture ends, unless that gesture was a single tap. A tap
 * therefore keeps the value it selected, along with any marker the chart draws for it. A drag,
 * zoom, fling or long press removes the selection. The remaining gesture callbacks do nothing, and
 * the fragment reference is stored but not read here.
 */
package net.garredex.fitbrowser;

import android.view.MotionEvent;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

class LineChartGestureListener implements OnChartGestureListener {
    final SleepDetailFragment fragment;
    final LineChart chart;

    LineChartGestureListener(SleepDetailFragment sleepDetailFragment, LineChart lineChart) {
        fragment = sleepDetailFragment;
        chart = lineChart;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues((Highlight[]) null);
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
