/*
 * Shows a dashboard card with a week of sleep totals as a bar chart, plus an hours-and-minutes
 * figure that comes from the container's secondary limit line. The adapter calls createViewHolder
 * to inflate the card and bindViewHolder to fill it from the FitChartBuilder held in
 * sleepChartDataContainer. updateData swaps in a new container and asks for a rebind of the given
 * position. A card click reaches the adapter through the entry stored as the card's tag, which
 * bindViewHolder sets on every bind. The marker view and gesture listener are rebuilt whenever the
 * data is replaced.
 */
package net.garredex.fitbrowser.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.android.material.card.MaterialCardView;

import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.ChartMarkerView;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.R;

public class Sleep7Entry extends DashboardEntry {

    private static final boolean DEBUG=false;


    public static final String TYPE = "Sleep7Entry";


    /**
     * Source of the bar data, axis formatters, goal and maximum; a non-null value also sets
     * dataLoaded.
     */
    FitChartBuilder sleepChartDataContainer;
    /**
     * Popup shown when a bar is touched; it is configured and attached to the chart on each bind
     * that has bar data.
     */
    private ChartMarkerView myMarkerView;
    GoalEntry.DashboardOnChartGestureListener onChartGestureListener=null;

    /**
     * A null container leaves dataLoaded unchanged, so the card binds in its empty state until
     * updateData supplies data.
     */
    public Sleep7Entry(Context context, FitChartBuilder sleepChartDataContainer, DashboardAdapter dashboardAdapter)
    {
        super(dashboardAdapter,TYPE,context);
        this.sleepChartDataContainer = sleepChartDataContainer;
        if (sleepChartDataContainer != null) dataLoaded=true;
        myMarkerView = new ChartMarkerView(context, R.layout.chart_popup_marker);
        onChartGestureListener = new GoalEntry.DashboardOnChartGestureListener();
    }

    /**
     * Holds the views of one inflated card, looked up once so that rebinding does not search the
     * layout again.
     */
    public static class Sleep7ItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView hrsleptVal;
        TextView minsleptVal;
        TextView 	hrsleptText;
        TextView minsleptText;
        TextView sleepAvgText;

        ProgressBar progressBar;
        BarChart barChart;
        MaterialCardView materialCardView;

