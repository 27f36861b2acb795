/*
 * Shows a dashboard card with an active-hours count, a target and a bubble chart, all taken from a
 * FitDataHelper.SleepStatsResult plus two integer settings. The constructor or updateData stores
 * the result and marks the entry loaded once it is non-null, and updateData then asks the adapter
 * to rebind the row. createViewHolder inflates the card and ActHourItemHolder caches its views.
 * bindViewHolder fills those views from the stored result and the settings. A click on the card
 * finds this entry again through the card's tag and is passed on to the DashboardAdapter.
 */
package net.garredex.fitbrowser.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.google.android.material.card.MaterialCardView;

import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.FitDataHelper;
import net.garredex.fitbrowser.R;

public class ActiveHoursEntry extends DashboardEntry {

    public static final String TYPE = "ActiveHoursEntry";
    private static final boolean DEBUG = false;

    /**
     * Result supplied by the caller, read directly during binding through its activeHours,
     * chartData and axisFormatter fields; null means no result has arrived yet.
     */
    FitDataHelper.SleepStatsResult activeHoursData;
    /**
     * bindViewHolder reads this on every bind that has a non-null result, so it must be non-null
     * whenever activeHoursData is.
     */
    AppSettings settingsManager = null;

    public ActiveHoursEntry(Context context, FitDataHelper.SleepStatsResult activeHrData,
                            DashboardAdapter adapter, AppSettings settingsManager) {
        super(adapter, TYPE, context);

        activeHoursData = activeHrData;
        this.settingsManager = settingsManager;
        // dataLoaded is only raised here and in updateData and is never cleared, so a null result
        // leaves the card in its loading state.
        if (activeHoursData != null) {
            dataLoaded = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.db_moverem_item;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // inflate the layout
        View sleepView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.db_moverem_item, parent, false);
        return new ActHourItemHolder(sleepView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {


        final ActHourItemHolder holder = (ActHourItemHolder) viewHolder;
        // The transition name is the adapter position as text, so each bound card gets a distinct
        // name for shared-element transitions.
        ViewCompat.setTransitionName(holder.materialCardView, String.valueOf(holder.getAdapterPosition()));
        // ActHourItemHolder.onClick reads this tag to get back from the clicked card to this entry
        // and its adapter.
        holder.materialCardView.setTag(this);

        // In the loading state the texts are blanked and the chart is hidden, while the progress
        // bar keeps whatever visibility the layout or an earlier bind gave it.
        if (activeHoursData == null || dataLoaded == false) {
            holder.actHrVal.setText("");
            holder.actHrGoalVal.setText("");
            holder.actHrSlash.setVisibility(View.GONE);
            holder.actHrText.setVisibility(View.GONE);
            holder.bubbleChart.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.actHrSlash.setVisibility(View.VISIBLE);
            holder.actHrText.setVisibility(View.VISIBLE);
            holder.bubbleChart.setVisibility(View.VISIBLE);
        }

        final BubbleChart bubbleChart = holder.bubbleChart;

        // With no result there is nothing to chart, so an empty no-data text keeps the cleared
        // chart blank instead of showing a message.
        if (activeHoursData == null) {
            bubbleChart.clear();
            bubbleChart.setNoDataText("");
            bubbleChart.invalidate();
            return;
        }

        holder.actHrVal.setText((String.valueOf(activeHoursData.activeHours)));
        // The target after the slash is the difference of the two settings; for example startH 8
        // and endH 20 give 12.
        int endH = settingsManager.getIntSettingFromPrefs("17");
        int startH = settingsManager.getIntSettingFromPrefs("16");
        int activeHours = endH - startH;
        holder.actHrGoalVal.setText(String.valueOf(activeHours));

        bubbleChart.setPinchZoom(false);
        bubbleChart.setTouchEnabled(false);
        BubbleDataSet bubbleDataSet = activeHoursData.chartData;
        if (bubbleDataSet != null) {

            BubbleData bubbleData = new BubbleData(bubbleDataSet);
            bubbleData.setDrawValues(false);
            bubbleChart.clear();

            bubbleChart.setScaleXEnabled(false);
            bubbleChart.setScaleYEnabled(false);

            bubbleChart.setHighlightPerDragEnabled(false);
            bubbleChart.setHighlightPerTapEnabled(false);

            bubbleChart.resetZoom();

            Description desc = new Description();
            desc.setEnabled(false);
            bubbleChart.setDescription(desc);

            XAxis xAxis = bubbleChart.getXAxis();
            // The axis reuses the same settings but lowers endH by one, with half a unit of margin
            // on each side so integer hours sit at the bubble centres; startH 8 and endH 20 give
            // an axis from 7.5 to 19.5, covering hours 8 to 19.
            startH = settingsManager.getIntSettingFromPrefs("16");
            endH = settingsManager.getIntSettingFromPrefs("17") - 1;
            xAxis.setAxisMinimum(startH - 0.5F);
            xAxis.setAxisMaximum(endH + 0.5F);

            xAxis.setDrawLabels(true);
            xAxis.setTextColor(ContextCompat.getColor(context, R.color.barChartTextColor));
            xAxis.setGranularityEnabled(true);
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(10);
            xAxis.setPosition(XAxis.XAxisPosition.TOP);
            xAxis.setLabelRotationAngle(45f);

            // The formatter carried in the result turns hour values on the axis into labels.
            xAxis.setValueFormatter(activeHoursData.axisFormatter);
            YAxis yAxisLeft = bubbleChart.getAxisLeft();
            yAxisLeft.setDrawGridLines(false);
            yAxisLeft.setDrawLabels(false);
            yAxisLeft.resetAxisMaximum();
            yAxisLeft.setAxisMinimum(0f);
            yAxisLeft.removeAllLimitLines();
            yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.barChartTextColor));
            yAxisLeft.setGranularityEnabled(true);
            yAxisLeft.setGranularity(1f);

            YAxis yAxisRight = bubbleChart.getAxisRight();
            if (yAxisRight != null) {
                yAxisRight.setEnabled(true);
                yAxisRight.setDrawLabels(false);
                yAxisRight.setDrawGridLines(false);
            }
            bubbleChart.getLegend().setEnabled(false);
            bubbleChart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.barChartTextColor));

