/*
 * Holds the screen state for goals, sleep, weight, activity charts and date ranges as LiveData,
 * and fills it by starting background loads whose results are published back on the main thread.
 * initialize or initializeDefault seeds the goal list and the ranges once; later loaders read
 * those ranges through getValue(), so they expect seeding to have run first. Goals are kept as a
 * JSON list in SharedPreferences and, on most saves, also pushed to the wearable data layer.
 * SleepLoadTask turns raw sleep sessions into per-stage segments and second totals, discounting
 * time that overlaps sessions it has already processed. loadAllData is the main refresh entry and
 * starts only the loads whose LiveData is still empty, unless forced.
 */
package net.garredex.fitbrowser;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.github.mikephil.charting.components.YAxis;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;
import net.garredex.fitbrowser.widget.FitBrowserWidgetService;

/**
 * Passed as the progress listener to FitDataHelper.startGoalUpdate, so goal-update progress
 * arrives in onProgress. The Application reference it keeps serves as the Context for preferences
 * and for background tasks that outlive an Activity.
 */
public class GoalsViewModel extends AndroidViewModel implements FitDataHelper.ProgressListener, FitDataHelper.FitDataListener {
        /**
         * Runtime retention is required because Gson reads the annotation through reflection while
         * serializing; with a shorter retention the exclusion strategy would find nothing to skip.
         */
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        public @interface SkipJson { }
        /**
         * Used only by the Gson instances in syncGoalsToWear and importGoals. saveGoals and
         * loadGoals use a plain Gson, so fields marked SkipJson are still written to local storage
         * but left out of the wearable payload.
         */
        public static class SkipAnnotatedFieldStrategy implements ExclusionStrategy {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // A field is dropped exactly when it carries SkipJson; fields without the
                // annotation are serialized as usual.
                return f.getAnnotation(SkipJson.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // No whole type is excluded, so exclusion works field by field only.
                return false; // nothing to skip
            }
        }
    /**
     * Carries both products of SleepLoadTask from doInBackground to onPostExecute, since an
     * AsyncTask can return only one object.
     */
    static class SleepLoadResult {
        FitChartBuilder summary;
        ArrayList<SleepSession> sessions;

        /**
         * The private constructor means only code in this file creates these results.
         */
        private SleepLoadResult() {}
    }
    /**
     * Per-session sleep totals in seconds, along with the segments that make them up. Which fields
     * count awake time and overlap depends on whether the v2 reader was used; see the end of
     * SleepLoadTask.doInBackground.
     */
    public static class SleepSession {
        public com.google.android.gms.fitness.data.Session session = null;
        public long inBedSeconds = 0;
        public long sleepSeconds = 0;
        public long awakeSeconds = 0;
        public long remSeconds = 0;
        public long deepSeconds = 0;
        public long lightSeconds = 0;
        /**
         * Holds the session span, or its overlap-adjusted value, plus any generic sleep segments
         * in the v1 path; sleepSeconds is the figure after awake time is removed.
         */
        public long totalSleepSeconds = 0;

        public ArrayList<SleepSegment> deepSegments = null;
        public ArrayList<SleepSegment> remSegments = null;
        public ArrayList<SleepSegment> lightSegments = null;
        public ArrayList<SleepSegment> awakeSegments = null;
        public ArrayList<SleepSegment> sleepSegments = null;
    }

    /**
     * start and end are epoch seconds. SleepLoadTask sets stage to 0 for filler or generic sleep,
     * 1 deep, 2 REM, 3 light and 4 awake, whichever reader produced the data.
     */
    public static class SleepSegment {
        long start = 0;
        long end = 0;
        int stage = 0;
        public SleepSegment(long startTime, long endTime, int stage) {
            this.start = startTime; this.end = endTime; this.stage = stage;
        }
    }

    /**
     * The chart load started by loadChartData or loadSelectedChartData. Both cancel the stored
     * task before storing a new one, so starting either load cancels the other. onCleared and
     * cancelTask also cancel it. Loads started elsewhere are not kept here.
     */
    FitDataHelper.DataLoadTask task = null;
    /**
     * Package-private rather than private, so code in the same package can post to it directly
     * without a setter.
     */
    final MutableLiveData<FitChartBuilder> dailySummary = new MutableLiveData<>();

    private final MutableLiveData<TripleCalendar> selectedRange = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedGoalIndex = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Goals>> goals = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<SleepSession>> sleepSessions = new MutableLiveData<>();
    private final MutableLiveData<TripleCalendar> weekRange = new MutableLiveData<>();
    private final MutableLiveData<FitChartBuilder> durationProgress = new MutableLiveData<>();
    private final MutableLiveData<HeartRateRepository.HeartRateResult> loadResult = new MutableLiveData<>();

