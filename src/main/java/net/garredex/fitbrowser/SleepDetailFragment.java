/*
 * Shows one sleep session. It draws stacked filled stage lines with an optional heart-rate line
 * and a horizontal bar chart of stage segments. It also shows the date and time range, total sleep
 * time, average heart rate and a goal star. newInstance packs the session id, time range and goal
 * flag into arguments that onCreate reads, and onCreate also obtains a fragment-scoped
 * SleepViewModel. onCreateView inflates the layout, takes the LiveData's current value and
 * registers ReportStateObserver for later values. It then runs each update method, and each one
 * hides its views while sleepData is null. With no data yet, it requests a load and shows progress
 * unless setProgressHidden has suppressed it; the chip flags survive recreation through saved
 * state.
 */
package net.garredex.fitbrowser;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SleepDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SleepDetailFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Read from arguments in onCreate and only passed on to loadSleepData, as are startTime and
     * endTime.
     */
    private String sessionId = null;
    long startTime = 0l;
    long endTime = 0l;
    /**
     * Created with this fragment as the owner, so the same instance and its cached sleep data come
     * back when the fragment's view is rebuilt.
     */
    private SleepViewModel viewModel = null;
    /**
     * At most one decimal digit and no trailing zero: 58.0 shows as "58", 61.46 as "61.5".
     */
    DecimalFormat heartRateFormat = new DecimalFormat("###.#");
    /**
     * Null until the view model has data; every update method checks it before touching its
     * fields.
     */
    SleepViewModel.SleepData sleepData = null;
    /**
     * Set only in onCreateView after rootView is inflated, so setProgressHidden never reaches
     * showProgress before a view exists.
     */
    boolean loadPending = false;
    boolean progressHidden = false;
    /**
     * Both chip flags default to true and are written to and read from saved state under the chip
     * keys.
     */
    boolean showHeartRate = true;
    boolean showSleep = true;
    /**
     * Starts from the argument, but a saved-state value read in onCreateView overrides it.
     */
    boolean sleepGoalAchieved = false;
    private View rootView;

    public SleepDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Checked states are set before the listeners are attached, so this initial sync does not fire
     * onCheckedChanged.
     */
    final void setupChips() {
        ChipGroup chipGroup = rootView.findViewById(R.id.weightFilterChipGroup);
        Chip chipSleep = rootView.findViewById(R.id.sleepchip);
        Chip chipHeartRate = rootView.findViewById(R.id.hrchip);

        if (sleepData == null)
            chipGroup.setVisibility(View.GONE);
        else {
            chipGroup.setVisibility(View.VISIBLE);
            chipHeartRate.setChecked(showHeartRate);
            chipSleep.setChecked(showSleep);
            chipSleep.setOnCheckedChangeListener(this);

            // A heart-rate set with no entries gets no listener. Its chip is forced off and
            // disabled, though showHeartRate keeps its value.
            if (sleepData.heartRateSet.getEntryCount() > 0) {
                chipHeartRate.setOnCheckedChangeListener(this);
            } else {
                chipHeartRate.setChecked(false);
                chipHeartRate.setEnabled(false);
            }
        }
    }

    /**
     * The day line uses the session end time. The range line joins the formatted start and end
     * times with a hyphen. Both use fixed DateUtils flag values.
     */
    final void updateSleepDates() {
        TextView sleepDateTextview = rootView.findViewById(R.id.sleepDateTextview);
        TextView sleepRangeTextview = rootView.findViewById(R.id.sleepRangeTextView);
        FragmentActivity activity = getActivity();

        if (sleepData == null) {
            sleepDateTextview.setVisibility(View.GONE);
            sleepRangeTextview.setVisibility(View.GONE);
        } else {
            sleepDateTextview.setVisibility(View.VISIBLE);
            sleepDateTextview.setText(DateUtils.formatDateTime(activity, sleepData.session.getEndTime(TimeUnit.MILLISECONDS), 524306));
            sleepRangeTextview.setVisibility(View.VISIBLE);
            sleepRangeTextview.setText(
                    DateUtils.formatDateTime(activity, sleepData.session.getStartTime(TimeUnit.MILLISECONDS), 16385)
                            + "-"
                            + DateUtils.formatDateTime(activity, sleepData.session.getEndTime(TimeUnit.MILLISECONDS), 16385)
            );
        }
    }

    private void updateGoldStar() {
        ImageView goldStarImageView = rootView.findViewById(R.id.sleep_gold_star);
        if (sleepGoalAchieved)
            goldStarImageView.setVisibility(View.VISIBLE);
        else
            goldStarImageView.setVisibility(View.GONE);
    }

    /**
     * Styles every stage set for filled drawing, adds the heart-rate line on the right axis and
     * configures both axes. It then installs a marker, highlighter and gesture listener and
     * refreshes the view. The visibility chosen by the chips is applied separately by
     * applyDataVisibility.
     */
    final void setupSleepChart() {
        LineChart chart = rootView.findViewById(R.id.sleepstages_line_chart);
        FragmentActivity activity = getActivity();

        if (sleepData == null)
            chart.setVisibility(View.INVISIBLE);
        else {
            chart.setVisibility(View.VISIBLE);

            // Customize the chart's appearance as needed
            for (int i = 0; i < sleepData.chartSets.size(); i++) {
                LineDataSet set = (LineDataSet) sleepData.chartSets.get(i);

                set.setAxisDependency(YAxis.AxisDependency.LEFT);
                set.setDrawFilled(true);
                // Zero line width with an opaque fill (alpha 255 below) makes each stage appear as
                // a solid band rather than an outline.
                set.setLineWidth(0.0F);
                set.setDrawCircles(false);

                switch (i) {
                    case 4:
                        set.setColor(getResources().getColor(R.color.awake_sleep_color));
                        set.setFillColor(getResources().getColor(R.color.awake_sleep_color));
                        break;
                    case 3:
                        set.setColor(getResources().getColor(R.color.rem_sleep_color));
                        set.setFillColor(getResources().getColor(R.color.rem_sleep_color));
                        break;
                    case 2:
                        set.setColor(getResources().getColor(R.color.light_sleep_color));
                        set.setFillColor(getResources().getColor(R.color.light_sleep_color));
                        break;
                    case 1:
                        set.setColor(getResources().getColor(R.color.deep_sleep_color));
                        set.setFillColor(getResources().getColor(R.color.deep_sleep_color));
                        break;
                    case 0:
                        set.setColor(getResources().getColor(R.color.sleep_color));
                        set.setFillColor(getResources().getColor(R.color.sleep_color));
                        break;
                }

                set.setFillAlpha(255);
                set.setDrawValues(false);
                set.setDrawHighlightIndicators(false); // Hide circles if not needed
            }

            // Heart rate line
            sleepData.heartRateSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            sleepData.heartRateSet.setColor(getResources().getColor(R.color.sleep_heartrate_color));
            sleepData.heartRateSet.setDrawCircles(false);
            sleepData.heartRateSet.setLineWidth(1.0f);
            sleepData.heartRateSet.setDrawFilled(false);

            // Create a LineData object with all datasets
            com.github.mikephil.charting.data.LineData lineData = new com.github.mikephil.charting.data.LineData(sleepData.chartSets);
            // The heart-rate set joins the chart data only while the stage set count does not
            // exceed SLEEP_STAGE_NAMES.length.
            if (sleepData.chartSets.size() <= SleepViewModel.SLEEP_STAGE_NAMES.length)
                lineData.addDataSet(sleepData.heartRateSet);
            lineData.setHighlightEnabled(true);

            // Configure chart settings
            chart.clear();
            chart.setScaleXEnabled(true);
            chart.setScaleYEnabled(true);
            chart.setPinchZoom(false);
            chart.resetZoom();
            chart.setDrawBorders(false);


            // Configure x-axis (time)
            XAxis xAxis = chart.getXAxis();
            xAxis.setDrawLabels(true);
            xAxis.setTextColor(getResources().getColor(R.color.barChartTextColor));
            xAxis.setGranularityEnabled(true);
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(10); // Suggest the desired number of labels
            xAxis.setDrawGridLines(false);
            xAxis.setLabelRotationAngle(45f);
            // The same formatter is handed to the marker below, so popup times and axis labels are
            // formatted alike.
            TimeAxisFormatter formatter = new TimeAxisFormatter(sleepData.session.getStartTime(TimeUnit.MILLISECONDS), getActivity());
            xAxis.setValueFormatter(formatter);
            xAxis.setEnabled(true);

            // Configure y-axis (value range and labels)
            AxisBase yAxis = chart.getAxisLeft();
            yAxis.setDrawGridLines(false);
            yAxis.setDrawLabels(false);
            yAxis.resetAxisMaximum();
            yAxis.setAxisMinimum(0f);
            // Requires at least five stage sets. An empty awake set caps the hidden-label axis at
            // 4.1, otherwise at 5.1, leaving a little headroom above the top band.
            if (sleepData.chartSets.get(4).getEntryCount() == 0)
                yAxis.setAxisMaximum(4.1f); // Set y-axis range
            else
                yAxis.setAxisMaximum(5.1f); // Set y-axis range

            yAxis.setGranularityEnabled(true);
            yAxis.setGranularity(1f);

            YAxis yAxisRight = chart.getAxisRight();
            // Both branches keep the right axis enabled. Without heart-rate entries, only its
            // labels and grid lines are turned off.
            if (yAxisRight != null) {
                if (sleepData.heartRateSet.getEntryCount() > 0) {
                    yAxisRight.setEnabled(true);
                    yAxisRight.setGranularityEnabled(true);
                    yAxisRight.setGranularity(1f);
                    yAxisRight.setTextColor(getResources().getColor(R.color.barChartTextColor));
                } else {
                    yAxisRight.setEnabled(true);
                    yAxisRight.setDrawLabels(false);
                    yAxisRight.setDrawGridLines(false);
                }
            }

            // Add a description
            com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
            description.setText("Pinch to zoom in/out");
            description.setTextColor(getResources().getColor(R.color.labelText_color));
            chart.setDescription(description);

            // Add a legend
            chart.getLegend().setEnabled(true);
            chart.getLegend().setTextColor(getResources().getColor(R.color.barChartTextColor));

            // Refresh the chart
            chart.setData(lineData);

            MarkerView marker = new HeartRateMarkerView(activity, R.layout.chart_popup_marker, formatter, sleepData);
            marker.setChartView(chart);
            chart.setMarker(marker);

            // The highlighter maps touches through the left-axis transformer, the axis the stage
            // sets depend on.
            chart.setHighlighter(new SleepHighlighter(chart, sleepData, chart.getTransformer(YAxis.AxisDependency.LEFT)));

            // Double-tap zoom is off. The gesture listener clears highlights after any gesture
            // other than a single tap.
            chart.setDoubleTapToZoomEnabled(false);
            chart.setOnChartGestureListener(new LineChartGestureListener(this, chart));

            // notifyDataSetChanged recomputes ranges from the new data, fitScreen resets the view
            // to show all of it, and invalidate redraws.
            chart.notifyDataSetChanged();
            chart.fitScreen();
            chart.invalidate();
        }
    }

    /**
     * Sleep time is session length minus awake seconds. For example, 30600 s minus 1800 s awake
     * gives 28800 s, shown as 8 hours 0 minutes. The hour value is taken modulo 24, so 25 hours
     * would show as 1.
     */
    final void updateSleepTime() {
        LinearLayout sleepTimeLinearLayout = rootView.findViewById(R.id.sleepTimeLayout);
        TextView sleepTimeHourValueTextView = rootView.findViewById(R.id.sleepTimeHourValueTextView);
        TextView sleepTimeMinuteValueTextView = rootView.findViewById(R.id.sleepTimeMinValueTextView);
        getActivity();

        if (sleepData == null)
            sleepTimeLinearLayout.setVisibility(View.GONE);
        else {
            sleepTimeLinearLayout.setVisibility(View.VISIBLE);
            long endSecond = sleepData.session.getEndTime(TimeUnit.SECONDS);
            long startSecond = sleepData.session.getStartTime(TimeUnit.SECONDS);
            long interval = endSecond - startSecond - sleepData.awakeSeconds;
            sleepTimeHourValueTextView.setText(String.valueOf((interval / 3600) % 24));
            sleepTimeMinuteValueTextView.setText(String.valueOf((interval / 60) % 60));
        }
    }

    /**
     * Ignored while there is no data. Otherwise the chip's view id chooses which flag to update
     * before visibility is reapplied.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (sleepData != null) {
            switch (compoundButton.getId()) {
                case R.id.sleepchip:
                    showSleep = b;
                    applyDataVisibility();
                    break;
                case R.id.hrchip:
                    showHeartRate = b;
                    applyDataVisibility();
                    break;
            }
        }
    }

    /**
     * Missing long arguments read as 0 and a missing goal flag as false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sessionId = getArguments().getString("session_id");
            startTime = getArguments().getLong("start_time");
            endTime = getArguments().getLong("end_time");
            sleepGoalAchieved = getArguments().getBoolean("sleep_goal_achieved", false);
        }
        // Initialize the ViewModel here if needed
        if (getActivity() != null) {
            viewModel = new androidx.lifecycle.ViewModelProvider(this).get(SleepViewModel.class);
        }
    }

    /**
     * Saved flags are restored before any view is built, so setupChips and applyDataVisibility see
     * the user's earlier choices.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (savedInstanceState != null) {
            showHeartRate = savedInstanceState.getBoolean("hrchip", true);
            showSleep = savedInstanceState.getBoolean("sleepchip", true);
            sleepGoalAchieved = savedInstanceState.getBoolean("sleep_goal_achieved", false);
        }

        rootView = inflater.inflate(R.layout.sleep_detail_fragment, container, false);
        FitBrowserApplication.logScreenView(getActivity(), "SleepDetailsFragment");

        // Observe the sleep data LiveData
        LiveData<SleepViewModel.SleepData> liveData = viewModel.getSleepData();
        // A value already held by the view model is used at once, so a rebuilt view renders
        // without a new load.
        sleepData = liveData.getValue();
        liveData.observe(getViewLifecycleOwner(), new ReportStateObserver(this));

        // Initialize other components based on the sleepData
        setupSleepChart();
        // Runs after setupSleepChart because it picks stage sets by the LEFT axis dependency that
        // setupSleepChart assigns.
        applyDataVisibility();
        setupBarChart();
        updateSleepDates();
        updateHeartRate();
        updateSleepTime();
        setupChips();
        updateGoldStar();

        // The load result arrives through the LiveData observer registered above.
        if (sleepData == null) {
            // If no data, trigger a load action in the ViewModel.  View will observe and update when the view model data changes.
            GoogleSignInAccount account = FitBrowser.signInSilently(getActivity());
            loadPending = true;
            if (!progressHidden)
                showProgress(true);
            viewModel.loadSleepData(account, sessionId, startTime, endTime);
        }

        return rootView;
    }

    /**
     * Persists only the chip choices and the goal flag; sleep data itself is kept by the view
     * model.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putBoolean("hrchip", showHeartRate);
        state.putBoolean("sleepchip", showSleep);
        state.putBoolean("sleep_goal_achieved", sleepGoalAchieved);
        super.onSaveInstanceState(state);
    }

    final void showProgress(boolean show) {
        ProgressBar progressBar = rootView.findViewById(R.id.sleep_progressbar);

        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Stage sets are toggled together by showSleep, and the heart-rate set by showHeartRate.
     * Highlighting follows visibility so hidden series cannot be selected. The chart is
     * invalidated even when there is no data.
     */
    final void applyDataVisibility() {
        if (sleepData != null) {
            for (IDataSet set : sleepData.chartSets) {
                if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                    set.setVisible(showSleep);
                    set.setHighlightEnabled(showSleep);
                }
            }
            sleepData.heartRateSet.setVisible(showHeartRate);
            sleepData.heartRateSet.setHighlightEnabled(showHeartRate);
        }
        LineChart chart = rootView.findViewById(R.id.sleepstages_line_chart);
        chart.invalidate();
    }

    /**
     * An average of zero or below is shown as "-" instead of a number.
     */
    final void updateHeartRate() {
        TextView averageHeartRateValueTextView = rootView.findViewById(R.id.sleep_averageHeartRateValueTextview);
        TextView averageHeartRateTextView = rootView.findViewById(R.id.sleep_averageHeartRateTextview);
        ImageView averageHeartRateImageView = rootView.findViewById(R.id.daily_averageHeartRate);

        if (sleepData == null) {
            averageHeartRateValueTextView.setVisibility(View.GONE);
            averageHeartRateTextView.setVisibility(View.GONE);
            averageHeartRateImageView.setVisibility(View.GONE);
        } else {
            averageHeartRateValueTextView.setVisibility(View.VISIBLE);
            averageHeartRateTextView.setVisibility(View.VISIBLE);
            averageHeartRateImageView.setVisibility(View.VISIBLE);
            float heartRate = sleepData.averageHeartRate;
            averageHeartRateValueTextView.setText(heartRate > 0.0f ? heartRateFormat.format(heartRate) : "-");
        }
    }

    /**
     * Colours each stage segment by its label, then builds bar data whose value labels come from
     * SleepPieValueFormatter. The formatter receives the session length in seconds and whether any
     * of awake, deep, light or REM seconds is positive.
     */
    final void setupBarChart() {
        HorizontalBarChart barChart = rootView.findViewById(R.id.sleepstages_bar_chart);
        FragmentActivity activity = getActivity();

        if (sleepData == null)
            barChart.setVisibility(View.INVISIBLE);
        else {
            boolean haveStage = sleepData.awakeSeconds > 0 || sleepData.deepSeconds > 0 || sleepData.lightSeconds > 0 || sleepData.remSeconds > 0;
            SleepPieValueFormatter formatter = new SleepPieValueFormatter(sleepData.session.getEndTime(TimeUnit.SECONDS) - sleepData.session.getStartTime(TimeUnit.SECONDS),
                    haveStage);

            for (int i = 0; i < sleepData.stageSegments.size(); i++) {
                com.github.mikephil.charting.data.BaseDataSet segment = (com.github.mikephil.charting.data.BarDataSet) sleepData.stageSegments.get(i);
                String name = segment.getLabel();
                int stageIndex = -1;

                // Unrecognised labels leave stageIndex at -1, so the segment keeps its existing
                // colour. "Uncat Sleep" and "Sleep" share one colour.
                switch (name) {
                    case "Uncat Sleep":
                        stageIndex = 0;
                        break;
                    case "Sleep":
                        stageIndex = 1;
                        break;
                    case "Awake":
                        stageIndex = 5;
                        break;
                    case "Deep sleep":
                        stageIndex = 2;
                        break;
                    case "Light sleep":
                        stageIndex = 3;
                        break;
                    case "REM sleep":
                        stageIndex = 4;
                        break;
                }
                switch (stageIndex) {
                    case 5:
                        segment.setColor(ContextCompat.getColor(activity, R.color.awake_sleep_color));
                        break;
                    case 4:
                        segment.setColor(ContextCompat.getColor(activity, R.color.rem_sleep_color));
                        break;
                    case 3:
                        segment.setColor(ContextCompat.getColor(activity, R.color.light_sleep_color));
                        break;
                    case 2:
                        segment.setColor(ContextCompat.getColor(activity, R.color.deep_sleep_color));
                        break;
                    case 1:
                    case 0:
                        segment.setColor(ContextCompat.getColor(activity, R.color.sleep_color));
                        break;
                }
            }

            barChart.setVisibility(View.VISIBLE);

            com.github.mikephil.charting.data.BarData barData = new com.github.mikephil.charting.data.BarData(sleepData.stageSegments);
            barData.setDrawValues(true);
            barData.setValueTextSize(12f);
            barData.setValueFormatter(formatter);
            barData.setValueTextColor(getResources().getColor(R.color.sleep_barChartTextColor));

            barChart.clear();
            barChart.setScaleXEnabled(false);
            barChart.setScaleYEnabled(false);
            barChart.setPinchZoom(false);
            barChart.resetZoom();
            barChart.setDrawBorders(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setEnabled(false);
            xAxis.setDrawLabels(true);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(getResources().getColor(R.color.barChartTextColor));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // The range 0.5 to 5.5 leaves half a unit around integer positions 1 through 5.
            xAxis.setAxisMaximum(5.5f);
            xAxis.setAxisMinimum(0.5f);

            YAxis yAxis = barChart.getAxisLeft();
            yAxis.setEnabled(false);
            yAxis.setDrawGridLines(false);
            yAxis.setDrawLabels(true);
            yAxis.setAxisMinimum(0f);
            yAxis.setTextColor(getResources().getColor(R.color.sleep_barChartTextColor));
            yAxis.setGranularityEnabled(true);
            yAxis.setGranularity(1f);
            // Adds headroom of 95 percent of the range past the largest value; both value axes are
            // disabled, so only bars and value text are drawn.
            yAxis.setSpaceTop(95f);
            YAxis yAxisRight = barChart.getAxisRight();
            if (yAxisRight != null) {
                yAxisRight.setEnabled(false);
                yAxisRight.setSpaceTop(95f);
            }

            barChart.getLegend().setEnabled(false);
            barChart.getLegend().setTextColor(getResources().getColor(R.color.barChartTextColor));
            barChart.setDescription(null);

            barChart.setData(barData);

            // The renderer is replaced after setData, with the chart's own animator and viewport
            // handler passed in.
            barChart.setRenderer(new MultiLineLabelRenderer(barChart, barChart.getAnimator(),
                    barChart.getViewPortHandler()));

            barChart.notifyDataSetChanged();
            barChart.fitScreen();
            barChart.invalidate();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sessionId The ID of the sleep session.
     * @return A new instance of fragment SleepDetailFragment.
     */
    public static SleepDetailFragment newInstance(String sessionId, long startTime, long endTime, boolean sleepGoalAchieved) {
        SleepDetailFragment fragment = new SleepDetailFragment();
        // These keys must match the ones read in onCreate.
        Bundle args = new Bundle();
        args.putString("session_id", sessionId);
        args.putLong("start_time", startTime);
        args.putLong("end_time", endTime);
        args.putBoolean("sleep_goal_achieved", sleepGoalAchieved);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Toggles the "no data" message; nothing in this class calls it.
     */
    final void showNoData(boolean show) {
        TextView noDataTextView = rootView.findViewById(R.id.noDataTextview);

        if (show)
            noDataTextView.setVisibility(View.VISIBLE);
        else
            noDataTextView.setVisibility(View.GONE);
    }

    /**
     * May be called from outside at any time. It only touches the progress bar once a load has
     * been requested.
     */
    public void setProgressHidden(boolean hidden) {
        progressHidden = hidden;
        // If the progress bar should be hidden and a load is pending, just hide it
        if (progressHidden && loadPending)
            showProgress(false);
        else {
            // Otherwise show it while a load is still pending
            if (loadPending)
                showProgress(true);
        }
    }
}
