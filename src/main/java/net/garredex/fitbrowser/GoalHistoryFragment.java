package net.garredex.fitbrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows goal history in a chart with resolution and time span buttons. Resolution 4, 5 and 6 mean
 * daily, weekly and monthly, so resolution-4 is the row index into the per-resolution arrays.
 */
public class GoalHistoryFragment extends Fragment
	implements MaterialButtonToggleGroup.OnButtonCheckedListener, GoalsViewModel.SelectionListener,
    DateSelectionView.DateChangeListener, DateSelectionView.ButtonPressListener  {

	// Array of button IDs: top row of buttons
	final static private int[] resolutionButtonIds = new int[] {
			R.id.daily, R.id.weekly, R.id.monthly
	};

	// Array of button label texts: bottom row of buttons.
	final static private String[][] periodButtonLabels = new String[3][3];
	// Array of time period button IDs: bottom row of buttons.
	static private int[][] timePeriodButtonIds = new int[][]{
			{0, R.id.firstTimePeriod, R.id.secondTimePeriod, R.id.thirdTimePeriod, 0, 0 },
			{0, 0, R.id.firstTimePeriod, R.id.secondTimePeriod, R.id.thirdTimePeriod, 0 },
			{0, 0, 0, R.id.firstTimePeriod, R.id.secondTimePeriod, R.id.thirdTimePeriod }
	};
	// Array of time period values: corresponds to button IDs.
	static private int[][] timePeriodValues = new int[][] {
			{1, 2, 3 }, {2, 3, 4}, {3, 4, 5}
	};
	// The top-level View for this fragment.
	private View rootView;

	// The current set of data for the barchart/linechart.
	FitChartBuilder chartData = null;
	// The view model containing goal data.
	GoalsViewModel viewModel = null;
	// Is the determinate loading progress bar shown?
	boolean loadingShown = false;
	// Is data currently being loaded?
	boolean isLoading = false;
	/**
	 * Checked before each load; while false, every load shows one of the two progress bars.
	 */
	boolean goalsLoaded = false;
	// The preferences for this session.
	AppSettings prefs = null;
	// The selected date range.
	TripleCalendar goalHistory = null;
	// Current time period.
	int timeSpan = 1;
	// Current data resolution (daily/weekly/monthly).
	int resolution = 4;
	/**
	 * Passed to the chart options as the page size.
	 */
	int barChartType = 3;
	// Earliest date that can be browsed without the premium version.
	Calendar startDate = null;
	// Indexes of data selections for the barchart.
	ArrayList<Integer> barChartFilter = new ArrayList<>();
	// Exercise selections for the barchart.
	ArrayList<String> exerciseFilter = new ArrayList<>();
	// Title text.
	String goalTitle = "";
	// Bar color for the chart.
	int goalColor = 0;
	// The current Google account.
	GoogleSignInAccount account;
	// Snackbar for posting 'cancel this task' message.
	Snackbar snackbar = null;

	/**
	 * Reads the creation arguments, fills in defaults and initialises the view model. The starting
	 * timeSpan is the smallest allowed one: 1 daily, 2 weekly, 3 monthly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Update the start date.
		startDate = Calendar.getInstance();
		// Dates before this point, six weeks ago, need the premium version; see confirmPress.
		startDate.add(Calendar.WEEK_OF_YEAR, -6);
		Calendar now = Calendar.getInstance();
		if ( getArguments() != null ) {
			// Retrieve fragment state arguments
			now.setTimeInMillis(getArguments().getLong("start_date", System.currentTimeMillis()));
			// resolution must be 4, 5 or 6, since later code indexes arrays with resolution-4.
			resolution = getArguments().getInt("resolution");
			barChartType = getArguments().getInt("barchart_type");
			// The Bundle list getters return null for a missing key; the checks below replace null
			// with an empty list.
			barChartFilter = getArguments().getIntegerArrayList("barchart_filter");
			exerciseFilter = getArguments().getStringArrayList("barchart_exercisefilter");
			goalTitle = getArguments().getString("goal_title", "");
			goalColor = getArguments().getInt("goal_color");
		}
		// Initialize the barchart-related data.
		if (barChartFilter == null) {
			barChartFilter = new ArrayList<Integer>();
		}
		if (exerciseFilter == null ) {
			exerciseFilter = new ArrayList<String>();
		}
		if ( resolution == 5 )
			timeSpan = 2;
		else if ( resolution == 6 ) {
			timeSpan = 3;
		}
		// Load the shared preferences.
		if ( getActivity() != null ) {
			// onCreateView and setupDateSelection use viewModel and prefs, so both must be set
			// here. The view model is scoped to the activity and outlives this fragment's view.
			prefs = new AppSettings(getActivity());
			// Initialize the view model.
			viewModel = new androidx.lifecycle.ViewModelProvider(getActivity()).get(GoalsViewModel.class);
			// Initialize the view model, for daily summary information.
			viewModel.initialize(prefs, FitDataHelper.buildRange(now, resolution, timeSpan, prefs.getIntSettingFromPrefs("6")));
		}
		// Labels go into a static array shared by all instances and are reloaded on every create.
		loadButtonLabels();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// The title and color saved in onSaveInstanceState take precedence over the arguments read
		// in onCreate.
		if ( savedInstanceState != null ) {
			goalTitle = savedInstanceState.getString("goal_title", "");
			goalColor = savedInstanceState.getInt("goal_color");
		}
		// The inflated layout.
		rootView = inflater.inflate(R.layout.goal_history_fragment, container, false);
		FitBrowserApplication.logScreenView( getActivity(), "GoalHistoryFragment");
		// Create an observer to retrieve changes to chart data settings & populate the bar chart.
		GoalsViewModel viewModel = this.viewModel;
		LiveData<FitChartBuilder> chartdata = viewModel.getDailySummary();
		// The current value is taken before observing. If it is non-null, its config overrides the
		// argument values below and no new load starts.
		chartData = chartdata.getValue();
		ChartViewModelObserver dailyObserver = new ChartViewModelObserver(this);
		chartdata.observe(getViewLifecycleOwner(), dailyObserver);
		// Setup the date section.
		LiveData<TripleCalendar> sleephistory = viewModel.getSelectedRange();
		goalHistory = sleephistory.getValue();
		SleepGoalObserver sleepGoalObserver = new SleepGoalObserver(this);
		sleephistory.observe(getViewLifecycleOwner(), sleepGoalObserver);
		// Get view parameters from the chart data.
		if ( chartData != null ) {
			// columnCount carries the resolution and rowCount the time span, as loadGoalHistory
			// writes them. This must happen before the buttons and date widget are set up, because
			// they read these fields.
			resolution = chartData.config.columnCount;
			timeSpan = chartData.config.rowCount;
			barChartFilter = chartData.config.selectedIds;
			exerciseFilter = chartData.config.hints;
		}
		// Set top texts
		showGoalTitle();
		// Setup and activate the time range buttons and date pickers.
		setupResolutionButtons();
		setupTimePeriodButtons();
		setupDateSelection();
		// Configure the chart view.
		updateChart();
		// Initialize misc. states.
		account = FitBrowser.signInSilently(getActivity());
		// Retrieve the goals history.
		if ( chartData == null ) {
			// Loads only when the view model holds no chart yet; account must be fetched first
			// because it is passed in.
			loadGoalHistory(account, false);
		}

		// This snackbar is just used to post the 'cancel' message.
		Snackbar bar = Snackbar.make(((GoalHistoryActivity)getActivity()).getFrameContainer(), R.string.longtime_cancel, Snackbar.LENGTH_INDEFINITE);
		// The host activity must be a GoalHistoryActivity, or the cast above fails. The cancel
		// action forwards to this fragment's view model.
		bar.setAction(R.string.cancel, new SnackbarCancelListener(this));
		snackbar = bar;
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle instanceState) {
		// Only the title and color are saved here; the chart settings survive through the view
		// model's chart data.
		instanceState.putString("goal_title", goalTitle);
		instanceState.putInt("goal_color", goalColor);
		super.onSaveInstanceState(instanceState);
	}

    // Loads the string arrays for the resolution button labels
	private void loadButtonLabels() {
    	// Row order must match resolution-4: daily, weekly, monthly. Each array needs at least
    	// three entries.
    	periodButtonLabels[0] = getResources().getStringArray(R.array.daily_res_button_text);
    	periodButtonLabels[1] = getResources().getStringArray(R.array.weekly_res_button_text);
    	periodButtonLabels[2] = getResources().getStringArray(R.array.monthly_res_button_text);
    }

    // Setup the date selection widgets (date pickers)
    private void setupDateSelection() {
        DateSelectionView dateSelector = (DateSelectionView) rootView.findViewById(R.id.dateSelectionView);
        dateSelector.configure(getChildFragmentManager(), goalHistory, timeSpan, resolution, prefs.getIntSettingFromPrefs("6"), this, this);
    }

	// Setup the resolution buttons
	private void setupResolutionButtons() {
		MaterialButtonToggleGroup resolutionButtons = (MaterialButtonToggleGroup) rootView.findViewById(R.id.resolutionButtonGroup);
		// resolution-4 maps 4, 5 and 6 to the daily, weekly and monthly button.
		resolutionButtons.check(resolutionButtonIds[resolution-4]);
		resolutionButtons.addOnButtonCheckedListener(this);
	}

	private void setupTimePeriodButtons() {
		// Configure the custom button group for number of resolution widgets.
		MaterialButtonToggleGroup tpButtons = (MaterialButtonToggleGroup) rootView.findViewById(R.id.timePeriodButtonGroup);
		// The labels and the selection are set before this fragment is added as the listener.
		updateTimePeriodButtons();
		// Setup the time period buttons listener.
		tpButtons.addOnButtonCheckedListener(this);
	}

	private void showGoalTitle() {
		TextView title = (TextView)rootView.findViewById(R.id.goalHistTitleTextview);
		title.setText(goalTitle);
	}

    // Updates the chart view with the bar color and the current chart data.
	final void updateChart() {
		ChartDataView chartView = (ChartDataView)rootView.findViewById(R.id.chartData);
		chartView.setBarColor(goalColor);
		chartView.setChartDataContainer(chartData);
	}

    // Update the date widget display with new data.
    private void updateDateSelection() {
        DateSelectionView dateSelector = (DateSelectionView) rootView.findViewById(R.id.dateSelectionView);
        dateSelector.setResolutionAndPeriod(timeSpan, resolution);
    }

    // This method handles updating the time frame buttons to appropriate values for the new selected resolution.
    private void updateTimePeriodButtons() {
		MaterialButtonToggleGroup resolutionButtons = (MaterialButtonToggleGroup) rootView.findViewById(R.id.timePeriodButtonGroup);
		MaterialButton firstButton = (MaterialButton) rootView.findViewById(R.id.firstTimePeriod);
		MaterialButton secondButton = (MaterialButton)rootView.findViewById(R.id.secondTimePeriod);
		MaterialButton thirdButton = (MaterialButton)rootView.findViewById(R.id.thirdTimePeriod);

		firstButton.setText(periodButtonLabels[resolution-4][0]);
		secondButton.setText(periodButtonLabels[resolution-4][1]);
		thirdButton.setText(periodButtonLabels[resolution-4][2]);
		// Correct the time period if out or range.
		switch ( resolution ) {
			// Clamps timeSpan into the columns that hold a button id in timePeriodButtonIds: 1-3
			// daily, 2-4 weekly, 3-5 monthly. Example: switching from monthly span 5 to daily
			// gives span 3.
			case 4:
				if ( timeSpan > 3 )
					timeSpan = 3;
				break;
			case 5:
				if ( timeSpan > 4 ) {
					timeSpan = 4;
				}
				else {
					if (timeSpan == 1)
						timeSpan = 2;
				}
				break;
			case 6:
				if ( timeSpan < 3 )
					timeSpan = 3;
		}
		// Select the time period button.
    	resolutionButtons.check(timePeriodButtonIds[resolution-4][timeSpan]);
    }

	private void loadGoalHistory(GoogleSignInAccount account, boolean refresh) {
		// Reads the range from the view model, so a new range must be stored there before this
		// call.
		ChartOptions.Builder d = new ChartOptions.Builder(viewModel.getSelectedRange().getValue());
		d.setPageSize(barChartType);
		d.setPageIndex(0);
		d.setColumnCount(resolution);
		d.setRowCount(timeSpan);
		d.setSelectedIds(barChartFilter);
		d.setHints(exerciseFilter);
		d.setExcludedIds( new ArrayList<Integer>() );
		ChartOptions data = d.build();

		// Indicate that loading is going on.
		isLoading = true;
		// If the determinate bar is already showing, it is kept and reset to 0. Otherwise the
		// plain bar is shown until onSelected reports progress 0.
		if ( goalsLoaded == false ) {
			if (loadingShown) {
				// Display the 'cancel this operation' message/button.
				setLoading(true);
				setProgressBarVisible(false);
			} else {
				setLoading(false);
				setProgressBarVisible(true);
			}
		}
		// Load the data.
		viewModel.loadSelectedChartData(data, prefs, account, refresh, this);
	}

	// Handle selections in the resolution and time period button groups.
	// These determine the time frame which the calendar picker widget allows.
	@Override
	public void onButtonChecked(MaterialButtonToggleGroup group, int id, boolean isChecked) {
		if ( !isChecked )
			// Ignore uncheck events.
			return;
		// May be null when the fragment is detached; the premium prompts are then skipped and the
		// change is accepted.
		GoalHistoryActivity activity = ( GoalHistoryActivity)getActivity();
		// If this is the resolution button group, update the resolution and the time period button group.
		if ( group.getId() == R.id.resolutionButtonGroup ) {
			int newResolution = 4;
			switch (id) {
				case R.id.daily:
					newResolution = 4;
					resolution = newResolution;
					updateTimePeriodButtons();
					break;
				case R.id.weekly:
					newResolution = 5;
					resolution = newResolution;
					updateTimePeriodButtons();
					break;
				case R.id.monthly:
					newResolution = 6;
					// If premium version is not available, show the prompt and restore the previous button.
					if ( activity != null ) {
						if (!activity.showPremiumPrompt("Premium version required to see monthly goal data."))
						{
							// resolution still holds the old value here, so this is the previously
							// checked button.
							group.check(resolutionButtonIds[resolution - 4]);
							return;
						}
					}
					resolution = newResolution;
					updateTimePeriodButtons();
			}
		}
		else if ( group.getId() == R.id.timePeriodButtonGroup ) {
			// If the time period button group was invoked, update data on the calendar picker.
			int previousTimeSpan = timeSpan;
			switch (id) {
				case R.id.firstTimePeriod:
					// timePeriodValues is indexed by button, then by resolution, which is the
					// reverse of timePeriodButtonIds. Weekly second button: timePeriodValues[1][1]
					// = 3, and timePeriodButtonIds[1][3] is secondTimePeriod.
					timeSpan = timePeriodValues[0][resolution-4];
					break;
				case R.id.secondTimePeriod:
					timeSpan = timePeriodValues[1][resolution-4];
					break;
				case R.id.thirdTimePeriod:
					timeSpan = timePeriodValues[2][resolution-4];
					break;
			}
			if ( timeSpan > 2 ) {
				if ( activity != null ) {
					if ( !activity.showPremiumPrompt("Premium version required to see more than one months goal history."))
					{
						timeSpan = previousTimeSpan;
						// previousTimeSpan is a valid column for the unchanged resolution, so this
						// lookup stays in range.
						group.check(timePeriodButtonIds[resolution - 4][previousTimeSpan]);
						return;
					}
				}
			}
		}
        // Reached only when the change was accepted. No data load starts in this method.
        updateDateSelection();
	}

	/*-----------------------------------------------------------------------------------*/
	// Date Changed Listener interface.
	@Override
	public void onDateChanged(TripleCalendar newRange) {
        // Stored first because loadGoalHistory reads the range back from the view model.
        viewModel.setSelectedRange(newRange);
		loadGoalHistory(account, false);
	}
    /*-----------------------------------------------------------------------------------*/

    final void setLoading(boolean visible) {
		// setLoading always records the state in loadingShown; setLoadingState with false only
		// changes the bar.
		setLoadingState( visible, true);
	}

	private void setLoadingState(boolean visible, boolean changeState) {
		if ( changeState )
			loadingShown = visible;
		ProgressBar b = (ProgressBar)rootView.findViewById(R.id.hr_determine_progressBar2);
		b.setProgress(0);
		if ( visible ) {
			b.setVisibility(View.VISIBLE);
			// The start time feeds the four-second check in onSelected. Long.MAX_VALUE makes that
			// difference negative while no load is shown.
			progressStartTime = System.currentTimeMillis();
		}
		else {
			if (snackbar != null)
				snackbar.dismiss();
			progressStartTime = Long.MAX_VALUE;
			b.setVisibility(View.GONE);
		}
	}

	/**
	 * Long.MAX_VALUE means no determinate load is in progress.
	 */
	private long progressStartTime = Long.MAX_VALUE;

	final void setProgressBarVisible(boolean visible) {
		ProgressBar b = (ProgressBar)rootView.findViewById(R.id.hr_progressBar2);
		if ( visible ) {
			b.setVisibility(View.VISIBLE);
		}
		else {
			b.setVisibility(View.GONE);
		}
	}

	private void setProgress(int progress) {
		ProgressBar b = (ProgressBar)rootView.findViewById(R.id.hr_determine_progressBar2);
		if ( progress == 0 || progress == 1 ) {
			b.setProgress(progress);
		}
		else {
			b.setProgress(progress);
		}
	}

	/*-----------------------------------------------------------------------------------*/
	// GoalsViewModel SelectionListener interface
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onSelected(int progress) {
		// Progress 0 swaps the plain bar for the determinate one and restarts the timer; 100 swaps
		// back.
		if ( progress == 0 ) {
			setProgressBarVisible(false);
			setLoading(true);
		}
		setProgress(progress);
		// Offer cancelling once loading has taken longer than four seconds.
		if ( System.currentTimeMillis()-progressStartTime> 4000)
			snackbar.show();
		if ( progress == 100 ) {
			setLoading(false);
			setProgressBarVisible(true);
		}
	}
	// End GoalsViewModel SelectionListener interface

	/*-----------------------------------------------------------------------------------*/
	// ButtonPressListener interface
	@Override
	public boolean confirmPress(int id) {
		// The result is the negation of showPremiumPrompt, and false when there is no activity or
		// no prompt applies. Button 0 prompts only when the range starts before startDate, button
		// 2 always prompts, and other ids never do.
		GoalHistoryActivity activity = (GoalHistoryActivity)getActivity();
		if ( activity == null )
			return false;
		if ( id == 0 ) {
			if (goalHistory.firstCalendar.before(startDate)) {
				// If premium version is not available, show the prompt.
				return !activity.showPremiumPrompt("Premium version required to see all goal history.");
			}
		}
		else if ( id == 2 ) {
			return !activity.showPremiumPrompt("Premium version required to change date freely to see all goal history.");
		}
		return false;
	}
	// End ButtonPressListener interface
	/*-----------------------------------------------------------------------------------*/

	// Creates the fragment with its arguments.
	public static GoalHistoryFragment newInstance(long startDate, int resolution, int barChartType,
						ArrayList<Integer> selectedTypeIds, ArrayList<String> selectedExercises,
												  String goalTitle, int goalColor) {
		// Null lists are allowed; onCreate replaces them with empty ones.
		GoalHistoryFragment fragObject = new GoalHistoryFragment();
		Bundle args = new Bundle();
		args.putLong("start_date", startDate);
		args.putInt("resolution", resolution);
		args.putInt("barchart_type", barChartType);
		args.putString("goal_title", goalTitle);
		args.putIntegerArrayList("barchart_filter", selectedTypeIds);
		args.putStringArrayList("barchart_exercisefilter", selectedExercises);
		args.putInt("goal_color", goalColor);
		fragObject.setArguments(args);
		return fragObject;
	}
}
