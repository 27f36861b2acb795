/*
 * Shows fitness history as a combined bar-and-line chart and lets the user pick the bar metric,
 * the line metric, their activity or exercise filters, the time span, the resolution and the date
 * range. The filter inputs are filled from the host's AppSettings. Clicks on them open single- or
 * multi-choice dialogs whose listeners receive the setting key. loadData asks the activity-scoped
 * GoalsViewModel to build chart data and passes this fragment along, and onSelected then drives
 * the progress bars and cancel snackbar. drawChart turns a FitChartBuilder into axes, goal lines,
 * renderers and a legend. ExportCsvTask writes the current chart data to a CSV file in the
 * background and offers it for sharing.
 */
package net.garredex.fitbrowser;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.transition.Visibility;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.garredex.fitbrowser.goals.Goals;

public class HistoryFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, GoalsViewModel.SelectionListener, FitBrowser.HelpProvider {
    private static final long windowMillis[] = {DateUtils.HOUR_IN_MILLIS,  4* DateUtils.HOUR_IN_MILLIS,
            12* DateUtils.HOUR_IN_MILLIS};
    /**
     * Interval lengths in milliseconds, ascending from one minute to one week, built from
     * DateUtils constants.
     */
    public static final long resolutionMillis[] = { DateUtils.MINUTE_IN_MILLIS,
            DateUtils.MINUTE_IN_MILLIS*5,
            DateUtils.MINUTE_IN_MILLIS*30,
            DateUtils.HOUR_IN_MILLIS,
            DateUtils.DAY_IN_MILLIS,
            DateUtils.WEEK_IN_MILLIS };
    /**
     * The integer setting "4" is used as an index into this array: bindFilterInputs shows the
     * entry at that index, and the resolution dialog offers every entry with that index
     * preselected.
     */
    public static final String resolutionLabels[] = { "1 min intervals", "5 min intervals", "30 min intervals",
            "Hourly intervals" , "Daily intervals", "Weekly intervals", "Monthly intervals"};
    /**
     * Indexed by the integer setting "5" in the same way as resolutionLabels, both in
     * bindFilterInputs and in the time span dialog.
     */
    public static final String timeSpanLabels[] = {"Day", "Week", "Month", "3 Months", "6 Months", "Year"};
    public static final int monthSteps[] = { 0, 0, 1, 3, 6, 12, 0, 0, 7};
    /**
     * Chart types listed here take no activity filter. For them bindFilterInputs disables the
     * matching filter input and shows the text Goals.getActivityText gives for a null filter list.
     */
    public static final int noFilterValues[] = { 9, 8, 7 };
    /**
     * Copied from the fragment arguments in onCreate.
     */
    private String firstParam;
    private String secondParam;
    /**
     * Inflated in onCreateView. Every findViewById call in this class goes through it, so any
     * method touching views must run after onCreateView.
     */
    View rootView;

    /**
     * Set in onAttach and cleared in onDetach. loadData and the export task check it for null;
     * most other methods assume the fragment is attached.
     */
    BaseActivity host = null;

    private boolean autoLoad = true;
    private int defaultChoice = 2;
    /**
     * Guards loadChartOnce so it starts at most one load per fragment instance; nothing in this
     * class resets it.
     */
    private boolean initialized = false;
    FitChartBuilder chartData = null; // last data from view model
    private LiveData<FitChartBuilder> chartDataSource = null; // LiveData source for chart data
    ArrayList<Goals> goals = null; // last goals from view model
    /**
     * Indefinite snackbar built once in onCreateView. onSelected shows it when a load runs past
     * four seconds, and setLoadingState(false) dismisses it.
     */
    Snackbar cancelSnackbar = null;
    /**
     * Mirrors the last state passed to setLoadingState.
     */
    boolean loading = false;
    /**
     * Set by onTouch. The touch is not consumed, so the view still gets the event.
     */
    boolean touched = false;

    /**
     * Readable exercise names from the view model. They are the choices of the exercise filter
     * dialogs opened for keys "45" and "46".
     */
    private String[] exerciseNames = null;
    /**
     * Exercise names stored under setting "45", plus their positions in the view model's exercise
     * list as computed by MetricGoalDialog.namesToIndices. The positions preselect the left
     * exercise filter dialog.
     */
    ArrayList<String> leftExercises = null;
    ArrayList<Integer> leftExerciseIndices = null;
    /**
     * Same pairing as the left lists, for setting "46" and the right exercise filter dialog.
     */
    ArrayList<String> rightExercises = null;
    ArrayList<Integer> rightExerciseIndices = null;

    /**
     * Created once in onCreateView; drawChart hands it the formatters and band data sets of each
     * new chart.
     */
    ChartMarkerView marker;

    /**
     * Obtained with the activity as owner, so every fragment of the same activity shares this
     * instance and its LiveData.
     */
    GoalsViewModel viewModel;


    /**
     * Long.MAX_VALUE while idle, which makes currentTimeMillis minus it negative, so the
     * four-second check in onSelected fails. For example, a load started at 10,000 ms and
     * reporting at 14,500 ms gives 4,500, which shows the snackbar.
     */
    private long progressStartTime = Long.MAX_VALUE;

