package net.garredex.fitbrowser;

import android.content.Context;
import android.os.Bundle;
import android.transition.Visibility;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;

/**
 * A fragment for showing sleep data.
 */
public class SleepFragment extends Fragment
    implements SleepDataAdapter.SleepItemListener, DateSelectionView.DateChangeListener,
        DateSelectionView.ButtonPressListener, FitBrowser.HelpProvider {

  /** The hosting BaseActivity. */
  private BaseActivity host = null;
  /** True if data has been requested. */
  private boolean dataRequested = false;
  /** The root view. */
  private View rootView;
  /** The adapter for the data that will be in the RecyclerView. */
  SleepDataAdapter adapter = null;
  /** The earliest allowed date for the view. */
  Calendar minDate;
  /** The data that populates the RecyclerView. */
  ArrayList<GoalsViewModel.SleepSession> sleepData = null;
  /** An aggregated summary of the data. */
  FitChartBuilder sleepSummary = null;
  /** The currently selected date. */
  TripleCalendar selectedDate = null;
  /** The goals set in the app internal memory. */
  ArrayList<Goals> goals = null;
  /** The ViewModel for holding the View's data. */
  private GoalsViewModel viewModel;

  /** Set up the ui elements for date selection. */
  private void setupDateSelection() {
    // Uses the same prefs setting "6" as requestData, so the picker and the initial load work on
    // matching ranges.
    DateSelectionView dateSelectionView = rootView.findViewById(R.id.dateSelectionView);
    dateSelectionView.configure(getChildFragmentManager(), selectedDate, 1, 4,
        host.getSettings().getIntSettingFromPrefs("6"), this, this);
  }

  /**
   * Factory method.
   * @return a new SleepFragment instance
   */
  public static SleepFragment newInstance() {
    // The fade only animates the fragmentSleep view when the fragment enters.
    SleepFragment fragment = new SleepFragment();
    Visibility fade = new com.google.android.material.transition.platform.MaterialFadeThrough();
    fade.addTarget(R.id.fragmentSleep);
    fragment.setEnterTransition(fade);
    return fragment;
  }

  /**
   * Request data as soon as the host provides a valid account.
   */
  public void requestData() {
    // One-shot per fragment instance: later calls do nothing even if the first found no account.
    // Date changes go through onDateChanged instead.
    if (!dataRequested) {
      dataRequested = true;
      // Skips the load when the shared view model already holds sessions, e.g. when the view is
      // recreated.
      if (sleepData == null) {
        TripleCalendar calendars = FitDataHelper.buildRange(selectedDate.thirdCalendar, 4, 1,
            host.getSettings().getIntSettingFromPrefs("6"));
        loadSleepForDate(calendars);
      }
    }
  }

  @Override
  public void onAttach(Context ctx) {
    super.onAttach(ctx);
    // Requires the hosting activity to be a BaseActivity; any other host throws ClassCastException
    // here.
    this.host = (BaseActivity) getActivity();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fixed when the fragment is created: three weeks before that moment. confirmPress compares
    // against it.
    minDate = Calendar.getInstance();
    minDate.add(Calendar.WEEK_OF_YEAR, -3);
    // Obtain the shared view model.
    if (getActivity() != null) {
      // Scoped to the activity, so the data survives view recreation. It is shared with other
      // fragments of the same activity. Relies on host, which onAttach sets before onCreate runs.
      viewModel = ViewModelProviders.of(getActivity()).get(GoalsViewModel.class);
      viewModel.initializeDefault(host.getHelper());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_sleep, container, false);
    FitBrowserApplication.logScreenView(host, "SleepFragment");
    // These host changes are undone in onDestroyView.
    host.applyElevation(0, false);
    host.applyStatusColor(R.color.sleep_date_selection_background, false);
    // Populate the live data.
    LiveData<ArrayList<GoalsViewModel.SleepSession>> sleepSessions = viewModel.getSleepSessions();
    // Current values are read synchronously so the adapter and the no-data message start from
    // cached data. The observers then deliver later updates.
    sleepData = sleepSessions.getValue();
    sleepSessions.observe(getViewLifecycleOwner(), new ChartDataListObserver(this));
    goals = (ArrayList) viewModel.getGoals().getValue();
    viewModel.getGoals().observe(getViewLifecycleOwner(), new SleepGoalsObserver(this));
    // Observe the summary data.
    LiveData<FitChartBuilder> durationProgress = viewModel.getDurationProgress();
    sleepSummary = durationProgress.getValue();
    durationProgress.observe(getViewLifecycleOwner(), new SummaryDataObserver(this));
    LiveData<TripleCalendar> weekRange = viewModel.getWeekRange();
    selectedDate = weekRange.getValue();
    weekRange.observe(getViewLifecycleOwner(), new ViewModelFieldObserver(this));

    // Set up the RecyclerView.
    RecyclerView recyclerView = rootView.findViewById(R.id.sleeplistview);
    // sleepData and sleepSummary may still be null here; the adapter then reports zero items.
    adapter = new SleepDataAdapter(sleepData, sleepSummary, this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(host);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    // The scroll listener works with the date selection view.
    DateSelectionView dateSelectionView = rootView.findViewById(R.id.dateSelectionView);
    recyclerView.addOnScrollListener(new ElevationScrollListener(this, dateSelectionView));

    // Show a message if no data is available.
    if (adapter != null && adapter.getItemCount() != 0) {
      // Hide the no data message.
      setNoSleepVisible(false);
    } else {
      // Show text box informing there is no data this week.
      setNoSleepVisible(true);
    }

    // Needs selectedDate from the view model, which is read above.
    setupDateSelection();

    // Request the data.
    if (host.getSignedInAccount() != null) {
      // Without an account nothing is loaded here; the host is expected to call requestData once
      // an account is available.
      requestData();
    }

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Restore the host's app bar elevation and status bar color.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Restores elevation 4 and the default status bar color set up in onCreateView. This is
    // skipped when the fragment has already lost its activity.
    if (getActivity() != null) {
      host = (BaseActivity) getActivity();
      host.applyElevation(4, true);
      host.applyStatusColor(0, true);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so loadSleepForDate returns early once the fragment is detached.
    host = null;
  }


  /**
   * @param visible If true, show the progress bar, otherwise hide it.
   */
  void setProgressVisible(boolean visible) {
    ProgressBar progressBar = rootView.findViewById(R.id.sleep_progressbar);
    if (visible) {
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
  }


  public static void showSleepGoalDialog(ArrayList<Goals> goals, androidx.fragment.app.FragmentManager fragmentManager) {
    // -1 with a null goal when no list or no sleep goal exists; the dialog is then opened for a
    // new goal.
    int goalIndex = -1;
    Goals goal = null;
    if (goals != null) {
      goalIndex = Goals.getSleepGoalIndex(goals);
      if (goalIndex != -1) {
        goal = goals.get(goalIndex);
      }
    }
    DurationGoalDialog.newInstanceWithFlag(goal, goalIndex, true)
        .show(fragmentManager.beginTransaction(), DurationGoalDialog.TAG);
  }

  private void loadSleepForDate(TripleCalendar calendars) {
    // Load the data.
    if (host == null) return;
    GoogleSignInAccount account = host.getSignedInAccount();
    AppSettings settings = host.getSettings();
    // With no account nothing is fetched and the progress bar stays as it was.
    if (account != null) {
      // Show the progress bar.
      setProgressVisible(true);
      // Fetch the data.
      viewModel.loadSleep(account, calendars, settings);
    }
  }


  @Override
  public void onItemClick(View v, int position, boolean fullRequested) {
    // Guards against a click on a row that no longer exists after the list was replaced.
    if (position < sleepData.size()) {
      GoalsViewModel.SleepSession session = sleepData.get(position);
      // Open the details with one second of margin before and after the session.
      SleepDetailActivity.launch(host, session.session.getIdentifier(),
          session.session.getStartTime(TimeUnit.MILLISECONDS) - 1000L,
          session.session.getEndTime(TimeUnit.MILLISECONDS) + 1000L,
          fullRequested, v);
    }
  }

  @Override
  public boolean confirmPress(int buttonIndex) {
    // Index 0 is checked against the currently selected range, which must start no earlier than
    // minDate. Index 2 always goes through the premium prompt, and other indices return false.
    // Each prompt result is returned inverted.
    if (buttonIndex == 0) {
      // Ensure the new date isn't going to be more than 3 weeks in the past.
      TripleCalendar nextWeek = selectedDate;
      if (nextWeek.firstCalendar.before(minDate)) {
        // Premium feature.
        return !host.showPremiumPrompt("Premium version required to see more than 3 weeks sleep history");
      }
    } else if (buttonIndex == 2) {
      return !host.showPremiumPrompt("Premium version required to change date freely to see all sleep history.");
    }
    return false;
  }

  @Override
  public void onFullScreenClick(View view) {
    // Set on the card before starting the activity, so the shared view carries this name into the
    // transition.
    ViewCompat.setTransitionName(view, "sleep_statistics");
    SleepStatisticsActivity.launch(host, selectedDate.thirdCalendar.getTimeInMillis(), view, host.isPremium());
  }

  /**
   * @param visible If true, make visible the no sleep textview, otherise hide it.
   */
  void setNoSleepVisible(boolean visible) {
    TextView textView = rootView.findViewById(R.id.noSleepTextview);
    if (visible) {
      textView.setVisibility(View.VISIBLE);
    } else {
      textView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDateChanged(TripleCalendar calendars) {
    // Reloads on every date change, unlike requestData, which loads only once.
    loadSleepForDate(calendars);
  }

  @Override
  public String getHelpUrl() {
    return "https://help.example/sleep.html";
  }
}
