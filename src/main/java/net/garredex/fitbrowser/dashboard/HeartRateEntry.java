/*
 * Binds a dashboard card that shows the latest daily resting heart rate, a rolling resting value
 * and a small line chart. The chart comes from a FitChartBuilder and the values from a
 * HeartRateResult, and both are supplied by the constructor or by updateData. The inherited
 * dataLoaded flag and whether the builder has line data sets decide which of three view states
 * bindViewHolder shows. The card is tagged with its entry so that the shared click listener can
 * pass clicks back to the DashboardAdapter. updateData replaces the data and calls
 * notifyItemChanged, and the resulting rebind redraws the card.
 */
package net.garredex.fitbrowser.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;

import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.HeartRateRepository;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.RestingHeartRate;

/* This class is used to display resting heart rate
 * related infomation on the dashboard. 
 *
 */
public class HeartRateEntry extends DashboardEntry {

    /**
     * Passed to the DashboardEntry constructor as this entry's type.
     */
    public final static String TYPE = "HeartRateEntry";
    private final static boolean DEBUG=false;
    /**
     * Null means there is no chart yet, and bindViewHolder then clears the chart and returns
     * early.
     */
    FitChartBuilder chartDataContainer;
    /**
     * The first element of samples is shown as the daily value, and the first element of
     * restingSamples as the rolling value.
     */
    HeartRateRepository.HeartRateResult compundRestingHeartrate;

    /**
     * Holds the card's views, looked up once per inflated layout, and forwards taps on the card to
     * the adapter.
     */
    public static class HeartRateItemHolder extends RecyclerView.ViewHolder implements
    View.OnClickListener {

	MaterialCardView materialCardView;
	LineChart lineChart;
        TextView rhrTextView;
        TextView rhrTextViewUnit;
        TextView rollingRhrTextView;
        TextView rollingRhrTextViewUnit;
        TextView minorUnit;
        ImageView rhrImageView;
        ImageView rrhrImageView;
        ProgressBar progressBar;

	public HeartRateItemHolder(View itemView) {

	    super(itemView);

	    rhrTextView = itemView.findViewById(R.id.daily_restingHeartRateTextviewValue);
	    rhrTextViewUnit = itemView.findViewById(R.id.daily_restingHeartRateTextviewUnit);
	    rollingRhrTextView = itemView.findViewById(R.id.rolling_restingHeartRateTextviewValue);
	    rollingRhrTextViewUnit = itemView.findViewById(R.id.rolling_restingHeartRateTextviewUnit);
            minorUnit = itemView.findViewById(R.id.minorUnitTextView);
	    rhrImageView = itemView.findViewById(R.id.daily_averageHeartRate);
	    rrhrImageView = itemView.findViewById(R.id.rolling_averageHeartRate);
	    progressBar = itemView.findViewById(R.id.progressbar);
	    materialCardView = itemView.findViewById(R.id.heartratecardview);
	    // The holder listens rather than the entry because holders are recycled, and the current
	    // entry is read from the card's tag at click time.
	    materialCardView.setOnClickListener(this);
	    lineChart = itemView.findViewById(R.id.hrchart);

	}

	@Override
	    public void onClick(View v) {
		
		// The position is read when the click happens, so it reflects the row's current place in
		// the adapter.
		int adapterPosition = getAdapterPosition();
		HeartRateEntry heartRateEntry = (HeartRateEntry)v.getTag();
		// The tag is null until bindViewHolder has run for this holder, so an early click is
		// ignored.
		if (heartRateEntry != null) {
		    if (heartRateEntry.dashboardAdapter != null)
			heartRateEntry.dashboardAdapter.notifyItemClick(v, adapterPosition);
		}
	    }
    }

