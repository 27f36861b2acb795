/*
 * Draws the pop-up marker for a sleep chart that has stage line sets on the left axis and a
 * heart-rate set on the other axis. For a stage point, refreshContent works out the start and end
 * time of the tapped interval from the neighbouring entries and shows the stage name with that
 * time range; for any other point it shows the heart rate and its time. refreshContent stores the
 * times and the highlight in fields, and getOffset reads them to slide the marker so it sits
 * centred over the interval rather than over the tapped point.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;

import java.text.DecimalFormat;

public class HeartRateMarkerView extends MarkerView {

    /**
     * Single text view from the marker layout; its text, background, colour and padding are reset
     * on each new highlight.
     */
    private TextView contentView;
    private MPPointF offset;
    Drawable zoneBackground;
    Drawable heartRateBackground;
    int zoneTextColor;
    int heartRateTextColor;
    TimeAxisFormatter timeFormatter;
    private Context context;

    /**
     * Horizontal shift in pixels from the tapped point to the middle of the interval; recomputed
     * on every getOffset call.
     */
    float offsetX = 0;

    /**
     * Interval bounds in chart x units, set by refreshContent for stage points; both stay 0 after
     * a heart-rate point.
     */
    long startTime = 0;
    long endTime = 0;

    SleepViewModel.SleepData chartHolder;

    /**
     * Last highlight shown; compared against the next one so an unchanged tap skips rebuilding the
     * text.
     */
    Highlight highlight = null;

    String content = "";


    DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * Constructor. Sets up the MarkerView with a custom layout
     * resource.
     *
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public HeartRateMarkerView(Context context, int layoutResource, TimeAxisFormatter timeFormatter,
                               SleepViewModel.SleepData chartHolder) {
        super(context, layoutResource);

        this.context = context;
        this.contentView = (TextView) findViewById(R.id.tvContent);
        Resources r = getResources();
        // 4 dp expressed in pixels, used as the shadow elevation of the label.
        float px = 4 * r.getDisplayMetrics().density;
        contentView.setElevation(px);

        zoneBackground = context.getDrawable(R.drawable.rounded_corner3);
        if (zoneBackground != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource; the two backgrounds are loaded separately
            // for the same reason.
            zoneBackground.mutate().setTint(ContextCompat.getColor(context, R.color.marker_view_background_color));
        }
        heartRateBackground = context.getDrawable(R.drawable.rounded_corner3);
        if (heartRateBackground != null) {
            heartRateBackground.mutate().setTint(ContextCompat.getColor(context, R.color.marker_view_background_color));
        }
        zoneTextColor = context.getResources().getColor(R.color.rounded_corner_border_color_blue);
        heartRateTextColor = context.getResources().getColor(R.color.rounded_corner_border_color_red);

        this.timeFormatter = timeFormatter;

        this.chartHolder = chartHolder;
    }

    // callbacks every time the MarkerView is redrawn, can be used
    // to update the content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // The same highlight again keeps the text, colours and interval times from the previous
        // call.
        if ( this.highlight != null && highlight.equalTo(this.highlight) ){
            // Nothing changed.
        } else {
            this.highlight = highlight;
            content = "";
            if ( highlight.getAxis() == YAxis.AxisDependency.LEFT ){
                int dataSetIndex = highlight.getDataSetIndex();
                // The data set index is also the stage index, so chartSets must hold LineDataSets
                // in the same order as SLEEP_STAGE_NAMES.
                DataSet lineChartSet = (LineDataSet) chartHolder.chartSets.get(dataSetIndex);
                int entryIndex = lineChartSet.getEntryIndex(e);
                startTime = 0;
                endTime = 0;
                // Did we land on a steep interval or on a gap between intervals?
                if ( entryIndex != 0 ){
                    float prevEntryY = lineChartSet.getEntryForIndex(entryIndex-1).getY();
                    if ( (prevEntryY == 0) && (e.getY() != 0) ){
                        // From the gap to an interval
                        startTime = (long)e.getX();
                        endTime = (long)lineChartSet.getEntryForIndex(entryIndex+1).getX();
                    } else if ( (prevEntryY == 0) && (e.getY() == 0) ){
                        // From an interval to another gap
                        startTime = (long)lineChartSet.getEntryForIndex(entryIndex+1).getX();
                        endTime = (long)lineChartSet.getEntryForIndex(entryIndex+2).getX();
                    } else if ( (prevEntryY != 0) && (e.getY() == 0) ){
                        // From an interval to a gap.
                        startTime = (long)lineChartSet.getEntryForIndex(entryIndex-2).getX();
                        endTime = (long)lineChartSet.getEntryForIndex(entryIndex-1).getX();
                    } else {
                        // From an interval to an interval
                        startTime = (long)lineChartSet.getEntryForIndex(entryIndex-1).getX();
                        endTime = (long)e.getX();
                    }
                } else {
                    // This is the first point. We are on an interval.
                    startTime = (long)lineChartSet.getEntryForIndex(entryIndex+1).getX();
                    endTime = (long)lineChartSet.getEntryForIndex(entryIndex+2).getX();
                }

                // The label is the stage name followed by the formatted start-to-end range.
                content = SleepViewModel.SLEEP_STAGE_NAMES[dataSetIndex] + " " + timeFormatter.rangeLabel(startTime, endTime);

                chartHolder.heartRateSet.getEntryForXValue(startTime, 0, DataSet.Rounding.UP);

                contentView.setText(content);
                contentView.setBackground(zoneBackground);
                contentView.setTextColor(zoneTextColor);
                contentView.setPadding(35, 15, 35, 15);
            } else {
                chartHolder.heartRateSet.getEntryIndex(e);
                content = getResources().getString(R.string.heartrate) + ": "
                        + decimalFormat.format(e.getY()) + "\n"
                        + timeFormatter.formatPlainTime(e.getX());
                contentView.setBackground(heartRateBackground);
                contentView.setTextColor(heartRateTextColor);

                contentView.setText(content);
                contentView.setPadding(35, 15, 35, 15);
            }
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        offsetX = 0;

        // Midpoint of the interval, for example start 1000 and end 3000 give 2000.
        long timeDelta = startTime + (endTime-startTime)/2 ;

        // Centring applies only to stage points; heart-rate points keep offsetX at 0.
        BarLineChartBase chart = (LineChart) getChartView();
        // Center the marker horizontally on the interval when it is on the sleep graph.
        if ( chart != null && highlight != null && highlight.getAxis() == YAxis.AxisDependency.LEFT ) {
            Transformer transformer = chart.getTransformer(YAxis.AxisDependency.LEFT);
            MPPointD loc = transformer.getPixelForValues(timeDelta, highlight.getY());
            MPPointD oloc = transformer.getPixelForValues(highlight.getX(), highlight.getY());

            // Pixel distance from the tapped x to the midpoint; with the tap at the interval start
            // this is half the interval's on-screen width.
            offsetX = (float) loc.x - (float) oloc.x;
        }

        // The offset object is made once and reused; its fields are overwritten just below on
        // every call.
        if (offset == null) {
            offset = new MPPointF(-(getWidth() / 2f), -(getHeight())*1.3f);
        }

        // Minus half the width centres the marker over the point, then offsetX moves it to the
        // interval middle; the y places it 1.17 view heights above the point.
        offset.x = -(getWidth() / 2f) + offsetX;
        offset.y = -(getHeight())*1.17f;

        return offset;
    }
}
