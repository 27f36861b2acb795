/*
 * Shows a chart of sleep data with controls for resolution, time period, date range and sleep
 * stage, backed by a GoalsViewModel scoped to the host activity. onCreate seeds the view model
 * with a range built from the start_date argument. onCreateView restores resolution, period and
 * selected types from any cached chart, wires up the controls and loads data only when nothing is
 * cached. User changes go through onButtonChecked, onCheckedChanged and onDateChanged, and the
 * last two call loadSleepData, which builds ChartOptions and asks the view model to load; progress
 * comes back through onSelected. Monthly data, periods above 2 and earlier dates are gated through
 * the activity's requirePremium.
 */
package net.garredex.fitbrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.garredex.fitbrowser.goals.Goals;

public class SleepStatisticsFragment
  extends Fragment
  implements
    MaterialButtonToggleGroup.OnButtonCheckedListener,
    GoalsViewModel.SelectionListener,
    DateSelectionView.DateChangeListener,
    ChipGroup.OnCheckedChangeListener,
    DateSelectionView.ButtonPressListener {

  /**
   * Every findViewById in this class goes through the inflated layout, so the view helpers work
   * only after onCreateView.
   */
  private View rootView;
  /**
   * Indexed by resolution-4, so 4, 5 and 6 map to the daily, weekly and monthly buttons.
   */
  private static final int[] resolutionIds =
    {R.id.daily, R.id.weekly, R.id.monthly};
  /**
   * Static, so it is shared by all instances; loadButtonTexts fills one row of three labels per
   * resolution before any view is set up.
   */
  private static final String[][] resolutionButtonTexts =
    new String[3][3];
  FitChartBuilder sleepData = null;
  private GoalsViewModel viewModel = null;
  boolean progressVisible = false;
  boolean requestPending = false;
  boolean initialized = false;
  AppSettings preferences = null;
  GoogleSignInAccount account;
  Calendar earliestDate;
  TripleCalendar sleepHistory = null;
  /**
   * Sent as the chart row count; updateTimePeriodButtons keeps it within the range allowed for the
   * current resolution.
   */
  int timePeriod = 1;
  /**
   * 4, 5 or 6 for daily, weekly or monthly; it is sent as the chart column count and, minus 4,
   * used as a row index into the tables here.
   */
  int resolution = 4;
  private ArrayList<Integer> sleepTypes = Goals.getSleepActivity();
  double sleepGoal = -1;
  // Button id for each time period value, one row per resolution
  private static int[][] timePeriodButtonIds =
    {{0,R.id.firstTimePeriod,
          R.id.secondTimePeriod,
          R.id.thirdTimePeriod,0,0},
     {0,0,R.id.firstTimePeriod,
          R.id.secondTimePeriod,
          R.id.thirdTimePeriod,0},
     {0,0,0,R.id.firstTimePeriod,
          R.id.secondTimePeriod,
          R.id.thirdTimePeriod}};
  /**
   * Value chosen by each time-period button, indexed [button][resolution-4]; e.g. weekly with the
   * second button gives timePeriodValues[1][1] = 3, and timePeriodButtonIds[1][3] maps that back
   * to secondTimePeriod.
   */
  private static int[][] timePeriodValues =
    {{1,2,3},{2,3,4},{3,4,5}};
  // Chip id paired with the sleep activity type it selects
  private static final int[][] sleepChipTypes =
    {{R.id.chip_sleep,80},
     {R.id.chip_sleep_deep,82},
     {R.id.chip_sleep_light,81},
     {R.id.chip_sleep_rem,83},
     {R.id.chip_sleep_awake,84}};
  /**
   * Long.MAX_VALUE until onSelected records the time of the first progress report.
   */
  private long lastProgressTime = Long.MAX_VALUE;

  void setDetermining(boolean b) {
    setDetermineState(b,true);
  }

  private void loadButtonTexts() {
    resolutionButtonTexts[0] =
      getResources().getStringArray(R.array.daily_res_button_text);
    resolutionButtonTexts[1] =
      getResources().getStringArray(R.array.weekly_res_button_text);
    resolutionButtonTexts[2] =
      getResources().getStringArray(R.array.monthly_res_button_text);
  }

  private void setupDateSelection() {
    DateSelectionView dsv =
      rootView.findViewById(R.id.dateSelectionView);
    dsv.configure(
      getChildFragmentManager(),
      sleepHistory,
      timePeriod,
      resolution,
      preferences.getIntSettingFromPrefs("6"),
      this,
      this);
  }

  private void setupResolutionButtons() {
    MaterialButtonToggleGroup b =
      rootView.findViewById(R.id.resolutionButtonGroup);
    // The button is checked before the listener is registered, so the initial selection does not
    // trigger onButtonChecked; setupTimePeriodButtons follows the same order.
    b.check(resolutionIds[resolution-4]);
    b.addOnButtonCheckedListener(this);
  }

  private void setupSleepChips() {
    Chip chip;
    for(int[] a : sleepChipTypes) {
      chip = rootView.findViewById(a[0]);
      chip.setChecked(sleepTypes.contains(a[1]));
    }
    ChipGroup g =
      rootView.findViewById(R.id.sleepchipGroup);
    g.setOnCheckedChangeListener(this);
  }

  private void setupTimePeriodButtons() {
    MaterialButtonToggleGroup b =
      rootView.findViewById(R.id.timePeriodButtonGroup);
    updateTimePeriodButtons();
    b.addOnButtonCheckedListener(this);
  }

  final void updateChart() {
    ChartDataView cd =
      rootView.findViewById(R.id.chartData);
    cd.setChartDataContainer(sleepData);
  }

  private void updateDateSelection() {
    DateSelectionView dsv =
      rootView.findViewById(R.id.dateSelectionView);
    dsv.setResolutionAndPeriod(timePeriod,resolution);
  }

  private void updateTimePeriodButtons() {
    MaterialButtonToggleGroup b =
      rootView.findViewById(R.id.timePeriodButtonGroup);
    MaterialButton bd =
      rootView.findViewById(R.id.firstTimePeriod);
    MaterialButton bw =
      rootView.findViewById(R.id.secondTimePeriod);
    MaterialButton bm =
      rootView.findViewById(R.id.thirdTimePeriod);
    bd.setText(resolutionButtonTexts[resolution-4][0]);
    bw.setText(resolutionButtonTexts[resolution-4][1]);
    bm.setText(resolutionButtonTexts[resolution-4][2]);
    // Clamps timePeriod to the range valid for the new resolution: daily 1-3, weekly 2-4, monthly
    // 3-5. For example, switching from monthly at 5 to daily gives 3, and from daily at 1 to
    // weekly gives 2, so the lookup below always finds a button rather than a 0 entry.
    switch(resolution) {
      case 4:
        if(timePeriod > 3) {
          timePeriod = 3;
        }
        break;
      case 5:
        if(timePeriod > 4) {
          timePeriod = 4;
        } else if (timePeriod == 1) {
          timePeriod = 2;
        }
        break;
      case 6:
        if(timePeriod < 3) {
          timePeriod = 3;
        }
        break;
    }
    b.check(timePeriodButtonIds[resolution-4][timePeriod]);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Six weeks before now; confirmPress gates ranges that start earlier than this.
    earliestDate = Calendar.getInstance();
    earliestDate.add(Calendar.WEEK_OF_YEAR,-6);
    Calendar sh = Calendar.getInstance();
    if(getArguments() != null) {
      sh.setTimeInMillis(getArguments()
        .getLong("start_date", System.currentTimeMillis()));
    }
    if(getActivity() != null) {
      preferences = new AppSettings(getActivity());
      // The view model is scoped to the activity, so the loaded chart and the selected range
      // outlive this fragment's view and are picked up again in onCreateView.
      viewModel = new ViewModelProvider(getActivity()).get(GoalsViewModel.class);
      viewModel.initialize(preferences,FitDataHelper.buildRange(sh,
        resolution,
        timePeriod,
        preferences.getIntSettingFromPrefs("6")));
    }
    loadButtonTexts();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           final Bundle savedInstanceState) {
    rootView =
      inflater.inflate(R.layout.sleep_statistics_fragment,
        container,
        false);
    FitBrowserApplication.logScreenView(getActivity(),"SleepStatisticsFragment");
    sleepGoal = FitChartBuilder.findGoalValue(
      (List) viewModel.getGoals().getValue(),
      4,
      6,
      preferences,
      Goals.getSleepActivity(),
      null);
    LiveData<FitChartBuilder> s = viewModel.getDailySummary();
    sleepData = s.getValue();
    s.observe(getViewLifecycleOwner(), new SleepChartObserver(this));
    LiveData<TripleCalendar> cl = viewModel.getSelectedRange();
    sleepHistory = cl.getValue();
    cl.observe(getViewLifecycleOwner(), new SleepRangeObserver(this));
    // A cached chart restores the last choices, since loadSleepData sends resolution as the column
    // count, timePeriod as the row count and the chip selection as the selected ids.
    if(sleepData != null) {
      resolution = sleepData.config.columnCount;
      timePeriod = sleepData.config.rowCount;
      sleepTypes = sleepData.config.selectedIds;
      sleepData.setGoals(sleepGoal,-1);
    }
    // Order matters: the time-period buttons depend on resolution, and the date selection reads
    // sleepHistory, timePeriod and resolution set above.
    setupResolutionButtons();
    setupTimePeriodButtons();
    setupDateSelection();
    setupSleepChips();
    updateChart();
    account = FitBrowser.signInSilently(getActivity());
    if(sleepData == null) loadSleepData(account,false);
    return rootView;
  }

  private void setDetermineProgress(int a) {
    ProgressBar dash = rootView.findViewById(R.id.sleep_determine_progressbar);
    if(a != 0 && a != 1) {
      dash.setProgress(a);
    } else {
      dash.setProgress(a);
    }
  }

  public static SleepStatisticsFragment newInstance(long date) {
    SleepStatisticsFragment f = new SleepStatisticsFragment();
    Bundle args = new Bundle();
    args.putLong("start_date", date);
    f.setArguments(args);
    return f;
  }

  void setProgressVisible(boolean b) {
    ProgressBar dash = rootView.findViewById(R.id.sleep_progressbar);
    if(b == true) {
      dash.setVisibility(View.VISIBLE);
    }
    else {
      dash.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean confirmPress(int button) {
    SleepStatisticsActivity a = (SleepStatisticsActivity)getActivity();
    if(a == null) return false;
    // Returns the opposite of requirePremium, so it returns true exactly when the activity
    // refuses. Button 0 is gated only when the range's first calendar is before earliestDate,
    // button 2 always, any other button never; without an activity nothing is gated.
    switch(button) {
      case 0:
        if(sleepHistory.firstCalendar.before(earliestDate)) {
          return !a.requirePremium("Premium version required to see all sleep history.");
        } else return false;
      case 2:
        return !a.requirePremium("Premium version required to change date freely to see all sleep history.");
      default:
        return false;
    }
  }

  @Override
  public void onCheckedChanged(ChipGroup group, int checkedId) {
    // The selection is rebuilt to hold only the type paired with the checked chip. If checkedId
    // matches no chip, as when none is checked, the list stays empty and data reloads with no
    // sleep type.
    sleepTypes.clear();
    for(int[] a : sleepChipTypes) {
      if(a[0] == checkedId) {
        sleepTypes.add(a[1]);
      }
    }
    loadSleepData(account,false);
  }

  private void loadSleepData(GoogleSignInAccount a, boolean force) {
    // The range is read back from the view model, so a new range must be stored there before
    // calling this.
    ChartOptions.Builder b = new ChartOptions.Builder(viewModel.getSelectedRange().getValue());
    b.setPageSize(6);
    b.setPageIndex(0);
    b.setColumnCount(resolution);
    b.setRowCount(timePeriod);
    b.setSelectedIds(sleepTypes);
    b.setExcludedIds(new ArrayList<Integer>());
    ChartOptions o = b.build();
    requestPending = true;
    // If sleep_determine_progressbar is already showing it stays and sleep_progressbar is hidden;
    // otherwise sleep_progressbar is shown until onSelected reports progress.
    if(initialized == false) {
      if(progressVisible == true) {
        setDetermining(true);
        setProgressVisible(false);
      } else {
        setDetermining(false);
        setProgressVisible(true);
      }
    }
    viewModel.loadSelectedChartData(o,preferences,a,force,this);
  }

  @Override
  public void onButtonChecked(
    MaterialButtonToggleGroup group,
    int checkedId,
    boolean isChecked) {
    // The toggle group also reports the button that was unchecked, and only the newly checked one
    // is acted on.
    if(isChecked == false) return;
    SleepStatisticsActivity a = (SleepStatisticsActivity)getActivity();
    if(group.getId() == R.id.resolutionButtonGroup) {
      switch(checkedId) {
        case R.id.daily:
          resolution = 4;
          updateTimePeriodButtons();
          break;
        case R.id.weekly: {
          resolution = 5;
          updateTimePeriodButtons();
          break;
        }
        case R.id.monthly:
          if(a != null) {
            // On refusal the previous resolution button is checked again, and the method returns
            // before resolution or the date selection changes.
            if(!a.requirePremium("Premium version required to see monthly sleep data.")) {
              group.check(resolutionIds[resolution-4]);
              return;
            }
          }
          resolution = 6;
          updateTimePeriodButtons();
          break;
      }
    } else if(group.getId() == R.id.timePeriodButtonGroup) {
      int oldValue = timePeriod;
      switch(checkedId) {
        case R.id.firstTimePeriod:
          timePeriod = timePeriodValues[0][resolution-4];
          break;
        case R.id.secondTimePeriod:
          timePeriod = timePeriodValues[1][resolution-4];
          break;
        case R.id.thirdTimePeriod:
          timePeriod = timePeriodValues[2][resolution-4];
          break;
      }
      // Any period above 2 needs premium: the third daily button, the second and third weekly
      // buttons, and every monthly button. On refusal timePeriod and the checked button go back to
      // their previous values.
      if(timePeriod > 2) {
        if(a != null) {
          if (!a.requirePremium("Premium version required to see more than one months sleep history.")) {
            timePeriod = oldValue;
            group.check(timePeriodButtonIds[resolution - 4][timePeriod]);
            return;
          }
        }
      }
    }
    updateDateSelection();
  }
  private void setDetermineState(boolean b, boolean updateField) {
    // With updateField false the bar's visibility changes without being recorded in
    // progressVisible.
    if(updateField) progressVisible = b;
    ProgressBar p = rootView.findViewById(R.id.sleep_determine_progressbar);
    p.setProgress(0);
    if(b) p.setVisibility(View.VISIBLE);
    else p.setVisibility(View.GONE);
  }
  @Override
  public void onSelected(int progress) {
    // The first progress report swaps sleep_progressbar for sleep_determine_progressbar;
    // setDetermining sets progressVisible, so later reports skip this step.
    if(progressVisible == false) {
      setProgressVisible(false);
      setDetermining(true);
      lastProgressTime = System.currentTimeMillis();
    }
    setDetermineProgress(progress);
    // At 100 the bars swap back and progressVisible becomes false, so the next load starts with
    // sleep_progressbar.
    if(progress == 100) {
      setDetermining(false);
      setProgressVisible(true);
    }
  }
  @Override
  public void onDateChanged(TripleCalendar t) {
    // The range is stored first because loadSleepData builds its request from the view model's
    // selected range.
    viewModel.setSelectedRange(t);
    loadSleepData(account,false);
  }

  public void onVisibilityChanged(boolean b) {
  }
}