    /**
     * Stores both parameters under "param1" and "param2" for onCreate to read back. It also
     * attaches a MaterialFadeThrough enter transition aimed at the fragmentBrowse view, so the
     * transition is in place before the fragment is first shown.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        Visibility t = new com.google.android.material.transition.platform.MaterialFadeThrough();
        t.addTarget(R.id.fragmentBrowse);
        fragment.setEnterTransition(t);

        return fragment;
    }

    /**
     * Caches the activity as BaseActivity. The cast throws ClassCastException if the fragment is
     * attached to any other kind of activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (BaseActivity) getActivity();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must run after onAttach, because initializeDefault is given host's helper. The view model
     * outlives this fragment, so initializeDefault runs on the same instance each time the
     * fragment is recreated within one activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
        if (getActivity() != null) {
            viewModel = ViewModelProviders.of(getActivity()).get(GoalsViewModel.class);
            viewModel.initializeDefault(host.getHelper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        // Logged on every view creation, including recreation after navigating back.
        FitBrowserApplication.logScreenView(host, "BrowseFragment");

        // Exercise filters are converted to indices against the view model's list, so viewModel
        // must already be set by onCreate.
        leftExercises = host.getSettings().getStringListSetting("45");
        leftExerciseIndices = MetricGoalDialog.namesToIndices(leftExercises, viewModel);
        rightExercises = host.getSettings().getStringListSetting("46");
        rightExerciseIndices = MetricGoalDialog.namesToIndices(rightExercises, viewModel);
        // Converted to an array because the dialog builder takes a String array of choices.
        exerciseNames = viewModel.getReadableExerciseNames().toArray(new String[0]);

        // Runs after the exercise lists are loaded, because the exercise filter text is built from
        // them.
        bindFilterInputs();

        // The previous arrow, the next arrow and the date text all share onClick, which tells them
        // apart by view id.
        TextView t = rootView.findViewById(R.id.previousDateTextView);
        t.setOnClickListener(this);
        t = rootView.findViewById(R.id.nextDateTextView);
        t.setOnClickListener(this);
        t = rootView.findViewById(R.id.dateTextView);
        t.setOnClickListener(this);

        // The current goals are read right away so the update of existing chart data below can use
        // them before the observer first delivers a value.
        LiveData<ArrayList<Goals>> goals_ = viewModel.getGoals();
        goals = goals_.getValue();
        goals_.observe(getViewLifecycleOwner(), new HistoryGoalsObserver(this));

        LiveData<FitChartBuilder> chart_ = viewModel.getDailySummary();
        chartData = chart_.getValue();
        // If the view model already holds chart data, as when only the view was recreated, that
        // data is refreshed with the current goals, the activity filters "31" and "32" and the
        // exercise lists before its observer is registered.
        if (chartData != null) {
            AppSettings settings = host.getSettings();
            chartData.updateGoals(goals, settings, settings.getIntListSetting("31"),
                    settings.getIntListSetting("32"), leftExercises, rightExercises);
        }
        chart_.observe(getViewLifecycleOwner(), new ChartStateObserver(this));

        LiveData<TripleCalendar> selectedRange_ = viewModel.getSelectedRange();
        // The date text is set from the current value immediately, and the observer covers later
        // changes; updateDateRangeText ignores a null range.
        selectedRange_.observe(getViewLifecycleOwner(), new DateRangeObserver(this));
        updateDateRangeText(selectedRange_.getValue());

        marker = new ChartMarkerView(host, R.layout.chart_popup_marker);

        // Without a signed-in account, loadData would return early anyway, so no load is attempted
        // here in that case.
        if (host.getSignedInAccount() != null) {
            // user already signed in
            loadChartOnce();
        }

        // button for exporting the chart data to a CSV file
        Button b = rootView.findViewById(R.id.exportDataButton);
        b.setOnClickListener(this);

        // Anchored to the host's container view rather than rootView. Its cancel action goes to a
        // listener that is given this fragment.
        Snackbar cancelSnackbar_ = Snackbar.make(host.getContainerView(), R.string.longtime_cancel, Snackbar.LENGTH_INDEFINITE);
        cancelSnackbar_.setAction(R.string.cancel, new SleepGoalSaveListener(this));
        cancelSnackbar = cancelSnackbar_;

        return rootView;
    }

    /**
     * Fills each input from stored settings and makes this fragment its click handler. Every
     * integer setting read here is used directly as an array index, so a stored value outside an
     * array's length throws ArrayIndexOutOfBoundsException. The left and right filters each follow
     * one of three cases: a type in noFilterValues gets a disabled input, types 12 and 13 get an
     * exercise filter, and any other type gets the activity filter from "31" or "32".
     */
    private void bindFilterInputs() {
        TextInputEditText edit_;
        AppSettings settings = host.getSettings();

        edit_ = rootView.findViewById(R.id.barTextInput);
        int chartType = settings.getIntSettingFromPrefs("2");
        edit_.setText(FitChartBuilder.chartTitlesAlt[chartType]);
        edit_.setOnClickListener(this);

        edit_ = rootView.findViewById(R.id.lineTextInput);
        int chartType2 = settings.getIntSettingFromPrefs("3");
        edit_.setText(FitChartBuilder.chartTitlesAlt[chartType2]);
        edit_.setOnClickListener(this);

        edit_ = rootView.findViewById(R.id.timeSpanTextInput);
        String timeSpan = timeSpanLabels[settings.getIntSettingFromPrefs("5")];
        edit_.setText(timeSpan);
        edit_.setOnClickListener(this);

        edit_ = rootView.findViewById(R.id.resolutionTextInput);
        String resolution = resolutionLabels[settings.getIntSettingFromPrefs("4")];
        edit_.setText(resolution);
        edit_.setOnClickListener(this);

        // left and right filters need special treatment
        edit_ = rootView.findViewById(R.id.leftFilterTextInput);
        // Example: chart type 8 is in {9, 8, 7}, so the left filter is disabled and shows the
        // null-filter text; type 12 instead shows the left exercise names with the exercise hint.
        if (FitDataHelper.containsValue(chartType, noFilterValues)) {
            edit_.setEnabled(false);
            edit_.setText(Goals.getActivityText(host, null, false));
        } else {
            TextInputLayout til = rootView.findViewById(R.id.leftFilterTextInputLayout);
            if (chartType == 13 || chartType == 12) {
                edit_.setText(Goals.getExercisesText(host, leftExercises, false));
                til.setHint(getString(R.string.leftexercisefilter_title_dialog));
            } else {
                ArrayList<Integer> filter1 = settings.getIntListSetting("31");
                edit_.setText(Goals.getActivityText(host, filter1, false));
                til.setHint(getString(R.string.leftFilter));
            }
            edit_.setEnabled(true);
        }
        // The listener is set in every case; Android does not call click listeners on a disabled
        // view, so the disabled case opens no dialog.
        edit_.setOnClickListener(this);
        edit_ = rootView.findViewById(R.id.rightFilterTextInput);
        if (FitDataHelper.containsValue(chartType2, noFilterValues)) {
            edit_.setEnabled(false);
            edit_.setText(Goals.getActivityText(host, null, false));
        } else {
            TextInputLayout til = rootView.findViewById(R.id.rightFilterTextInputLayout);
            if (chartType2 == 13 || chartType2 == 12) {
                edit_.setText(Goals.getExercisesText(host, rightExercises, false));
                til.setHint(getString(R.string.rightexercisefilter_title_dialog));
            } else {
                ArrayList<Integer> filter1 = settings.getIntListSetting("32");
                edit_.setText(Goals.getActivityText(host, filter1, false));
                til.setHint(getString(R.string.rightFilter));
            }
            edit_.setEnabled(true);
        }
        edit_.setOnClickListener(this);
    }

