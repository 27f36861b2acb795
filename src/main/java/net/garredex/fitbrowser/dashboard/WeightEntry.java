/*
 * Dashboard card for body weight: it turns a chart data builder and an optional goal into a
 * RecyclerView row with a line chart, the change from the first to the latest entry, the latest
 * weight and the distance to the target. The constructor and updateData derive three fields:
 * dataLoaded, circleDataSet and goalValue. bindViewHolder only reads those fields, so every change
 * is followed by notifyItemChanged to trigger a rebind. convertWeightUnitTextSize shrinks the unit
 * suffixes, and getCircleDataSet adds the dot on the latest point. WeightItemHolder finds this
 * entry through view tags and forwards clicks to the adapter.
 */
package net.garredex.fitbrowser.dashboard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.ChartOptions;
import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.UnitFormatter;
import net.garredex.fitbrowser.goals.Goals;

public class WeightEntry extends DashboardEntry {
    /**
     * Passed to the superclass as this entry's type key.
     */
    public final static String TYPE = "WeightEntry";

    private static final boolean DEBUG = false;

    /**
     * Supplies the primary data set, axis formatters and range config; when null, bindViewHolder
     * clears the chart and returns early.
     */
    FitChartBuilder chartDataContainer;
    /**
     * Null when there are no entries or the shown range ends before now; it is recomputed whenever
     * the data is replaced.
     */
    LineDataSet circleDataSet = null;
    DecimalFormat df = new DecimalFormat("###.#");
    /**
     * -1 means no target; bindViewHolder compares against exactly -1 to choose between the "to
     * target" text and the current-weight label.
     */
    float goalValue = -1;

    public WeightEntry(Context context, FitChartBuilder chartDataContainer, DashboardAdapter dashboardAdapter, Goals goals) {
        super(dashboardAdapter, TYPE, context);
        this.chartDataContainer = chartDataContainer;
        // dataLoaded is only set here for a non-null builder, so a null builder leaves the card in
        // its not-loaded state.
        if (chartDataContainer != null) {
            dataLoaded = true;
            circleDataSet = getCircleDataSet(chartDataContainer, context, R.color.circle_deeporange_color, YAxis.AxisDependency.LEFT);
        }
        if (goals != null) {
            Goals.TargetObjective targetObjective = goals.getTargetObjective();
            if (targetObjective != null) {
                // The goal is read with argument 0 and narrowed to float to match chart values.
                goalValue = (float) targetObjective.getgoalValue(0);
            } else {
                goalValue = -1;
            }
        } else {
            goalValue = -1;
        }
    }