    private final MutableLiveData<TripleCalendar> currentRange = new MutableLiveData<>();
    final MutableLiveData<FitChartBuilder> weekSummary = new MutableLiveData<>();
    final MutableLiveData<FitDataHelper.SleepStatsResult> chartState = new MutableLiveData<>();
    final MutableLiveData<ArrayList<WorkoutStats>> activities = new MutableLiveData<>();
    private final MutableLiveData<TripleCalendar> sleepRange = new MutableLiveData<>();
    final MutableLiveData<ArrayList<com.applandeo.materialcalendarview.EventDay>> chartEntries = new MutableLiveData<>();
    private final MutableLiveData<TripleCalendar> yearRange = new MutableLiveData<>();
    final MutableLiveData<WorkoutStats> summary = new MutableLiveData<>();
    final MutableLiveData<FitChartBuilder> activitySummary = new MutableLiveData<>();
    private final MutableLiveData<TripleCalendar> focusRange = new MutableLiveData<>();
    private final MutableLiveData<Float> averageValue = new MutableLiveData<>();
    final MutableLiveData<ArrayList<WeightMeasurement>> timeSlots = new MutableLiveData<>();
    private final MutableLiveData<WeightMeasurement> targetRange = new MutableLiveData<>();
    private Application application = null;
    /**
     * Set by the first call to initialize or initializeDefault. Any later call to either method
     * returns without touching state.
     */
    private Boolean initialized = false;
    /**
     * Only stored and returned here; updateAutoRefresh is the one writer.
     */
    private boolean autoRefresh = false;
    /**
     * Created lazily by getRepository and shared by the day load and both chart loads.
     */
    HeartRateRepository repository = null;
/**
 * Built-in exercise names followed by user-added ones; built on first use by getExerciseNames.
 */
private ArrayList<String> exerciseNames = null;
/**
 * Index-aligned with exerciseNames at the time it is built; null until getReadableExerciseNames is
 * first called.
 */
private ArrayList<String> readableExerciseNames = null;
    public GoalsViewModel(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Creates the repository on first use and returns the same instance afterwards, so every
     * loader that needs one shares it.
     */
    private HeartRateRepository getRepository() {
        if (this.repository == null) {
            this.repository = new HeartRateRepository(this.application);
        }
        return this.repository;
    }

    public LiveData<TripleCalendar> getFocusRange() {
        return focusRange;
    }

    /**
     * Returns true as soon as one goal is flagged for a progress update. A list that is not yet
     * set or is empty gives false.
     */
    public boolean hasPendingProgressUpdate() {
        boolean ret = false;
        List<Goals> goals = this.goals.getValue();
        if (goals != null) {
            for (Goals goal : goals ) {
                if ( goal.isNeedProgressUpdate() ) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    public MutableLiveData<WeightMeasurement> getTargetRange() {
        return targetRange;
    }

    public LiveData<Float> getAverageValue() {
        return averageValue;
    }
/**
 * Builds the readable list once from getExerciseNames and caches it. Later additions come only
 * through addExerciseNames, which appends to this cache if it already exists.
 */
public ArrayList<String> getReadableExerciseNames() {
    if (readableExerciseNames == null) {
        readableExerciseNames = new ArrayList<>();
         ArrayList<String> rawNames = getExerciseNames();
        int lenght = rawNames.size();
        for (int idx=0;idx < lenght;idx++) {
            // Inserting at idx while the list grows by one each pass is the same as appending, so
            // readable names keep the raw list's order.
            readableExerciseNames.add(idx, Goals.getReadableExerciseName(rawNames.get(idx)));
        }
    }
    return readableExerciseNames;

}
    public LiveData<HeartRateRepository.HeartRateResult> getLoadResult() {
        return loadResult;
    }

    public MutableLiveData<ArrayList<WeightMeasurement>> getTimeSlots() {
        return timeSlots;
    }

    public LiveData<FitChartBuilder> getDurationProgress() {
        return durationProgress;
    }

    public LiveData<ArrayList<SleepSession>> getSleepSessions() {
        return sleepSessions;
    }

    public LiveData<TripleCalendar> getWeekRange() {
        return weekRange;
    }

    public LiveData<TripleCalendar> getSelectedRange() {
        return selectedRange;
    }

    public LiveData<Integer> getSelectedGoalIndex() {
        return selectedGoalIndex;
    }

    public LiveData<FitChartBuilder> getActivitySummary() {
        return activitySummary;
    }


    /**
     * Builds a range around dateCalendar through FitDataHelper.buildRangeWithOffset, using fixed
     * arguments and the week start taken from settings. offset is passed on unchanged.
     */
    public static TripleCalendar createWeekRange(Calendar dateCalendar,
                                                 Context context, int offset) {
        int offsetMillis = offset;
        return FitDataHelper.buildRangeWithOffset(dateCalendar,
                5,
                Calendar.DAY_OF_WEEK,
                AppSettings.getWeekStart(context),offsetMillis);

    }

    /**
     * cancel(false) lets a running background load finish but stops AsyncTask from calling
     * onPostExecute, so no result is posted to a cleared model.
     */
    @Override
    protected void onCleared() {
        if (task != null) {
            task.cancel(false);
        }
        task = null;
        super.onCleared();
    }

    /**
     * An inner, non-static class so onPostExecute can write this model's loadResult directly. The
     * task holds the model until it finishes.
     */
    private class DayLoadTask extends AsyncTask<Void, Void, HeartRateRepository.HeartRateResult> {
        HeartRateRepository repository = null;
        /**
         * Collects problems raised during the background load; they are shown as a notice once the
         * load ends.
         */
        FitDataHelper.ErrorState state = new FitDataHelper.ErrorState();
        TripleCalendar range;

        public DayLoadTask(TripleCalendar range, HeartRateRepository repository) {
            this.repository = repository;
            this.range = range;
        }

        @Override
        protected HeartRateRepository.HeartRateResult doInBackground(Void... params) {
            // Runs on the background thread. The boolean flags and the null argument are passed
            // unchanged to the repository.
            return repository.loadHeartRates(range,
                    false,
                    true,
                    true, null, state);
        }

        @Override
        protected void onPostExecute(HeartRateRepository.HeartRateResult result) {
            // A null result leaves the previous value in place. If the value is still null,
            // loadAllData starts this load again on its next call.
            if (result != null) {
                loadResult.setValue(result);
            }
            // The notice runs whether or not a result arrived, so errors collected during the load
            // are reported in both cases.
            FitBrowser.showNotice(application, state);
        }
    }

    /**
     * Starts a fresh task on every call. It is not stored in the task field, so cancelTask and
     * onCleared do not stop it.
     */
    public void reloadRange(TripleCalendar range) {
        DayLoadTask task = new DayLoadTask(range, getRepository());
        task.execute();

    }

    public LiveData<ArrayList<WorkoutStats>> getActivities() {
        return activities;
    }

    public LiveData<TripleCalendar> getSleepRange() {
        return sleepRange;
    }

    public LiveData<WorkoutStats> getSummary() {
        return summary;
    }

    public LiveData<ArrayList<com.applandeo.materialcalendarview.EventDay>> getChartEntries() {
        return chartEntries;
    }

    public LiveData<TripleCalendar> getYearRange() {
        return yearRange;
    }

    public LiveData<FitChartBuilder> getDailySummary() {
        return dailySummary;
    }


/**
 * Puts the built-in WORKOUT_EXERCISE names first and then the custom names from preferences.
 * saveExerciseNames relies on this order, since it stores only the entries after the built-in
 * count.
 */
public ArrayList<String> getExerciseNames() {
    if (exerciseNames == null) {
        exerciseNames = new ArrayList<>( Arrays.asList(Goals.WORKOUT_EXERCISE));
        exerciseNames.addAll(loadExerciseNames(application));
    }
    return exerciseNames;

}


    public LiveData<ArrayList<Goals>> getGoals() {
        return goals;
    }

    public LiveData<FitChartBuilder> getWeekSummary() {
        return weekSummary;
    }

    public LiveData<TripleCalendar> getCurrentRange() {
        return currentRange;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }


    /**
     * Stores the flag. When the last update is past due, it also pushes goals, or only settings
     * when needReminder is false, to the wearable through syncGoals.
     */
    public void updateAutoRefresh(boolean value,
                                     boolean lastUpdatePastDue, boolean needReminder) {
        autoRefresh = value;
        if (lastUpdatePastDue) {
            syncGoals(application, needReminder);
        }

    }

    /**
     * Cancels the stored chart load without interrupting it, and clears the reference so a second
     * call does nothing.
     */
    public void cancelTask() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }

    public LiveData<FitDataHelper.SleepStatsResult> getChartState() {
        return chartState;
    }

    /**
     * Both initializers lock on the same interned string literal, so they exclude each other, and
     * the initialized check makes only the first call take effect.
     */
    public void initialize(AppSettings settings, TripleCalendar range) {
        synchronized ("justInCase") {
            if (!initialized) {
                initialized = true;
                // With a null range the selected, current and focus ranges stay unset.
                // loadChartData, loadSelectedChartData and shiftSelectedRange read thirdCalendar
                // from these values, so they need a range set here or through a setter before use.
                if (range != null) {
                    selectedRange.setValue(range);
                    currentRange.setValue(range);
                    focusRange.setValue(range);
                }
                // -1 marks no selected goal; onProgress uses the same value to skip saving.
                selectedGoalIndex.setValue(-1);
                ArrayList<Goals> list = null;
                // readGoals loads with force set, so every stored goal starts flagged for a
                // progress update. After this, hasPendingProgressUpdate returns true whenever at
                // least one goal exists.
                list = readGoals(application);
                if (list == null) {
                    list = new ArrayList<>();
                }
                goals.setValue(list);
                // The week, sleep and year ranges are built from the current time with fixed
                // arguments; only the value of settings key "6" varies.
                weekRange.setValue(FitDataHelper.buildRange(Calendar.getInstance(),
                        4,
                        1,
                        settings.getIntSettingFromPrefs("6")));

                sleepRange.setValue(FitDataHelper.buildRange(Calendar.getInstance(),
                        4,
                        0,
                        settings.getIntSettingFromPrefs("6")));
                yearRange.setValue(FitDataHelper.buildRange(Calendar.getInstance(),
                        4,
                        2,
                        settings.getIntSettingFromPrefs("6")));
            }
        }
    }

    /**
     * Same construction as createWeekRange but with different fixed arguments to
     * buildRangeWithOffset; offset is forwarded unchanged.
     */
    public static TripleCalendar createMonthRange(Calendar dateCalendar,
                                                  Context context,
                                                  int offset) {
        int offsetMillis = offset;
        return FitDataHelper.buildRangeWithOffset(dateCalendar,
                6,
                8,
                AppSettings.getWeekStart(context),offsetMillis);

    }


    /**
     * Only publishes the range; no load is started from here.
     */
    public void setFocusRange(TripleCalendar range) {
        focusRange.setValue(range);
    }



    /**
     * Builds the bubble set drawn as the active-hours background: one entry per hour index 0 to 23
     * at y = 1, all with the same size and the same color resource. loadActivityHours uses it only
     * when chartState holds no chart data yet.
     */
    private com.github.mikephil.charting.data.BubbleDataSet buildActiveHoursData(AppSettings settings) {

        int bars[] = new int[24];
        float weight = 0.75f;
        int startGoodHour = settings.getIntSettingFromPrefs("16");
        // The setting in key "17" is treated as an exclusive end hour, so one is taken off to make
        // it inclusive.
        int endGoodHour = settings.getIntSettingFromPrefs("17") - 1;
        // Number of hours in the inclusive window. For example, a start of 9 and a stored end of
        // 17 give endGoodHour 16 and width 8.
        float width = endGoodHour - startGoodHour + 1;

        // bars get narrower when the active window is shorter than 14 hours
        if (width < 14) {
            // With width 8 the bubble size becomes 8 / 14 × 0.75 ≈ 0.43. A width of 14 or more
            // keeps the full 0.75.
            weight = width / 14 * 0.75f;
        }
        ArrayList<com.github.mikephil.charting.data.BubbleEntry> bundleEntries = new ArrayList<>();
        for (int idx = 0; idx < 24; idx++) {
            bundleEntries.add(new com.github.mikephil.charting.data.BubbleEntry(idx, 1f, weight));
            bars[idx] = ContextCompat.getColor(application, R.color.transp_color);
        }

        com.github.mikephil.charting.data.BubbleDataSet bundleDataSet = new com.github.mikephil.charting.data.BubbleDataSet(bundleEntries, "Active hours");
        bundleDataSet.setColors(bars);
        bundleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        bundleDataSet.setDrawValues(false);
        // Without normalization, MPAndroidChart draws each bubble at the given size instead of
        // scaling it against the largest bubble in the set.
        bundleDataSet.setNormalizeSizeEnabled(false);

        return bundleDataSet;
    }

    /**
     * Reads the custom exercise names stored as JSON. A missing key makes Gson return null, and
     * any exception is swallowed; both cases give an empty list, so callers never receive null.
     */
    private static ArrayList<String> loadExerciseNames(Context context) {
        ArrayList<String> ret = null;
        try {
            SharedPreferences gamePrefs =
                    context.getSharedPreferences("exercisesfile",
                            0);
            String listData = gamePrefs.getString("exercisesfile", null);
             ret = (ArrayList<String>) new Gson()
                    .fromJson(listData,
                            new SettingsStringListToken(null).getType());
            if (ret == null) {
                ret = new ArrayList<>();
            }
        } catch (Exception e) {
        }
        if (ret == null) {
            ret = new ArrayList<>();
        }
        return ret;
    }

    /**
     * Static nested class, so it holds the model only through the explicit viewModel field and
     * writes averageValue through it.
     */
    private static class AverageLoadTask extends AsyncTask<Void, Void, Float> {
        GoogleSignInAccount account = null;
        long time = 0;
        FitDataHelper.ErrorState state = new FitDataHelper.ErrorState();
        Context context = null;
        GoalsViewModel viewModel = null;

        public AverageLoadTask(GoogleSignInAccount account,
                               long time,
                               Context context, GoalsViewModel viewModel) {
            this.account = account;
            this.time = time;
            this.context = context;
            this.viewModel = viewModel;
        }

        @Override
        protected Float doInBackground(Void... params) {
            // Only the first element of the pair returned by readWeightHeightBodyfat is used. It
            // is cast to Float and unboxed.
            return ((Float) FitDataHelper.readWeightHeightBodyfat(account, context, true, false, false, time, state).first).floatValue();
        }

        @Override
        protected void onPostExecute(Float value) {
            // Runs on the main thread, so setValue is allowed. The notice follows whether or not
            // state recorded an error.
            viewModel.averageValue.setValue(value);
            FitBrowser.showNotice(context, state);
        }
    }

    /**
     * Loads sleep sessions for a range and converts each into a SleepSession with stage segments
     * and second totals. It then sorts the sessions and builds the duration chart. Both results
     * are published together in onPostExecute.
     */
    class SleepLoadTask extends AsyncTask<Context, Void, SleepLoadResult> {
        private GoogleSignInAccount account;
        AppSettings settings = null;
        FitDataHelper.ErrorState state = new FitDataHelper.ErrorState();
        private TripleCalendar range;

        public SleepLoadTask(TripleCalendar range, GoogleSignInAccount account,
                             AppSettings settings2) {
            this.range = range;
            this.account = account;
            this.settings = settings2;
        }

        @Override
        protected SleepLoadResult doInBackground(Context... params) {
            // The Context is the one passed to execute; loadSleep passes the Application.
            Context context = params[0];
            ArrayList<SleepSession> sessions = new ArrayList<>();
            // Both range ends are moved earlier by the millisecond amount returned by
            // settings.getMillisUntilNextReminder(). The third calendar is shared with the
            // original range, not copied.
            long winterTimeMilli = settings.getMillisUntilNextReminder();
            TripleCalendar shiftedRange = new TripleCalendar();
            long startMillis = range.firstCalendar.getTimeInMillis();
            long endMillis = range.secondCalendar.getTimeInMillis();
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startMillis - winterTimeMilli);
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(endMillis - winterTimeMilli);
            shiftedRange.firstCalendar = startCal;
            shiftedRange.secondCalendar = endCal;
            shiftedRange.thirdCalendar = range.thirdCalendar;
            // The preference chooses between the two readers and also between the two ways of
            // decoding and totalling stages below.
            boolean v2 = AppSettings.isPreferenceEnabled(context);

            ArrayList<FitDataHelper.SleepSessionData> sessionsData = v2 ?
                    FitDataHelper.readSleepSessionsV2(shiftedRange, null, account, context, false, true, state) :
                    FitDataHelper.readSleepSessions(shiftedRange, null, account, context, false, true, state);
            // A null reader result adds no sessions. The sort and the summary chart still run on
            // the empty list.
            if (sessionsData != null) {
                for (FitDataHelper.SleepSessionData sleepSession : sessionsData) {
                    long startTime = sleepSession.mSession.getStartTime(TimeUnit.MILLISECONDS);
                    long endTime = sleepSession.mSession.getEndTime(TimeUnit.MILLISECONDS);

                    // newOverlapStartTime and newOverlapEndTime collect the bounds of overlap with
                    // sessions already converted in this loop. Long.MAX_VALUE and 0 mean no
                    // overlap was found on that side. overlapBefore and overlapAfter hold the
                    // parts of this session outside those sessions.
                    long awakeTimeRaw = 0;
                    long newOverlapStartTime = Long.MAX_VALUE;
                    long newOverlapEndTime = 0;
                    long overlapBefore = 0;
                    long overlapAfter = 0;
                    // Compares only with sessions converted earlier in this loop, in reader order,
                    // because sorting happens after the loop.
                    for (SleepSession thisSession : sessions) {
                        long thisStartTime = thisSession.session.getStartTime(TimeUnit.MILLISECONDS);
                        long thisEndTime = thisSession.session.getEndTime(TimeUnit.MILLISECONDS);
                        //1st case, overlap start time but not the end time
                        if (startTime <= thisStartTime && endTime > thisStartTime) {
                            if (newOverlapStartTime > thisStartTime) {
                                newOverlapStartTime = thisStartTime;
                                overlapBefore = thisStartTime - startTime;
                            }
                        }

                        //2nd case, startTime and endTime are within current time range.
                        else if (startTime >= thisStartTime && endTime <= thisEndTime) {
                            newOverlapStartTime = newOverlapStartTime > thisStartTime ?
                                    thisStartTime : newOverlapStartTime;
                            newOverlapEndTime = newOverlapEndTime < thisEndTime ?
                                    thisEndTime : newOverlapEndTime;
                            overlapBefore = 0;
                            overlapAfter = 0;
                        }
                        // This is a separate if, not part of the chain above, so one earlier
                        // session can set both the start side and the end side. Example: this
                        // session runs 02:00–09:00 and an earlier one 22:00–07:00. The overlap end
                        // becomes 07:00 and overlapAfter two hours.
                        if (endTime >= thisEndTime && startTime < thisEndTime) {
                            if (newOverlapEndTime < thisEndTime) {
                                newOverlapEndTime = thisEndTime;
                                overlapAfter = endTime - thisEndTime;
                            }
                        }
                    }
                    boolean doOverlap = true;
                    long totalSleepTime;
                    long totalSleepTimeMinusAwaketime;
                    // A set bound on either side means some overlap. totalSleepTime then comes
                    // from FitDataHelper.overlapMillis in seconds, and the sleep-minus-awake
                    // figure starts from the outside parts alone. For the 02:00–09:00 example it
                    // starts at 7200.
                    if (newOverlapStartTime < Long.MAX_VALUE || newOverlapEndTime > 0) {
                        totalSleepTime = FitDataHelper.overlapMillis(startTime / 1000, endTime / 1000,
                                newOverlapStartTime / 1000, newOverlapEndTime / 1000, 0);
                        totalSleepTimeMinusAwaketime = overlapBefore / 1000 + overlapAfter / 1000;
                    } else {
                        // No overlap: both totals start as the full span. Each millisecond time is
                        // truncated to seconds before subtracting, so a 23:00–07:00 session gives
                        // 28800.
                        doOverlap = false;
                        totalSleepTime = endTime / 1000 - startTime / 1000;
                        totalSleepTimeMinusAwaketime = totalSleepTime;
                    }

                    ArrayList<SleepSegment> deepSegments = new ArrayList<>();
                    ArrayList<SleepSegment> remSegments = new ArrayList<>();
                    ArrayList<SleepSegment> lightSegments = new ArrayList<>();
                    ArrayList<SleepSegment> awakeSegments = new ArrayList<>();
                    ArrayList<SleepSegment> sleepSegments = new ArrayList<>();

                    long deepTotalTime = 0;
                    long remTime = 0;
                    long lightTotalTime = 0;
                    long awakeTime = 0;
                    // end of the last segment seen, used to fill gaps with plain sleep
                    long timeCursor = startTime;

                    // Without summary data no stage segments are produced, and the whole session
                    // ends up as one filler segment after the loop.
                    if (sleepSession.mSummary != null) {
                    for (DataSet dataSet : sleepSession.mSummary) {
                        for (DataPoint point : dataSet.getDataPoints()) {
                            // The v1 data names each stage with an activity string; the v2 data
                            // uses an integer sleep segment type.
                            if (!v2) {
                                String stageName = point.getValue(com.google.android.gms.fitness.data.Field.FIELD_ACTIVITY).asActivity();
                                int status = -1;
                                long segmentStartTime = point.getStartTime(TimeUnit.MILLISECONDS);
                                long segmentEndTime = point.getEndTime(TimeUnit.MILLISECONDS);

                                // Maps the activity name to a local status from 0 to 4. An unknown
                                // name leaves status at -1, which matches no case below, so that
                                // point is ignored.
                                switch (stageName) {
                                    case "sleep.deep":
                                        status = 0;
                                        break;
                                    case "sleep.rem":
                                        status = 1;

                                        break;
                                    case "sleep.light":
                                        status = 2;

                                        break;
                                    case "sleep.awake":
                                        status = 3;

                                        break;
                                    case "sleep":
                                        status = 4;

                                        break;
                                    default:
                                        break;
                                }

                                // Each status adds a segment with the stage code used across
                                // SleepSegment and adds the segment's duration in seconds to that
                                // stage's total.
                                switch (status) {
                                    case 0:
                                        deepSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 1));
                                        deepTotalTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        break;
                                    case 1:
                                        remSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 2));
                                        remTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        break;
                                    case 2:
                                        lightSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 3));

                                        lightTotalTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        break;
                                    case 3:
                                        awakeSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 4));
                                        awakeTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        // In the v1 path an awake segment also reduces the
                                        // sleep-minus-awake total. That total is only reduced
                                        // while it is still positive.
                                        if (doOverlap) {
                                            if (totalSleepTimeMinusAwaketime > 0) {
                                                // only subtract the part outside the overlapping sessions
                                                if (segmentStartTime <= newOverlapStartTime && segmentEndTime > newOverlapStartTime) {
                                                    totalSleepTimeMinusAwaketime -= newOverlapStartTime / 1000 - segmentStartTime / 1000;
                                                    if (segmentEndTime >= newOverlapEndTime) {
                                                        totalSleepTimeMinusAwaketime -= segmentEndTime / 1000 - newOverlapEndTime / 1000;
                                                    }
                                                } else if (segmentEndTime >= newOverlapEndTime && segmentStartTime < newOverlapEndTime) {
                                                    totalSleepTimeMinusAwaketime -= segmentEndTime / 1000 - newOverlapEndTime / 1000;
                                                } else if (segmentStartTime < newOverlapStartTime || segmentEndTime > newOverlapEndTime) {
                                                    totalSleepTimeMinusAwaketime -= segmentEndTime / 1000 - segmentStartTime / 1000;
                                                }
                                            }
                                        } else {
                                            // Without overlap every awake second is subtracted.
                                            // For example, 28800 seconds with a 1800-second awake
                                            // segment leaves 27000.
                                            totalSleepTimeMinusAwaketime -= segmentEndTime / 1000 - segmentStartTime / 1000;
                                        }
                                        break;
                                    case 4:
                                        sleepSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 0));
                                        // Generic v1 sleep segments add their length to
                                        // totalSleepTime, which already holds the session span.
                                        totalSleepTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        break;
                                }
                            } else {
                                int fieldValue = point.getValue(com.google.android.gms.fitness.data.Field.FIELD_SLEEP_SEGMENT_TYPE).asInt();
                                long segmentStartTime = point.getStartTime(TimeUnit.MILLISECONDS);
                                long segmentEndTime = point.getEndTime(TimeUnit.MILLISECONDS);
                                // A gap between the previous segment's end and this segment's
                                // start is recorded as plain sleep (stage 0). The comparison is
                                // done in whole milliseconds.
                                if (segmentStartTime > timeCursor + 1000) {
                                    sleepSegments.add(new SleepSegment(timeCursor / 1000, segmentStartTime / 1000, 0));
                                }
                                // Only segment types 1, 4, 5 and 6 create segments. Any other type
                                // is skipped here, but it still moves the cursor below, so its
                                // time is not filled in as plain sleep either.
                                switch (fieldValue) {
                                    case 1: // awake
                                        awakeSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 4));
                                        // awakeTimeRaw always takes the full awake length and is
                                        // used for in-bed time. awakeTime may be cut down by the
                                        // overlap computation below.
                                        awakeTimeRaw += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        if (doOverlap) {
                                            // The running total goes in as the last argument, and
                                            // overlapMillis returns the new total. The light, deep
                                            // and REM cases below follow the same pattern.
                                            awakeTime = FitDataHelper.overlapMillis(segmentStartTime / 1000,
                                                    segmentEndTime / 1000, newOverlapStartTime / 1000, newOverlapEndTime / 1000,
                                                    awakeTime);
                                        } else {
                                            awakeTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        }
                                        break;
                                    case 4: // light
                                        lightSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 3));
                                        if (doOverlap) {
                                            lightTotalTime = FitDataHelper.overlapMillis(segmentStartTime / 1000,
                                                    segmentEndTime / 1000, newOverlapStartTime / 1000, newOverlapEndTime / 1000,
                                                    lightTotalTime);
                                        } else {
                                            lightTotalTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        }
                                        break;
                                    case 5: // deep
                                        deepSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 1));
                                        if (doOverlap) {
                                            deepTotalTime = FitDataHelper.overlapMillis(segmentStartTime / 1000,
                                                    segmentEndTime / 1000, newOverlapStartTime / 1000, newOverlapEndTime / 1000,
                                                    deepTotalTime);
                                        } else {
                                            deepTotalTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        }
                                        break;
                                    case 6: // rem
                                        remSegments.add(new SleepSegment(segmentStartTime / 1000, segmentEndTime / 1000, 2));
                                        if (doOverlap) {
                                            remTime = FitDataHelper.overlapMillis(segmentStartTime / 1000,
                                                    segmentEndTime / 1000, newOverlapStartTime / 1000, newOverlapEndTime / 1000,
                                                    remTime);
                                        } else {
                                            remTime += segmentEndTime / 1000 - segmentStartTime / 1000;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // The cursor moves to the end of every v2 point, whether or not
                                // its type was handled, so the next gap is measured from there.
                                timeCursor = segmentEndTime;
                            }
                        }
                    }
                    }


                    // Fills from the cursor to the session end. In the v1 branch the cursor is
                    // never advanced, so there this adds one segment spanning the whole session.
                    if (timeCursor < endTime) {
                        sleepSegments.add(new SleepSegment(timeCursor / 1000, endTime / 1000, 0));
                    }

                    SleepSession sleepSession1 = new SleepSession();
                    sleepSession1.session = sleepSession.mSession;
                    sleepSession1.deepSegments = deepSegments;
                    sleepSession1.remSegments = remSegments;
                    sleepSession1.lightSegments = lightSegments;
                    sleepSession1.awakeSegments = awakeSegments;
                    sleepSession1.sleepSegments = sleepSegments;
                    // In v2, sleep time is the total minus overlap-adjusted awake time, and in-bed
                    // time subtracts the raw awake time. For an 8-hour span with no overlap and
                    // 1800 awake seconds, sleepSeconds and inBedSeconds are both 27000 and
                    // totalSleepSeconds is 28800.
                    if (v2) {
                        sleepSession1.sleepSeconds = totalSleepTime - awakeTime;
                        sleepSession1.inBedSeconds = (endTime / 1000) - (startTime / 1000) - awakeTimeRaw;
                        sleepSession1.awakeSeconds = awakeTime;
                        sleepSession1.deepSeconds = deepTotalTime;
                        sleepSession1.remSeconds = remTime;
                        sleepSession1.lightSeconds = lightTotalTime;
                        sleepSession1.totalSleepSeconds = totalSleepTime;
                    } else {
                        // In v1 the sleep-minus-awake value computed in the stage loop is used
                        // directly, and in-bed time subtracts the summed awake time.
                        sleepSession1.sleepSeconds = totalSleepTimeMinusAwaketime;
                        sleepSession1.inBedSeconds = (endTime / 1000) - (startTime / 1000) - awakeTime;
                        sleepSession1.awakeSeconds = awakeTime;
                        sleepSession1.deepSeconds = deepTotalTime;
                        sleepSession1.remSeconds = remTime;
                        sleepSession1.lightSeconds = lightTotalTime;
                        sleepSession1.totalSleepSeconds = totalSleepTime;
                    }

                    sessions.add(sleepSession1);
                    // Debug output of the per-session value after awake time is removed, formatted
                    // as elapsed time.
                    Log.d("#appdev.FitDataModel", "SleepDataLoader.doInBackground() SessionClient totalSleepTimeMinusOverlap after deduct awaketime=" + DateUtils.formatElapsedTime(totalSleepTimeMinusAwaketime));
                }
            }

            // Sorted only after every overlap check has run, so the overlap figures above depend
            // on reader order, not on this order.
            Collections.sort(sessions, new ActivityTimeComparator(this));
            // Built on the background thread. It takes the unshifted range, the goal list current
            // at that moment and the converted sessions.
            FitChartBuilder summaryBuilder = new FitChartBuilder(context, 4, 1, range,
                    settings, goals.getValue(), sessions);
            SleepLoadResult result = new SleepLoadResult();
            result.sessions = sessions;
            result.summary = summaryBuilder;
            return result;
        }

        @Override
        protected void onPostExecute(SleepLoadResult result) {
            // Both values are set in one main-thread callback, so observers of either see results
            // from the same load.
            sleepSessions.setValue(result.sessions);
            durationProgress.setValue(result.summary);
            FitBrowser.showNotice(application, state);
        }
    }

    /**
     * Writes one body measurement and, on success, publishes it as targetRange. mode is passed on
     * to writeBodyMeasurement, and mode 2 publishes an all-zero measurement instead of the written
     * one.
     */
    private static class GoalWriteTask extends AsyncTask<Void, Void, Boolean> {
        GoogleSignInAccount account = null;
        WeightMeasurement target = null;
        FitDataHelper.ErrorState state = new FitDataHelper.ErrorState();
        Context context;
        GoalsViewModel viewModel = null;
        int mode = 0;

        public GoalWriteTask(GoogleSignInAccount account, float weightKg,
                             float fatPercentage, long time,
                             Context context, GoalsViewModel viewModel, int mode) {
            this.account = account;
            // The measurement is built here from the time, weight and fat percentage, with 0 and
            // null for the other two arguments.
            target = new WeightMeasurement(time, weightKg, 0, fatPercentage, null);
            this.context = context;
            this.viewModel = viewModel;
            this.mode = mode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return FitDataHelper.writeBodyMeasurement(target, account, context, mode, state);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // A false result leaves targetRange unchanged. The notice is shown whether the write
            // succeeded or not.
            if (status) {
                if (mode != 2) {
                    viewModel.targetRange.setValue(target);
                } else {
                    viewModel.targetRange.setValue(new WeightMeasurement(0, 0, 0, 0, null));
                }
            }
            FitBrowser.showNotice(context, state);
        }
    }

    /**
     * Starts a GoalWriteTask in mode 0 with the given values.
     */
    public void fetchStepsData(GoogleSignInAccount account,
                               float weightKg,
                               float fatPercentage, long time) {
        new GoalWriteTask(account, weightKg,
                fatPercentage, time,
                application, this, 0).execute();

    }

    /**
     * Same as fetchStepsData but in mode 1.
     */
    public void fetchBodyFatData(GoogleSignInAccount account,
                                 float weightKg,
                                 float fatPercentage, long time) {
        new GoalWriteTask(account, weightKg,
                fatPercentage, time,
                application, this, 1).execute();
    }


    /**
     * Mode 2 writes the same way, but on success resets targetRange to a zero measurement.
     */
    public void fetchWeightData(GoogleSignInAccount account,
                                float weightKg,
                                float fatPercentage, long time) {
        new GoalWriteTask(account, weightKg,
                fatPercentage, time,
                application, this, 2).execute();
    }

    /**
     * Result arrives in averageValue once the background read finishes.
     */
    public void fetchSessions(GoogleSignInAccount account, long time) {
        new AverageLoadTask(account, time, application, this).execute();
    }


    /**
     * Same one-time seeding as initialize, but the selected range is built from the current time
     * and the range settings. The current and focus ranges are not set here, so they need a later
     * setter call before loadChartData uses them.
     */
    public void initializeDefault(AppSettings settings) {
        synchronized ("justInCase") {
            if (!initialized) {
                initialized = true;
                Calendar calendar = Calendar.getInstance();
                updateSelectedRange(calendar, settings);
                selectedGoalIndex.setValue(-1);
                ArrayList<Goals> list = null;
                list = readGoals(application);
                if (list == null) {
                    list = new ArrayList<>();
                }

                goals.setValue(list);
                // The week range reuses the calendar given to updateSelectedRange. The sleep and
                // year ranges take fresh instances.
                weekRange.setValue(FitDataHelper.buildRange(calendar,
                        4,
                        1,
                        settings.getIntSettingFromPrefs("6")));
                sleepRange.setValue(FitDataHelper.buildRange(Calendar.getInstance(),
                        4,
                        0,
                        settings.getIntSettingFromPrefs("6")));
                yearRange.setValue(FitDataHelper.buildRange(Calendar.getInstance(),
                        4,
                        2,
                        settings.getIntSettingFromPrefs("6")));
            }
        }
    }

    /**
     * Cancels any stored load, optionally rebuilds currentRange around its anchor, then stores the
     * new load. currentRange must already be set, since both the rebuild and the load read it.
     */
    public void loadChartData(ChartOptions options, AppSettings settings,
                              GoogleSignInAccount account, boolean adjustRange,
                              SelectionListener listener) {
        if (task != null) {
            task.cancel(false);
            task = null;
        }

        PeriodDataCallback callback = new PeriodDataCallback(this);

        if (adjustRange) {
            // options.columnCount and options.rowCount are passed as the two range arguments of
            // buildRange, so the rebuilt range follows the chart layout.
            setCurrentRangeFor(currentRange.getValue().thirdCalendar,
                    options.columnCount,
                    options.rowCount,
                    settings.getIntSettingFromPrefs("6"));
        }

        // Receives the goal list object itself, not a copy made here.
        task = FitDataHelper.startDataLoad(application, options, settings,
                account, callback, currentRange.getValue(), goals.getValue(),
                listener, getRepository());
    }

    public void refreshGoals(AppSettings settings,
                             GoogleSignInAccount account, Calendar anchor, int mode) {
        // Refreshes progress without forcing flags; goals keep whatever update flags they already
        // have.
        refreshGoalProgress(settings, account, anchor, mode, false);
    }

    /**
     * Builds the selected range around calendar from settings keys "4", "5" and "6" and publishes
     * it.
     */
    private void updateSelectedRange(Calendar calendar, AppSettings settings) {
        TripleCalendar selectionRange = FitDataHelper.buildRange(calendar,
                settings.getIntSettingFromPrefs("4"),
                settings.getIntSettingFromPrefs("5"),
                settings.getIntSettingFromPrefs("6"));
        selectedRange.setValue(selectionRange);

    }

    private void setSelectedRangeFor(Calendar calendar, int firstCalendar, int secondCalendar,
                                     int millisUntilNextReminder) {

        // Same as updateSelectedRange, but with the two range arguments given by the caller.
        TripleCalendar selectionRange = FitDataHelper.buildRange(calendar,
                firstCalendar,
                secondCalendar, millisUntilNextReminder);
        selectedRange.setValue(selectionRange);
    }

    public void updateGoals(AppSettings settings,
                            GoogleSignInAccount account, Calendar anchor, int mode) {
        // Only forwards to refreshGoals.
        refreshGoals(settings, account, anchor, mode);
    }

    /**
     * Main refresh. Each chart load runs only if its LiveData is still empty or force is set, and
     * skipCharts skips all of them. Goal progress is refreshed when forced or when a goal is
     * flagged. Returns the pending flag read before any refresh starts.
     */
    public boolean loadAllData(AppSettings settings, GoogleSignInAccount account,
                               TripleCalendar range, int chartMode, int chartFilter,
                               int chartScale, int offset, boolean skipCharts, boolean force) {
        // The week range is rebuilt on every call, even when charts are skipped, because loadSleep
        // below reads it.
        weekRange.setValue(createDefaultRange(range.thirdCalendar, application, offset));
        Calendar now = Calendar.getInstance();
        if (!skipCharts) {
            if (loadResult.getValue() == null || force) {
                reloadRange(range);
            }
            if (weekSummary.getValue() == null || force) {
                // currentRange is set first because the options builder and loadChartData both
                // read it. loadChartData then rebuilds it around the range's anchor with the
                // column and row counts given here.
                setCurrentRange(range);
                ArrayList<Integer> activityTypes = new ArrayList<>();
                ChartOptions.Builder builder = new ChartOptions.Builder(getCurrentRange().getValue());
                builder.setPageSize(0);
                builder.setPageIndex(7);
                builder.setColumnCount(1);
                builder.setRowCount(0);
                // The same empty list serves as both selected and excluded ids, so neither filter
                // applies.
                builder.setSelectedIds(activityTypes);
                builder.setExcludedIds(activityTypes);
                loadChartData(builder.build(), settings, account, true, null);
            }
            if (sleepSessions.getValue() == null || durationProgress.getValue() == null || force) {
                // Uses the week range set at the top of this method.
                loadSleep(account, weekRange.getValue(), settings);
            }
            if (chartState.getValue() == null || force) {
                loadActivityHours(settings, account, range, chartMode, chartFilter, chartScale);
            }
            if (activitySummary.getValue() == null || force) {
                // updateWeightGoals is false here, so goal flags are left alone.
                loadActivitySummary(range, settings, account, offset, false);
            }
        }
        // Read before the refresh runs, so the return value says whether an update was pending
        // when the call began.
        boolean pendingUpdate = hasPendingProgressUpdate();
        if (force) {
            // offset is passed on as the mode argument of the goal refresh.
            refreshGoalProgress(settings, account, now, offset, true);
        } else if (pendingUpdate) {
            refreshGoals(settings, account, now, offset);
        }
        return pendingUpdate;
    }

    public void setSelectedRange(TripleCalendar calendar) {
        selectedRange.setValue(calendar);
    }

    /**
     * Returns the removed goal's ID, or -1 when idx is at or past the end. A valid removal is
     * saved with wearable export, and the same list is set again so observers are notified. A
     * negative idx throws from the list.
     */
    public long deleteGoal(int idx) {
        ArrayList<Goals> list = goals.getValue();
        long id;
        if (idx < list.size()) {
            id = list.get(idx).ID;
            list.remove(idx);
            saveGoals(list, application, true);
            goals.setValue(list);
        } else {
            id = -1;
        }
        return id;
    }

    /**
     * Stores only the names after the built-in ones. If the list holds no more than the built-in
     * count, nothing is written and any previously stored custom names stay.
     */
    private static void saveExerciseNames(Context context, ArrayList<String> list) {
        if (list != null) {
            int size = list.size();
            String[] defaultExercises = Goals.WORKOUT_EXERCISE;
            // only the user added exercises after the built-in ones are stored
            if (size > defaultExercises.length) {
                ArrayList<String> customExercises = new ArrayList<>(list.subList(defaultExercises.length, list.size()));
                SharedPreferences.Editor editor = context.getSharedPreferences("exercisesfile", 0).edit();
                editor.putString("exercisesfile", new Gson().toJson(customExercises));
                editor.apply();
            }
        }
    }

    public void persistGoals(boolean exportToWear) {
        // Saves the current list; nothing is written if the list was never set.
        saveGoals(goals.getValue(), application, exportToWear);
    }

    public static void syncGoals(Context context, boolean withGoals) {
        // With withGoals false, a null list is sent, so the wearable item carries settings and a
        // timestamp but no goal JSON.
        syncGoalsToWear(context, withGoals ? readGoals(context) : null);
    }

    public void refreshActivitySummary(TripleCalendar range, AppSettings settings,
                                       GoogleSignInAccount account, int mode) {
        // Same as the summary load inside loadAllData, but weight goals are flagged and refreshed
        // afterwards.
        loadActivitySummary(range, settings, account, mode, true);
    }

    private void loadActivitySummary(TripleCalendar range, AppSettings settings,
                                     GoogleSignInAccount account, int mode, boolean updateWeightGoals) {
        // Always covers a range around the anchor built with a fixed offset of 30. mode is used
        // only for the later goal refresh.
        TripleCalendar summaryRange = createDefaultRange(range.thirdCalendar, application, 30);
        ArrayList<Integer> activityTypes = new ArrayList<>();
        ChartOptions.Builder builder = new ChartOptions.Builder(summaryRange);
        builder.setPageSize(0);
        builder.setPageIndex(8);
        builder.setColumnCount(4);
        builder.setRowCount(2);
        builder.setSelectedIds(activityTypes);
        builder.setExcludedIds(activityTypes);
        loadSummaryChart(builder.build(), settings, account, null, updateWeightGoals, mode);
    }

    public void reloadGoals(boolean force) {
        // force marks every loaded goal for a progress update. The list is never null here, so the
        // fallback leaves it unchanged.
        ArrayList<Goals> list = loadGoals(application, force);
        if (list == null) {
            list = new ArrayList<>();
        }
        goals.setValue(list);
    }

    /**
     * Chart options come from settings keys: page size, page index, column and row counts, and
     * selected and excluded id lists. The exercise lists go in as hints and labels.
     */
    private ChartOptions createChartOptions(AppSettings settings, ArrayList<String> exercises,
                                            ArrayList<String> excludedExercises) {
        ChartOptions.Builder builder = new ChartOptions.Builder(selectedRange.getValue());
        builder.setPageSize(settings.getIntSettingFromPrefs("2"));
        builder.setPageIndex(settings.getIntSettingFromPrefs("3"));
        builder.setColumnCount(settings.getIntSettingFromPrefs("4"));
        builder.setRowCount(settings.getIntSettingFromPrefs("5"));
        builder.setSelectedIds(settings.getIntListSetting("31"));
        builder.setExcludedIds(settings.getIntListSetting("32"));
        builder.setHints(exercises);
        builder.setLabels(excludedExercises);
        return builder.build();
    }

    public void loadChartForSettings(ArrayList<String> exercises, ArrayList<String> excludedExercises,
                                     AppSettings settings, GoogleSignInAccount account,
                                     boolean updateRange, SelectionListener listener) {
        if (updateRange) {
            // Rebuilds the selected range around its current anchor so it matches the current
            // range settings.
            updateSelectedRange(selectedRange.getValue().thirdCalendar, settings);
        }
        loadSelectedChartData(createChartOptions(settings, exercises, excludedExercises), settings,
                account, false, listener);
    }

    /**
     * Range helper with fixed arguments that loadAllData and loadActivitySummary build their
     * ranges from.
     */
    public static TripleCalendar createDefaultRange(Calendar dateCalendar,
                                                    Context context, int offset) {
        return FitDataHelper.buildRangeWithOffset(dateCalendar,
                4,
                6,
                AppSettings.getWeekStart(context), offset);
    }

    /**
     * Mirrors loadChartData, but works on selectedRange and reports through a SummaryCallback. It
     * shares the task field, so either load cancels the other.
     */
    public void loadSelectedChartData(ChartOptions options, AppSettings settings,
                                      GoogleSignInAccount account, boolean adjustRange,
                                      SelectionListener listener) {
        if (task != null) {
            task.cancel(false);
            task = null;
        }

        SummaryCallback callback = new SummaryCallback(this);

        if (adjustRange) {
            setSelectedRangeFor(selectedRange.getValue().thirdCalendar,
                    options.columnCount,
                    options.rowCount,
                    settings.getIntSettingFromPrefs("6"));
        }

        task = FitDataHelper.startDataLoad(application, options, settings,
                account, callback, selectedRange.getValue(), goals.getValue(),
                listener, getRepository());
    }

    /**
     * Reuses the bubble set from the previous result when there is one, and builds the default set
     * only on first load. This load is not stored in task.
     */
    public void loadActivityHours(AppSettings settings, GoogleSignInAccount account,
                                  TripleCalendar range, int chartMode, int chartFilter, int chartScale) {
        ChartModelListener callback = new ChartModelListener(this);
        com.github.mikephil.charting.data.BubbleDataSet activeHours =
                chartState.getValue() != null && chartState.getValue().chartData != null
                        ? chartState.getValue().chartData : buildActiveHoursData(settings);
        FitDataHelper.startSleepStats(application, account, settings,
                range.firstCalendar.getTimeInMillis(), range.secondCalendar.getTimeInMillis(),
                settings.getIntSettingFromPrefs("6"), true, false, activeHours, callback,
                chartMode, chartFilter, chartScale);
    }

    public void loadSummaryChart(ChartOptions options, AppSettings settings,
                                 GoogleSignInAccount account, SelectionListener listener,
                                 boolean updateWeightGoals, int mode) {
        ViewModelDataCallback callback = new ViewModelDataCallback(this);
        // options.callback is passed as the range argument. This load is not kept in the task
        // field, so it is not cancelled with the others.
        FitDataHelper.startDataLoad(application, options, settings,
                account, callback, options.callback, goals.getValue(),
                listener, getRepository());
        // Flags weight goals for an update and clears the flag on every other goal. The refresh
        // that follows therefore covers only weight goals, and it starts only if at least one
        // exists.
        if (updateWeightGoals) {
            ArrayList<Goals> list = goals.getValue();
            if (list != null) {
                boolean hasWeightGoal = false;
                for (Goals goal : list) {
                    if (goal.isWeightGoal()) {
                        goal.setNeedProgressUpdate(true);
                        hasWeightGoal = true;
                    } else {
                        goal.setNeedProgressUpdate(false);
                    }
                }
                if (hasWeightGoal) {
                    refreshGoals(settings, account, Calendar.getInstance(), mode);
                }
            }
        }
    }

    public void loadWeightRange(GoogleSignInAccount account, TripleCalendar range) {
        WeightRangeCallback callback = new WeightRangeCallback(this);
        // Results arrive through the callback, which holds this model.
        FitDataHelper.loadWeightSamples(account, application, range, true, callback);
    }

    public void loadSleep(GoogleSignInAccount account, TripleCalendar range, AppSettings settings) {
        // The range is published first and then read back, so the task loads exactly the range
        // that observers see.
        weekRange.setValue(range);
        new SleepLoadTask(weekRange.getValue(), account, settings).execute(application);
    }

    public void loadExerciseRanges(GoogleSignInAccount account, TripleCalendar newSleepRange,
                                   TripleCalendar newYearRange) {
        // Each argument is optional. A null skips both updating that range and starting its list
        // load.
        if (newYearRange != null) {
            yearRange.setValue(newYearRange);
            FitDataHelper.startActivityList(application, account, yearRange.getValue(), true, null,
                    new YearRangeCallback(this));
        }
        if (newSleepRange != null) {
            sleepRange.setValue(newSleepRange);
            // Only the sleep-range list receives the exercise names; the year list gets null and
            // the opposite flag.
            FitDataHelper.startActivityList(application, account, sleepRange.getValue(), false,
                    getExerciseNames(), new SleepRangeCallback(this));
        }
    }

    public void selectRange(Calendar calendar, AppSettings settings) {
        // Only rebuilds the selected range; no data load starts.
        updateSelectedRange(calendar, settings);
    }

    /**
     * Moves the selected anchor by one step of the unit in settings key "5": 1 day, 7 days, or 1,
     * 3, 6 or 12 months for codes 0 to 5. Other codes leave the anchor unchanged, but the range is
     * still rebuilt. For example, code 1 going forward moves the anchor seven days later.
     */
    public void shiftSelectedRange(AppSettings settings, boolean forward) {
        int direction;
        if (forward) {
            direction = 1;
        } else {
            direction = -1;
        }
        int rangeUnit = settings.getIntSettingFromPrefs("5");
        // This is the calendar held by the current range, so it is changed in place before the new
        // range is built.
        Calendar calendar = selectedRange.getValue().thirdCalendar;
        if (rangeUnit == 0) {
            calendar.add(Calendar.DATE, direction * 1);
        } else if (rangeUnit == 1) {
            calendar.add(Calendar.DATE, direction * 7);
        } else if (rangeUnit == 2) {
            calendar.add(Calendar.MONTH, direction * 1);
        } else if (rangeUnit == 3) {
            calendar.add(Calendar.MONTH, direction * 3);
        } else if (rangeUnit == 4) {
            calendar.add(Calendar.MONTH, direction * 6);
        } else if (rangeUnit == 5) {
            calendar.add(Calendar.MONTH, direction * 12);
        }
        updateSelectedRange(calendar, settings);
    }

    /**
     * Progress is updated through FitDataHelper with this model as listener, so results come back
     * through onProgress. force marks every goal first, which needs a non-null list.
     */
    public void refreshGoalProgress(AppSettings settings,
                                    GoogleSignInAccount account,
                                    Calendar anchor, int mode,
                                    boolean force) {


        List<Goals> goalList = goals.getValue();
        if (force) {
            for (Goals goal : goalList) {
                goal.setNeedProgressUpdate(true);
            }
        }

        FitDataHelper.startGoalUpdate(application, settings, account,
                this, anchor, mode, goalList);
    }

    private void setCurrentRangeFor(Calendar calendar, int firstCalendar, int secondCalendar,
                                    int millisUntilNextReminder) {
        // Same construction as setSelectedRangeFor, but the result goes to currentRange.
        TripleCalendar selectionRange = FitDataHelper.buildRange(calendar,
                firstCalendar,
                secondCalendar, millisUntilNextReminder);
        currentRange.setValue(selectionRange);
    }

    public void setActivitySummary(FitChartBuilder summary) {
        activitySummary.setValue(summary);
    }

    public void setCurrentRange(TripleCalendar newRange) {
        currentRange.setValue(newRange);
    }


    /**
     * Edits the goal at idx in place, or appends a new metric goal. Saving reads the list again
     * from LiveData, which is the same object, then sets it again so observers update. If the list
     * was never set, the new goal is dropped and nothing is saved.
     */
    public void saveMetricGoal(int metricIndex, double metricValue,
                               int recurrance, int colorIndex,
                               boolean editMode, int idx,
                               int mode, ArrayList<Integer> activityTypes,
                               ArrayList<String> goalExercises) {
        ArrayList<Goals> _goals = goals.getValue();

        int freq = recurrance;
        if (editMode) {
            Goals goal = _goals.get(idx);
            goal.setMetricObjective(new Goals.MetricObjective(metricIndex, metricValue, mode));
            // The recurrence argument is turned into the stored recurrence through
            // Goals.converFromRecurranceNames.
            goal.setRecurrence(Goals.converFromRecurranceNames(freq));
            goal.setColorIndex(colorIndex);
            goal.setActivityType(activityTypes);
            goal.setExerciseType(goalExercises);
        } else {
            Goals.MetricObjective metricObjective = new Goals.MetricObjective(metricIndex, metricValue, mode);
            Goals goal = new Goals(Goals.converFromRecurranceNames(freq),
                    null,
                    metricObjective, null, activityTypes, goalExercises, colorIndex, false);

            if (_goals != null) {
                _goals.add(goal);
            }

        }
        saveGoals(goals.getValue(), application, true);

        goals.setValue(_goals);
    }

    /**
     * In edit mode only the target objective and color change, and needProgressUpdate is not
     * applied. New goals take needProgressUpdate as given. Saving and republishing work as in
     * saveMetricGoal.
     */
    public void saveTargetGoal(int deltaType, float metricValue,
                               long dateFrom, long dateTo,
                               int colorIndex, boolean editMode,
                               int idx, int mode, int dataType,
                               float startValue, boolean needProgressUpdate) {
        ArrayList<Goals> _goals = goals.getValue();


        if (editMode) {
            Goals goal = _goals.get(idx);
            Goals.TargetObjective deltaObjective = new Goals.TargetObjective(deltaType, metricValue,
                    dataType, mode,
                    dateFrom, dateTo);
            // The start value is stored on the objective before it is attached, so the goal is
            // saved with it.
            deltaObjective.setValueAtStartTime(startValue);
            goal.setTargetObjective(deltaObjective);
            goal.setColorIndex(colorIndex);
        } else {
            Goals.TargetObjective targetObjective = new Goals.TargetObjective(deltaType, metricValue,
                    dataType, mode,
                    dateFrom, dateTo);
            targetObjective.setValueAtStartTime(startValue);
            Goals goal = new Goals(targetObjective, colorIndex, needProgressUpdate);

            if (_goals != null) {
                _goals.add(goal);
            }

        }
        saveGoals(goals.getValue(), application, true);

        goals.setValue(_goals);
    }

    /**
     * Parses the JSON list stored under "goallist". A missing key or any parse exception gives an
     * empty list, so this never returns null. With force, every loaded goal is flagged for a
     * progress update.
     */
    public static ArrayList<Goals> loadGoals(Context context, boolean force) {
        ArrayList<Goals> list = null;
        try {
            SharedPreferences gamePrefs =
                    context.getSharedPreferences("fitbrowsergoals",
                            0);
            String listData = gamePrefs.getString("goallist", null);
            list = (ArrayList<Goals>) new Gson()
                    .fromJson(listData,
                            new GoalsListTypeToken().getType());
            if (list == null) {
                list = new ArrayList<>();
            }
            if (force) {
                for (Goals item : list) {
                    item.setNeedProgressUpdate(true);
                }
            }

        } catch (Exception e) {

        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Moves one goal by swapping neighbors. For example, moving from 1 to 3 swaps 1↔2 and then
     * 2↔3, so the goal ends at 3 and the two goals after it shift down by one. The order is
     * neither saved nor republished here.
     */
    public void moveGoal(int idxFrom, int idxTo) {

        ArrayList<Goals> _goals = goals.getValue();

        if (idxFrom < idxTo) {


            for (int i = idxFrom; i < idxTo; i++) {
                Collections.swap(_goals, i, i + 1);
            }
        } else {
            for (int i = idxFrom; i > idxTo; i--) {
                Collections.swap(_goals, i, i - 1);
            }
        }

    }

    /**
     * Edits or appends a duration goal whose duration is in minutes. When needUpdate is set and a
     * duration chart exists, the chart's goal line is set in milliseconds and the chart is
     * republished. For example, 30 minutes becomes 1,800,000.
     */
    public void saveDurationGoal(ArrayList<Integer> activityTypes,
                                 long duration, int recurrence,
                                 int colorIndex, boolean editMode, int necessaryIdx,
                                 boolean needUpdate) {
        ArrayList<Goals> _goals = goals.getValue();

        if (editMode) {
            Goals goal = _goals.get(necessaryIdx);
            Goals.DurationObjective durationObjective = new Goals.DurationObjective(duration,
                    TimeUnit.MINUTES);
            new com.google.android.gms.fitness.data.Goal.Recurrence(1, Goals.converFromRecurranceNames(recurrence));
            goal.setDurationObjective(durationObjective);
            goal.setRecurrence(Goals.converFromRecurranceNames(recurrence));

            goal.setActivityType(activityTypes);
            goal.setColorIndex(colorIndex);
        } else {
            Goals.DurationObjective durationObjective = new Goals.DurationObjective(duration,
                    TimeUnit.MINUTES);
            new com.google.android.gms.fitness.data.Goal.Recurrence(1, Goals.converFromRecurranceNames(recurrence));
            Goals goal = new Goals(Goals.converFromRecurranceNames(recurrence),
                    null,
                    null, durationObjective, activityTypes, null, colorIndex,needUpdate);

            if (_goals != null) {
                _goals.add(goal);
            }

        }
        saveGoals(goals.getValue(), application, true);
        goals.setValue(_goals);
        FitChartBuilder chartBuilder = durationProgress.getValue();
        if (chartBuilder != null && needUpdate) {
            chartBuilder.setGoals(TimeUnit.MILLISECONDS.convert(duration, TimeUnit.MINUTES),
                    -1.0);
            durationProgress.setValue(chartBuilder);
        }
    }

    /**
     * Edits or appends a frequency goal. Saving and republishing work as in saveMetricGoal.
     */
    public void saveFrequencyGoal(ArrayList<Integer> activityTypes,
                                  int frequency, int recurrence,
                                  int colorIndex, boolean editMode, int necessaryIdx) {
        ArrayList<Goals> _goals = goals.getValue();

        if (editMode) {
            Goals goal = _goals.get(necessaryIdx);
            Goals.FrequencyObjective frequencyObjective = new Goals.FrequencyObjective(frequency);
            new com.google.android.gms.fitness.data.Goal.Recurrence(1, Goals.converFromRecurranceNames(recurrence));
            goal.setFrequencyObjective(frequencyObjective);
            goal.setRecurrence(Goals.converFromRecurranceNames(recurrence));

            goal.setActivityType(activityTypes);
            goal.setColorIndex(colorIndex);
        } else {
            Goals.FrequencyObjective frequencyObjective = new Goals.FrequencyObjective(frequency);
            new com.google.android.gms.fitness.data.Goal.Recurrence(1, Goals.converFromRecurranceNames(recurrence));
            Goals goal = new Goals(Goals.converFromRecurranceNames(recurrence),
                    frequencyObjective, null, null, activityTypes, null, colorIndex, false);

            if (_goals != null) {
                _goals.add(goal);
            }

        }
        saveGoals(goals.getValue(), application, true);


        goals.setValue(_goals);
    }

    /**
     * getExerciseNames is called first so the cache exists before names are appended. The readable
     * cache receives the same raw names only if it was already built.
     */
    public void addExerciseNames(ArrayList<String> newExercises) {
        getExerciseNames();
        exerciseNames.addAll(newExercises);
        saveExerciseNames(application, exerciseNames);
        if (readableExerciseNames != null) {
            readableExerciseNames.addAll(newExercises);
        }

    }

    /**
     * -1 carries no goal update, so saving is skipped. Otherwise goals are saved locally without
     * wearable export before the index is published.
     */
    @Override
    public void onProgress(int newIdx) {
        if (newIdx != -1) {
            saveGoals(goals.getValue(), application, false);
        }
        selectedGoalIndex.setValue(newIdx);
    }

    /**
     * A null list is ignored. apply() writes preferences in the background, and the wearable push
     * runs only when requested.
     */
    public static void saveGoals(ArrayList<Goals> list, Context context, boolean exportToWear) {
        if (list != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("fitbrowsergoals", 0).edit();
            Gson gson = new Gson();
            String jsonCurProduct = gson
                    .toJson(list);
            editor.putString("goallist", jsonCurProduct);
            editor.apply();
            if (exportToWear) {
                syncGoalsToWear(context, list);
            }
        }

    }

    /**
     * commit() writes synchronously, unlike apply() in saveGoals, so the key is gone when this
     * returns.
     */
    public static void clearGoals(Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences("fitbrowsergoals", 0).edit();
        editor.remove("goallist");
        editor.commit();

    }

    /**
     * readGoals never returns null, so the list is always saved back, without wearable export.
     */
    public static void convertGoalActivities(Context context, int mode) {
        ArrayList<Goals> list = GoalsViewModel.readGoals(context);
        if (list != null) {
            for (Goals goals : list) {
                if (goals != null) {
                    goals.convertActivities(mode);
                }
            }
        }
        saveGoals(list, context, false);
    }

    public void loadCustomRange(GoogleSignInAccount account,
                                String name, long scrollviewDateFrom,
                                long scrollviewDateTo) {

        // A missing name or a zero start or end clears summary. The name is not used beyond this
        // check.
        if (name == null || scrollviewDateFrom == 0 || scrollviewDateTo == 0) {
            summary.setValue(null);
            return;
        }
        // With no account, nothing is loaded and summary keeps its previous value.
        if (account != null) {
            FitDataHelper.startActivityDetail(application, account,
                    scrollviewDateFrom, scrollviewDateTo, new ResultForwarder(this));
        }
    }

    public static ArrayList<Goals> readGoals(Context context) {
        // Every goal read this way is flagged for a progress update.
        return loadGoals(context, true);
    }

    /**
     * Sends goals and exported settings as one data item on a fixed path. Goal JSON leaves out
     * SkipJson fields, and a null list sends no goal key. Only a success listener is attached.
     */
    public static void syncGoalsToWear(Context context, ArrayList<Goals> list) {
        DataClient client = Wearable.getDataClient(context);
        PutDataMapRequest mapRequest = PutDataMapRequest.create("/example/fitbrowser/goalwear_data_36");

        DataMap dataMap = mapRequest.getDataMap();
        if (list != null) {
            GsonBuilder complexBuilder = new GsonBuilder();
            complexBuilder.setExclusionStrategies(new SkipAnnotatedFieldStrategy());
            Gson gson = complexBuilder.create();
            dataMap.putString("JSON_GOAL_KEY", gson
                    .toJson(list));
        }
        AppSettings.exportToWearable(dataMap, context);
        // the timestamp makes every sync a changed data item
        dataMap.putLong("timestamp",
                System.currentTimeMillis());
        PutDataRequest request = mapRequest.asPutDataRequest();

        // Urgent items are sent by the data layer right away instead of being batched.
        request.setUrgent();

        client.putDataItem(request)
                .addOnSuccessListener(new EmptySuccessListener());
    }

    /**
     * Parses the incoming JSON first and stores the original string only if parsing gives a list.
     * Invalid JSON throws, the exception is swallowed, and nothing is stored. After storing, the
     * widget service is started.
     */
    public static void importGoals(Context context, String listData) {
        if (listData != null) {
            try {
                ArrayList<Goals> list = null;
                GsonBuilder complexBuilder = new GsonBuilder();
                complexBuilder.setExclusionStrategies(new SkipAnnotatedFieldStrategy());
                Gson gson = complexBuilder.create();
                list = (ArrayList<Goals>) gson
                        .fromJson(listData,
                                new GoalsListTypeToken().getType());
                if (list != null) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("fitbrowsergoals", 0).edit();
                    // The received string is stored as is, not re-serialized from the parsed list.
                    editor.putString("goallist", listData);
                    editor.commit();
                    for(Goals item : list ) {
                        item.setNeedProgressUpdate(true);
                    }
                    FitBrowserWidgetService.startUpdate(context);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Passed through the chart loaders to FitDataHelper, which reports a selected index through
     * onSelected.
     */
    public interface SelectionListener {
        void onSelected(int idx);
    }

}