    /**
     * Clearing host lets loadData and the export task's onPostExecute detect that the fragment has
     * been detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        touched = true;
        return false;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


    /**
     * Dispatches on view id. The date arrows shift the range in the view model by the current
     * settings and reload without forcing. Each input opens a dialog preselected from its stored
     * setting and passes that setting's key along, so the dialog listener knows which setting it
     * changes. Filters for chart types 12 and 13 use exercise indices under keys "45" and "46";
     * other types use activity indices under "31" and "32".
     */
    @Override
    public void onClick(View view) {
        TextInputEditText editText;

        switch (view.getId()) {
            case R.id.previousDateTextView:
                viewModel.shiftSelectedRange(host.getSettings(), false);
                loadData(false);
                break;
            case R.id.nextDateTextView:
                viewModel.shiftSelectedRange(host.getSettings(), true);
                loadData(false);
                break;
            case R.id.dateTextView:
                showDatePicker();
                break;
            case R.id.barTextInput:
                editText = (TextInputEditText) view;
                editText.requestFocus();
                AppSettings settings = host.getSettings();
                int choice = settings.getIntSettingFromPrefs("2");
                showSingleChoiceDialog(getResources().getString(R.string.barchart_title_dialog),
                        choice, FitChartBuilder.chartTitlesAlt, "2", null);
                break;
            case R.id.lineTextInput:
                editText = (TextInputEditText) view;
                editText.requestFocus();
                AppSettings settings2 = host.getSettings();
                int choice2 = settings2.getIntSettingFromPrefs("3");
                showSingleChoiceDialog(getResources().getString(R.string.linechart_title_dialog),
                        choice2, FitChartBuilder.chartTitlesAlt, "3", null);
                break;
            case R.id.leftFilterTextInput:
                editText = (TextInputEditText) view;
                editText.requestFocus();
                AppSettings leftSettings = host.getSettings();
                ArrayList<Integer> selected1 = leftSettings.getIntListSetting("31");
                int leftGoalType = leftSettings.getIntSettingFromPrefs("2");
                // The left filter follows the bar type in setting "2", so switching the bar type
                // between exercise and non-exercise charts changes which list this dialog edits.
                if (leftGoalType != 13 && leftGoalType != 12) {
                    showFilterDialog(getResources().getString(R.string.leftfilter_title_dialog), selected1, "31", null);
                } else {
                    showFilterDialog(getResources().getString(R.string.leftexercisefilter_title_dialog), leftExerciseIndices, "45", null);
                }
                break;
            case R.id.rightFilterTextInput:
                editText = (TextInputEditText) view;
                editText.requestFocus();
                AppSettings rightSettings = host.getSettings();
                ArrayList<Integer> selected2 = rightSettings.getIntListSetting("32");
                int rightGoalType = rightSettings.getIntSettingFromPrefs("3");
                // The right filter follows the line type in setting "3", in the same way as the
                // left filter follows setting "2".
                if (rightGoalType != 13 && rightGoalType != 12) {
                    showFilterDialog(getResources().getString(R.string.rightfilter_title_dialog), selected2, "32", null);
                } else {
                    showFilterDialog(getResources().getString(R.string.rightexercisefilter_title_dialog), rightExerciseIndices, "46", null);
                }
                break;
            case R.id.timeSpanTextInput:
                editText = (TextInputEditText) view;
                editText.requestFocus();
                AppSettings timeSpanSettings = host.getSettings();
                int timeSpanTypeIdx = timeSpanSettings.getIntSettingFromPrefs("5");
                showSingleChoiceDialog(getResources().getString(R.string.timespan_title_dialog),
                        timeSpanTypeIdx, timeSpanLabels, "5", null);
                break;
            case R.id.resolutionTextInput:
                editText = (TextInputEditText) view;
                editText.requestFocus();
                AppSettings resolutionSettings = host.getSettings();
                int resolutionTypeIdx = resolutionSettings.getIntSettingFromPrefs("4");
                showSingleChoiceDialog(getResources().getString(R.string.resolution_title_dialog),
                        resolutionTypeIdx, resolutionLabels, "4", null);
                break;
            case R.id.exportDataButton:
                // Exports whatever chartData was last received or drawn. A null chartData makes
                // the task return null, which ends in the "Export failed." toast.
                if (host.checkPremium()) {
                    exportCsv(chartData);
                }
                break;

        }

    }