    /**
     * dataLoaded is set to true only when a chart builder is given; otherwise it keeps whatever
     * value DashboardEntry gave it.
     */
    public HeartRateEntry(Context context,
	    FitChartBuilder chartDataContainer,
	    HeartRateRepository.HeartRateResult compundRestingHeartrate,
	    DashboardAdapter ad) {
	super(ad, TYPE, context);
	this.chartDataContainer = chartDataContainer;
	if (chartDataContainer != null) {
	    dataLoaded = true;
	}
	this.compundRestingHeartrate = compundRestingHeartrate;
    }

    /**
     * Formats at most one decimal place and drops a trailing zero, for example 61.0 becomes "61"
     * and 57.46 becomes "57.5".
     */
    DecimalFormat df = new DecimalFormat("###.#");

    @Override
	public void bindViewHolder(RecyclerView.ViewHolder holder) {

	HeartRateItemHolder heartRateHolder = (HeartRateItemHolder) holder;
	// Uses the adapter position as a transition name that is unique to each row.
	ViewCompat.setTransitionName(heartRateHolder.materialCardView,
		String.valueOf(heartRateHolder.getAdapterPosition()));
	// Lets HeartRateItemHolder.onClick find this entry and its adapter.
	heartRateHolder.materialCardView.setTag(this);

        // Falls back to "-" when the result is null or has no samples.
        if (compundRestingHeartrate != null
            && compundRestingHeartrate.samples.size() > 0) {
            RestingHeartRate rhr = compundRestingHeartrate.samples.get(0);
	    heartRateHolder.rhrTextView.setText( df.format(rhr.bpm));
        } else {
	    heartRateHolder.rhrTextView.setText( "-" );
        }


        if (compundRestingHeartrate != null
            && compundRestingHeartrate.restingSamples.size() > 0) {
            RestingHeartRate rhr = compundRestingHeartrate.restingSamples.get(0);
	    heartRateHolder.rollingRhrTextView.setText( df.format(rhr.bpm));
        } else {
	    heartRateHolder.rollingRhrTextView.setText( "-" );
        }

	// Not loaded hides the values and the chart but leaves the progress bar alone; loaded with
	// line data shows everything; loaded without line data shows only the no-data text in the unit
	// view.
	if (dataLoaded==false) {
	    heartRateHolder.lineChart.setVisibility(View.GONE);
	    heartRateHolder.rhrTextView.setVisibility(View.INVISIBLE);
	    heartRateHolder.rhrTextViewUnit.setVisibility(View.GONE);
	    heartRateHolder.rhrImageView.setVisibility(View.GONE);
	    heartRateHolder.rollingRhrTextView.setVisibility(View.GONE);
	    heartRateHolder.rollingRhrTextViewUnit.setVisibility(View.GONE);
	    heartRateHolder.rrhrImageView.setVisibility(View.GONE);
            heartRateHolder.minorUnit.setVisibility(View.GONE);
	} else {
	    if (chartDataContainer != null
		&& chartDataContainer.getLineDataSets() != null) {
		heartRateHolder.progressBar.setVisibility(View.GONE);
		heartRateHolder.lineChart.setVisibility(View.VISIBLE);
		heartRateHolder.rollingRhrTextView.setVisibility(View.VISIBLE);
		heartRateHolder.rhrTextView.setVisibility(View.VISIBLE);
		heartRateHolder.rollingRhrTextViewUnit.setVisibility(View.VISIBLE);
		heartRateHolder.rhrTextViewUnit.setVisibility(View.VISIBLE);
		heartRateHolder.rhrImageView.setVisibility(View.VISIBLE);
		heartRateHolder.rrhrImageView.setVisibility(View.VISIBLE);
                // The unit text is reset to bpm because a recycled holder may still show the
                // no-data text from the branch below.
                heartRateHolder.rhrTextViewUnit.setText(R.string.bpm);
                heartRateHolder.minorUnit.setVisibility(View.VISIBLE);
	    } else {
		heartRateHolder.progressBar.setVisibility(View.GONE);
		heartRateHolder.lineChart.setVisibility(View.GONE);
		heartRateHolder.rhrTextView.setText( "" );
		heartRateHolder.rhrTextView.setVisibility(View.INVISIBLE);
		heartRateHolder.rhrTextViewUnit.setVisibility(View.VISIBLE);
                heartRateHolder.rhrTextViewUnit.setText(R.string.nodata);
		heartRateHolder.rhrImageView.setVisibility(View.GONE);
		heartRateHolder.rollingRhrTextView.setVisibility(View.INVISIBLE);
		heartRateHolder.rollingRhrTextViewUnit.setVisibility(View.GONE);
		heartRateHolder.rrhrImageView.setVisibility(View.GONE);
                heartRateHolder.minorUnit.setVisibility(View.GONE);
	    }
        }


	LineChart lineChart = heartRateHolder.lineChart;
	// Clearing the chart with an empty no-data text stops a recycled holder from showing a
	// previous entry's chart and hides the library's default message.
	if (chartDataContainer == null) {
	    lineChart.clear();
	    lineChart.setNoDataText("");
	    lineChart.invalidate();
	    return;
	} else {
	    // The chart is a static preview with zoom and touch turned off.
	    lineChart.setPinchZoom(false);
	    lineChart.setTouchEnabled(false);
	    if (chartDataContainer.getLineDataSets() == null) {
		lineChart.clear();
		lineChart.setNoDataText("");
		lineChart.invalidate();
		return;
	    }


	    // Only the primary data set is plotted, and it is restyled on every bind.
	    LineDataSet primaryLine = chartDataContainer.getPrimaryLineDataSet();

	    primaryLine.setAxisDependency(YAxis.AxisDependency.LEFT);
	    primaryLine.setColor(ContextCompat.getColor(context,
			R.color.lineData_color));
	    primaryLine.setLineWidth(2.f);
	    primaryLine.setDrawCircles(false);
	    primaryLine
		.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
	    // A low intensity keeps the bezier smoothing close to the actual points.
	    primaryLine.setCubicIntensity(.1f);


	    LineData dataSets = new LineData(primaryLine);
            dataSets.setDrawValues(false);

            XAxis x = lineChart.getXAxis();
            x.setLabelRotationAngle(45);
            x.setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
            // X labels come from the builder's time axis formatter and are rotated 45 degrees.
            x.setValueFormatter(chartDataContainer.getTimeAxis());
            lineChart.getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.labelText_color));
            lineChart.getAxisRight().setTextColor(ContextCompat.getColor(context, R.color.labelText_color));

