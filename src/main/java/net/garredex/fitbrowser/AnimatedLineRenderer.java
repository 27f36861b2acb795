package net.garredex.fitbrowser;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Line renderer swapped in for the chart's own one when a chart shows a band: the filled average
 * set, whose ZeroValueFormatter carries the hidden extra set, drawn under the primary line.
 */
public class AnimatedLineRenderer extends LineChartRenderer {

    public AnimatedLineRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
