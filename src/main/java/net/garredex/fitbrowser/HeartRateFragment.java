/*
 * Shows heart rate history as a chart with resting heart rate figures, steered by three toggle
 * groups: resolution (4, 5, 6 for daily, weekly, monthly), time period (dateOffset) and, for the
 * single-day view, sample interval (dayResolution). Data lives in the activity-scoped
 * GoalsViewModel: onCreateView restores selections from its cached chart and observes chart, range
 * and resting results, while fetchHeartRate packs the fragment's fields into ChartOptions and asks
 * it to load. Load progress returns through onSelected, which swaps spinner and determinate bar
 * and offers cancelling. The single-day view (resolution 4, offset 0) shows resting figures; all
 * others show metric chips.
 */
package net.garredex.fitbrowser;

import android.os.Bundle;
import android.transition.Visibility;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HeartRateFragment extends Fragment implements MaterialButtonToggleGroup.OnButtonCheckedListener, GoalsViewModel.SelectionListener, DateSelectionView.DateChangeListener, DateSelectionView.ButtonPressListener, ChipGroup.OnCheckedChangeListener, FitBrowser.HelpProvider {
   /**
    * Indexed by resolution - 4, so 4, 5 and 6 map to the daily, weekly and monthly buttons.
    */
   private static final int[] resolutionButtonIds = new int[]{R.id.daily, R.id.weekly, R.id.monthly};
   /**
    * Indexed by dayResolution: 0 one minute, 1 five minutes, 2 thirty minutes, 3 hourly, matching
    * onButtonChecked.
    */
   private static final int[] dayResolutionButtonIds = new int[]{R.id.one_min, R.id.five_min, R.id.thirty_min, R.id.hourly};
   /**
    * Labels for the first three time period buttons, one row per resolution, filled from resources
    * by loadButtonTexts; being static, the rows are shared by all instances.
    */
   private static final String[][] buttonTexts = new String[3][3];
   /**
    * Row is resolution - 4 and column is dateOffset; the value is the button standing for that
    * offset, and 0 marks offsets the row doesn't offer. E.g. weekly (row 1) with dateOffset 3 maps
    * to the second button.
    */
   private static int[][] timePeriodButtonIds = new int[][]{{R.id.firstTimePeriod, R.id.secondTimePeriod, R.id.thirdTimePeriod, R.id.fourthTimePeriod, 0, 0}, {0, 0, R.id.firstTimePeriod, R.id.secondTimePeriod, R.id.thirdTimePeriod, 0}, {0, 0, 0, R.id.firstTimePeriod, R.id.secondTimePeriod, R.id.thirdTimePeriod}};
   /**
    * Inverse of timePeriodButtonIds: row resolution - 4, column the button's position, value the
    * dateOffset; e.g. the third monthly button gives offset 5.
    */
   private static int[][] timePeriodValues = new int[][]{{0, 1, 2, 3}, {2, 3, 4}, {3, 4, 5}};
   GoogleSignInAccount account;
   Calendar rangeStart;
   FitChartBuilder heartRateData = null;
   HeartRateRepository.HeartRateResult restingHeartRateData = null;
   GoalsViewModel viewModel = null;
   boolean isFetching = false;
   boolean fetchStarted = false;
   boolean pendingSync = false;
   AppSettings settings = null;
   TripleCalendar dateRange = null;
   int dateOffset = 0;
   /**
    * 4, 5 or 6 for daily, weekly or monthly; used as an array index after subtracting 4.
    */
   int resolution = 4;
   /**
    * Index into dayResolutionButtonIds; also sent as the column count when the single-day view is
    * fetched.
    */
   int dayResolution = 1;
   /**
    * Page index sent with the chart options: 7 average, 10 daily resting, 11 rolling resting, as
    * set by the chip handler.
    */
   int chartMetric = 7;
   ArrayList<Integer> selectedIndices = new ArrayList<>();
   DecimalFormat decimalFormat = new DecimalFormat("###.#");
   Snackbar cancelSnackbar = null;
   /**
    * Start time of the current determinate progress; Long.MAX_VALUE keeps the elapsed-time check
    * in onSelected negative until a fetch sets it.
    */
   private long lastProgressTime = Long.MAX_VALUE;
   private View rootView;

   /**
    * Lets other classes in the package show or hide the private hr_progressBar2 spinner.
    */
   static void access$900(HeartRateFragment fragment, boolean visible) {
      fragment.setHrProgressVisible(visible);
   }

   private void loadButtonTexts() {
      buttonTexts[0] = this.getResources().getStringArray(R.array.daily_heartrate_res_button_text);
      buttonTexts[1] = this.getResources().getStringArray(R.array.weekly_res_button_text);
      buttonTexts[2] = this.getResources().getStringArray(R.array.monthly_res_button_text);
   }

   private void setupDayResolutionGroup() {
      MaterialButtonToggleGroup dayResolutionGroup = (MaterialButtonToggleGroup)this.rootView.findViewById(R.id.dayresolutionButtonGroup);
      // The button is checked before the listener is registered, so this initial check does not
      // reach onButtonChecked; setupResolutionGroup keeps the same order.
      dayResolutionGroup.check(dayResolutionButtonIds[this.dayResolution]);
      dayResolutionGroup.addOnButtonCheckedListener(this);
   }

   private void setupDateSelection() {
      DateSelectionView b = (DateSelectionView)this.rootView.findViewById(R.id.dateSelectionView);
      // Hands the range, offset and resolution to the date picker view, along with the integer
      // setting "6" that onCreate also passes to FitDataHelper.buildRange; this fragment receives
      // date changes and button presses.
      b.configure(this.getChildFragmentManager(), this.dateRange, this.dateOffset, this.resolution, this.settings.getIntSettingFromPrefs("6"), this, this);
   }

   private void setupResolutionGroup() {
      MaterialButtonToggleGroup resolutionGroup = (MaterialButtonToggleGroup)this.rootView.findViewById(R.id.resolutionButtonGroup);
      resolutionGroup.check(resolutionButtonIds[this.resolution - 4]);
      resolutionGroup.addOnButtonCheckedListener(this);
   }

   private void setupTimePeriodGroup() {
      MaterialButtonToggleGroup timeperiodGroup = (MaterialButtonToggleGroup)this.rootView.findViewById(R.id.timePeriodButtonGroup);
      // updateTimePeriodButtons labels the buttons, clamps dateOffset to the resolution's range
      // and checks the matching button, all before the listener is attached.
      this.updateTimePeriodButtons();
      timeperiodGroup.addOnButtonCheckedListener(this);
   }

   final boolean isRestingLoading() {
      // 0 is View.VISIBLE, so the resting values count as loading while their spinner is shown.
      return ((ProgressBar)this.rootView.findViewById(R.id.restHeartrate_progressbar)).getVisibility() == 0;
   }

   final void updateChart() {
      ChartDataView cdv = (ChartDataView)this.rootView.findViewById(R.id.chartData);
      // Neither Y axis is forced to start at zero.
      cdv.setRightYAxisStartWith0(false);
      cdv.setLeftYAxisStartWith0(false);
      cdv.setChartDataContainer(this.heartRateData);
      boolean invalidateView = false;
      if(this.heartRateData != null) {
         LineDataSet hrlds = this.heartRateData.getPrimaryLineDataSet();
         if(hrlds != null) {
            cdv.getAxisRight();
            // Only at dateOffset 0 or below is the line thinned and its circles hidden, and only
            // then is the chart invalidated.
            if(this.dateOffset <= 0) {
               hrlds.setLineWidth(1.3F);
               hrlds.setDrawCircles(false);
               invalidateView = true;
            }
         }

         if(invalidateView) {
            cdv.invalidate();
         }
      }

   }

   final void updateRestingValues() {
      TextView dailyValue = (TextView)this.rootView.findViewById(R.id.daily_restingHeartRateTextviewValue);
      TextView weeklyValue = (TextView)this.rootView.findViewById(R.id.rolling_restingHeartRateTextviewValue);
      String dailyRHR = "";
      String weeklyRHR = "";
      // With no resting data both fields are blank; with data, "-" stands for a missing or
      // non-positive reading.
      if(this.restingHeartRateData != null) {
         dailyRHR = "-";
         weeklyRHR = "-";
         // The first sample's bpm gives the daily value and the first restingSamples entry the
         // rolling one; e.g. 61.47 is shown as 61.5 through the ###.# format.
         if(this.restingHeartRateData.samples.size() > 0 && this.restingHeartRateData.samples.get(0).bpm > 0.0F) {
            dailyRHR = this.decimalFormat.format(this.restingHeartRateData.samples.get(0).bpm);
         }

         if(this.restingHeartRateData.restingSamples.size() > 0 && this.restingHeartRateData.restingSamples.get(0).bpm > 0.0F) {
            weeklyRHR = this.decimalFormat.format(this.restingHeartRateData.restingSamples.get(0).bpm);
         }
      }

      dailyValue.setText(dailyRHR);
      weeklyValue.setText(weeklyRHR);
   }

   private void updateDateSelection() {
      DateSelectionView b = (DateSelectionView)this.rootView.findViewById(R.id.dateSelectionView);
      b.setResolutionAndPeriod(this.dateOffset, this.resolution);
   }

   private void updateTimePeriodButtons() {
      MaterialButtonToggleGroup timeperiodGroup = (MaterialButtonToggleGroup)this.rootView.findViewById(R.id.timePeriodButtonGroup);
      MaterialButton b1 = (MaterialButton)this.rootView.findViewById(R.id.firstTimePeriod);
      MaterialButton b2 = (MaterialButton)this.rootView.findViewById(R.id.secondTimePeriod);
      MaterialButton b3 = (MaterialButton)this.rootView.findViewById(R.id.thirdTimePeriod);
      MaterialButton b4 = (MaterialButton)this.rootView.findViewById(R.id.fourthTimePeriod);
      // Only three labels are set; the fourth button keeps its layout text and is shown only for
      // daily resolution.
      b1.setText(buttonTexts[this.resolution - 4][0]);
      b2.setText(buttonTexts[this.resolution - 4][1]);
      b3.setText(buttonTexts[this.resolution - 4][2]);
      switch(this.resolution) {
      case 4:
         // Each case clamps dateOffset to the offsets its row of timePeriodButtonIds offers before
         // the check below: daily at most 3, weekly 2 to 4, monthly at least 3.
         if(this.dateOffset > 3) {
            this.dateOffset = 3;
         }

         b4.setVisibility(0);
         break;
      case 5:
         b4.setVisibility(8);
         if(this.dateOffset > 4) {
            this.dateOffset = 4;
         } else if(this.dateOffset <= 1) {
            this.dateOffset = 2;
         }
         break;
      case 6:
         b4.setVisibility(8);
         if(this.dateOffset < 3) {
            this.dateOffset = 3;
         }
      }

      // E.g. monthly with dateOffset 4 checks timePeriodButtonIds[2][4], the second button.
      timeperiodGroup.check(timePeriodButtonIds[this.resolution - 4][this.dateOffset]);
   }

   /**
    * Creates the fragment with an empty argument bundle and a fade-through enter transition aimed
    * at the hrlayout view.
    */
   public static HeartRateFragment newInstance() {
      HeartRateFragment fragment = new HeartRateFragment();
      Bundle args = new Bundle();
      fragment.setArguments(args);
      Visibility enterTransition = new com.google.android.material.transition.platform.MaterialFadeThrough();
      enterTransition.addTarget(R.id.hrlayout);
      fragment.setEnterTransition(enterTransition);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.rangeStart = Calendar.getInstance();
      // Field 3 is Calendar.WEEK_OF_YEAR, so rangeStart is six weeks back; confirmPress compares
      // the range against it.
      this.rangeStart.add(3, -6);
      Calendar today = Calendar.getInstance();
      if(this.selectedIndices == null) {
         this.selectedIndices = new ArrayList<>();
      }

      // These branches raise dateOffset to the lowest offset weekly (2) or monthly (3) offers.
      if(this.resolution == 5) {
         this.dateOffset = 2;
      } else if(this.resolution == 6) {
         this.dateOffset = 3;
      }

      // The view model is scoped to the activity, so it is shared with other fragments of that
      // activity.
      if(this.getActivity() != null) {
         this.settings = new AppSettings(this.getActivity());
         this.viewModel = new ViewModelProvider(this.getActivity()).get(GoalsViewModel.class);
         TripleCalendar initialRange = FitDataHelper.buildRange(today, this.resolution, this.dateOffset, this.settings.getIntSettingFromPrefs("6"));
         this.viewModel.initialize(this.settings, initialRange);
         // The initial range is used only when the view model has none, so a range already held
         // there is kept when this fragment is recreated.
         if(this.viewModel.getCurrentRange().getValue() == null) {
            this.viewModel.setCurrentRange(initialRange);
         }
      }

      this.loadButtonTexts();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(savedInstanceState != null) {
         // Restores the sample interval, defaulting to 3 (hourly) when the key is absent.
         this.dayResolution = savedInstanceState.getInt("selDailyRes", 3);
      }

      this.rootView = inflater.inflate(R.layout.heartrate_fragment, container, false);
      FitBrowserApplication.logScreenView(this.getActivity(), "HeartrateFragment");
      // The current chart value is read once to restore the selections below; the observer then
      // tracks later updates.
      LiveData<FitChartBuilder> sll = this.viewModel.getWeekSummary();
      this.heartRateData = sll.getValue();
      sll.observe(this.getViewLifecycleOwner(), new PageStateObserver(this));
      LiveData<TripleCalendar> rll = this.viewModel.getCurrentRange();
      this.dateRange = rll.getValue();
      rll.observe(this.getViewLifecycleOwner(), new RangeObserver(this));
      if(this.heartRateData != null) {
         // A cached chart holds the resolution in its column count: values below 4 are a
         // single-day chart's dayResolution, meaning daily resolution; its row count is the
         // dateOffset.
         if(this.heartRateData.config.columnCount < 4) {
            this.resolution = 4;
            this.dayResolution = this.heartRateData.config.columnCount;
         } else {
            this.resolution = this.heartRateData.config.columnCount;
         }

         this.dateOffset = this.heartRateData.config.rowCount;
         this.selectedIndices = this.heartRateData.config.selectedIds;
      }

      LiveData<HeartRateRepository.HeartRateResult> rll1 = this.viewModel.getLoadResult();
      this.restingHeartRateData = rll1.getValue();
      // Cached resting data means there is nothing to wait for, so its spinner is hidden.
      if(this.restingHeartRateData != null) {
         this.setRestingProgressVisible(false);
      }

      rll1.observe(this.getViewLifecycleOwner(), new ModelObserver(this));
      this.setupResolutionGroup();
      this.setupTimePeriodGroup();
      this.setupDayResolutionGroup();
      this.updateRestingValues();
      this.setupDateSelection();
      // setRestingViewsVisible resets chartMetric to 7 and setChipsVisible(true) sets 10, so the
      // single-day view ends on 7 and other views on 10; onButtonChecked repeats this order.
      if(this.resolution == 4 && this.dateOffset == 0) {
         this.setChipsVisible(false);
         this.setRestingViewsVisible(true);
      } else {
         this.setRestingViewsVisible(false);
         this.setChipsVisible(true);
      }

      this.updateChart();
      this.account = FitBrowser.signInSilently(this.getActivity());
      // A fetch starts only when no cached chart exists.
      if(this.heartRateData == null) {
         this.fetchHeartRate(this.account, false);
      }

      BaseActivity ba = (BaseActivity)this.getActivity();
      // -2 is Snackbar.LENGTH_INDEFINITE, so the cancel prompt stays until dismissed; onSelected
      // shows it and setProgressState dismisses it.
      Snackbar snackbar = Snackbar.make(ba.getContainerView(), R.string.rest_hr_cancel, -2);
      snackbar.setAction(R.string.cancel, new ButtonClickListener(this));
      this.cancelSnackbar = snackbar;
      return this.rootView;
   }

   @Override
   public void onSaveInstanceState(Bundle toSave) {
      // Read back in onCreateView to restore the sample interval.
      toSave.putInt("selDailyRes", this.dayResolution);
      super.onSaveInstanceState(toSave);
   }

   final void setChartLoading(boolean loading) {
      this.setProgressState(loading, true);
   }

   private void fetchHeartRate(GoogleSignInAccount account, boolean forceFromApi) {
      int res = this.resolution;
      // The single-day view sends dayResolution (0 to 3) as the column count instead of 4, which
      // is how onCreateView tells the two apart when restoring.
      if(this.resolution == 4 && this.dateOffset == 0) {
         res = this.dayResolution;
      }

      TripleCalendar cdr = this.viewModel.getCurrentRange().getValue();
      ChartOptions.Builder builder = new ChartOptions.Builder(cdr);
      // The options' page index carries chartMetric and their row count dateOffset.
      builder.setPageSize(0);
      builder.setPageIndex(this.chartMetric);
      builder.setColumnCount(res);
      builder.setRowCount(this.dateOffset);
      builder.setSelectedIds(this.selectedIndices);
      builder.setExcludedIds(new ArrayList<Integer>());
      ChartOptions options = builder.build();
      this.fetchStarted = true;
      // With a sync pending the bars are left alone; otherwise a determinate fetch already running
      // keeps the determinate bar, else the spinner is shown and the determinate bar hidden.
      if(!this.pendingSync) {
         if(this.isFetching) {
            this.setChartLoading(true);
            this.setHrProgressVisible(false);
         } else {
            this.setChartLoading(false);
            this.setHrProgressVisible(true);
         }
      }

      // The fragment is passed as the listener, so progress for this load reaches onSelected.
      this.viewModel.loadChartData(options, this.settings, account, forceFromApi, this);
   }

   private void updateProgress(int progress) {
      ProgressBar pb = (ProgressBar)this.rootView.findViewById(R.id.hr_determine_progressBar2);
      if(progress == 0 || progress == 1) {
         pb.setProgress(progress);
      } else {
         pb.setProgress(progress);
      }

   }

   /**
    * Returns true only when showPremiumPrompt returns false, the result onButtonChecked treats as
    * refusal. Button 0 prompts only when the range's first day is before rangeStart, otherwise
    * falling through to default; every button except 0 and 2 returns false.
    */
   @Override
   public boolean confirmPress(int buttonId) {
      BaseActivity baseActivity = (BaseActivity)this.getActivity();
      if(baseActivity == null) {
         return false;
      } else {
         switch(buttonId) {
         case 0:
            if(this.dateRange.firstCalendar.before(this.rangeStart)) {
               return !baseActivity.showPremiumPrompt("Premium version required to see all heartrate history.");
            }
         default:
            return false;
         case 2:
            return !baseActivity.showPremiumPrompt("Premium version required to change date freely to see all heartrate history.");
         }
      }
   }

   final void setRestingProgressVisible(boolean visible) {
      ProgressBar pb = (ProgressBar)this.rootView.findViewById(R.id.restHeartrate_progressbar);
      if(visible) {
         pb.setVisibility(0);
      } else {
         pb.setVisibility(8);
      }

   }

   private void setRestingViewsVisible(boolean visible) {
      // 8 is View.GONE and 0 View.VISIBLE.
      byte visibility = 8;
      if(visible) {
         visibility = 0;
      }

      MaterialButtonToggleGroup dayResolutionGroup = (MaterialButtonToggleGroup)this.rootView.findViewById(R.id.dayresolutionButtonGroup);
      dayResolutionGroup.setVisibility(visibility);
      TextView dailyRHRTitle = (TextView)this.rootView.findViewById(R.id.daily_restingHeartRateTextviewTitle);
      dailyRHRTitle.setVisibility(visibility);
      TextView dailyRHRValue = (TextView)this.rootView.findViewById(R.id.daily_restingHeartRateTextviewValue);
      dailyRHRValue.setVisibility(visibility);
      TextView weeklyRHRTitle = (TextView)this.rootView.findViewById(R.id.rolling_restingHeartRateTextviewTitle);
      weeklyRHRTitle.setVisibility(visibility);
      TextView weeklyRHRValue = (TextView)this.rootView.findViewById(R.id.rolling_restingHeartRateTextviewValue);
      weeklyRHRValue.setVisibility(visibility);
      ImageView dailyHR = (ImageView)this.rootView.findViewById(R.id.daily_averageHeartRate);
      dailyHR.setVisibility(visibility);
      ImageView weeklyHR = (ImageView)this.rootView.findViewById(R.id.rolling_averageHeartRate);
      weeklyHR.setVisibility(visibility);
      // Showing or hiding the resting views resets the metric to the average (7); setChipsVisible
      // may then change it.
      this.chartMetric = 7;
   }

   void setHrProgressVisible(boolean visible) {
      ProgressBar pb = (ProgressBar)this.rootView.findViewById(R.id.hr_progressBar2);
      if(visible) {
         pb.setVisibility(0);
      } else {
         pb.setVisibility(8);
      }

   }

   @Override
   public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
      if(isChecked) {
         BaseActivity baseActivity = (BaseActivity)this.getActivity();
         if(group.getId() == R.id.resolutionButtonGroup) {
            // Daily and weekly switch at once; monthly needs the premium prompt to return true,
            // and a null activity skips the prompt.
            switch(checkedId) {
            case R.id.daily:
               this.resolution = 4;
               this.updateTimePeriodButtons();
               break;
            case R.id.monthly:
               if(baseActivity != null && !baseActivity.showPremiumPrompt("Premium version required to see monthly heart rate data.")) {
                  // A refused monthly choice re-checks the previous button, which calls
                  // onButtonChecked again with the old resolution, and returns before anything
                  // else changes.
                  group.check(resolutionButtonIds[this.resolution - 4]);
                  return;
               }

               this.resolution = 6;
               this.updateTimePeriodButtons();
               break;
            case R.id.weekly:
               this.resolution = 5;
               this.updateTimePeriodButtons();
            }
         } else if(group.getId() == R.id.timePeriodButtonGroup) {
            int oldDateOffset = this.dateOffset;
            switch(checkedId) {
            case R.id.firstTimePeriod:
               this.dateOffset = timePeriodValues[this.resolution - 4][0];
               break;
            case R.id.fourthTimePeriod:
               this.dateOffset = timePeriodValues[this.resolution - 4][3];
               break;
            case R.id.secondTimePeriod:
               this.dateOffset = timePeriodValues[this.resolution - 4][1];
               break;
            case R.id.thirdTimePeriod:
               this.dateOffset = timePeriodValues[this.resolution - 4][2];
            }

            // Offsets above 2 need the prompt to pass; e.g. a refused third monthly button (offset
            // 5) restores the old offset and re-checks its button.
            if(this.dateOffset > 2 && baseActivity != null && !baseActivity.showPremiumPrompt("Premium version required to see more than one months heartrate history.")) {
               this.dateOffset = oldDateOffset;
               group.check(timePeriodButtonIds[this.resolution - 4][this.dateOffset]);
               return;
            }
         } else if(group.getId() == R.id.dayresolutionButtonGroup) {
            switch(checkedId) {
            case R.id.five_min:
               this.dayResolution = 1;
               break;
            case R.id.hourly:
               this.dayResolution = 3;
               break;
            case R.id.one_min:
               this.dayResolution = 0;
               break;
            case R.id.thirty_min:
               this.dayResolution = 2;
            }
         }

         if(this.resolution == 4 && this.dateOffset == 0) {
            this.setChipsVisible(false);
            this.setRestingViewsVisible(true);
         } else {
            this.setRestingViewsVisible(false);
            this.setChipsVisible(true);
         }

         // Every accepted check, including interval changes, ends by updating the date picker; no
         // fetch is started here directly.
         this.updateDateSelection();
      }

   }

   @Override
   public void onDateChanged(TripleCalendar newRange) {
      // Resting values are cleared when the range's last day changes (compared by year and day of
      // year, ignoring time) or none are loaded yet; in the single-day view the blanked fields and
      // spinner are then shown.
      if(this.dateRange.thirdCalendar.get(Calendar.YEAR) != newRange.thirdCalendar.get(Calendar.YEAR) || this.dateRange.thirdCalendar.get(Calendar.DAY_OF_YEAR) != newRange.thirdCalendar.get(Calendar.DAY_OF_YEAR) || this.restingHeartRateData == null) {
         this.restingHeartRateData = null;
         if(this.resolution == 4 && this.dateOffset == 0) {
            this.updateRestingValues();
            this.setRestingProgressVisible(true);
         }
      }

      // Stored before fetching because fetchHeartRate reads the range back from the view model.
      this.viewModel.setCurrentRange(newRange);
      this.fetchHeartRate(this.account, false);
   }

   @Override
   public void onCheckedChanged(ChipGroup group, int checkedId) {
      // Each chip sets the metric and refetches: 7 average, 10 daily resting, 11 rolling resting.
      switch(checkedId) {
      case R.id.chip_average_hr:
         this.chartMetric = 7;
         this.fetchHeartRate(this.account, false);
         break;
      case R.id.chip_daily_rest_hr:
         this.chartMetric = 10;
         this.fetchHeartRate(this.account, false);
         break;
      case R.id.chip_rolling_rest_hr:
         this.chartMetric = 11;
         this.fetchHeartRate(this.account, false);
      }

   }

   /**
    * The only caller, setChartLoading, passes true, so isFetching always follows the fetching
    * flag.
    */
   private void setProgressState(boolean fetching, boolean newState) {
      if(newState) {
         this.isFetching = fetching;
      }

      ProgressBar pb = (ProgressBar)this.rootView.findViewById(R.id.hr_determine_progressBar2);
      // Reset on every change so a new fetch starts from an empty bar.
      pb.setProgress(0);
      if(fetching) {
         pb.setVisibility(0);
      } else {
         // Hiding the determinate bar also dismisses the cancel prompt.
         if(this.cancelSnackbar != null) {
            this.cancelSnackbar.dismiss();
         }

         pb.setVisibility(8);
      }

   }

   /**
    * The first report of a fetch swaps the spinner for the determinate bar and notes the start
    * time; setChartLoading(true) sets isFetching, so later reports skip this, and at 100
    * setChartLoading(false) clears it and swaps back.
    */
   @Override
   public void onSelected(int progress) {
      if(!this.isFetching) {
         this.setHrProgressVisible(false);
         this.setChartLoading(true);
         this.lastProgressTime = System.currentTimeMillis();
      }

      this.updateProgress(progress);
      // E.g. a fetch noted at t with a report at t + 3500 ms shows the cancel snackbar;
      // lastProgressTime is not reset at 100.
      if(System.currentTimeMillis() - this.lastProgressTime > 3000L) {
         this.cancelSnackbar.show();
      }

      if(progress == 100) {
         this.setChartLoading(false);
         this.setHrProgressVisible(true);
      }

   }

   private void setChipsVisible(boolean visible) {
      ChipGroup cg = (ChipGroup)this.rootView.findViewById(R.id.hrchart_chip_goup);
      Chip allChip;
      if(visible) {
         allChip = (Chip)this.rootView.findViewById(R.id.chip_rolling_rest_hr);
         Chip averageChip = (Chip)this.rootView.findViewById(R.id.chip_daily_rest_hr);
         // Daily resolution shows both resting chips; weekly and monthly hide the rolling chip and
         // relabel the other as an average. Either way the daily-resting chip is checked and
         // chartMetric set to 10.
         if(this.resolution == 4) {
            allChip.setVisibility(0);
            averageChip.setText(this.getString(R.string.daily_rest_hr));
            this.chartMetric = 10;
            averageChip.setChecked(true);
         } else {
            allChip.setVisibility(8);
            averageChip.setText(this.getString(R.string.average_rest_hr));
            this.chartMetric = 10;
            averageChip.setChecked(true);
         }

         cg.setOnCheckedChangeListener(this);
         cg.setVisibility(0);
      } else {
         cg.setOnCheckedChangeListener(null);
         cg.setVisibility(8);
      }

   }

   @Override
   public String getHelpUrl() {
      return "https://fitness-help.example/heartrate.html";
   }
}