	    lineChart.setData(dataSets);
	    Legend l = lineChart.getLegend();
	    l.setEnabled(false);

	    // fitScreen resets any zoom, and notifyDataSetChanged followed by invalidate recomputes
	    // the chart and then redraws it.
	    lineChart.fitScreen();
	    lineChart.setDescription(null);
	    lineChart.notifyDataSetChanged();
	    lineChart.invalidate();

	}

    }

    @Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
	    // attachToRoot is false because RecyclerView attaches the item view itself.
	    View itemView = LayoutInflater.from(parent.getContext()).inflate(
		    R.layout.db_heart_rate_item, parent, false);
	    return new HeartRateItemHolder(itemView);
	}

    @Override
	public int getLayoutId() {
	    return R.layout.db_heart_rate_item;
	}

    /**
     * Replaces both data sources and rebinds the row. dataLoaded becomes true when a chart is
     * given or when no more data is awaited, and it is never set back to false here.
     */
    public void updateData(FitChartBuilder chartDataContainer,
	    HeartRateRepository.HeartRateResult compundRestingHeartrate,
	    int position, boolean waitingOnData) {
	df = new DecimalFormat("###.#");
	this.chartDataContainer = chartDataContainer;
	this.compundRestingHeartrate = compundRestingHeartrate;
	if (chartDataContainer != null || waitingOnData == false )
	    dataLoaded = true;
	notifyItemChanged(position);
    }

}