            // Data is set only after every axis is configured. notifyDataSetChanged then
            // recalculates the ranges, and fitScreen drops any zoom left on a recycled chart
            // before it is redrawn.
            bubbleChart.setData(bubbleData);
            bubbleChart.notifyDataSetChanged();

            bubbleChart.fitScreen();
            bubbleChart.invalidate();
        } else {
            bubbleChart.clear();
            bubbleChart.setNoDataText("No data");
            bubbleChart.invalidate();
        }
    }

    /**
     * Replaces the result and settings, then asks the adapter to rebind the row at position, which
     * must be this entry's current adapter position for the right row to refresh.
     */
    public void updateData(FitDataHelper.SleepStatsResult activeHoursData, AppSettings settingsManager, int position) {

        this.activeHoursData = activeHoursData;
        this.settingsManager = settingsManager;
        if (activeHoursData != null) {
            dataLoaded = true;
        }
        notifyItemChanged(position);
    }

    /**
     * Looks up the card's views once per inflation so binding can reuse them, and listens for
     * clicks on the card.
     */
    public static class ActHourItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BubbleChart bubbleChart;
        ProgressBar progressBar;
        TextView actHrVal;
        TextView actHrGoalVal;
        TextView actHrSlash;
        TextView actHrText;
        MaterialCardView materialCardView;

        public ActHourItemHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressbar);
            actHrVal = v.findViewById(R.id.activeHourValueTextView);
            actHrGoalVal = v.findViewById(R.id.activeHourGoalValueTextView);
            actHrSlash = v.findViewById(R.id.activeHourSlashTextView);
            actHrText = v.findViewById(R.id.activeHoursTextView);
            bubbleChart = v.findViewById(R.id.activehourchart);
            materialCardView = v.findViewById(R.id.sleepcardview);
            materialCardView.setOnClickListener(ActHourItemHolder.this);
        }

        @Override
        public void onClick(View v) {
            // The entry comes from the tag set in bindViewHolder; if there is no tag or no
            // adapter, the click is ignored.
            int position = getAdapterPosition();

            final ActiveHoursEntry tag = (ActiveHoursEntry) v.getTag();
            if (tag != null) {
                DashboardAdapter da = tag.dashboardAdapter;
                if (da != null) {
                    da.notifyItemClick(v, position);
                }
            }
        }
    }

}
