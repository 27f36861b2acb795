/*
 * Shows one goal as a dashboard card: the latest progress value with its units, and a bar chart of
 * recent progress periods with a dashed target line. updateBarDataSet turns the goal's progress
 * list into bar entries and derives the target value, a y-axis formatter and a date x-axis
 * formatter. It runs from the constructor, refreshData and updateData, so bindViewHolder draws
 * from whatever set was prepared last. bindViewHolder then colours and fills the text and chart
 * using the goal's colour. GoalItemHolder caches the card views and sends card clicks and
 * overflow-button clicks to the DashboardAdapter through the entry stored in the views' tags.
 */
package net.garredex.fitbrowser.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.ChartMarkerView;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.DateAxisFormatter;
import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.TripleCalendar;
import net.garredex.fitbrowser.goals.Goals;

public class GoalEntry extends DashboardEntry {

    public static final String TYPE = "GoalEntry";

    /**
     * Passed as the range length to the GoalsViewModel range builders, and also used as the
     * formatter's entry count for weekly ranges.
     */
    public static final int NO_GOAL_ENTRIES = 7;
    private static final boolean DEBUG = false;

    private Goals goal;
    private Calendar anchorDate = null;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private BarDataSet barDataSet = null;
    /**
     * -1 means no objective was read, and in that case bindViewHolder draws no target line.
     */
    private float goalObjective = -1;
    private DateAxisFormatter dateXAxisValueFormatter = null;
    private ValueFormatter yAxisValueFormatter = null;
    private ChartMarkerView myMarkerView;


    /**
     * Taken from progress list index 0, which becomes the rightmost bar; for duration goals
     * bindViewHolder treats it as milliseconds.
     */
    float currentProgress = 0;  // latest progress for the goal
    /**
     * The unit system is read from AppSettings on each rebuild and is used both for metric values
     * and for their unit labels.
     */
    int unitIndex = 0;

    public GoalEntry(Context context, Goals goal, Calendar anchorDate,
              int firstDayOfWeek, DashboardAdapter adapter) {
        super(adapter, TYPE, context);
        this.goal = goal;
        this.anchorDate = anchorDate;
        this.firstDayOfWeek = firstDayOfWeek;

        // dataLoaded turns true only when the goal reports no pending progress update, and it is
        // never reset, so later calls can only hide the loading spinner.
        if (!goal.isNeedProgressUpdate()) {
            dataLoaded = true;
        }
        updateBarDataSet();
    }