    /**
     * Runs only when showPremiumPrompt returns true. The picker starts at today, and
     * HistoryDateSetListener, given this fragment, receives the chosen date.
     */
    private void showDatePicker() {
        if (host.showPremiumPrompt("Premium version required to change date freely.")) {
            Calendar c_ = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(host,
                    new HistoryDateSetListener(this), c_.get(Calendar.YEAR), c_.get(Calendar.MONTH), c_.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle("Pick date");
            // Caps the picker at the current moment, so no future date can be chosen.
            datePickerDialog.getDatePicker().setMaxDate(c_.getTimeInMillis());
            datePickerDialog.show();
        }
    }

    // loads the data only on the first call and only if no chart data is present yet
    public void loadChartOnce() {
        if (initialized) {
            // already loaded, don't load again
            return;
        }
        // Set before the data check, so a later call also returns when chart data was already
        // present and no load ran.
        initialized = true;
        if (chartData == null) {
            loadData(false);
        }

    }

    /**
     * Called from onCreateView after inflation and by the date range observer, so rootView exists
     * whenever a non-null range arrives. DateUtils.formatDateRange uses abbreviated weekdays and
     * months and drops parts that both ends share.
     */
    void updateDateRangeText(TripleCalendar range) {
        if (range != null) {
            TextView textView = rootView.findViewById(R.id.dateTextView);
            String dateString = DateUtils.formatDateRange(
                    host,
                    range.firstCalendar.getTimeInMillis(),
                    range.secondCalendar.getTimeInMillis(),
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
            );
            textView.setText(dateString);
        }
    }

    /**
     * Shows the indeterminate spinner, then asks the view model to build chart data for the
     * current settings and exercise lists, passing force through. It passes itself, which
     * implements GoalsViewModel.SelectionListener. When the fragment is detached or no account is
     * signed in, it returns before touching any view.
     */
    void loadData(boolean force) {
        if (host == null) return;
        GoogleSignInAccount account = host.getSignedInAccount();
        AppSettings settings = host.getSettings();
        if (account == null) return;
        ProgressBar progressBar = rootView.findViewById(R.id.hr_progressBar2);
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadChartForSettings(leftExercises, rightExercises, settings, account, force, this);
    }

    /**
     * Always resets the determinate bar to zero. Starting a load shows the bar and records the
     * start time for the snackbar check. Stopping dismisses the snackbar, restores Long.MAX_VALUE
     * and hides the bar.
     */
    void setLoadingState(boolean state) {
        LinearProgressIndicator progressBar = rootView.findViewById(R.id.hr_determine_progressBar2);
        loading = state;
        progressBar.setProgress(0);
        if (state) {
            progressBar.setVisibility(View.VISIBLE);
            progressStartTime = System.currentTimeMillis();
        } else {
            if (cancelSnackbar != null) {
                cancelSnackbar.dismiss();
            }
            progressStartTime = Long.MAX_VALUE;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Zero is set without animation so the bar jumps back instead of sliding down from the
     * previous load's value; every other value animates.
     */
    private void updateProgress(int progress) {
        LinearProgressIndicator progressBar = rootView.findViewById(R.id.hr_determine_progressBar2);
        if (progress == 0) {
            progressBar.setProgressCompat(progress, false);
        } else {
            progressBar.setProgressCompat(progress, true);
        }
    }

    /**
     * Builds a rounded single-choice dialog with the sliding animation. defaultChoice, which hides
     * the field of the same name, is the preselected index. FilterDialogClickListener receives
     * prefKey and the settings to act on the pick.
     */
    private void showSingleChoiceDialog(String title, int defaultChoice, String dataArray[], String prefKey, TextView target_)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(host, R.style.RoundedCornersDialog);
        builder.setTitle(title);
        AppSettings settings = host.getSettings();
        builder.setSingleChoiceItems(dataArray, defaultChoice, new FilterDialogClickListener(this, prefKey, settings));
        AlertDialog alert = builder.create();
        // The window animation is applied only when the created dialog has a window.
        if (alert.getWindow() != null) {
            alert.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }
        alert.show();
    }

    /**
     * Uses an AsyncTask so the file is written off the main thread. The share or failure result
     * then comes back to the main thread in onPostExecute.
     */
    private void exportCsv(FitChartBuilder chart) {
        ExportCsvTask eCsvTask = new ExportCsvTask(chart);
        eCsvTask.execute();
    }

    // Dialog for selecting activity filters
    private void showFilterDialog(String title, ArrayList<Integer> selected, String prefKey, TextView target)
    {
        // The key chooses the choices and the selection mode. "31" and "32" use activity names and
        // switch to single selection when their chart type setting, "2" or "3", equals 6. "45" and
        // "46" use exerciseNames. Any other key keeps activity names with multi-selection.
        AppSettings settings = host.getSettings();
        String choices_[] = Goals.FITNESS_ACTIVITIES_TEXT;
        boolean singleSelection = false;

        // compareTo returning 0 means the strings are equal, the same test as equals below.
        if (prefKey.compareTo("31") == 0) {
            if (host.getSettings().getIntSettingFromPrefs("2") == 6) {
                singleSelection = true;
            }
        } else if (prefKey.compareTo("32") == 0) {
            if (host.getSettings().getIntSettingFromPrefs("3") == 6) {
                singleSelection = true;
            }
        } else if (prefKey.equals("45") || prefKey.equals("46")) {
            choices_ = exerciseNames;
        }

        showMultiChoiceDialog(
                host,
                title,
                choices_,
                selected,
                singleSelection,
                0,
                new FilterSelectionListener(this, prefKey, settings));
    }

    /**
     * Progress callback from the view model: 0 starts a load, 100 ends it, and other values only
     * move the bar. The snackbar check runs before the 100 branch. A load finishing after, say, 5
     * s therefore shows the snackbar and then dismisses it at once through setLoadingState(false).
     */
    @Override
    public void onSelected(int percent) {
        // first call: switch from the spinner to the determinate progress bar
        if (percent == 0) {
            // Hides the indeterminate spinner that loadData showed, then starts the determinate
            // bar and the elapsed-time clock.
            setProgressVisible(false);
            setLoadingState(true);
        }

        updateProgress(percent);

        // offer cancel option if data load is taking too long
        long elapsedTime = System.currentTimeMillis() - progressStartTime;
        if (elapsedTime > 4000) {
            cancelSnackbar.show();
        }

        // update GUI if it's the last call
        if (percent == 100) {
            setLoadingState(false);
            setProgressVisible(true);
        }
    }

    /**
     * Toggles the indeterminate spinner, as opposed to the determinate bar that setLoadingState
     * handles.
     */
    void setProgressVisible(boolean visible) {
        ProgressBar progressBar = rootView.findViewById(R.id.hr_progressBar2);
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the builder as the current chart data and rebuilds the chart from scratch. The line
     * data goes on the right axis, or on the left when both types are 6, and bars go on the left.
     * Dashed goal lines are added for non-negative goals, the bar and line renderers are swapped
     * for custom ones, and the marker and legend are set up. With null data only the empty-chart
     * setup and the final invalidate run.
     */
    public void drawChart(FitChartBuilder chartData1) {
        this.chartData = chartData1;
        long a = System.currentTimeMillis();
        CombinedChart chart = (CombinedChart) rootView.findViewById(R.id.hrchart);
        chart.clear();

        // Drops the custom legend order set by an earlier draw, so the legend is first rebuilt
        // from the new data before being reordered below.
        chart.getLegend().resetCustom();

        Description description = new Description();
        description.setText("Pinch to zoom in/out");
        description.setTextColor(getResources().getColor(R.color.labelText_color));
        chart.setDescription(description);

        chart.setNoDataText("No data for chart yet.");
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setPinchZoom(false);
        chart.resetZoom();

        int chartType = 0;
        int chartType2 = 0;
        ValueFormatter rightformatter = null;
        ValueFormatter leftformatter = null;

        if (this.chartData != null) {
            LineDataSet extraLineDataSet = null;
            LineDataSet averageLineDataSet = null;
            LineData lineData = null;
            BarData barData = null;
            boolean hasData = false;

            chartType = chartData.getPrimaryType();
            chartType2 = chartData.getSecondaryType();
            // The primary type feeds the line data on the right axis and the secondary type the
            // bars on the left, hence the axis-based formatter names. A type of 0 leaves its
            // formatter null.
            if (chartType != 0) {
                rightformatter = chartData.getRenderer(chartData.getPrimaryType(), getContext());
            }
            if (chartType2 != 0) {
                leftformatter = chartData.getRenderer(chartData.getSecondaryType(), getContext());
            }
            XAxis xAxis = chart.getXAxis();
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum((float) chartData.getLastIndex());
            // Starts at the axis end and is lowered below to the smallest largest-x of the drawn
            // sets; the trailing-column trim near the end compares against it.
            float maxValue = xAxis.getAxisMaximum();
            xAxis.setDrawLabels(true);
            xAxis.setTextColor(getResources().getColor(R.color.labelText_color));
            xAxis.setGranularityEnabled(true);
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(4);
            xAxis.setValueFormatter(chartData.getTimeAxis());

            // Both axes start with labels and grid hidden, and only an axis that gets data turns
            // them back on.
            YAxis y1 = chart.getAxisLeft();
            if (y1 != null) {
                y1.removeAllLimitLines();
                y1.setDrawLabels(false);
                y1.setDrawGridLines(false);
            }
            YAxis y2 = chart.getAxisRight();
            if (y2 != null) {
                y2.removeAllLimitLines();
                y2.setDrawLabels(false);
                y2.setDrawGridLines(false);
            }

            // both charts of type 6: the line data goes to the left axis as well
            boolean swapAxis = false;
            if (chartData.getPrimaryType() == 6
                 && chartData.getSecondaryType() == 6 && y1 != null) {
                swapAxis = true;
            }

            float goalPrimary = (float) chartData.getPrimaryGoal(); // negative if no goal for metric
            if (chartData.getLineDataSets() != null) {

                if (y2 != null) {
                    y2.resetAxisMaximum();
                    // Leaves 20 percent headroom above the highest value on the left axis.
                    y1.setSpaceTop(20f);
                    if (chartData.getPrimaryType() != 0) {
                        y2.setValueFormatter(rightformatter);
                        y2.setDrawLabels(true);
                        y2.setDrawGridLines(true);
                        y2.setTextColor(getResources().getColor(R.color.labelText_color));
                    } else {
                        y2.setDrawLabels(false);
                    }
                    if (goalPrimary >= 0.0f) {
                        LimitLine ll = new LimitLine(goalPrimary, "Goal: ");
                        ll.setTextSize(5f);
                        ll.setTextColor(getResources().getColor(R.color.labelText_color));
                        ll.enableDashedLine(13f, 8f, 0f);
                        ll.setLineWidth(2f);
                        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                        ll.setLineColor(getResources().getColor(R.color.lineDataLimitLine_color));
                        if (!swapAxis)
                            y2.addLimitLine(ll);
                        else
                            y1.addLimitLine(ll);
                        // Raises the axis top when the goal exceeds every value; for example a
                        // goal of 10000 with a maximum of 8000 gives an axis top of 12000, keeping
                        // the goal line in view.
                        if (goalPrimary > chartData.getPrimaryMax()) {
                            y2.setAxisMaximum(goalPrimary * 1.2f);
                        }
                    }

                    y2.setAxisMinimum(0f);

                }
                LineDataSet lineDataSet1 = chartData.getPrimaryLineDataSet();
                if (lineDataSet1 != null) {
                    if (!swapAxis)
                        lineDataSet1.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    else
                        lineDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    lineDataSet1.setColor(getResources().getColor(R.color.lineData_color));
                    lineDataSet1.setCircleColor(getResources().getColor(R.color.lineData_color));
                    lineDataSet1.setLineWidth(2f);
                    lineDataSet1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    lineDataSet1.setCubicIntensity(0.1f);
                    if (chartType == 8) {
                        lineDataSet1.setDrawCircles(false);
                    } else {
                        lineDataSet1.setDrawCircles(true);
                        lineDataSet1.setDrawCircleHole(false);
                        lineDataSet1.setCircleRadius(1.4f);
                    }
                    // Example: an axis end of 30 and a line set whose last x is 27 lower maxValue
                    // to 27.
                    float m_ = lineDataSet1.getXMax();
                    maxValue = maxValue > m_ ? m_ : maxValue;

                    // For types 10, 11 and 8 the right axis scales to the data, which undoes the
                    // zero minimum and any goal-based maximum set above.
                    if (chartType == 10 || chartType == 11 || chartType == 8) {
                        y2.resetAxisMinimum();
                        y2.resetAxisMaximum();

                        // keep a minimum visible range on the right axis
                        if (chartType == 8) {
                            float max = lineDataSet1.getYMax();
                            float min = lineDataSet1.getYMin();
                            LineDataSet lineDataSet2 = chartData.getAverageLineDataSet();
                            if (lineDataSet2 != null && lineDataSet2.getYMax() > max) {
                                max = lineDataSet2.getYMax();
                            }
                            LineDataSet lineDataSet3 = chartData.getExtraLineDataSet();
                            if (lineDataSet3 != null && lineDataSet3.getYMin() < min) {
                                min = lineDataSet3.getYMin();
                            }
                            // A narrow spread is widened to a fixed 5-unit window around its
                            // middle: with min 60 and max 61.5 the midpoint is 60.75 and the axis
                            // runs from 58.25 to 63.25. A wider spread instead gets 50 percent
                            // space above and below.
                            if (max - min < 3f) {
                                float midPoint = (max + min) / 2f;
                                y2.setAxisMinimum(midPoint - 2.5f);
                                y2.setAxisMaximum(midPoint + 2.5f);
                            } else {
                                y2.setSpaceTop(50f);
                                y2.setSpaceBottom(50f);
                            }
                        }
                    }
                }

                extraLineDataSet = chartData.getExtraLineDataSet();
                averageLineDataSet = chartData.getAverageLineDataSet();
                // Styled only when both sets exist. The extra set is hidden and not highlightable.
                // The average set shows only a filled area, with its line colour at alpha 0 and
                // fill alpha 60 of 255, and its fill formatter is built from the extra set.
                if (extraLineDataSet != null && averageLineDataSet != null) {
                    extraLineDataSet.setDrawCircles(false);
                    if (!swapAxis)
                        extraLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    else
                        extraLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    extraLineDataSet.setLineWidth(0f);
                    extraLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    extraLineDataSet.setCubicIntensity(0.1f);
                    extraLineDataSet.setDrawCircleHole(false);
                    extraLineDataSet.setHighlightEnabled(false);
                    extraLineDataSet.setDrawHighlightIndicators(false);
                    extraLineDataSet.setVisible(false);
                    averageLineDataSet.setDrawCircles(false);
                    if (!swapAxis)
                        averageLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    else
                        averageLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    averageLineDataSet.setLineWidth(0f);
                    averageLineDataSet.setColor(0,0);
                    averageLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    averageLineDataSet.setCubicIntensity(0.1f);
                    averageLineDataSet.setDrawCircleHole(false);
                    averageLineDataSet.setHighlightEnabled(false);
                    averageLineDataSet.setDrawHighlightIndicators(false);
                    averageLineDataSet.setFillFormatter(new ZeroValueFormatter(extraLineDataSet));
                    averageLineDataSet.setDrawFilled(true);
                    averageLineDataSet.setFillColor(getResources().getColor(R.color.lineData_color));
                    averageLineDataSet.setFillAlpha(60);
                }
                // Built from every line set, including the hidden extra set, which stays part of
                // the data even though it is not drawn.
                lineData = new LineData(chartData.getLineDataSets());
                lineData.setDrawValues(false);
                lineData.setValueTextSize(6f);
                hasData = true;
            }

            if (chartData.getBarDataSets() != null) {
                if (y1 != null) {
                    y1.resetAxisMaximum();
                    y1.setAxisMaximum(chartData.getSecondaryMax() * 1.2f); // 20%
                    if (chartData.getSecondaryType() != 0) {
                        y1.setValueFormatter(leftformatter);
                        y1.setDrawLabels(true);
                        y1.setDrawGridLines(true);
                        y1.setTextColor(getResources().getColor(R.color.labelText_color));
                    }
                    float goalSecondary = (float) chartData.getSecondaryGoal(); // negative if no goal for metric
                    if (goalSecondary >= 0.0f) {
                        LimitLine ll = new LimitLine(goalSecondary, "Goal: ");
                        ll.setTextSize(5f);
                        ll.setTextColor(getResources().getColor(R.color.labelText_color));
                        ll.enableDashedLine(13f, 8f, 0f);
                        ll.setLineWidth(2f);
                        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                        ll.setLineColor(getResources().getColor(R.color.barDataLimitLine_color));
                        y1.addLimitLine(ll);
                        // When bars and line share the left axis and the line goal is the higher
                        // one, the axis top follows the line goal. For example, a bar goal of 50
                        // over a maximum of 40 gives 60, but a line goal of 80 above its own
                        // maximum raises the top to 96.
                        if (goalSecondary > chartData.getSecondaryMax()) {
                            y1.setAxisMaximum(goalSecondary * 1.2f);
                            if (swapAxis && goalPrimary > chartData.getPrimaryMax() && goalPrimary > goalSecondary) {
                                y1.setAxisMaximum(goalPrimary * 1.2f);
                            }
                        }
                    }
                    y1.setAxisMinimum(0f);
                }
                // Only the first bar set is styled, and get(0) requires the bar list to be
                // non-empty.
                BarDataSet barDataSet = (BarDataSet) chartData.getBarDataSets().get(0);
                if (barDataSet != null) {
                    barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    barDataSet.setColor(getResources().getColor(R.color.barData_color));
                    float m_ = barDataSet.getXMax();
                    maxValue = maxValue > m_ ? m_ : maxValue;
                    // Same autoscaling rule as the right axis: types 10, 11 and 8 drop the fixed
                    // bounds.
                    if (chartType2 == 10 || chartType2 == 11 || chartType2 == 8) {
                        y1.resetAxisMaximum();
                        y1.resetAxisMinimum();
                    }
                }
                barData = new BarData(chartData.getBarDataSets());
                barData.setDrawValues(true);
                barData.setValueTextSize(9f);
                barData.setValueTextColor(getResources().getColor(R.color.checkmark_color));
                hasData = true;
            }

            if (hasData) {
                CombinedData data = new CombinedData();
                // Half a unit of padding on each side keeps the bars centred on the first and last
                // x from being cut off at the axis edges.
                xAxis.setAxisMinimum(-0.49f);
                xAxis.setAxisMaximum(xAxis.getAxisMaximum() + 0.49f);

                if (barData != null) {
                    data.setData(barData);
                }
                if (lineData != null) {
                    data.setData(lineData);
                }

                // Bars are drawn before lines, so the lines lie on top.
                chart.setDrawOrder(new CombinedChart.DrawOrder[] {CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE });
                chart.setData(null);
                chart.setData(data);

                // Done after setData, because CombinedChart.setData creates the sub-renderers. The
                // bar renderer becomes a RoundedBarRenderer at 40 percent, and the line renderer
                // becomes an AnimatedLineRenderer only when the band sets exist.
                CombinedChartRenderer renderer = (CombinedChartRenderer) chart.getRenderer();
                if (renderer != null) {
                    List<DataRenderer> renderers;
                    renderers = renderer.getSubRenderers();
                    if (renderers != null) {
                        int len = renderers.size();
                        for (int i_ = 0; i_ < len; i_++) {
                            DataRenderer current = renderers.get(i_);
                            if (current instanceof com.github.mikephil.charting.renderer.BarChartRenderer) {
                                RoundedBarRenderer barRenderer = new RoundedBarRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
                                barRenderer.setRoundedPercent(40);
                                renderers.set(i_, barRenderer);
                            }
                            if (current instanceof com.github.mikephil.charting.renderer.LineChartRenderer) {
                                if (extraLineDataSet != null && averageLineDataSet != null) {
                                    AnimatedLineRenderer lineRenderer = new AnimatedLineRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
                                    renderers.set(i_, lineRenderer);
                                }
                            }
                        }
                    }
                }
                marker.setChartData(leftformatter, rightformatter, chartData.getTimeAxis(), chartData.getSecondaryUnitLabel(),
                        chartData.getPrimaryUnitLabel(), extraLineDataSet, averageLineDataSet);
                chart.setMarker(marker);
                Legend l = chart.getLegend();
                l.setTextColor(getResources().getColor(R.color.labelText_color));
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);
                l.setXEntrySpace(4f);
                l.setYEntrySpace(0f);
                l.setWordWrapEnabled(true);

                // Removes one unit from the right end when the axis runs more than one unit past
                // the last data point, setting "6" is 1 and the resolution setting "4" is 5,
                // labelled weekly. Example: an axis end of 30.49 with maxValue 29 is above 30, so
                // it becomes 29.49.
                if (xAxis.getAxisMaximum() > maxValue + 1f
                        && host.getSettings().getIntSettingFromPrefs("6") == 1
                        && host.getSettings().getIntSettingFromPrefs("4") == 5) {
                    xAxis.setAxisMaximum(xAxis.getAxisMaximum() - 1f);
                }

                BarDataSet dayColumnBarDataSet = null;
                if (chartData.getBarDataSets() != null) {
                    dayColumnBarDataSet = (BarDataSet) chartData.getBarDataSets().get(0);
                }
                if (dayColumnBarDataSet != null && barData != null) {

                    // narrower bars when fewer than 16 x values are visible
                    float viewPortRange = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) + 1f;
                    float factor = viewPortRange / 16f;
                    if (viewPortRange < 16f) {
                        float barSize = 0.6f * factor;
                        barData.setBarWidth(barSize);
                    } else {
                        barData.setBarWidth(0.6f);
                    }

                }

                // hide the form of unlabelled entries and swap the first and last labelled entry
                LegendEntry entries[] = l.getEntries();
                if (entries != null) {
                    int first = -1, last = -1;
                    for (int i_ = 0; i_ < entries.length; i_++) {
                        if (entries[i_].label == null || entries[i_].label.length() == 0) {
                            entries[i_].form = Legend.LegendForm.NONE;
                            entries[i_].formColor = 0;
                        } else {
                            if (first == -1)
                                first = i_;
                            else
                                last = i_;
                        }
                    }
                    if (first != -1 && last != -1) {
                        LegendEntry temp = entries[first];
                        entries[first] = entries[last];
                        entries[last] = temp;
                    }
                    l.setCustom(entries);
                }

                chart.setDrawValueAboveBar(false);

                // fitScreen undoes any zoom from an earlier chart, and notifyDataSetChanged
                // recalculates the chart after the axis and bar width changes above.
                chart.fitScreen();
                chart.notifyDataSetChanged();
            } /// end if (hasData)

        } // end if (chartData != null)

        // Empty charts and types 8, 10 and 11 on either axis are redrawn without animation; all
        // others grow along Y over 1000 ms.
        if (chart.isEmpty() || chartType == 10 || chartType == 11
            || chartType2 == 10 || chartType2 == 11
            || chartType == 8 || chartType2 == 8) {
            chart.invalidate();
        } else {
            chart.animateY(1000);
        }

    }

    /**
     * Fixed help page address for this screen, supplied through FitBrowser.HelpProvider.
     */
    @Override
    public String getHelpUrl() {
        return "https://app-help.example/history.html";
    }

    /**
     * Callback that receives the dialog and the selected indices when a multi-choice dialog is
     * confirmed.
     */
    public interface ActivityPickerListener {
        void onActivitiesPicked(DialogInterface dialog, ArrayList<Integer> selected);
    }

    /**
     * Static entry point usable without a fragment instance; it offers activity names with default
     * index 0.
     */
    public static void showActivityPicker(Context context, String title, ArrayList<Integer> selected, boolean singleSelection,
                                          ActivityPickerListener listener) {
        showMultiChoiceDialog(context, title, Goals.FITNESS_ACTIVITIES_TEXT, selected, singleSelection, 0, listener);
    }

    /**
     * Returns without a dialog if either list is null. The checked flags start from selected, so
     * every index in it must be below choices.length or the loop throws
     * ArrayIndexOutOfBoundsException. One checked array is shared by the toggle, clear, cancel,
     * back-cancel and confirm listeners, so all of them act on the same state.
     */
    public static void showMultiChoiceDialog(Context context, String title, String[] choices, ArrayList<Integer> selected,
                                             boolean singleSelection, int defaultSelected, ActivityPickerListener listener)
    {
        if (selected == null || choices == null) {
            return;
        }

        final boolean[] checked = new boolean[choices.length];
        for (int i = 0; i < selected.size(); i++) {
            checked[selected.get(i)] = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RoundedCornersDialog);
        builder.setTitle(title);

        builder.setMultiChoiceItems(choices, checked, new MultiChoiceListener(checked));
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, new CheckedSelectionListener(checked, selected));
        builder.setOnCancelListener(new SelectionRestoreListener(checked, selected));
        builder.setNeutralButton(R.string.clear, new NoOpClickListener());
        builder.setPositiveButton(R.string.ok, new NoOpDialogListener());
        AlertDialog alert = builder.create();
        if (alert.getWindow() != null) {
            alert.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }
        alert.show();

        // replace the button handlers so that the dialog is not dismissed automatically
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                new ClearSelectionClickListener(alert, checked));
        // The confirm listener is given the dialog itself, so closing it is left to that listener
        // rather than to the default button handling.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new MultiChoiceConfirmListener(checked, singleSelection, context, defaultSelected, alert, listener));