    // Shows the unit suffixes (kg, lb, st) in the given text size.
    public static SpannableString convertWeightUnitTextSize(String weightValue, int weightUnit, float textsize) {
        // The unit index selects the suffix to look for: 0 is kg, 1 is lb and 2 is stones plus
        // pounds. For example, "72.5kg" with unit 0 finds kg at 4 and spans 4 to 6, while "11st
        // 6lb" with unit 2 spans 2 to 4 and 6 to 8.
        SpannableString s2 = new SpannableString(weightValue);
        int start = 0, end = 0, start2 = 0, end2 = 0;
        switch (weightUnit) {
            case 0:
                start = weightValue.indexOf("kg");
                end = start + 2;
                break;
            case 1:
                start = weightValue.indexOf("lb");
                end = start + 2;
                break;
            case 2:
                start = weightValue.indexOf("st");
                end = start + 2;
                start2 = weightValue.indexOf("lb");
                if (start2 > 0) {
                    end2 = start2 + 2;
                }
                break;
            default:
                break;
        }
        // A suffix that is missing (-1) or at index 0 gets no span, so a bare number passes
        // through unchanged.
        if (start > 0) {
            // The true flag makes the size a dp value; textsize is truncated to int.
            s2.setSpan(new AbsoluteSizeSpan((int) textsize, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (start2 > 0) {
            s2.setSpan(new AbsoluteSizeSpan((int) textsize, true), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s2;
    }

    // Builds a single-point data set marking the latest entry, only while the shown range reaches the present.
    public static LineDataSet getCircleDataSet(FitChartBuilder chartDataContainer, Context context, final int circleColour, final YAxis.AxisDependency axisDependency) {
        if (chartDataContainer == null) {
            return null;
        }

        // Returns null for a null builder, an empty primary set or a missing config.
        LineDataSet primaryDataSet = chartDataContainer.getPrimaryLineDataSet();

        if (primaryDataSet != null && primaryDataSet.getEntryCount() > 0) {
            ChartOptions config = chartDataContainer.getConfig();

            // Compares the range end in milliseconds with the current time; a range that ends in
            // the past gets no dot.
            if (config != null && config.callback.secondCalendar.getTimeInMillis() >= System.currentTimeMillis()) {
                Entry lastEntry = primaryDataSet.getEntryForIndex(primaryDataSet.getEntryCount() - 1);
                // The last entry is copied into a new Entry, so the dot set does not share that
                // object with the primary set.
                Entry e2 = new Entry(lastEntry.getX(), lastEntry.getY());

                ArrayList<Entry> yVals1 = new ArrayList<>();

                yVals1.add(e2);

                LineDataSet set1 = new LineDataSet(yVals1, "");
                set1.setAxisDependency(axisDependency);
                set1.setColor(ContextCompat.getColor(context, circleColour));
                set1.setDrawCircles(true);
                set1.setDrawCircleHole(false);
                set1.setCircleColor(ContextCompat.getColor(context, circleColour));
                set1.setCircleRadius(3);
                set1.setDrawHighlightIndicators(false);
                set1.setDrawValues(false);

                return set1;
            }
        }
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

        // The holder must come from createViewHolder, or this cast fails.
        WeightItemHolder weightItemHolder = (WeightItemHolder) holder;

        // The adapter position gives each row its own transition name for shared-element
        // transitions.
        ViewCompat.setTransitionName(weightItemHolder.materialCardView, String.valueOf(weightItemHolder.getAdapterPosition()));
        // Tags on both clickable views let WeightItemHolder.onClick reach this entry and its
        // adapter.
        weightItemHolder.materialCardView.setTag(this);
        weightItemHolder.overflowButton.setTag(this);

        // Three display states: not loaded hides the chart and texts but leaves the progress bar
        // untouched; loaded but empty shows the no-data string; loaded with entries shows
        // everything.
        if (!dataLoaded) {
            weightItemHolder.lineChart.setVisibility(View.GONE);
            weightItemHolder.weightDiffTextView.setVisibility(View.INVISIBLE);
            weightItemHolder.weightDiffTextViewUnit.setVisibility(View.GONE);
            weightItemHolder.weightTextView.setVisibility(View.GONE);
            weightItemHolder.weightTextViewUnit.setVisibility(View.GONE);
            weightItemHolder.minorUnit.setVisibility(View.GONE);
        } else {
            // Any missing piece or an empty primary set counts as empty.
            if (chartDataContainer == null || chartDataContainer.getLineDataSets() == null || chartDataContainer.getPrimaryLineDataSet() == null || chartDataContainer.getPrimaryLineDataSet().getEntryCount() == 0) {
                weightItemHolder.progressBar.setVisibility(View.GONE);
                weightItemHolder.lineChart.setVisibility(View.GONE);
                weightItemHolder.weightDiffTextView.setVisibility(View.INVISIBLE);
                weightItemHolder.weightDiffTextViewUnit.setVisibility(View.VISIBLE);
                weightItemHolder.weightDiffTextView.setText("");
                weightItemHolder.weightDiffTextViewUnit.setText(R.string.nodata);
                weightItemHolder.weightTextView.setVisibility(View.INVISIBLE);
                weightItemHolder.weightTextViewUnit.setVisibility(View.GONE);
                weightItemHolder.minorUnit.setVisibility(View.GONE);
            } else {
                weightItemHolder.progressBar.setVisibility(View.GONE);
                weightItemHolder.lineChart.setVisibility(View.VISIBLE);
                weightItemHolder.weightDiffTextView.setVisibility(View.VISIBLE);
                weightItemHolder.weightDiffTextViewUnit.setVisibility(View.VISIBLE);
                weightItemHolder.weightTextViewUnit.setVisibility(View.VISIBLE);
                weightItemHolder.weightTextView.setVisibility(View.VISIBLE);
                weightItemHolder.minorUnit.setVisibility(View.VISIBLE);
            }
        }

        LineChart mChart = weightItemHolder.lineChart;
        if (chartDataContainer == null) {
            mChart.clear();
            mChart.setNoDataText("");
            mChart.invalidate();
            return;
        }

        // Touch and pinch are off, so the card acts as a static preview and a tap reaches the
        // card's click listener.
        mChart.setPinchZoom(false);
        mChart.setTouchEnabled(false);
        if (chartDataContainer.getLineDataSets() != null && chartDataContainer.getPrimaryLineDataSet() != null
                && chartDataContainer.getPrimaryLineDataSet().getEntryCount() > 0) {
            LineDataSet weightDataSet = chartDataContainer.getPrimaryLineDataSet();
            // The last entry is taken as the current weight; this relies on the entries being
            // ordered by x.
            float currentWeight = weightDataSet.getEntryForIndex(weightDataSet.getEntryCount() - 1).getY();

            // set1 is the builder's own data set, so this styling changes that object for anyone
            // else holding it.
            LineDataSet set1 = weightDataSet;

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ContextCompat.getColor(context, R.color.circle_deeporange_color));
            set1.setLineWidth(2);
            set1.setDrawCircles(false);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setCubicIntensity(0.1f);
            // The primary set goes first and the optional dot set is drawn on top of it.
            LineData dataSets = new LineData(set1);
            if (circleDataSet != null) {
                dataSets.addDataSet(circleDataSet);
            }
            dataSets.setDrawValues(false);

            int color = ContextCompat.getColor(context, R.color.color_disabled_text);
            set1.setHighLightColor(color);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setLabelRotationAngle(45f);
            xAxis.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
            xAxis.setValueFormatter(chartDataContainer.getTimeAxis());
            // Padding the x maximum by 0.49 keeps the last point and its dot off the chart's edge.
            xAxis.setAxisMaximum(weightDataSet.getXMax() + 0.49f);

            // Setting "48" gives the unit index that both formatMeasure and
            // convertWeightUnitTextSize expect.
            int weightUnit = AppSettings.getIntSetting("48", context);
            // The same 8 is passed to formatMeasure below, so the axis labels and the text use the
            // same kind of measure.
            ValueFormatter renderer = chartDataContainer.getRenderer(8, context);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
            // 20 percent headroom above and below keeps the curve and the dot away from the axis
            // bounds.
            leftAxis.setSpaceTop(20f);
            leftAxis.setSpaceBottom(20f);
            leftAxis.setValueFormatter(renderer);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
            rightAxis.setSpaceTop(20f);
            rightAxis.setSpaceBottom(20f);
            rightAxis.setValueFormatter(renderer);

            mChart.setData(dataSets);

            mChart.getLegend().setEnabled(false);

            // Resets any zoom or offset left on a recycled chart view.
            mChart.fitScreen();

            mChart.setDescription(null);

            // Recomputes the data bounds after setData and the axis changes; invalidate then
            // redraws.
            mChart.notifyDataSetChanged();

            mChart.invalidate();

            float firstValue = weightDataSet.getEntryForIndex(0).getY();

            // Net change over the shown range, for example 77.5 minus 80 gives -2.5. A "+" is
            // added only for a positive diff, so zero and negative values show whatever sign
            // formatMeasure produces.
            float diff = currentWeight - firstValue;

            // The unit views are cleared because the unit is already embedded in the formatted
            // value strings.
            weightItemHolder.weightDiffTextViewUnit.setText("");
            weightItemHolder.weightDiffTextView.setText(convertWeightUnitTextSize((diff > 0 ? "+" : "") +
                    UnitFormatter.formatMeasure(diff, 8, weightUnit), weightUnit, context.getResources().getInteger(R.integer.dashboard_small_font_value)));

            weightItemHolder.weightTextViewUnit.setText("");
            weightItemHolder.weightTextView.setText(convertWeightUnitTextSize((UnitFormatter.formatMeasure(currentWeight, 8, weightUnit)), weightUnit, context.getResources().getInteger(R.integer.dashboard_small_font_value)));

            if (goalValue != -1) {
                // The remaining distance is goal minus current, for example 70 minus 77.5 gives
                // -7.5 to target.
                weightItemHolder.minorUnit.setText(
                        UnitFormatter.formatMeasure(goalValue - currentWeight, 8, weightUnit) + " to target");
            } else {
               weightItemHolder.minorUnit.setText(R.string.current_weight);
            }

        } else {
            // Reached when the builder exists but has no line data sets or no entries.
            mChart.clear();
            mChart.setNoDataText("");
            mChart.invalidate();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.db_weight_item, parent, false);
        return new WeightItemHolder(view);
    }

    /**
     * Returns 0 when there is no builder, no primary set or no entries, which cannot be told apart
     * from a real 0.
     */
    public float getCurrentWeight() {
        float currentWeight = 0;
        if (chartDataContainer != null && chartDataContainer.getPrimaryLineDataSet() != null) {
            LineDataSet weightDataSet = chartDataContainer.getPrimaryLineDataSet();
            if (weightDataSet.getEntryCount() > 0) {
                currentWeight = weightDataSet.getEntryForIndex(weightDataSet.getEntryCount() - 1).getY();
            }
        }
        return currentWeight;
    }

    public void updateData(FitChartBuilder newdata, int position, boolean ignoreDataChanges, Goals goals) {
        // Recreated with the same pattern as the field initialiser.
        df = new DecimalFormat("###.#");

        chartDataContainer = newdata;
        // A null builder with ignoreDataChanges true leaves dataLoaded and circleDataSet as they
        // were; otherwise the card counts as loaded, and a null builder then shows the no-data
        // state.
        if (newdata != null || !ignoreDataChanges) {
            dataLoaded = true;
            circleDataSet = getCircleDataSet(chartDataContainer, context, R.color.circle_deeporange_color, YAxis.AxisDependency.LEFT);
        }
        if (goals != null) {
            Goals.TargetObjective targetObjective = goals.getTargetObjective();
            if (targetObjective != null) {
                goalValue = (float) targetObjective.getgoalValue(0);
            } else {
                goalValue = -1;
            }
        } else {
            goalValue = -1;
        }

        // Asks the adapter to rebind this row so the new fields are drawn.
        notifyItemChanged(position);
    }

    /**
     * Changes only goalValue and leaves the chart data untouched; -1 again means no target.
     */
    public void updateGoal(Goals newGoal, int position) {
        if (newGoal != null) {
            Goals.TargetObjective targetObjective = newGoal.getTargetObjective();
            if (targetObjective != null) {
                goalValue = (float) targetObjective.getgoalValue(0);
            } else {
                goalValue = -1;
            }
        } else {
            goalValue = -1;
        }

        notifyItemChanged(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.db_weight_item;
    }

    /**
     * Caches the row's view lookups once per holder and handles clicks for both the card and the
     * overflow button.
     */
    public static class WeightItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LineChart lineChart;
        TextView weightDiffTextView;
        TextView weightDiffTextViewUnit;
        TextView weightTextView;
        TextView weightTextViewUnit;
        TextView minorUnit;

        MaterialCardView materialCardView;
        ImageView overflowButton;

        ProgressBar progressBar;

        public WeightItemHolder(View itemView) {
            super(itemView);

            // The diff value goes in the first value view and the current weight in the second.
            weightDiffTextView = (TextView) itemView.findViewById(R.id.firstValueTextView);
            weightDiffTextViewUnit = (TextView) itemView.findViewById(R.id.firstUnitTextView);

            weightTextView = (TextView) itemView.findViewById(R.id.secondValueTextView);
            weightTextViewUnit = (TextView) itemView.findViewById(R.id.secondUnitTextView);
            minorUnit = (TextView) itemView.findViewById(R.id.minorUnitTextView);

            overflowButton = (ImageView) itemView.findViewById(R.id.overflowButton);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);

            materialCardView = (MaterialCardView) itemView.findViewById(R.id.weightcardview);
            materialCardView.setOnClickListener(this);

            overflowButton.setOnClickListener(this);

            lineChart = (LineChart) itemView.findViewById(R.id.weightchart);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects moves made since binding.
            int position = getAdapterPosition();
            // A card tap is reported as an item click; any other registered view, which here is
            // only the overflow button, is reported as a long click.
            if (view.getId() == R.id.weightcardview) {
                WeightEntry o = (WeightEntry) view.getTag();
                if (o != null) {
                    DashboardAdapter dataAdapter = o.dashboardAdapter;
                    if (dataAdapter != null) {
                        dataAdapter.notifyItemClick(view, position);
                    }
                }
            } else {
                WeightEntry o = (WeightEntry) view.getTag();
                o.dashboardAdapter.notifyItemLongClick(view, position);
            }
        }
    }
}
