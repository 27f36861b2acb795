/*
 * Screen that lists stored weight measurements for a date range and opens dialogs to add, edit or
 * delete them. It shares a GoalsViewModel scoped to the host activity: onCreate builds the default
 * range and initializes the model, and onCreateView subscribes to the model's weight list,
 * selected entry and average value and asks the model for data it does not yet hold. Date changes
 * from the DateSelectionView come back through onDateChanged, which reloads the list. The range
 * survives recreation through the saved-state bundle. Row taps and long presses arrive through the
 * adapter's ItemClickListener callbacks.
 */
package net.garredex.fitbrowser;

import android.os.Bundle;
import android.transition.Visibility;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ModifyWeightFragment extends Fragment implements DateSelectionView.DateChangeListener,
		DateSelectionView.ButtonPressListener, FitBrowser.HelpProvider, WeightEntryAdapter.ItemClickListener {
	private View rootView;

	DataSet dataSet = null;
	GoalsViewModel viewModel = null;
	boolean loaded = false;
	boolean reloadPending = false;
	boolean premiumChecked = false;
	AppSettings prefs = null;
	TripleCalendar dateRange = null;
	/**
	 * First and last period indexes are passed to both FitDataHelper.buildRange and
	 * DateSelectionView.configure; buildRange takes them in the order last, then first.
	 */
	int firstPeriod = 1;
	int lastPeriod = 4;
	/**
	 * Stays null until the view model holds a list; onCreateView treats null as "not loaded yet"
	 * and starts a load.
	 */
	ArrayList<WeightMeasurement> weights = null;
	WeightEntryAdapter adapter = null;
	WeightMeasurement selectedWeight = null;
	/**
	 * Starts at 0, which makes onCreateView ask the model to fetch sessions; a positive average
	 * from the model skips that fetch.
	 */
	float currentWeight = 0f;
	/**
	 * Read once in onCreate and passed unchanged to the formatter, the list adapter and every
	 * AddWeightDialogFragment.
	 */
	int weightUnit = 0;
	UnitFormatter weightFormatter = null;
	DecimalFormat decimalFormat = new DecimalFormat("###.#");
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.US);
	GoogleSignInAccount account;
	Calendar earliestDate;

	public ModifyWeightFragment() {

	}

	/**
	 * Always returns false for every period.
	 */
	@Override
	public boolean confirmPress(int period) {
		return false;
	}

	public static ModifyWeightFragment newInstance() {
		ModifyWeightFragment fragment = new ModifyWeightFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		Visibility enterTransition = new com.google.android.material.transition.platform.MaterialFadeThrough();
		enterTransition.addTarget(R.id.modifyweightlayout);
		fragment.setEnterTransition(enterTransition);
		return fragment;
	}

	/**
	 * The entry is read from the same list the adapter was built with, so position must index into
	 * weights; the yes button hands that entry to ConfirmSaveListener and no just closes the
	 * dialog.
	 */
	@Override
	public void onItemLongClick(View view, int position) {
		WeightMeasurement entry = weights.get(position);
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.RoundedCornersDialog).setMessage("Do you want to delete saved weight at: " +
				FitBrowser.formatDateTime(getActivity(), entry.getTimestamp()) + "?")
				.setCancelable(false)
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new ConfirmSaveListener(this, entry))
				.create();
		// getWindow can return null, so the sliding animation is only applied when a window
		// exists.
		if (alertDialog.getWindow() != null) {
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
		}
		alertDialog.show();
	}

	@Override
	public void onItemClick(View view, int position) {
		// Opens the weight dialog pre-filled with this entry's timestamp, weight and body fat,
		// with a last flag of true; the add action in onOptionsItemSelected passes false and a
		// zero timestamp instead.
		WeightMeasurement entry = weights.get(position);
		AddWeightDialogFragment pickerFragment = AddWeightDialogFragment.newInstance(entry.getTimestamp(),
				entry.getWeight(), entry.getBodyFat(), weightUnit, 0, true);
		pickerFragment.show(getChildFragmentManager().beginTransaction(), AddWeightDialogFragment.TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		earliestDate = Calendar.getInstance();
		earliestDate.add(Calendar.WEEK_OF_YEAR, -6);
		Calendar date = Calendar.getInstance();
		// Without an attached activity, prefs, viewModel and dateRange stay null.
		if (getActivity() != null) {
			prefs = new AppSettings(getActivity());
			// Scoping the ViewModelProvider to the activity makes this fragment share one
			// GoalsViewModel instance with other fragments of the same activity.
			viewModel = new ViewModelProvider(getActivity()).get(GoalsViewModel.class);
			// The default range is built around the current time, using lastPeriod 4 and
			// firstPeriod 1 together with an integer read from preferences.
			dateRange = FitDataHelper.buildRange(date, lastPeriod, firstPeriod, prefs.getIntSettingFromPrefs("6"));
			viewModel.initialize(prefs, dateRange);
		}
		weightUnit = AppSettings.getIntSetting("48", getActivity());
		weightFormatter = new UnitFormatter(8, weightUnit);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.modify_weight_fragment, container, false);
		FitBrowserApplication.logScreenView(getActivity(), "ModifyWeightFragment");
		final FragmentActivity activity = getActivity();
		setHasOptionsMenu(true);
		// A saved bundle replaces the range built in onCreate; the three millisecond values are
		// the ones onSaveInstanceState wrote, so the user's chosen range survives recreation.
		if (savedInstanceState != null) {
			long start = savedInstanceState.getLong("START_TIME");
			long end = savedInstanceState.getLong("END_TIME");
			long anchor = savedInstanceState.getLong("ANCHOR_TIME");
			Calendar startDate = Calendar.getInstance();
			startDate.setTimeInMillis(start);
			Calendar endDate = Calendar.getInstance();
			endDate.setTimeInMillis(end);
			Calendar anchorDate = Calendar.getInstance();
			anchorDate.setTimeInMillis(anchor);
			dateRange = new TripleCalendar();
			dateRange.firstCalendar = startDate;
			dateRange.secondCalendar = endDate;
			dateRange.thirdCalendar = anchorDate;
		}
		// Each LiveData's current value is read before observing, so the adapter and currentWeight
		// start from data the model already holds instead of waiting for the first callback.
		final LiveData<ArrayList<WeightMeasurement>> weightList = viewModel.getTimeSlots();
		weights = weightList.getValue();
		// Observers bound to getViewLifecycleOwner stop receiving updates when this view is
		// destroyed, so no callback reaches a dead view.
		weightList.observe(getViewLifecycleOwner(), new EntryListObserver(this));
		final LiveData<WeightMeasurement> target = viewModel.getTargetRange();
		selectedWeight = target.getValue();
		target.observe(getViewLifecycleOwner(), new WrittenWeightObserver(this));
		final LiveData<Float> value = viewModel.getAverageValue();
		Float avg = value.getValue();
		if (avg != null) {
			currentWeight = avg;
		}
		value.observe(getViewLifecycleOwner(), new GoalValueObserver(this));
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.weightlistview);
		adapter = new WeightEntryAdapter(weights, weightUnit, this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		setupDateSelection();
		account = FitBrowser.signInSilently(getActivity());
		// A null list means the model has not loaded weights yet; the progress bar is shown and a
		// load for dateRange is started.
		if (weights == null) {
			showProgress(true);
			viewModel.loadWeightRange(account, dateRange);
		}
		// With no positive average weight known, sessions are fetched as of the current time.
		if (currentWeight <= 0f) {
			final long millis = System.currentTimeMillis();
			viewModel.fetchSessions(account, millis);
		}
		// The flag under key "537" is set right after the dialog is shown, so the
		// experimental-feature notice appears only once.
		if (!prefs.getBooleanSetting("537")) {
			DialogFactory.showInfoDialog(activity, getString(R.string.edit_weight),
					getString(R.string.experimental), null).show();
			prefs.putBooleanSetting("537", true, true);
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_add) {
			// A negative current weight is clamped to 0 before pre-filling the add dialog.
			float weight = currentWeight >= 0 ? currentWeight : 0;
			AddWeightDialogFragment pickerFragment = AddWeightDialogFragment.newInstance(0, weight, 0, weightUnit, 1,
					false);
			pickerFragment.show(getChildFragmentManager().beginTransaction(), AddWeightDialogFragment.TAG);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		// The keys written here must match those read back in onCreateView.
		outBundle.putLong("START_TIME", dateRange.firstCalendar.getTimeInMillis());
		outBundle.putLong("END_TIME", dateRange.secondCalendar.getTimeInMillis());
		outBundle.putLong("ANCHOR_TIME", dateRange.thirdCalendar.getTimeInMillis());
		super.onSaveInstanceState(outBundle);
	}

	@Override
	public void onDateChanged(TripleCalendar date) {
		// The new range replaces the stored one before the reload, so the load and a later
		// onSaveInstanceState both use it.
		dateRange = date;
		reloadWeights();
	}

	void showProgress(boolean show) {
		ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		if (show) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			// GONE also removes the bar from layout, unlike INVISIBLE.
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the progress bar, then asks the model to reload weights for the current account and
	 * dateRange.
	 */
	final void reloadWeights() {
		showProgress(true);
		viewModel.loadWeightRange(account, dateRange);
	}

	private void setupDateSelection() {
		DateSelectionView dateSelectionView = (DateSelectionView) rootView.findViewById(R.id.dateSelectionView);
		dateSelectionView.configure(getChildFragmentManager(), dateRange,
				firstPeriod, lastPeriod, prefs.getIntSettingFromPrefs("6"),
				this, this);
	}

	@Override
	public String getHelpUrl() {
		return "https://help.example/weight.html";
	}
}