        // Scrolls to the first index in list order, which need not be the lowest selected index.
        ListView listView = alert.getListView();
        if (listView != null && selected.size() > 0) {
            listView.setSelection(selected.get(0));
        }
    }


    /**
     * Writes the bar sets, then the line sets, of one FitChartBuilder to export.csv in the app's
     * external files directory, overwriting the file, then offers it through a share chooser. Each
     * set becomes its label on one line, followed by one time,value line per entry. The task is an
     * inner class, so it reads the fragment's host field.
     */
    private class ExportCsvTask extends AsyncTask<Void, Void, File> {
        /**
         * The builder captured when the task was created; later chart updates do not change what
         * this task exports.
         */
        FitChartBuilder chartData;

        public ExportCsvTask(FitChartBuilder chartData_) {
            chartData = chartData_;
        }

        @Override
        protected File doInBackground(Void... voids) {
            // Read once, as onDetach may clear the field while the file is written.
            final BaseActivity host = HistoryFragment.this.host;

            if (chartData == null || host == null) {
                return null;
            }

            List<ILineDataSet> lineDataSets = chartData.getLineDataSets();
            List<IBarDataSet> barDataSets = chartData.getBarDataSets();
            IAxisValueFormatter labelFormatter_;
            // Primary formatter for the line sets and secondary formatter for the bar sets,
            // matching the axis split used in drawChart.
            labelFormatter_ = chartData.getRenderer(chartData.getPrimaryType(), host);
            IAxisValueFormatter labelFormatter;
            labelFormatter = chartData.getRenderer(chartData.getSecondaryType(), host);
            DateAxisFormatter timeAxis = chartData.getTimeAxis();

            if (lineDataSets == null && barDataSets == null) {
                return null;
            }

            File externalFilesDir = host.getExternalFilesDir(null);
            File foutput = new File(externalFilesDir, "export.csv");

            // A failed createNewFile is ignored, because FileWriter with append false creates or
            // truncates the file itself and reports real failures as an IOException below.
            if (!foutput.exists()) {
                try {
                    foutput.createNewFile();
                } catch (IOException e) {
                }
            }

            try (BufferedWriter bw = new BufferedWriter(new FileWriter(foutput, false))) {
                boolean success = foutput.setReadable(true, false);
                if (barDataSets != null) {
                    for (IBarDataSet baseDataSet: barDataSets) {
                        // A missing formatter or time axis stops the loop, skipping all bar sets
                        // rather than only the current one.
                        if (labelFormatter == null || timeAxis == null) {
                            break;
                        }
                        String label = baseDataSet.getLabel();
                        // Sets without a label are left out of the file entirely.
                        if (label == null) {
                            continue;
                        }
                        bw.append(label);
                        bw.newLine();
                        for (int k = 0; k < baseDataSet.getEntryCount(); k++) {
                            Entry point = baseDataSet.getEntryForIndex(k);
                            // The x value is truncated to an int index for timeAt. Commas in the
                            // formatted value become dots so a locale decimal comma does not split
                            // the field, for example 1,5 becomes 1.5.
                            bw.append(timeAxis.timeAt((int) point.getX()) + "," + labelFormatter.getFormattedValue(point.getY(), null).replace(',', '.'));
                            bw.newLine();
                        }
                    }
                }

                if (lineDataSets != null) {

                    for (ILineDataSet baseDataSet: lineDataSets) {
                        if (labelFormatter_ == null || timeAxis == null) {
                            break;
                        }
                        String label = baseDataSet.getLabel();
                        if (label == null) {
                            continue;
                        }
                        bw.append(label);
                        bw.newLine();
                        for (int k = 0; k < baseDataSet.getEntryCount(); k++) {
                            Entry point = baseDataSet.getEntryForIndex(k);
                            bw.append(timeAxis.timeAt((int) point.getX()) + "," + labelFormatter_.getFormattedValue(point.getY(), null).replace(',', '.'));
                            bw.newLine();
                        }
                    }
                }
            } catch (IOException e) {
                // Any write error returns null, which onPostExecute reports with the failure
                // toast.
                return null;
            }

            return foutput;
        }

        /**
         * Runs on the main thread and reads host again, so a detach during the export drops the
         * result silently. getUriForFile throws IllegalArgumentException if the file is not under
         * a path configured for the package name plus ".provider" authority.
         */
        @Override
        protected void onPostExecute(File outputFile) {
            if (host == null) {
                return;
            }
            if (outputFile != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        host, host.getPackageName() + ".provider", outputFile));
                // The chooser lets the user pick the receiving app; startActivity is the
                // fragment's own, which is why host is checked first.
                startActivity(Intent.createChooser(intent, "Share file"));
            } else {
                Context context = host.getApplicationContext();
                CharSequence text = "Export failed.";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        }
    }
}