        public Sleep7ItemHolder(View itemView)
        {
            super(itemView);

            hrsleptVal = itemView.findViewById(R.id.sleepTimeHourValueTextView);
            minsleptVal = itemView.findViewById(R.id.sleepTimeMinValueTextView);
            hrsleptText = itemView.findViewById(R.id.sleepTimeHourTextView);
            minsleptText = itemView.findViewById(R.id.sleepTimeMinTextView);
            sleepAvgText = itemView.findViewById(R.id.sleepAverageTextView);
            progressBar = itemView.findViewById(R.id.progressbar);
            barChart = itemView.findViewById(R.id.sleepchart);

            materialCardView = itemView.findViewById(R.id.sleepcardview);
            // The holder itself handles card clicks; the entry to report to is read back from the
            // card's tag at click time.
            materialCardView.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            int position=getAdapterPosition();
            // The tag is the Sleep7Entry set in bindViewHolder; a null tag drops the click.
            DashboardEntry e = (Sleep7Entry)v.getTag();
            if (e != null) {
                DashboardAdapter adapter = e.dashboardAdapter;
                // Clicks are forwarded with the holder's current adapter position rather than a
                // value captured at bind time.
                if (adapter != null)
                    adapter.notifyItemClick(v,position);
            }
        }


    };
    // public method to update my data
    public void updateData(FitChartBuilder sleepChartDataContainer, int position)
    {
        this.sleepChartDataContainer = sleepChartDataContainer;
        if (sleepChartDataContainer != null) dataLoaded=true;
        // The marker and gesture listener are recreated together with the data, so they do not
        // keep settings from the old container.
        myMarkerView = new ChartMarkerView(context, R.layout.chart_popup_marker);
        onChartGestureListener = new GoalEntry.DashboardOnChartGestureListener();
        // Only the stored fields change here; the card is redrawn when the adapter rebinds this
        // position.
        notifyItemChanged(position);

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.db_sleep_week_item;
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {


        Sleep7ItemHolder holder = (Sleep7ItemHolder)viewHolder;

        // The transition name is the adapter position as text, e.g. "3" for the fourth card.
        ViewCompat.setTransitionName(holder.materialCardView,String.valueOf(holder.getAdapterPosition()));
        holder.	materialCardView.setTag(this);

        // Before any data arrives, the texts are blanked and the chart is hidden.
        if (sleepChartDataContainer == null || dataLoaded==false)
        {
            holder.hrsleptVal.setText("");
            holder.minsleptVal.setText("");
            holder.hrsleptText.setVisibility(View.GONE);
            holder.minsleptText.setVisibility(View.GONE);
            holder.sleepAvgText.setVisibility(View.GONE);
            holder.barChart.setVisibility(View.GONE);
        }
        else {
            // A container without bar data sets is treated as a day range with no data: a no-data
            // message replaces the hours label.
            if (sleepChartDataContainer == null || sleepChartDataContainer.getBarDataSets() == null) { // probably means it got no data

                // show a no data message instead of the sleep time
                holder.progressBar.setVisibility(View.GONE);
                holder.hrsleptVal.setText("");
                holder.minsleptVal.setText("");

                 holder.hrsleptText.setVisibility(View.VISIBLE);
                holder.hrsleptText.setText(R.string.nodata);
                holder.minsleptText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the average label's space so the layout does
                // not shift.
                holder.sleepAvgText.setVisibility(View.INVISIBLE); // this is a layout holder
                holder.barChart.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.hrsleptVal.setVisibility(View.VISIBLE);
                holder.minsleptVal.setVisibility(View.VISIBLE);
                holder.sleepAvgText.setVisibility(View.VISIBLE);
                holder.hrsleptText.setVisibility(View.VISIBLE);
                holder.hrsleptText.setText(R.string.hrshort);
                holder.minsleptText.setVisibility(View.VISIBLE);
                holder.barChart.setVisibility(View.VISIBLE);
            }
        }
        BarChart sleepchart = holder.barChart;

        // The chart is cleared with an empty no-data text, so a recycled chart shows nothing
        // instead of the library's default message.
        if (sleepChartDataContainer == null || sleepChartDataContainer.getBarDataSets() == null) {
            sleepchart.clear();
            sleepchart.setNoDataText("");
            sleepchart.invalidate();
        }
        else {

            long sec;
            // The limit value is in milliseconds and is turned into whole seconds. For example,
            // 27,000,000 ms gives 27,000 s, which shows as 7 hr 30 min. Without a limit line the
            // figure is 0 hr 0 min.
            LimitLine ll = sleepChartDataContainer.secondaryLimitLine;
            if (ll != null)
            {
                float lm = ll.getLimit();
                sec = (long) lm / 1000L;
            }
            else
                sec=0;

            long min = (sec / 60) % 60;
            // The modulo 24 wraps values of a day or more, e.g. 90,000 s shows 1 hr.
            long hr = (sec / 3600) % 24;

            holder.hrsleptVal.setText(String.valueOf(hr));
            holder.minsleptVal.setText(String.valueOf(min));

            // Zoom is turned off because the card shows a fixed week view.
            sleepchart.setScaleEnabled(false);

            BarData bd;


            if (sleepChartDataContainer.getBarDataSets() != null) {
                // getBarData is styled in place, so the colour and axis dependency are set on the
                // data set the container holds.
                BarDataSet tmpSet = sleepChartDataContainer.getBarData();
                tmpSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                tmpSet.setColor(ContextCompat.getColor(context, R.color.barData_color));

               BarData barData = new BarData(tmpSet);
                bd =barData;

                XAxis xl = sleepchart.getXAxis();

                xl.setLabelRotationAngle(45f);
                xl.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
                    xl.setValueFormatter(sleepChartDataContainer.getTimeAxis());
                    // The x axis runs half a bar beyond the first and last index so that the
                    // 0.4-wide bars are not clipped. For example, lastIndex 6 gives a range of
                    // -0.49 to 6.49.
                    xl.setAxisMinimum(-0.49f);
                    xl.setAxisMaximum(sleepChartDataContainer.getLastIndex() + 0.49f);

                YAxis axisLeft = sleepchart.getAxisLeft();
                axisLeft.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));

                // The same formatter, chosen by the secondary type, labels the y axis, the bar
                // values and the marker.
                ValueFormatter yval = sleepChartDataContainer.getRenderer(sleepChartDataContainer.getSecondaryType(), context);



                axisLeft.setValueFormatter(yval);



                float value;



                 value = (float) sleepChartDataContainer.getSecondaryMax();
                 // A 20% headroom above the tallest bar leaves room for the value labels. For
                 // example, a maximum of 30,000,000 sets the axis top to 36,000,000.
                 axisLeft.setAxisMaximum(value * 1.2f);
                 axisLeft.setAxisMinimum(0f);

                YAxis axisRight = sleepchart.getAxisRight();
                axisRight.setEnabled(false);

                    // A negative goal means no goal line is drawn. Zero or above replaces the axis
                    // limit lines with one dashed goal line.
                    value = (float) sleepChartDataContainer.getSecondaryGoal();
                    if (value >= 0)
                    {
                        axisLeft.removeAllLimitLines();
                        LimitLine ll2 = new LimitLine(value, "");

                        ll2.enableDashedLine(13f, 8f, 0f);
                        ll2.setLineWidth(1.5f);
                        ll2.setLineColor(ContextCompat.getColor(context, R.color.barDataLimitLine_color));
                        axisLeft.addLimitLine(ll2);
                        // If the goal is above every bar, the axis top is raised to goal times 1.2
                        // so the line stays on screen.
                        if (value > (float) sleepChartDataContainer.getSecondaryMax())
                            axisLeft.setAxisMaximum(value * 1.2f);
                    }

                // The marker text takes the bar colour, and the marker is bound to this chart so
                // that it can position itself.
                myMarkerView.setLeftTextColor(tmpSet.getColor());
                myMarkerView.setChartData(yval, yval, sleepChartDataContainer.getTimeAxis(), "", "", null, null);
                myMarkerView.setChartView(sleepchart);
                sleepchart.setMarker(myMarkerView);


                bd.setDrawValues(true);
                bd.setValueFormatter(sleepChartDataContainer.getRenderer(sleepChartDataContainer.getSecondaryType(), context));
                bd.setValueTextSize(9f);
                bd.setValueTextColor(ContextCompat.getColor(context, R.color.checkmark_color));
                // Values are drawn inside the bars, which are 0.4 of an x unit wide, matching the
                // ±0.49 axis padding.
                bd.setBarWidth(0.4f);

                sleepchart.setData(bd);

            } else {

                sleepchart.clear();
                sleepchart.setNoDataText("");
                sleepchart.invalidate();
                // Returning here skips the final layout calls, because the chart has just been
                // cleared.
                return;
            }


            sleepchart.setExtraTopOffset(3f);
            sleepchart.setDrawValueAboveBar(false);
            sleepchart.getLegend().setEnabled(false);
            // fitScreen resets any previous zoom on a recycled chart before the new data is drawn.
            sleepchart.fitScreen();
            sleepchart.setDescription(null);
            sleepchart.notifyDataSetChanged();
            sleepchart.invalidate();
        }

    }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Inflates the same layout that getLayoutId reports.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.db_sleep_week_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new Sleep7Entry.Sleep7ItemHolder(view);
            return viewHolder;
        }

}