    @Override
    public int getLayoutId() {
        return R.layout.db_goal_item;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // inflate the layout
        View sleepView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.db_goal_item, parent, false);
        return new GoalItemHolder(sleepView);
    }

    /**
     * Rebuilds every chart input from the current goal. Because the fields are reset first, a goal
     * whose progress list is null ends up with an empty data set and no target line.
     */
    private void updateBarDataSet() {
        if (goal == null)
            return;

        barDataSet = null;

        goalObjective = -1;
        currentProgress = 0;

        // A new marker and a new gesture listener are made on each rebuild; both are attached to
        // the chart later, in bindViewHolder.
        myMarkerView = new ChartMarkerView(context, R.layout.chart_popup_marker);
        onChartGestureListener = new DashboardOnChartGestureListener();

        TripleCalendar tc = null;
        ArrayList<BarEntry> xVals = new ArrayList<>();

        unitIndex = AppSettings.getUnitSystem(context);
        FitChartBuilder chartBuilder = new FitChartBuilder();
        int objectiveType = goal.getObjectiveType();
        // Each objective type reads its own progress list and objective. The FitChartBuilder
        // renderer is cast to ValueCallback and given the goal value before it is used as the y
        // formatter.
        if (objectiveType == 1) {

            List<Goals.MetricGoalProgress> metricGoalProgressList = goal.getMetricGoalProgressList();
            if (metricGoalProgressList != null) {

                Goals.MetricObjective objective = goal.getMetricObjective();
                goalObjective = (float) objective.getgoalValue(unitIndex);

                yAxisValueFormatter = (chartBuilder.getRenderer(objective.getDataTypeIndex(),
                        context));
                ((FitChartBuilder.ValueCallback) yAxisValueFormatter).onGoalChanged(goalObjective);

                int listSize = metricGoalProgressList.size();
                // Walking the list backwards gives x = listSize-1-i, so entries are added in
                // ascending x and index 0 lands last; with 7 items, i=6 becomes x 0 and i=0
                // becomes x 6.
                for (int i = listSize-1; i >= 0; i--) {
                    float value = metricGoalProgressList.get(i).getCurrentValue(unitIndex);
                    xVals.add(new BarEntry(Math.abs(i - listSize + 1), value));

                    if (i == 0) {
                        currentProgress = value;
                    }
                }
            }
        } else if (objectiveType == 2) {

            List<Goals.DurationGoalProgress> durationGoalProgressList = goal.getDurationGoalProgressList();
            if (durationGoalProgressList != null) {

                Goals.DurationObjective objective = goal.getDurationObjective();
                // The duration target is taken in milliseconds so the target line is in the same
                // unit as the progress values added below.
                goalObjective = (float) objective.getDuration(TimeUnit.MILLISECONDS);

                yAxisValueFormatter = (chartBuilder.getRenderer(6,
                        context));
                ((FitChartBuilder.ValueCallback) yAxisValueFormatter).onGoalChanged(goalObjective);

                int listSize = durationGoalProgressList.size();
                for (int i = listSize-1; i >= 0; i--) {
                    float value = (float) durationGoalProgressList.get(i).currentDuration;
                    xVals.add(new BarEntry(Math.abs(i - listSize + 1), value));
                    if (i == 0) {
                        currentProgress = value;
                    }
                }
            }
        } else if (objectiveType == 3) {

            List<Goals.FrequencyGoalProgress> frequencyGoalProgressList =
                    goal.getFrequencyGoalProgressList();
            if (frequencyGoalProgressList != null) {

                Goals.FrequencyObjective objective = goal.getFrequencyObjective();
                // The frequency target is used as a plain count, in the same unit as the
                // currentFrequency values.
                goalObjective = objective.frequency;

                yAxisValueFormatter = (chartBuilder.getRenderer(2,
                        context));
                ((FitChartBuilder.ValueCallback) yAxisValueFormatter).onGoalChanged(goalObjective);

                int listSize = frequencyGoalProgressList.size();
                for (int i = listSize-1; i >= 0; i--) {
                    float value = (float) frequencyGoalProgressList.get(i).currentFrequency;
                    xVals.add(new BarEntry(Math.abs(i - listSize + 1), value));
                    if (i == 0) {
                        currentProgress = value;
                    }
                }
            }
        }

        // Set date values for the X axis values
        int labelCount = 4;
        int numberEntries = 1;
        int recurrence = goal.getRecurrence();
        if (recurrence == 1) {
            tc = GoalsViewModel.createDefaultRange(anchorDate, context, NO_GOAL_ENTRIES);
            labelCount = 4;
            numberEntries = 1;
        } else if (recurrence == 2) {
            tc = GoalsViewModel.createWeekRange(anchorDate, context, NO_GOAL_ENTRIES);
            labelCount = 5;
            numberEntries = NO_GOAL_ENTRIES;
        } else if (recurrence == 3) {
            tc = GoalsViewModel.createMonthRange(anchorDate, context, NO_GOAL_ENTRIES);
            labelCount = 6;
            numberEntries = NO_GOAL_ENTRIES+1;
        }

        // The x-axis formatter is built from the range's first and second calendars in
        // milliseconds, together with the week start kept on this entry.
        dateXAxisValueFormatter = new DateAxisFormatter(context,
                labelCount, tc.firstCalendar.getTimeInMillis(),
                tc.secondCalendar.getTimeInMillis(), numberEntries, firstDayOfWeek);
        dateXAxisValueFormatter.setDayFormatEnabled(true);

        // create the data set
        barDataSet = new BarDataSet(xVals, "");
    }

    /**
     * Created in updateBarDataSet and attached to the chart in bindViewHolder.
     */
    DashboardOnChartGestureListener onChartGestureListener = null;

    /**
     * Acts only when a gesture ends: any gesture other than a single tap clears the highlight, so
     * the marker stays visible only after a tap.
     */
    public static class DashboardOnChartGestureListener implements
            OnChartGestureListener {
        Chart mChart = null;
        public void setChart(Chart chart) {
            mChart = chart;
        }

        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            if (mChart != null && lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
                mChart.highlightValues(null);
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

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {


        // One-decimal format, used for metric types that FitChartBuilder marks as float fields;
        // for example 3.46 shows as 3.5.
        final DecimalFormat df1 = new DecimalFormat("#.#");
        final GoalItemHolder holder = (GoalItemHolder) viewHolder;
        ViewCompat.setTransitionName(holder.materialCardView, String.valueOf(holder.getAdapterPosition()));
        // Both the card and the overflow button carry this entry as their tag, so
        // GoalItemHolder.onClick can reach the adapter and the goal.
        holder.materialCardView.setTag(this);
        holder.overflowButton.setTag(this);

        if (goal == null) {
            holder.firstVal.setText("");
            holder.secondVal.setText("");
            holder.firstUnit.setVisibility(View.GONE);
            holder.secondUnit.setVisibility(View.GONE);
            holder.minorUnit.setVisibility(View.GONE);
        } else {
            holder.firstUnit.setVisibility(View.VISIBLE);
            holder.secondUnit.setVisibility(View.VISIBLE);
            holder.minorUnit.setVisibility(View.VISIBLE);
        }

        // The spinner depends only on dataLoaded, not on whether a chart can be drawn.
        if (dataLoaded == false) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        final BarChart barChart = holder.barChart;
        // Clearing first throws away data left from an earlier bind of this recycled holder.
        barChart.clear();

        if (goal == null) {
            barChart.clear();
            barChart.setNoDataText("");
            barChart.invalidate();
            return;
        }

        String header = goal.getDescription(unitIndex, true, context);
        holder.header.setText(header);

        // get the index of the color to use
        int colorResId = Goals.DAYNIGHT_GOAL_COLORS[goal.getColorIndex()];
        colorResId = ContextCompat.getColor(context, colorResId);

        holder.firstVal.setTextColor(colorResId);
        holder.secondVal.setTextColor(colorResId);
        holder.firstUnit.setTextColor(colorResId);
        holder.secondUnit.setTextColor(colorResId);
        holder.minorUnit.setTextColor(colorResId);
        String descrUnits = null;

        int objectiveType = goal.getObjectiveType();
        if (objectiveType == 2) {

            holder.moreIndicator.setVisibility(View.VISIBLE);

            // Duration progress is split into whole hours and the minutes left over; for example
            // 5,430,000 ms is 5430 s, which gives 1 hr and 30 min.
            long totalsecs = (long) currentProgress / 1000L;
            long minutes = (totalsecs / 60) % 60;
            long hours = totalsecs / 3600;

            holder.firstVal.setText(String.valueOf(hours));
            holder.firstUnit.setText(R.string.hrshort);

            holder.secondVal.setText(String.valueOf(minutes));
            holder.secondUnit.setText(R.string.minshort);

            // descrUnits supplies the marker's unit text further down; duration goals pass an
            // empty string.
            descrUnits = "";
        } else if (objectiveType == 3) {

            holder.moreIndicator.setVisibility(View.GONE);
            holder.secondVal.setText("");
            holder.secondUnit.setText("");

            // Frequency progress is shown as a whole count, with the second value and unit
            // blanked.
            holder.firstVal.setText(String.valueOf((int) currentProgress));
            holder.firstUnit.setText(R.string.times);

            descrUnits = context.getString(R.string.times);
        } else if (objectiveType == 1) {
            holder.moreIndicator.setVisibility(View.VISIBLE);

            Goals.MetricObjective objective = goal.getMetricObjective();
            holder.secondVal.setText("");
            holder.secondUnit.setText("");

            // The metric data type index decides both whether a decimal is shown and which
            // abbreviated unit label is used in the current unit system.
            if (FitChartBuilder.isFloatField[objective.getDataTypeIndex()]) {
                holder.firstVal.setText(df1.format(currentProgress));
            } else {
                holder.firstVal.setText(String.valueOf((int) currentProgress));
            }
            descrUnits = FitChartBuilder.unitLabelsAbbrev[objective.getDataTypeIndex()][unitIndex];
            holder.firstUnit.setText(descrUnits);

        }
        // For recurrence values other than 1, 2 or 3, minorUnit keeps whatever text the recycled
        // view last had.
        int recurrence = goal.getRecurrence();
        switch (recurrence) {
            case 3:
                holder.minorUnit.setText(R.string.this_month);
                break;
            case 2:
                holder.minorUnit.setText(R.string.this_week);
                break;
            case 1:
                holder.minorUnit.setText(R.string.today);
                break;
        }

        barChart.setScaleEnabled(false);

        if (barDataSet != null) {
            barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            barDataSet.setColor(ContextCompat.getColor(context, R.color.barData_color));
            barDataSet.setColor(colorResId);
            BarData data_2 = new BarData(barDataSet);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setLabelRotationAngle(45f);
            xAxis.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
            xAxis.setValueFormatter(dateXAxisValueFormatter);
            // A margin of just under half a unit keeps the first and last 0.4-wide bars inside the
            // axis; with 7 entries the axis runs from -0.49 to 6.49.
            xAxis.setAxisMinimum(-0.49f);
            xAxis.setAxisMaximum(barDataSet.getXMax() + 0.49f);

            YAxis yAxisLeft = barChart.getAxisLeft();

            yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
            yAxisLeft.setValueFormatter(yAxisValueFormatter);
            // 20% headroom above the tallest bar. The target check below widens it when the goal
            // is higher: a tallest bar of 8000 and a target of 10000 give a maximum of 12000
            // instead of 9600.
            yAxisLeft.setAxisMaximum(barDataSet.getYMax() * 1.2f);
            yAxisLeft.setAxisMinimum(0f);

            barChart.getAxisRight().setEnabled(false);

            // Add Target line
            if (goalObjective >= 0) {
                // Old limit lines are removed so that a rebind does not add a second target line.
                yAxisLeft.removeAllLimitLines();
                LimitLine targetLine = new LimitLine(goalObjective, "");
                targetLine.enableDashedLine(13, 8, 0);
                targetLine.setLineWidth(1.5f);
                targetLine.setLineColor(ContextCompat.getColor(context, R.color.barDataLimitLine_color));
                yAxisLeft.addLimitLine(targetLine);

                if (goalObjective > barDataSet.getYMax()) {
                    yAxisLeft.setAxisMaximum(goalObjective * 1.2f);
                }
            }
            // The marker uses the same y formatter for both value slots and the units chosen
            // above.
            myMarkerView.setLeftTextColor(colorResId);
            myMarkerView.setChartData(yAxisValueFormatter, yAxisValueFormatter,
                    dateXAxisValueFormatter, descrUnits, descrUnits, null, null);
            myMarkerView.setChartView(barChart);
            barChart.setMarker(myMarkerView);

            data_2.setDrawValues(true);
            data_2.setValueFormatter(yAxisValueFormatter);
            data_2.setValueTextSize(9f);
            data_2.setValueTextColor(ContextCompat.getColor(context, R.color.checkmark_color));
            data_2.setBarWidth(0.4f);

            // Giving the listener this chart lets it clear highlights on it after non-tap
            // gestures.
            onChartGestureListener.setChart(barChart);
            barChart.setOnChartGestureListener(onChartGestureListener);

            barChart.setExtraTopOffset(3f);
            barChart.setExtraBottomOffset(10f);
            barChart.setExtraRightOffset(15f);
            barChart.setMinOffset(0f);

            barChart.setData(data_2);

            barChart.setDrawValueAboveBar(false);

            barChart.getLegend().setEnabled(false);
            // fitScreen resets any zoom carried over on a recycled chart before the data change is
            // applied and the chart is redrawn.
            barChart.fitScreen();
            barChart.setDescription(null);
            barChart.notifyDataSetChanged();
            barChart.invalidate();
        } else {
            barChart.setNoDataText("");
            barChart.invalidate();
        }
    }

    public Goals getGoal() {
        return goal;
    }

    /**
     * Reads progress again from the current goal, keeping the same goal, anchor and week start;
     * unlike updateData it does not ask the adapter to rebind.
     */
    public void refreshData() {
        if (!goal.isNeedProgressUpdate()) {
            dataLoaded = true;
        }
        updateBarDataSet();
    }

    /**
     * Swaps in a new goal and date range, rebuilds the chart inputs, and then asks the adapter to
     * rebind the row at position.
     */
    public void updateData(Goals goal, Calendar anchor, int firstDayOfWeek, int position) {

        this.goal = goal;
        anchorDate = anchor;
        this.firstDayOfWeek = firstDayOfWeek;


        if (!goal.isNeedProgressUpdate()) {
            dataLoaded = true;
        }
        updateBarDataSet();
        notifyItemChanged(position);
    }

    /**
     * Looks up the card's views once per inflation and handles clicks from the card and its
     * overflow button.
     */
    public static class GoalItemHolder extends RecyclerView.ViewHolder
                                        implements View.OnClickListener {
        BarChart barChart;
        ProgressBar progressBar;
        TextView firstVal;
        TextView secondVal;
        TextView firstUnit;
        TextView secondUnit;
        TextView minorUnit;
        TextView moreIndicator;
        TextView header;
        ImageView overflowButton;
        MaterialCardView materialCardView;

        public GoalItemHolder(View v) {
            super(v);

            firstVal = v.findViewById(R.id.firstValueTextView);
            secondVal = v.findViewById(R.id.secondValueTextView);
            firstUnit = v.findViewById(R.id.firstUnitTextView);
            secondUnit = v.findViewById(R.id.secondUnitTextView);
            minorUnit = v.findViewById(R.id.minorUnitTextView);
            header = v.findViewById(R.id.header_title);
            overflowButton = v.findViewById(R.id.overflowButton);
            progressBar = v.findViewById(R.id.progressbar);
            moreIndicator = v.findViewById(R.id.moreindicator);
            barChart = v.findViewById(R.id.goalchart);
            materialCardView = v.findViewById(R.id.goalcardview);
            materialCardView.setOnClickListener(GoalItemHolder.this);
            overflowButton.setOnClickListener(GoalItemHolder.this);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Card clicks go to notifyItemClick. The only other view registered here is the
            // overflow button, and its clicks go to notifyGoalClick together with the entry's
            // goal.
            if (v.getId() == R.id.goalcardview) {
                final GoalEntry tag = (GoalEntry) v.getTag();
                if (tag != null) {
                    DashboardAdapter da = tag.dashboardAdapter;
                    if (da != null) {
                        da.notifyItemClick(v, position);
                    }
                }
            } else {
                // click on the overflow button
                final GoalEntry tag = (GoalEntry) v.getTag();
                tag.dashboardAdapter.notifyGoalClick(v, position, tag.goal);
            }
        }
    }
}
