/*
 * Builds the dashboard row that shows time spent in each heart-rate zone as a horizontal bar
 * chart. bindViewHolder tags the zones chip with the entry and fills the chart; populateChart
 * hides the row when there are no zone data sets, otherwise colours each set by its zone label and
 * sets up a fixed, non-touchable chart with value labels. Tapping the chip opens the goals dialog
 * and registers a ZoneResultListener that reloads the workout once the dialog reports saved zones.
 */
package net.garredex.fitbrowser.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.TransitionManager;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BaseDataSet;
import com.google.android.material.chip.Chip;

import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.WorkoutStats;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.GoalZoneValueFormatter;
import net.garredex.fitbrowser.GoalsDialog;
import net.garredex.fitbrowser.MultiLineLabelRenderer;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.dashboard.DashboardEntry;

public class HeartRateZoneEntry extends DashboardEntry {

    /**
     * Workout whose zoneDataSets feed the chart; its session gives the total duration for value
     * formatting.
     */
    WorkoutStats activityRecord;

    /**
     * Kept so the static holder can open the dialog and listen for its result through the entry
     * stored in the chip's tag.
     */
    FragmentManager fragmentManager = null;
    LifecycleOwner lifecycleOwner = null;

    /**
     * True only when the record is non-null and has a non-null, non-empty list of zone data sets.
     */
    public static boolean hasZones(WorkoutStats record) {
        if ( record != null ){
            if ((record.zoneDataSets != null) && (record.zoneDataSets.size() != 0)) {
                return true;
            }
        }
        return false;
    }

    public HeartRateZoneEntry(Context context, DashboardAdapter adapter, WorkoutStats activityRecord, FragmentManager fragmentManager, LifecycleOwner lifecycleOwner){
        super(adapter, "HeartrateZoneEntry", context);
        this.activityRecord = activityRecord;
        this.fragmentManager = fragmentManager;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        HeartRateZoneEntry.ZoneViewHolder zonesHolder = (HeartRateZoneEntry.ZoneViewHolder) holder;
        // The holder is static and recycled, so the chip's tag is how a click finds the entry
        // currently bound to it.
        zonesHolder.zoneChip.setTag(this);
        populateChart(zonesHolder);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(getLayoutId(), parent, false);
        HeartRateZoneEntry.ZoneViewHolder viewHolder = new HeartRateZoneEntry.ZoneViewHolder(view);
        return viewHolder;
    }

    private void populateChart(HeartRateZoneEntry.ZoneViewHolder holder) {
        HorizontalBarChart chart = holder.chart;
        ConstraintLayout container = holder.container;
        // With no zone data the row collapses with an animated transition and nothing else is set
        // up.
        if ( (activityRecord == null) || (activityRecord.zoneDataSets == null) || (activityRecord.zoneDataSets.size() == 0) ){
            TransitionManager.beginDelayedTransition(container);
            container.setVisibility(View.GONE);
            return;
        }

        TransitionManager.beginDelayedTransition(container);
        container.setVisibility(View.VISIBLE);

        // Session length in seconds, for example a start of 3600 and an end of 5400 give 1800,
        // passed to the formatter for the bar labels.
        GoalZoneValueFormatter format = new GoalZoneValueFormatter(
                activityRecord.session.getEndTime(TimeUnit.SECONDS) -
                        activityRecord.session.getStartTime(TimeUnit.SECONDS));
        int dataSetCount = activityRecord.zoneDataSets.size();
        for ( int i = 0; i < dataSetCount; i += 1 ){
            BaseDataSet dataset =
                    (BarDataSet) activityRecord.zoneDataSets.get(i);
            // Colour is chosen by exact label text; a label not among these six keeps the colour
            // it already had.
            switch (dataset.getLabel()) {
                case "Rest":
                    dataset.setColor(ContextCompat.getColor(context, R.color.activity_detail_zone0_color));
                    break;
                case "Warm up":
                    dataset.setColor(ContextCompat.getColor(context, R.color.activity_detail_zone1_color));
                    break;
                case "Easy":
                    dataset.setColor(ContextCompat.getColor(context, R.color.activity_detail_zone2_color));
                    break;
                case "Aerobic":
                    dataset.setColor(ContextCompat.getColor(context, R.color.activity_detail_zone3_color));
                    break;
                case "Threshold":
                    dataset.setColor(ContextCompat.getColor(context, R.color.activity_detail_zone4_color));
                    break;
                case "Maximum":
                    dataset.setColor(ContextCompat.getColor(context, R.color.activity_detail_zone5_color));
                    break;
            }
        }
        BarData barData =
                new BarData(activityRecord.zoneDataSets);
        barData.setDrawValues(true);
        barData.setValueTextSize(12f);
        barData.setValueFormatter(format);
        barData.setValueTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));

        // Set up the graph
        chart.clear();
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(false);
        chart.resetZoom();
        chart.setDrawBorders(false);

        XAxis xAxis = chart.getXAxis();
        // Both axes are hidden, so the bars and their value labels are all that is drawn.
        xAxis.setEnabled(false);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.barChartTextColor));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setEnabled(false);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.sleep_barChartTextColor));
        yAxisLeft.setGranularityEnabled(true);
        yAxisLeft.setGranularity(1f);
        // Extends the value axis 95 percent past the largest bar, which leaves space beside the
        // bars for the value text.
        yAxisLeft.setSpaceTop (95f);

        YAxis yAxisRight = chart.getAxisRight();
        if ( yAxisRight != null ){
            yAxisRight.setEnabled(false);
            yAxisRight.setSpaceTop(95f);
        }

        chart.getLegend().setEnabled(false);
        chart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.barChartTextColor));

        chart.setDescription(null);
        // With touch off the chart cannot be highlighted, scrolled or zoomed.
        chart.setTouchEnabled(false);

        chart.setData(barData);

        // The custom renderer is set after the data so it draws this chart's current data.
        MultiLineLabelRenderer multiLineLabelRenderer = new MultiLineLabelRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
        multiLineLabelRenderer.setBold(false);
        chart.setRenderer(multiLineLabelRenderer);

        chart.setMinOffset(0f);

        // Recomputes chart bounds from the new data before fitScreen resets the viewport and
        // invalidate redraws.
        chart.notifyDataSetChanged();

        chart.fitScreen();

        chart.invalidate();
    }

    public static class ZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        HorizontalBarChart chart;
        TextView titleView;
        Chip zoneChip;
        ConstraintLayout container;

        public ZoneViewHolder(View itemView) {
            super(itemView);
            chart = itemView.findViewById(R.id.heartrate_zones_bar_chart);
            titleView = itemView.findViewById(R.id.zoneTitleTextView);
            zoneChip = itemView.findViewById(R.id.hrZonesChip);
            zoneChip.setOnClickListener(this);
            container = itemView.findViewById(R.id.constraintlayout);
        }

        @Override
        public void onClick(View layout) {
            HeartRateZoneEntry zoneEntry = (HeartRateZoneEntry) layout.getTag();
            GoalsDialog gd = GoalsDialog.newInstance();
            gd.show(zoneEntry.fragmentManager.beginTransaction(), GoalsDialog.TAG);
            zoneEntry.fragmentManager.setFragmentResultListener(GoalsDialog.TAG, zoneEntry.lifecycleOwner, new ZoneResultListener(this));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_hrzone_row;
    }
}
