/*
 * Dashboard row that plots up to two of a workout's heart-rate, speed and distance series on one
 * MPAndroidChart line chart, with one chip per series to choose what is drawn. The constructor
 * fills the shared hasData and selected flags from the WorkoutStats once. Each bind hides chips
 * for missing series, syncs their checked state, attaches the holder as listener and rebuilds the
 * chart from the flags. The holder's chip callback edits the flags of the entry stored in the chip
 * tag, refuses a third selection and notifies a change for the row.
 */
package net.garredex.fitbrowser.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.TransitionManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.ChartMarkerView;
import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.ChartValueFormatter;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.FitBrowserHost;
import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.TimeAxisFormatter;
import net.garredex.fitbrowser.ValueLabelFormatter;
import net.garredex.fitbrowser.WorkoutStats;
import net.garredex.fitbrowser.dashboard.DashboardEntry;

/**
 * It shows the activity track data in a line chart
 */

public class LineChartEntry extends DashboardEntry{
    /**
     * Legend number formats: oneDecimalFormat prints 150.0 as "150" and 142.36 as "142.4";
     * twoDecimalFormat prints 3.456 as "3.46".
     */
    DecimalFormat oneDecimalFormat = new DecimalFormat("###.#");
    DecimalFormat twoDecimalFormat = new DecimalFormat("###.##");
    /**
     * Its dataset objects are restyled in place on every render, so any property set for one axis
     * placement must be reset when the placement changes.
     */
    WorkoutStats data;
    /**
     * One marker shared by every render of this entry; its colours, formatters and units are
     * reassigned each time to match the current axis placement.
     */
    ChartMarkerView marker;
    private final boolean[] hasData = {false, false, false};    // the positions are HR, SPEED and DISTANCE
    /**
     * Same positions as hasData; updateAvailability sets a flag only where hasData is true, and it
     * and the chip callback keep at most two flags true.
     */
    private final boolean[] selected = {false, false, false};

    /**
     * Set by the chip callback when the choice moves between none and some series selected, and
     * cleared again by renderChart.
     */
    boolean refreshNeeded = false;

    /**
     * updateAvailability runs here, before any bind, so the first bind already has the chips'
     * visibility and default selection.
     */
    public LineChartEntry(Context context, DashboardAdapter adapter, WorkoutStats workoutStats){
        super(adapter, "LineChartEntry", context);
        data = workoutStats;
        marker = new ChartMarkerView(context, R.layout.chart_popup_marker);

        updateAvailability();
    }

