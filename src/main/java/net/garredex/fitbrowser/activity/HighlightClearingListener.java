/*
 * Clears the chart's highlight when a touch gesture ends with anything other than a single tap.
 * After a drag, fling or zoom the marker therefore disappears, while a plain tap keeps its
 * highlight and marker. Every other gesture callback is left empty, so this listener changes only
 * that one behaviour.
 */
package net.garredex.fitbrowser.activity;

import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

class HighlightClearingListener implements OnChartGestureListener {
    final LineChartEntry owner;
    final LineChart chart;

    HighlightClearingListener(LineChartEntry owner, LineChart chart) {
        this.owner = owner;
        this.chart = chart;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Only a single tap leaves the highlight; passing null to highlightValues removes any
        // current highlight.
        if ( lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP ){
            chart.highlightValues(null);
        }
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