    /**
     * A chip whose series has fewer than four points is removed with GONE rather than hidden, so
     * it takes no space in the chip row. It runs on every bind, as a toggle rebinds to a new holder.
     */
    private void applyVisibility(LineChartViewHolder holder){
        if( hasData[0])
            holder.hrChip.setVisibility(View.VISIBLE);
        else
            holder.hrChip.setVisibility(View.GONE);

        if( hasData[1])
            holder.speedChip.setVisibility(View.VISIBLE);
        else
            holder.speedChip.setVisibility(View.GONE);

        if( hasData[2])
            holder.distanceChip.setVisibility(View.VISIBLE);
        else
            holder.distanceChip.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the whole chart from the selected flags: the first selected series in HR, speed,
     * distance order goes on the left axis and the next one on the right. Example: HR plus
     * distance gives HR on the left with an automatic minimum and distance on the right from zero;
     * speed plus distance puts speed on the left, filled and from zero.
     */
    private void renderChart(LineChartViewHolder holder){
        LineChart chart = holder.chart;      // it gets the chart stored inside the viewholder
        ConstraintLayout parentLayout = holder.layout;

        // keep track of which dataset is assigned to left and right axes
        boolean leftFromZero = false;
        boolean rightFromZero = false;
        String leftUnits = "";
        String rightUnits = "";
        // Axis formatters, also handed to the marker; rightFormatter stays null when only one
        // series is selected.
        com.github.mikephil.charting.formatter.ValueFormatter leftFormatter = null, rightFormatter = null;
        TimeAxisFormatter bottomFormatter;

        // With nothing selected the chart is hidden and left unchanged; refreshNeeded is cleared
        // in both branches, so the flag is consumed whichever way this goes.
        if(!selected[0] && !selected[1] && !selected[2]) {
            if (refreshNeeded) {
                refreshNeeded = false;
            }
            chart.setVisibility(View.GONE);
            return;
        }
        else{
            if (refreshNeeded) {
                refreshNeeded = false;
            }
            chart.setVisibility(View.VISIBLE);
        }

        // Picks the column of the abbreviated unit tables used for axis and marker units.
        int unitSystem = AppSettings.getUnitSystem(context);

        // it will collect the data entries for each line of the graphs, it puts the first available series on the left axis and the second on the right axis
        LineData dataSets = null;
        // HR is tested first, so when selected it always lands on the left axis and always creates
        // dataSets.
        if(selected[0]) {
            data.heartRateDataSet.setColor(ContextCompat.getColor(context, R.color.activity_detail_hr_color));
            data.heartRateDataSet.setDrawCircles(false);
            data.heartRateDataSet.setLineWidth(1.3f);
            data.heartRateDataSet.setDrawFilled(false);
            ChartValueFormatter valueFormatter = new ChartValueFormatter(false);
            data.heartRateDataSet.setValueFormatter(valueFormatter);

            String label = "Heart rate (bpm)" + " Avg: " + oneDecimalFormat.format(data.averageHeartRate) + " Max: " + oneDecimalFormat.format(data.heartRateDataSet.getYMax());
            data.heartRateDataSet.setLabel(label);
            // HR is always on the left, so it is always filled.
            data.heartRateDataSet.setFillColor(ContextCompat.getColor(context, R.color.activity_detail_hr_color));
            data.heartRateDataSet.setDrawFilled(true);

            // put the hr on the left
            data.heartRateDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            leftFormatter = valueFormatter;
            marker.setLeftTextColor(ContextCompat.getColor(context, R.color.activity_detail_hr_color));
            String unit = FitChartBuilder.unitLabelsAbbrev[7][unitSystem];
            leftUnits = unit;
            dataSets = new LineData(data.heartRateDataSet);
        }

        if(selected[1]) {
            data.speedDataSet.setColor(ContextCompat.getColor(context, R.color.activity_detail_speed_color));
            data.speedDataSet.setDrawCircles(false);
            data.speedDataSet.setLineWidth(1.3f);
            // Filling is switched off first because the dataset object persists across renders; it
            // is turned back on only when speed takes the left axis, so speed moved to the right
            // is not left filled from an earlier render.
            data.speedDataSet.setDrawFilled(false);
            data.speedDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            data.speedDataSet.setCubicIntensity(0.1f);
            ValueLabelFormatter valueFormatter = new ValueLabelFormatter();

            data.speedDataSet.setValueFormatter(valueFormatter);
            // The legend unit comes from the long-label table indexed by data.unitIndex, while the
            // axis unit below uses the abbreviated table and the app unit system.
            String unit = FitChartBuilder.unitLabelsLong[16][data.unitIndex];

            String label = "Speed" + unit + " Avg: " + twoDecimalFormat.format(data.getAverageSpeed()) +
                    " Max: " + twoDecimalFormat.format(data.speedDataSet.getYMax());
            data.speedDataSet.setLabel(label);

            // dataSets is null here only when HR is not selected.
            if(dataSets == null){
                // put the speed on the left axis
                data.speedDataSet.setFillColor(ContextCompat.getColor(context, R.color.activity_detail_speed_color));
                data.speedDataSet.setDrawFilled(true);
                data.speedDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                leftFormatter = valueFormatter;
                leftFromZero = true;
                marker.setLeftTextColor(ContextCompat.getColor(context, R.color.activity_detail_speed_color));
                unit = FitChartBuilder.unitLabelsAbbrev[16][unitSystem];
                leftUnits = unit;
                dataSets = new LineData(data.speedDataSet);
            }
            else if(dataSets.getDataSetCount() < 2){  // the chart supports up to 2 y-axis so if possible put the dataset on the right axis (preventing them all on the left)
                // put the speed on the right axis
                data.speedDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

                // The right-axis formatter, colour and unit feed the marker, which shows values
                // for both axes.
                rightFormatter = valueFormatter;
                rightFromZero = true;
                marker.setRightTextColor(ContextCompat.getColor(context, R.color.activity_detail_speed_color));
                unit = FitChartBuilder.unitLabelsAbbrev[16][unitSystem];
                rightUnits = unit;
                dataSets.addDataSet(data.speedDataSet);
            }
        }

        if(selected[2]) {
            data.distanceDataSet.setColor(ContextCompat.getColor(context, R.color.activity_detail_distance_color));
            data.distanceDataSet.setDrawCircles(false);
            data.distanceDataSet.setLineWidth(1.3f);
            data.distanceDataSet.setDrawFilled(false);
            data.distanceDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            data.distanceDataSet.setCubicIntensity(0.1f);
            ValueLabelFormatter valueFormatter = new ValueLabelFormatter();
            // Distance values use two decimals, unlike speed.
            valueFormatter.setTwoDecimals(true);
            data.distanceDataSet.setValueFormatter(valueFormatter);

            // Distance reaches the left axis only when neither HR nor speed is selected.
            if(dataSets == null){
                // put the distance on the left axis and make it start from zero
                data.distanceDataSet.setFillColor(ContextCompat.getColor(context, R.color.activity_detail_distance_color));
                data.distanceDataSet.setDrawFilled(true);
                data.distanceDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                leftFormatter = valueFormatter;
                leftFromZero = true;
                marker.setLeftTextColor(ContextCompat.getColor(context, R.color.activity_detail_distance_color));
                String unit = FitChartBuilder.unitLabelsAbbrev[5][unitSystem];
                leftUnits = unit;
                dataSets = new LineData(data.distanceDataSet);
            }
            else if(dataSets.getDataSetCount() < 2){  // the chart supports up to 2 y-axis so if possible put the dataset on the right axis (preventing them all on the left)
                // put the distance on the right axis and make it start from zero
                data.distanceDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

                rightFormatter = valueFormatter;
                rightFromZero = true;
                marker.setRightTextColor(ContextCompat.getColor(context, R.color.activity_detail_distance_color));
                String unit = FitChartBuilder.unitLabelsAbbrev[5][unitSystem];
                rightUnits = unit;
                dataSets.addDataSet(data.distanceDataSet);
            }
        }

        // dataSets is non-null here because at least one flag is set and the first selected branch
        // creates it. Per-point value labels are off; highlighting stays on so the marker can show
        // a touched point.
        dataSets.setDrawValues(false);
        dataSets.setHighlightEnabled(true);

        // clear() drops the previous data, as the holder may carry a chart from an earlier bind.
        chart.clear();

        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
        chart.setPinchZoom(false);
        // X and Y scale separately with pinch zoom off, and any zoom left from the earlier data is
        // reset.
        chart.resetZoom();

        chart.setDrawBorders(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
        xAxis.setGranularityEnabled(true);
        // Granularity 1 keeps labels at least one x unit apart; up to ten labels, rotated 45
        // degrees.
        xAxis.setGranularity(1.f);
        xAxis.setLabelCount(10);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(45f);

        // Built from the session start time in milliseconds and shared with the marker.
        bottomFormatter = new TimeAxisFormatter(data.session.getStartTime(TimeUnit.MILLISECONDS), context, true, true);
        xAxis.setValueFormatter(bottomFormatter);

        xAxis.setEnabled(true);

        // Setup left Y axis
        YAxis yAxis1 = chart.getAxisLeft();
        yAxis1.setEnabled(true);
        yAxis1.setValueFormatter(leftFormatter);
        yAxis1.setDrawLabels(true);
        yAxis1.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
        // The left axis starts at zero for speed or distance; resetAxisMinimum returns HR to an
        // automatic minimum after an earlier render fixed it at zero.
        if (leftFromZero)
            yAxis1.setAxisMinimum(0f);
        else
            yAxis1.resetAxisMinimum();

        // setup right Y axis
        YAxis yAxis2 = chart.getAxisRight();
        // A second dataset always sits on the right axis, because only the first one created goes
        // on the left.
        if(dataSets.getDataSetCount() > 1) {
            yAxis2.setEnabled(true);
            yAxis2.setValueFormatter(rightFormatter);
            yAxis2.setDrawLabels(true);
            yAxis2.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
            if (rightFromZero)
                yAxis2.setAxisMinimum(0f);
            else
                yAxis2.resetAxisMinimum();
        }
        else{
            // no data at all on the right axis
            yAxis2.setEnabled(true);
            // With one series the right axis stays enabled but draws no labels or grid lines.
            yAxis2.setDrawLabels(false);
            yAxis2.setDrawGridLines(false);
        }

        // The marker gets the same formatters and units as the axes; with one series
        // rightFormatter is null and rightUnits empty.
        marker.setChartData(leftFormatter, rightFormatter, bottomFormatter, leftUnits, rightUnits, null, null);
        marker.setChartView(chart);
        chart.setMarker(marker);

        Description description = new Description();
        description.setText("Pinch to zoom in/out");
        description.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
        chart.setDescription(description);

        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        legend.setTextColor(ContextCompat.getColor(context, R.color.barChartTextColor));
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(4f);
        legend.setYEntrySpace(0f);
        legend.setWordWrapEnabled(true);

        // Data is attached only after the axes, legend and marker are configured.
        chart.setData(dataSets);
        chart.setDoubleTapToZoomEnabled(false);

        // A new gesture listener is attached on each render, given this entry and the chart.
        chart.setOnChartGestureListener(new HighlightClearingListener(this, chart));

        // notifyDataSetChanged recomputes the chart's bounds for the new data, fitScreen resets
        // the viewport to show all of it, and invalidate redraws.
        chart.notifyDataSetChanged();
        chart.fitScreen();
        chart.invalidate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_linechart_row;
    }

    /**
     * Order matters: tags first, then visibility and checked state, then listeners, then the
     * chart. A recycled holder is still registered as its own chip listener, so a setChecked in
     * applyCheckedState can fire onCheckedChanged, and the tag must already point at this entry.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // get references to views
        LineChartViewHolder vh = (LineChartViewHolder)holder;

        // assign them the reference to this entry, so the handler is able to retrieve it and update the content
        vh.hrChip.setTag(this);
        vh.distanceChip.setTag(this);
        vh.speedChip.setTag(this);

        //adapt the layout to hide the unavailable distributions
        applyVisibility(vh);

        //set checked any selection
        applyCheckedState(vh);

        //add listeners to be used to the parameters selection
        vh.hrChip.setOnCheckedChangeListener(vh);
        vh.speedChip.setOnCheckedChangeListener(vh);
        vh.distanceChip.setOnCheckedChangeListener(vh);


        // The chart is rebuilt on every bind from the current flags.
        renderChart(vh);
    }

    /**
     * Inflates the row without attaching it to the parent; RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(), parent, false);
        return new LineChartViewHolder(view);
    }

    /**
     * There are at least four points
     * @param stats is the container holding all the records
     * @return true if there are enough records to build the graph
     */
    public static boolean hasEnoughData(WorkoutStats stats){

        // True when at least one series is non-null with four or more entries, false for null
        // stats. It matches the test in updateAvailability, so an entry built after this returns
        // true starts with at least one chip shown and selected.
        if(stats != null &&
                (( stats.heartRateDataSet != null && stats.heartRateDataSet.getEntryCount() >= 4) ||
                (stats.speedDataSet != null && stats.speedDataSet.getEntryCount() >= 4) ||
                        (stats.distanceDataSet != null && stats.distanceDataSet.getEntryCount() >= 4)))
            return true;
        else
            return false;
    }

    /**
     * Marks each series available when its dataset is non-null with at least four entries and
     * selects each available one by default, except distance, which stays unchecked when HR and
     * speed are both selected, keeping the two-series limit. Example: entry counts 120, 0, 80 give
     * hasData {true,false,true} and selected {true,false,true}.
     */
    private void updateAvailability(){
        if(data == null || (
                (data.heartRateDataSet == null || data.heartRateDataSet.getEntryCount() < 4) &&
                (data.speedDataSet == null || data.speedDataSet.getEntryCount() < 4) &&
                        (data.distanceDataSet == null || data.distanceDataSet.getEntryCount() < 4)
        )){
            // there is no data at all
            hasData[0] = false;
            selected[0] = false;
            hasData[2] = false;
            selected[2] = false;
            hasData[1] = false;
            selected[1] = false;
            return;
        }

        if(data.heartRateDataSet != null && data.heartRateDataSet.getEntryCount() >= 4){
            hasData[0] = true;
            selected[0] = true;
        }
        else{
            hasData[0] = false;
            selected[0] = false;
        }

        if(data.speedDataSet != null && data.speedDataSet.getEntryCount() >= 4){
            hasData[1] = true;
            selected[1] = true;
        }
        else{
            hasData[1] = false;
            selected[1] = false;
        }

        if(data.distanceDataSet != null && data.distanceDataSet.getEntryCount() >= 4){
            hasData[2] = true;
            if(selected[0] && selected[1]){
                selected[2] = false;    // select only HR and SPEED
            }
            else
                selected[2] = true;
        }
        else{
            hasData[2] = false;
            selected[2] = false;
        }
    }

    /**
     * Only chips with data are touched; a hidden chip keeps whatever checked state the recycled
     * holder had.
     */
    private void applyCheckedState(LineChartViewHolder holder){
        if( hasData[0])
            holder.hrChip.setChecked(selected[0]);

        if( hasData[1])
            holder.speedChip.setChecked(selected[1]);

        if( hasData[2])
            holder.distanceChip.setChecked(selected[2]);
    }

    /**
     * Holds the chart, chips and layout of one row and acts as the chips' checked-change listener;
     * being static, it reaches its entry through the chip tag.
     */
    public static class LineChartViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        LineChart chart;
        ChipGroup weightFilterGroup;
        Chip hrChip;
        Chip speedChip;
        Chip distanceChip;
        ConstraintLayout layout;

        public LineChartViewHolder(View view) {
            super(view);
            chart = view.findViewById(R.id.fitdata_line_chart);
            weightFilterGroup = view.findViewById(R.id.weightFilterChipGroup);
            hrChip = view.findViewById(R.id.hrChip);
            speedChip = view.findViewById(R.id.speedChip);
            distanceChip = view.findViewById(R.id.distanceChip);
            layout = view.findViewById(R.id.constraintlayout);
        }

        @Override
        public void onCheckedChanged(CompoundButton chip, boolean isChecked) {
            // The tag was set to the bound entry in bindViewHolder.
            LineChartEntry entry = (LineChartEntry) chip.getTag();

            //if no dataset is selected, chart will be deleted, then it needs to be recreated completely
            boolean previousNoneSelected = entry.selected[0] == false && entry.selected[1] == false && entry.selected[2] == false;

            switch (chip.getId()) {
                case R.id.hrChip:
                    // Checking a third chip is refused: setChecked(false) reverts it, which calls
                    // this method again with isChecked false and stores false for that chip, and a
                    // toast explains the limit.
                    if(isChecked == true && entry.selected[1] == true  && entry.selected[2] == true){
                        // do not allow to have all selected
                        chip.setChecked(false);
                        FitBrowserHost.showToast(entry.context, R.string.activity_only_two_allowed);
                    }
                    else {
                        entry.selected[0] = isChecked;
                        // The new flag is stored before the change is notified at the holder's
                        // adapter position.
                        entry.notifyItemChanged(getAdapterPosition());
                    }
                    break;
                case R.id.speedChip:
                    if(isChecked == true && entry.selected[0] == true && entry.selected[2] == true){
                        // do not allow to have all selected
                        chip.setChecked(false);
                        FitBrowserHost.showToast(entry.context, R.string.activity_only_two_allowed);
                    }
                    else {
                        entry.selected[1] = isChecked;
                        entry.notifyItemChanged(getAdapterPosition());
                    }
                    break;
                case R.id.distanceChip:
                    if(isChecked == true && entry.selected[1] == true && entry.selected[0] == true){
                        // do not allow to have all selected
                        chip.setChecked(false);
                        FitBrowserHost.showToast(entry.context, R.string.activity_only_two_allowed);
                    }
                    else {
                        entry.selected[2] = isChecked;
                        entry.notifyItemChanged(getAdapterPosition());
                    }
                    break;
                default:
                    break;
            }

            // If the choice moved between none and some, refreshNeeded is set; otherwise a delayed
            // transition on the layout animates the change. Example: unchecking HR when it is the
            // only selection flips to none, so no transition starts.
            boolean nonePreviouslySelected = entry.selected[0] == false && entry.selected[1] == false && entry.selected[2] == false;
            if(previousNoneSelected != nonePreviouslySelected)
                entry.refreshNeeded = true;
            else {
                entry.refreshNeeded = false;
                TransitionManager.beginDelayedTransition(layout);
            }
        }
    }
}
