/*
 * Shows, for a chosen day and a chosen week, which hours reached a steps or move-minutes
 * threshold, and the longest low-step stretch inside the active hours of the day. onCreateView
 * builds both date ranges and, once the host has an account, startLoading calls loadData. loadData
 * creates the shared bubble data sets and starts a LoadChartTask. Each task resets its part of the
 * screen on the UI thread, reads Fit history buckets in the background, and passes colors, bar
 * sets, hit counts and the sedentary range back through fragment fields in onPostExecute. The day
 * and week arrows rebuild one range and start a task for only that part.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.transition.Visibility;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

//Shows which hours of a day and of a week reached the steps or move minutes goal,
//and the longest sedentary stretch inside the active hours of the selected day.

public class MoveReminderFragment extends Fragment implements View.OnClickListener, FitBrowser.HelpProvider
{
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * arg1 and arg2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String arg1;
    private String arg2;

    /**
     * Set by the first startLoading call, so any later call starts no second initial load.
     */
    private boolean loaded=false;//determines if data has been loaded yet from Google Fit

    /**
     * Set in onAttach and cleared in onDetach. The task checks it before querying and again before
     * touching views, so a detached fragment skips both.
     */
    private Context context=null;

    /**
     * Activity cast to BaseActivity in onAttach. It supplies the signed-in account, the premium
     * prompt and openUrl, so methods using it must run after attach.
     */
    private BaseActivity host =null;

    /**
     * Reads integer settings by string key. It is created in onCreateView, so every method that
     * reads settings must run after the view exists.
     */
    AppSettings prefReader;

    //daily
    private View rootView;

    /**
     * Taken from host in startLoading and handed to each LoadChartTask.
     */
    GoogleSignInAccount account=null;

    /**
     * Day and week currently shown; their first and second calendars bound every query, and
     * shiftDay and shiftWeek replace them.
     */
    TripleCalendar dailyRange=null;
    TripleCalendar weeklyRange=null;
    /**
     * Bar sets from the last daily load, kept so onChartTypeChanged can switch between steps and
     * move minutes without a new query.
     */
    BarDataSet stepsBarData=null;
    BarDataSet moveBarData=null;
    /**
     * Created by loadData with one bubble per hour. Tasks recolor it in place, so a task whose
     * background step runs before loadData skips the daily recolor.
     */
    BubbleDataSet dailyBubbleData=null;

    /**
     * 1 shows the steps bars and 2 the move-minute bars; written by onChartTypeChanged and read by
     * onPostExecute to pick which set to draw.
     */
    int chartMode=1;

    ChartValueFormatter barValueFormatter =new ChartValueFormatter(false);
    /**
     * Number of active hours, the end-hour setting minus the start-hour setting, e.g. 20 - 8 = 12.
     * It is shown as the "of N hours" target, and the weekly average uses it as the length of one
     * day.
     */
    int dailyGoal;
    int weeklyGoal;
    /**
     * Daily count of active hours that reached a goal, copied from the task's moveHits.
     */
    int dailyHitCount;
    /**
     * Hits per elapsed day of the selected week, copied from the task's averageValue.
     */
    float weeklyAverage;
    /**
     * One bubble per hour and weekday, 24 * 7 in all, recolored by weekly loads.
     */
    BubbleDataSet weeklyBubbleData=null;
    /**
     * Built in loadData from the daily range and the week-start setting; all three charts use it
     * as their x-axis value formatter.
     */
    DateAxisFormatter dataRequest;

    @Override
    public String getHelpUrl() {
        return "https://app.example/active_hours.html";
    }

    /**
     * Runs one load. The constructor resets the selected parts of the screen. doInBackground
     * queries Fit and computes colors, hit counts, bar sets and the sedentary range. onPostExecute
     * copies the results into fragment fields and redraws. weeklyMode, dailyMode and showDetail
     * pick which of these parts are computed and updated.
     */
    class LoadChartTask extends AsyncTask<Void, Void, Boolean> {
        GoogleSignInAccount account;
        /**
         * Start and end of the longest sedentary stretch found; equal values mean none was found,
         * which setSedentaryTimeText shows as no sedentary time.
         */
        long rangeStart, rangeEnd;
        /**
         * Bounds of the selected day and of the selected week, in epoch milliseconds.
         */
        long startMillis, endMillis;
        long weekStartMillis, weekEndMillis;
        //weekly
        int weekStartDay;
        /**
         * A bucket counts as a hit when its steps reach stepsThreshold or its move minutes reach
         * moveThreshold; either one is enough.
         */
        int stepsThreshold;
        int moveThreshold;
        DateAxisFormatter request;
        /**
         * Weekly hits divided by the days of the week elapsed so far, as worked out in
         * doInBackground.
         */
        float averageValue;

        BarDataSet stepsData = null;
        BarDataSet moveData = null;
        /**
         * moveHits counts hits inside the active hours of the selected day. stepsHits counts the
         * same hits over the whole week and feeds the weekly average.
         */
        int moveHits;
        int stepsHits = 0;
        /**
         * Active window as hours of the day: the start is inclusive and the end exclusive.
         */
        int activeStartHour, activeEndHour;
        //daily
        int[] hourColors = new int[24];
        /**
         * One color per hour and weekday, indexed hour * 7 + day - 1; e.g. hour 10 of day 3 sits
         * at index 72.
         */
        int[] weekColors = new int[24 * 7];
        boolean hasData = false;
        boolean weeklyMode = false;
        boolean dailyMode = false;
        boolean showDetail = false;
        Context taskContext = context;
        /**
         * These colors are resolved when the task is constructed, so the fragment must still be
         * attached to its resources at that point.
         */
        int goalAchievedColor = getResources().getColor(R.color.goal_achieved_color);
        int goalMissedColor = getResources().getColor(R.color.goal_not_achieved_color);
        int transparentColor = getResources().getColor(R.color.transp_color);
        int whiteColor = getResources().getColor(R.color.white);


        /**
         * Runs on the caller's thread, which must be the UI thread because it shows progress bars.
         * When hideResultWhenReset is set, it also blanks the charts and texts of the modes being
         * reloaded. loadData passes false because it has already reset everything itself.
         */
        public LoadChartTask(GoogleSignInAccount account, long startMillis, long endMillis,
                             int weekStartDay, int stepsThreshold,
                             int moveThreshold, DateAxisFormatter request,
                             long weekStartMillis, long weekEndMillis, boolean weeklyMode,
                             boolean dailyMode, boolean showDetail,
                             boolean hideResultWhenReset, int activeStartHour, int activeEndHour) {

            this.account = account;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.weekStartMillis = weekStartMillis;
            this.weekEndMillis = weekEndMillis;
            this.weekStartDay = weekStartDay;
            this.moveThreshold = moveThreshold;
            this.stepsThreshold = stepsThreshold;
            this.request = request;
            //switches UI parts on or off
            this.weeklyMode = weeklyMode;
            this.dailyMode = dailyMode;
            this.showDetail = showDetail;
            this.activeStartHour = activeStartHour;
            this.activeEndHour = activeEndHour;

            setProgressVisible(true, weeklyMode, dailyMode);
            // Both color arrays start transparent, so hours with no bucket stay invisible in the
            // grids.
            Arrays.fill(hourColors, transparentColor);
            if(dailyMode && hideResultWhenReset) {
                updateMoveBubbleColors(hourColors);
                setDailyGoalText(0, 0, " ");
                updateMoveBarChart(null);
            }
            Arrays.fill(weekColors, transparentColor);
            if(weeklyMode && hideResultWhenReset) {
                setWeeklyGoalText(0,0," ");
                updateWeeklyBubbleColors(weekColors);
            }
            if(showDetail && hideResultWhenReset)
                setSedentaryTimeText(0, 0, "Waiting for data..");
        }
        /**
         * Returns true only when the hourly read succeeds and, if showDetail is set, the 2-minute
         * read succeeds too. It returns false when the fragment is detached or a read fails, times
         * out or is interrupted.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            boolean taskResult;
            // Derived step-count stream aggregated below alongside move minutes; the sedentary
            // query reuses the same source.
            DataSource amDataSource = new DataSource.Builder()
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setType(DataSource.TYPE_DERIVED)
                    .setAppPackageName("com.google.android.gms")
                    .setStreamName("estimated_steps").build();
            long startTime, endTime;
            // A weekly load reads the whole week, and the daily parts then keep only buckets
            // inside startMillis to endMillis. Any other load reads just the day.
            if (!weeklyMode) {
                startTime = startMillis;
                endTime = endMillis;
            } else {
                startTime = weekStartMillis;
                endTime = weekEndMillis;
            }

            //hourly buckets
            DataReadRequest readRequest = new DataReadRequest.Builder()
                    .aggregate(DataType.TYPE_MOVE_MINUTES, DataType.AGGREGATE_MOVE_MINUTES)
                    .aggregate(amDataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .bucketByTime(1, TimeUnit.HOURS)
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .enableServerQueries()
                    .build();

            // The history client is built for the account returned by
            // GoogleSignIn.getLastSignedInAccount, not for the task's account field.
            if (context != null) {
                HistoryClient historyClient = Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context));
                Task<DataReadResponse> response = historyClient.readData(readRequest);
                ArrayList<BarEntry> stepsValues = new ArrayList<BarEntry>();
                ArrayList<BarEntry> moveminutesValues = new ArrayList<BarEntry>();
                List<Integer> stepsColors = new ArrayList<Integer>();
                List<Integer> moveColors = new ArrayList<Integer>();
                // Taken once, so every bucket of this run is split into past and future against
                // the same instant.
                long now = System.currentTimeMillis();
                try {
                    // Blocks this background thread for at most 20 seconds. A timeout, failure or
                    // interrupt falls into the catch below and marks the load as failed.
                    DataReadResponse dataResponse = Tasks.await(response, 20, TimeUnit.SECONDS);
                    List<Bucket> bucketList = dataResponse.getBuckets();
                    Calendar bucketCal = Calendar.getInstance();
                    // Set at the first future bucket of the week that is not a hit, so the weekly
                    // average is computed once, from the hits counted before that point.
                    boolean weeklyAverageFound = false;
                    for (Bucket b : bucketList) {
                        long bucketMillis = b.getStartTime(TimeUnit.MILLISECONDS);
                        bucketCal.setTimeInMillis(bucketMillis);
                        // Hour and weekday come from a default-time-zone calendar; these values
                        // place the bucket in both grids and in the bar chart.
                        int bucketHour = bucketCal.get(Calendar.HOUR_OF_DAY);
                        int bucketDay = bucketCal.get(Calendar.DAY_OF_WEEK);
                        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. With a Monday week
                        // start it is shifted so Monday = 1 and Sunday = 7; e.g. Tuesday 3 becomes
                        // 2. Any other start leaves Sunday at 1.
                        if (weekStartDay == Calendar.MONDAY) {
                            //treat sunday as the end
                            if (bucketDay == Calendar.SUNDAY) bucketDay = 7;
                            else bucketDay = bucketDay - 1;
                        }
                        // Reset for each bucket; set below when either metric of this bucket
                        // reaches its threshold.
                        boolean moveActive = false;
                        boolean stepsActive = false;
                        for (DataSet ds : b.getDataSets()) {
                            if (ds != null && !ds.isEmpty()) {
                                for (DataPoint dp : ds.getDataPoints()) {
                                    String name = ds.getDataType().getName();
                                    // Branches on the data set's type name. The first branch feeds
                                    // the move-minute bars and moveThreshold, the second the steps
                                    // bars and stepsThreshold.
                                    if (name.equals(FitChartBuilder.dataTypeNames[2])) {
                                        int value = dp.getValue(FitChartBuilder.fieldKeysStatic[2]).asInt();
                                        // Adds a bar only for buckets inside the selected day. Its
                                        // x value is the hour, and its color shows whether this
                                        // one metric reached its own threshold, independent of the
                                        // other metric.
                                        if (dailyMode && (bucketMillis >= startMillis && bucketMillis < endMillis)) {
                                            moveminutesValues.add(new BarEntry(bucketHour, value));
                                            if (value >= moveThreshold)
                                                moveColors.add(goalAchievedColor);
                                            else moveColors.add(goalMissedColor);
                                        }
                                        if (value >= moveThreshold) {
                                            moveActive = true;
                                        }
                                    }else
                                    if (name.equals(FitChartBuilder.dataTypeNames[3])) {

                                        // The color lists grow in step with the value lists, so
                                        // each bar gets its matching color.
                                        int value = dp.getValue(FitChartBuilder.fieldKeysStatic[3]).asInt();
                                        if (dailyMode && (bucketMillis >= startMillis && bucketMillis < endMillis)) {
                                            stepsValues.add(new BarEntry(bucketHour, value));
                                            if (value >= stepsThreshold) stepsColors.add(goalAchievedColor);
                                            else stepsColors.add(goalMissedColor);
                                        }
                                        if (value >= stepsThreshold) {
                                            stepsActive = true;
                                        }
                                    }
                                }
                            }
                        }
                        // Daily grid: a past hour with no hit gets the missed color, a future hour
                        // stays transparent, and a hit gets the achieved color at any hour. Only
                        // hits within the active window add to moveHits.
                        if (dailyMode && (bucketMillis >= startMillis && bucketMillis < endMillis)) {
                            hasData = true;
                            if (!stepsActive && !moveActive) {
                                if (bucketMillis <= now) hourColors[bucketHour] = goalMissedColor;
                                else //future hour
                                    hourColors[bucketHour] = transparentColor;
                            } else {
                                hourColors[bucketHour] = goalAchievedColor;
                                //only hits inside the active hours are counted
                                if (bucketHour >= activeStartHour && bucketHour < activeEndHour)
                                    moveHits++;
                            }
                        }
                        // Weekly grid: the same coloring rule is applied to every bucket of the
                        // week, at index hour * 7 + day - 1.
                        if (weeklyMode) {
                            if (!stepsActive && !moveActive) {
                                if (bucketMillis <= now) {
                                    weekColors[bucketHour * 7 + bucketDay - 1] = goalMissedColor;
                                } else { //future hour
                                    weekColors[bucketHour * 7 + bucketDay - 1]= transparentColor;
                                    //average over the part of the week that has passed, taken at the first future hour
                                    if(!weeklyAverageFound) {
                                        // Counts the days elapsed at the first future bucket.
                                        // Before the active window the current day does not count;
                                        // after it the whole day counts; inside it a fraction of
                                        // weeklyGoal hours counts. E.g. window 8 to 20, weeklyGoal
                                        // 12, Wednesday (day 3) at 14:00: 2 + 6/12 = 2.5 days, so
                                        // 20 hits average 8.
                                        float dayHoursProgress;
                                        if(bucketHour<activeStartHour)
                                            dayHoursProgress=bucketDay-1;
                                        else if(bucketHour>=activeEndHour)
                                            dayHoursProgress=bucketDay;
                                        else
                                            dayHoursProgress=bucketDay-1+(float)(bucketHour-activeStartHour)/weeklyGoal;

                                        // The first day of the week, before or at the window
                                        // start, gives zero elapsed days; the average is then 0
                                        // instead of a division by zero.
                                        if(dayHoursProgress==0) averageValue=0;
                                        else averageValue=(float)stepsHits/dayHoursProgress;
                                        weeklyAverageFound=true;
                                    }
                                }
                            } else {
                                weekColors[bucketHour * 7 + bucketDay - 1] = goalAchievedColor;
                                // Only hits inside the active window count toward the weekly
                                // average, matching the daily count.
                                if(bucketHour>=activeStartHour && bucketHour<activeEndHour)
                                    stepsHits++;
                            }
                        }
                    }
                    // Divides by all seven days, e.g. 63 hits give an average of 9.
                    if(!weeklyAverageFound) {
                        //the whole week is in the past
                        averageValue =stepsHits /7f;
                    }
                    taskResult = true;
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    taskResult = false;
                }
                // Bar sets are built even after a failed read, from whatever buckets were
                // collected, so they may be empty but are not null.
                if (dailyMode) {
                    stepsData = new BarDataSet(stepsValues, "Steps");
                    stepsData.setColors(stepsColors);
                    stepsData.setValueFormatter(barValueFormatter);
                    stepsData.setAxisDependency(YAxis.AxisDependency.LEFT);
                    stepsData.setDrawValues(true);
                    stepsData.setValueTextColor(whiteColor);
                    moveData = new BarDataSet(moveminutesValues, "MM");
                    moveData.setColors(moveColors);
                    moveData.setValueFormatter(barValueFormatter);
                    moveData.setAxisDependency(YAxis.AxisDependency.LEFT);
                    moveData.setDrawValues(true);
                    moveData.setValueTextColor(whiteColor);
                    // dailyBubbleData and weeklyBubbleData are created in loadData. A task started
                    // before loadData has run finds them unset and skips them.
                    if (dailyBubbleData != null) dailyBubbleData.setColors(hourColors);
                }
                if (weeklyMode) {
                    if (weeklyBubbleData != null) weeklyBubbleData.setColors(weekColors);
                }

                // The sedentary search runs only after a successful hourly read and while the
                // fragment is still attached.
                if (taskResult && context!=null) {
                    long dailyAMStart = 0, dailyAMEnd = 0;
                    if (showDetail) {
                        // Window start: the selected day with its hour field set to
                        // activeStartHour and the minutes, seconds and milliseconds cleared.
                        Calendar dailyAMStartCal=Calendar.getInstance();
                        dailyAMStartCal.setTimeInMillis(startMillis);
                        dailyAMStartCal.set(Calendar.HOUR, activeStartHour);
                        dailyAMStartCal.set(Calendar.MINUTE, 0);
                        dailyAMStartCal.set(Calendar.SECOND, 0);
                        dailyAMStartCal.set(Calendar.MILLISECOND, 0);
                        dailyAMStart=dailyAMStartCal.getTimeInMillis();

                        Calendar dailyAMEndCal=Calendar.getInstance();
                        // An end hour of 0 builds the end from endMillis instead of startMillis,
                        // so a window ending at midnight closes at the end of the range rather
                        // than at the start of the day.
                        if(activeEndHour!=0)
                            dailyAMEndCal.setTimeInMillis(startMillis);
                        else
                            dailyAMEndCal.setTimeInMillis(endMillis);
                        dailyAMEndCal.set(Calendar.HOUR, activeEndHour);
                        dailyAMEndCal.set(Calendar.MINUTE, 0);
                        dailyAMEndCal.set(Calendar.SECOND, 0);
                        dailyAMEndCal.set(Calendar.MILLISECOND, 0);
                        dailyAMEnd=dailyAMEndCal.getTimeInMillis();

                        //2-minute buckets inside the active hours
                        DataReadRequest dailyAMSleepRequest = new DataReadRequest.Builder()
                                .aggregate(amDataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                                .bucketByTime(2, TimeUnit.MINUTES)
                                .setTimeRange(dailyAMStart, dailyAMEnd, TimeUnit.MILLISECONDS)
                                .enableServerQueries()
                                .build();

                        // Sent on the same history client and awaited for at most 20 seconds, like
                        // the hourly read.
                        Task<DataReadResponse> amResponse = historyClient.readData(dailyAMSleepRequest);
                        try {

                            DataReadResponse dailyAMDataResponse = Tasks.await(amResponse, 20, TimeUnit.SECONDS);
                            List<Bucket> dailyAMBucketList = dailyAMDataResponse.getBuckets();
                            //finds the longest stretch of buckets with fewer than 6 steps each
                            boolean inMinRange = true;
                            // The scan starts as if inside a low range beginning at the window
                            // start, so idle buckets at the opening count from dailyAMStart. The
                            // best range starts empty, with rangeStart equal to rangeEnd.
                            rangeStart = dailyAMStart;
                            rangeEnd = dailyAMStart;
                            long curMinRangeStart = dailyAMStart;
                            long bucketStart = dailyAMStart;
                            // Reset for each bucket; stays true when the bucket holds no step data
                            // point.
                            boolean noLowFound = true;
                            boolean pastToday = false;
                            for (Bucket b : dailyAMBucketList) {
                                bucketStart = b.getStartTime(TimeUnit.MILLISECONDS);
                                // Only past buckets are scanned. pastToday records that the scan
                                // stopped at the present, which keeps the end-of-window extension
                                // below from running.
                                if (!(bucketStart <= now)) {
                                    pastToday = true;
                                    if (inMinRange) { //if inside a range when we reach the future, count time up to the bucket start
                                        if (bucketStart - curMinRangeStart >= rangeEnd - rangeStart) {
                                            rangeStart = curMinRangeStart;
                                            rangeEnd = bucketStart;
                                        }
                                    }
                                    break;
                                }
                                noLowFound = true;
                                for (DataSet ds : b.getDataSets()) {
                                    if (ds != null && !ds.isEmpty()) {
                                        for (DataPoint dp : ds.getDataPoints()) {
                                            String name = ds.getDataType().getName();
                                            if (name.equals(FitChartBuilder.dataTypeNames[3])) {
                                                noLowFound = false;
                                                // Six or more steps in a 2-minute bucket count as
                                                // activity. Comparisons use >=, so a later range of
                                                // equal length replaces an earlier one. E.g. from
                                                // 9:00 with 2, 0 and then 10 steps, the range 9:00
                                                // to 9:04 closes at the third bucket.
                                                if (dp.getValue(FitChartBuilder.fieldKeysStatic[3]).asInt() >= 6) {
                                                    // active bucket, close the currently running range
                                                    if (inMinRange) {
                                                        if (bucketStart - curMinRangeStart >= rangeEnd - rangeStart) {
                                                            rangeStart = curMinRangeStart;
                                                            rangeEnd = bucketStart;
                                                        }
                                                    }
                                                    inMinRange = false;
                                                } else if (!inMinRange) {
                                                    // currently not inside a low step range, start tracking a new one
                                                    inMinRange = true;
                                                    curMinRangeStart = bucketStart;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (noLowFound && !inMinRange) { // a bucket without steps counts as sedentary
                                    inMinRange = true;
                                    curMinRangeStart = bucketStart;
                                }
                            }
                            // When the scan covered every bucket without reaching the future, a
                            // range still open runs to the window end.
                            if (!pastToday && inMinRange && (dailyAMEnd - curMinRangeStart) >= rangeEnd - rangeStart) {
                                rangeStart = curMinRangeStart;
                                rangeEnd = dailyAMEnd;
                            }
                            taskResult = true;
                        } catch (ExecutionException | InterruptedException | TimeoutException e) {
                            taskResult = false;
                        }
                    }
                    return taskResult;


                }
            }
            // Reached when the fragment was detached or the hourly read failed.
            return false;
        }

        /**
         * Runs on the UI thread and skips every update when the activity is finishing or destroyed
         * or the fragment is detached, since the views may be gone. Results are stored in fragment
         * fields first, so later chart switches and text updates use them.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Activity activity=getActivity();

            if(activity!=null && !activity.isFinishing() && !activity.isDestroyed() && context!=null) {
                setProgressVisible(false, weeklyMode, dailyMode);
                if(!result) {
                    Toast.makeText(context, getString(R.string.read_error), Toast.LENGTH_SHORT).show();
                }
                if (dailyMode) {
                    stepsBarData = stepsData;
                    moveBarData = moveData;
                    dailyHitCount = moveHits;
                    // On failure the count is still stored, but the goal text shows "No data"
                    // instead of the hits.
                    if(result) setDailyGoalText(dailyHitCount, dailyGoal, null);
                    else
                        setDailyGoalText(dailyHitCount, dailyGoal, "No data");
                    // Redraws the daily grid from the shared set the background step recolored.
                    updateMoveBubbleChart(dailyBubbleData);
                    // Draws the bar set that matches the current radio choice.
                    if (chartMode == 1)
                        updateMoveBarChart(stepsBarData);
                    else if (chartMode == 2)
                        updateMoveBarChart(moveBarData);
                }
                // On failure the stored range is passed along, but the "No data" text replaces it
                // and hides the rectangle.
                if (showDetail) {
                    if (result) setSedentaryTimeText(rangeStart, rangeEnd, null);
                    else
                        setSedentaryTimeText(rangeStart, rangeEnd, "No data");
                }
                if (weeklyMode) {
                    // Stored so later redraws show the last computed average.
                    weeklyAverage =averageValue;
                    if(result) setWeeklyGoalText(weeklyAverage, weeklyGoal, null);
                    else
                        setWeeklyGoalText(weeklyAverage, weeklyGoal, "No data");
                    updateWeeklyBubbleChart(weeklyBubbleData);
                }
            }
        }
    }
    public MoveReminderFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with its two string arguments and a fade-through enter transition aimed
     * at the fragment's root layout.
     */
    public static MoveReminderFragment newInstance(String param1, String param2) {
        MoveReminderFragment fragment = new MoveReminderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        Visibility fadeTransition = new com.google.android.material.transition.platform.MaterialFadeThrough();
        fadeTransition.addTarget(R.id.fragmentMovereminder);
        fragment.setEnterTransition(fadeTransition);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arg1 = getArguments().getString(ARG_PARAM1);
            arg2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds both ranges from the current time and the week-start setting, then wires the radio
     * group, arrows, date labels and help link. It starts loading only when the host already has a
     * signed-in account. host is set in onAttach, which runs before this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView= inflater.inflate(R.layout.fragment_movereminder, container, false);
        this.rootView=rootView;

        FitBrowserApplication.logScreenView(host, "MoveReminderFragment");

        prefReader=new AppSettings(getContext());
        Calendar curCal=Calendar.getInstance();
        dailyRange=FitDataHelper.buildRange(curCal, 3, 0, prefReader.getIntSettingFromPrefs("6"));
        weeklyRange =FitDataHelper.buildRange(curCal, 3,1, prefReader.getIntSettingFromPrefs("6"));

        RadioGroup rg=(RadioGroup)rootView.findViewById(R.id.activeHourRadioGroup);
        rg.setOnCheckedChangeListener(new RadioGroupListener(this));
        RadioButton rb=(RadioButton)rootView.findViewById(R.id.stepsRadioButt);
        // Checking the steps button matches the initial chartMode of 1.
        rb.setChecked(true);

        updateDailyDateText();
        updateWeeklyDateText();
        ImageView leftImg=(ImageView)rootView.findViewById(R.id.daily_leftImageView);
        ImageView rightImg=(ImageView)rootView.findViewById(R.id.daily_rightImageView);
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        leftImg=(ImageView)rootView.findViewById(R.id.weekly_leftImageView);
        rightImg=(ImageView)rootView.findViewById(R.id.weekly_rightImageView);
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);

        TextView tv=(TextView)rootView.findViewById(R.id.daily_dateTextView);
        tv.setOnClickListener(this);
        tv=(TextView)rootView.findViewById(R.id.weekly_dateRangeTextView);
        tv.setOnClickListener(this);

        TextView whatThisTextBtt=(TextView)rootView.findViewById(R.id.whatThis_TextView);
        whatThisTextBtt.setText(Html.fromHtml("<u>What's this?</u>"));
        whatThisTextBtt.setOnClickListener(this);

        if(host.getSignedInAccount()!=null) startLoading();
        return rootView;
    }
    /**
     * Loads once per fragment instance, taking the account from host at the moment of the call.
     */
    public void startLoading() {
        if (!loaded) {
            loaded = true;
            account = host.getSignedInAccount();
            loadData();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
        host =(BaseActivity) getActivity();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Turns seconds into hours and minutes and drops leftover seconds. E.g. 5400 gives "1hr
     * 30min", 3600 gives "1hr " and anything under a minute gives "0hr".
     */
    private String formatDuration(int value) {
        String hourStr="",minStr="";
        int hours=value/3600;
        int minutes=(value%3600)/60;

        if(hours>1) hourStr=String.valueOf(hours)+"hr ";
        else if(hours==1) hourStr=String.valueOf(hours)+"hr ";
        if(minutes>0) minStr=String.valueOf(minutes)+"min";

        //show "0hr" if hours and minutes is zero
        String finalStr="";
        if(minutes==0 && hours==0)
        {
            finalStr="0hr";
        } else
            finalStr=hourStr.concat(minStr);
        return finalStr;
    }

    /**
     * Creates the daily and weekly bubble sets, the axis formatter and the goals, resets every
     * part of the screen, and starts one task for day, week and detail together. Other tasks only
     * recolor the bubble sets, so their grids update only after this method has run.
     */
    private void loadData() {
        int[] hourColors=new int[24];
        int[] weekColors=new int[24*7];

        // Active window from settings; endHour is the last hour shown, one less than the exclusive
        // end. E.g. 8 and 20 give 12 hours, so bubbles shrink by 12/14 and the daily width 0.75
        // becomes about 0.64.
        int startHour = prefReader.getIntSettingFromPrefs("16");
        int endHour=prefReader.getIntSettingFromPrefs("17")-1;
        float leftRecordRange = endHour - startHour + 1;
        float leftBarWidthPerc = leftRecordRange / 14f;
        float leftDailyBarWidth = 0.75f, leftWeeklyBarWidth = 0.8f;
        //narrow the bubbles when fewer than 14 hours are shown
        if(leftRecordRange<14) {
            leftDailyBarWidth *= leftBarWidthPerc;
            leftWeeklyBarWidth *= leftBarWidthPerc;
        }
        ArrayList<BubbleEntry> entryList=new ArrayList<BubbleEntry>();
        for(int i=0;i<24;i++) {
            // Every daily bubble sits at y = 1 with the hour as x; later loads change only its
            // color.
            BubbleEntry newEntry = new BubbleEntry(i, 1f, leftDailyBarWidth);
            entryList.add(newEntry);
            hourColors[i] = getResources().getColor(R.color.transp_color);
        }
        dailyBubbleData=new BubbleDataSet(entryList,"Active hours");
        dailyBubbleData.setColors(hourColors);
        dailyBubbleData.setAxisDependency(YAxis.AxisDependency.LEFT);
        dailyBubbleData.setDrawValues(false);
        dailyBubbleData.setNormalizeSizeEnabled(false);
        entryList=new ArrayList<BubbleEntry>();
        for(int i=0;i<24;i++) {
            for(int y=0;y<7;y++) {
                // x is the hour and y the weekday from 1 to 7, matching the day numbering the task
                // uses for its color index.
                BubbleEntry newEntry = new BubbleEntry(i, y + 1, leftWeeklyBarWidth);
                entryList.add(newEntry);
                weekColors[i * y] = getResources().getColor(R.color.transp_color);
            }
        }
        weeklyBubbleData=new BubbleDataSet(entryList,"Active hours");
        weeklyBubbleData.setColors(weekColors);
        weeklyBubbleData.setAxisDependency(YAxis.AxisDependency.LEFT);
        weeklyBubbleData.setDrawValues(false);
        weeklyBubbleData.setNormalizeSizeEnabled(false);

        long dailyStartTime=dailyRange.firstCalendar.getTimeInMillis();
        long dailyEndTime=dailyRange.secondCalendar.getTimeInMillis();
        int weekStartInt= prefReader.getIntSettingFromPrefs("6");
        dataRequest=new DateAxisFormatter(getContext(), 3, dailyStartTime, dailyEndTime, 0, weekStartInt);
        // Uses the exclusive end hour, so the goal equals the number of hours in the window.
        dailyGoal= prefReader.getIntSettingFromPrefs("17") - prefReader.getIntSettingFromPrefs("16");
        weeklyGoal =dailyGoal;

        // Blanks goal texts and charts before the task starts, which is why the task is told not
        // to reset them again.
        setDailyGoalText(0, 0, " ");
        updateMoveBubbleChart(null);
        updateMoveBarChart(null);
        setWeeklyGoalText(0,0," ");
        updateWeeklyBubbleChart(null);


        setSedentaryTimeText(0,0,"Waiting for data..");
        Void[] taskParams={};
        // Steps threshold from key "15" and move threshold from key "14"; all three modes are on
        // with no reset, and the active window comes from "16" and "17".
        LoadChartTask newDrawChart=new LoadChartTask(account, dailyStartTime, dailyEndTime, weekStartInt, prefReader.getIntSettingFromPrefs("15"),
                prefReader.getIntSettingFromPrefs("14"),
                dataRequest, weeklyRange.firstCalendar.getTimeInMillis(), weeklyRange.secondCalendar.getTimeInMillis(),
                true, true, true, false, prefReader.getIntSettingFromPrefs("16"), prefReader.getIntSettingFromPrefs("17"));
        newDrawChart.execute(taskParams);
    }
    /**
     * Opens a date picker on today, limited to today, only when host.showPremiumPrompt returns
     * true; DatePickerListener receives the chosen date.
     */
    private void showDailyDatePicker() {
        if(host.showPremiumPrompt("Premium version required to change date freely.")) {

            Calendar dateTimeCalendar = Calendar.getInstance();
            DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerListener(this), dateTimeCalendar.get(Calendar.YEAR), dateTimeCalendar.get(Calendar.MONTH),
                    dateTimeCalendar.get(Calendar.DAY_OF_MONTH));
            dpd.setTitle("Pick date");
            dpd.getDatePicker().setMaxDate(dateTimeCalendar.getTimeInMillis());
            dpd.show();
        }
    }
    /**
     * Same as the daily picker, but WeeklyDateSetListener receives the chosen date.
     */
    private void showWeeklyDatePicker() {
        if(host.showPremiumPrompt("Premium version required to change date freely.")) {
            Calendar dateTimeCalendar = Calendar.getInstance();
            DatePickerDialog dpd = new DatePickerDialog(context, new WeeklyDateSetListener(this), dateTimeCalendar.get(Calendar.YEAR), dateTimeCalendar.get(Calendar.MONTH),
                    dateTimeCalendar.get(Calendar.DAY_OF_MONTH));
            dpd.setTitle("Pick week date");
            dpd.getDatePicker().setMaxDate(dateTimeCalendar.getTimeInMillis());
            dpd.show();
        }
    }
    /**
     * Shows the daily range as an abbreviated weekday and date. It needs rootView, so it may only
     * be called after onCreateView.
     */
    final void updateDailyDateText() {
        TextView dateTV=(TextView)rootView.findViewById(R.id.daily_dateTextView);
        dateTV.setText(DateUtils.formatDateRange(getContext(), dailyRange.firstCalendar.getTimeInMillis(), dailyRange.secondCalendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
    }
    final void updateWeeklyDateText() {
        TextView dateTV=(TextView)rootView.findViewById(R.id.weekly_dateRangeTextView);
        dateTV.setText(DateUtils.formatDateRange(getContext(), weeklyRange.firstCalendar.getTimeInMillis(), weeklyRange.secondCalendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * One listener for every clickable view: arrows shift a range, date labels open pickers and
     * the help link calls host.openUrl.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daily_leftImageView:
                shiftDay(true);
                break;
            case R.id.daily_rightImageView:
                shiftDay(false);
                break;
            case R.id.weekly_leftImageView:
                shiftWeek(true);
                break;
            case R.id.weekly_rightImageView:
                shiftWeek(false);
                break;
            case R.id.daily_dateTextView:
                showDailyDatePicker();
                break;
            case R.id.weekly_dateRangeTextView:
                showWeeklyDatePicker();
                break;
            case R.id.whatThis_TextView:
                host.openUrl(2);
                break;
        }
    }
    /**
     * Moves the week by seven days and reloads only the weekly grid and average. A forward move is
     * refused with a toast when the new week would start after now. Backward moves have no limit.
     */
    private void shiftWeek(boolean left) {
        if(host.showPremiumPrompt("Premium version required to change week")) {
            boolean errorOccurred = false;
            Calendar dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTimeInMillis(weeklyRange.firstCalendar.getTimeInMillis());
            int firstDayOfWeek= prefReader.getIntSettingFromPrefs("6");
            if (left) {
                dateTimeCalendar.add(Calendar.DATE, -7);
                weeklyRange = FitDataHelper.buildRange(dateTimeCalendar, 3, 1, firstDayOfWeek);
            } else {
                dateTimeCalendar.add(Calendar.DATE, 7);
                TripleCalendar newRange = FitDataHelper.buildRange(dateTimeCalendar, 3, 1, firstDayOfWeek);
                if (newRange.firstCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    weeklyRange = newRange;
                } else {
                    errorOccurred = true;
                    Toast.makeText(getContext(), getString(R.string.weekly_error), Toast.LENGTH_SHORT).show();
                }
            }
            if (!errorOccurred) {

                updateWeeklyDateText();
                // Daily and detail flags are off, so the daily parts keep their content while the
                // weekly parts are reset and reloaded.
                LoadChartTask newDrawChart = new LoadChartTask(account, dailyRange.firstCalendar.getTimeInMillis(), dailyRange.secondCalendar.getTimeInMillis(), firstDayOfWeek, prefReader.getIntSettingFromPrefs("15"), prefReader.getIntSettingFromPrefs("14"),
                        dataRequest, weeklyRange.firstCalendar.getTimeInMillis(), weeklyRange.secondCalendar.getTimeInMillis(), true, false, false,
                        true, prefReader.getIntSettingFromPrefs("16"), prefReader.getIntSettingFromPrefs("17"));
                Void param[] = {};
                newDrawChart.execute(param);
            }
        }
    }
    /**
     * Moves the day by one and reloads the daily grid, bars and sedentary stretch but not the
     * week. A forward move to a day that starts after now is refused with a toast.
     */
    private void shiftDay(boolean left) {
        if(host.showPremiumPrompt("Premium version required to change day")) {
            boolean errorOccurred = false;
            Calendar dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTimeInMillis(dailyRange.firstCalendar.getTimeInMillis());
            int firstDayOfWeek= prefReader.getIntSettingFromPrefs("6");
            if (left) {
                dateTimeCalendar.add(Calendar.DATE, -1);
                dailyRange = FitDataHelper.buildRange(dateTimeCalendar, 3, 0, firstDayOfWeek);
            } else {
                dateTimeCalendar.add(Calendar.DATE, 1);
                TripleCalendar newRange = FitDataHelper.buildRange(dateTimeCalendar, 3, 0, firstDayOfWeek);
                if (newRange.firstCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    dailyRange = newRange;
                } else {
                    errorOccurred = true;
                    Toast.makeText(getContext(), getString(R.string.daily_error), Toast.LENGTH_SHORT).show();
                }
            }
            if (!errorOccurred) {
                updateDailyDateText();
                LoadChartTask newDrawChart = new LoadChartTask(account, dailyRange.firstCalendar.getTimeInMillis(), dailyRange.secondCalendar.getTimeInMillis(), firstDayOfWeek, prefReader.getIntSettingFromPrefs("15"), prefReader.getIntSettingFromPrefs("14"),
                        dataRequest, weeklyRange.firstCalendar.getTimeInMillis(), weeklyRange.secondCalendar.getTimeInMillis(), false, true, true,
                        true, prefReader.getIntSettingFromPrefs("16"), prefReader.getIntSettingFromPrefs("17"));
                Void param[] = {};
                newDrawChart.execute(param);
            }
        }

    }
    /**
     * Shows or hides only the progress bars of the modes passed in, so a weekly reload leaves the
     * daily bar untouched.
     */
    private void setProgressVisible(boolean visible, boolean weeklyMode, boolean dailyMode) {
        ProgressBar dailyProgressBar=(ProgressBar)rootView.findViewById(R.id.move_rem_progressbar);
        ProgressBar weeklyProgressBar=(ProgressBar)rootView.findViewById(R.id.weekly_progressbar);
        if(visible) {
            if(dailyMode) dailyProgressBar.setVisibility(View.VISIBLE);
            if(weeklyMode) weeklyProgressBar.setVisibility(View.VISIBLE);
        } else {
            if(dailyMode) dailyProgressBar.setVisibility(View.GONE);
            if(weeklyMode) weeklyProgressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Recolors the shared daily set and redraws the chart; with the all-transparent array the
     * constructor passes, the grid looks empty.
     */
    private void updateMoveBubbleColors(int[] bubbleColors) {
        if(dailyBubbleData!=null) dailyBubbleData.setColors(bubbleColors);
        BubbleChart bubbleChart=(BubbleChart)rootView.findViewById(R.id.move_bubblechart);
        bubbleChart.fitScreen();
        bubbleChart.invalidate();
    }
    /**
     * Weekly counterpart of the daily recolor, using the weekly set and chart.
     */
    private void updateWeeklyBubbleColors(int[] weekColors) {
        if(weeklyBubbleData!=null) weeklyBubbleData.setColors(weekColors);
        BubbleChart bubbleChart=(BubbleChart)rootView.findViewById(R.id.weekly_bubblechart);
        bubbleChart.fitScreen();
        bubbleChart.invalidate();
    }
    /**
     * A null set clears the chart and shows a waiting text. Otherwise the chart is rebuilt with
     * zoom and highlighting off and x limited to the active hours. y is labeled by
     * HourAxisFormatter built from the week-start setting, and ColoredBubbleRenderer draws the
     * bubbles.
     */
    private void updateWeeklyBubbleChart(BubbleDataSet data) {
        if(data==null) {
            BubbleChart bubbleChart=(BubbleChart)rootView.findViewById(R.id.weekly_bubblechart);
            bubbleChart.clear();
            bubbleChart.getBubbleData();
            bubbleChart.setNoDataText("Waiting for data..");
            bubbleChart.invalidate();
        } else {
        BubbleChart bubbleChart=(BubbleChart)rootView.findViewById(R.id.weekly_bubblechart);
        BubbleData dataSet = new BubbleData(data);
        dataSet.setDrawValues(false);

        bubbleChart.clear();
        bubbleChart.setScaleXEnabled(false);
        bubbleChart.setScaleYEnabled(false);

        bubbleChart.setHighlightPerDragEnabled(false);
        bubbleChart.setHighlightPerTapEnabled(false);
        bubbleChart.setPinchZoom(false);
        bubbleChart.resetZoom();

        Description barDesc = new Description();
        barDesc.setEnabled(false);

        bubbleChart.setDescription(barDesc);
        XAxis xAxis=bubbleChart.getXAxis();
        int startHour= prefReader.getIntSettingFromPrefs("16");
        int endHour=prefReader.getIntSettingFromPrefs("17")-1;
        // Half a unit of padding on each side keeps the first and last hours whole; e.g. hours 8
        // to 19 give an axis from 7.5 to 19.5.
        xAxis.setAxisMinimum(startHour-0.5f);
        xAxis.setAxisMaximum(endHour+0.5f);
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(getResources().getColor(R.color.barChartTextColor));
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(10);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setLabelRotationAngle(45f);
        xAxis.setValueFormatter(dataRequest);
        YAxis daily_yAxisRight=bubbleChart.getAxisLeft();
        daily_yAxisRight.setDrawGridLines(false);
        daily_yAxisRight.setDrawLabels(true);
        daily_yAxisRight.setValueFormatter(new HourAxisFormatter(prefReader.getIntSettingFromPrefs("6")));
        daily_yAxisRight.resetAxisMaximum();
        daily_yAxisRight.setAxisMinimum(0f);
        daily_yAxisRight.removeAllLimitLines();
        daily_yAxisRight.setTextColor(getResources().getColor(R.color.barChartTextColor));
        daily_yAxisRight.setGranularityEnabled(true);
        daily_yAxisRight.setGranularity(1f);

        YAxis daily_yAxisLeft=bubbleChart.getAxisRight();
        if(daily_yAxisLeft!=null) {
            daily_yAxisLeft.setEnabled(true);
            daily_yAxisLeft.setDrawLabels(false);
            daily_yAxisLeft.setDrawGridLines(false);
        }
        bubbleChart.getLegend().setEnabled(false);
        bubbleChart.getLegend().setTextColor(getResources().getColor(R.color.barChartTextColor));

        bubbleChart.setData(dataSet);
        bubbleChart.notifyDataSetChanged();
        // A new renderer is installed on every rebuild; the daily bubble chart keeps the default
        // renderer.
        ColoredBubbleRenderer renderer=new ColoredBubbleRenderer(bubbleChart, bubbleChart.getAnimator(), bubbleChart.getViewPortHandler());
        bubbleChart.setRenderer(renderer);
        bubbleChart.fitScreen();
        bubbleChart.invalidate();
        }
    }
    /**
     * Same setup as the weekly chart but with a single row, hidden y labels and the default
     * renderer.
     */
    private void updateMoveBubbleChart(BubbleDataSet data) {
        if(data==null) {
            BubbleChart bubbleChart=(BubbleChart)rootView.findViewById(R.id.move_bubblechart);
            bubbleChart.clear();
            bubbleChart.setNoDataText("Waiting for data..");
            bubbleChart.invalidate();
        } else {
        BubbleChart bubbleChart=(BubbleChart)rootView.findViewById(R.id.move_bubblechart);
        BubbleData dataSet = new BubbleData(data);
        dataSet.setDrawValues(false);

        bubbleChart.clear();
        bubbleChart.setScaleXEnabled(false);
        bubbleChart.setScaleYEnabled(false);

        bubbleChart.setHighlightPerDragEnabled(false);
        bubbleChart.setHighlightPerTapEnabled(false);
        bubbleChart.setPinchZoom(false);
        bubbleChart.resetZoom();

        Description barDesc = new Description();
        barDesc.setEnabled(false);

        bubbleChart.setDescription(barDesc);
        XAxis xAxis=bubbleChart.getXAxis();
        int startHour= prefReader.getIntSettingFromPrefs("16");
        int endHour=prefReader.getIntSettingFromPrefs("17")-1;
        xAxis.setAxisMinimum(startHour-0.5f);
        xAxis.setAxisMaximum(endHour+0.5f);
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(getResources().getColor(R.color.barChartTextColor));
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(10);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setLabelRotationAngle(45f);
        xAxis.setValueFormatter(dataRequest);
        YAxis daily_yAxisRight=bubbleChart.getAxisLeft();
        daily_yAxisRight.setDrawGridLines(false);
        daily_yAxisRight.setDrawLabels(false);
        daily_yAxisRight.resetAxisMaximum();
        daily_yAxisRight.setAxisMinimum(0f);
        daily_yAxisRight.removeAllLimitLines();
        daily_yAxisRight.setTextColor(getResources().getColor(R.color.barChartTextColor));
        daily_yAxisRight.setGranularityEnabled(true);
        daily_yAxisRight.setGranularity(1f);

        YAxis daily_yAxisLeft=bubbleChart.getAxisRight();
        if(daily_yAxisLeft!=null) {
            daily_yAxisLeft.setEnabled(true);
            daily_yAxisLeft.setDrawLabels(false);
            daily_yAxisLeft.setDrawGridLines(false);
        }
        bubbleChart.getLegend().setEnabled(false);
        bubbleChart.getLegend().setTextColor(getResources().getColor(R.color.barChartTextColor));

        bubbleChart.setData(dataSet);
        bubbleChart.notifyDataSetChanged();
        bubbleChart.fitScreen();
        bubbleChart.invalidate();
        }
    }

    /**
     * A null set clears the chart with empty no-data text. Otherwise it draws the bars for the
     * active hours with values on top, the same x range as the bubble charts and hidden y labels.
     */
    private void updateMoveBarChart(BarDataSet data) {
        if(data==null) {
            BarChart dailyChart=(BarChart)rootView.findViewById(R.id.move_chart);
            dailyChart.clear();
            dailyChart.setNoDataText("");
            dailyChart.invalidate();
        } else {
        BarChart dataChart=(BarChart)rootView.findViewById(R.id.move_chart);
        dataChart.setVisibility(View.VISIBLE);
        BarData dataSet = new BarData(data);
        dataSet.setDrawValues(true);
        dataSet.setValueTextColor(getResources().getColor(R.color.barChartTextColor));
        dataChart.clear();
        dataChart.setScaleXEnabled(false);
        dataChart.setScaleYEnabled(false);
        dataChart.setHighlightPerDragEnabled(false);
        dataChart.setHighlightPerTapEnabled(false);
        dataChart.setPinchZoom(false);
        dataChart.resetZoom();
        dataChart.setDrawBorders(false);

        Description barDesc = new Description();
        barDesc.setEnabled(false);

        dataChart.setDescription(barDesc);
        int startDay = prefReader.getIntSettingFromPrefs("16");
        int endDay = prefReader.getIntSettingFromPrefs("17") - 1;
        data.getXMax();
        // Bars narrow in proportion to the hours shown when there are fewer than 14; e.g. a 7-hour
        // window gives 0.75 * 7/14 = 0.375.
        float dataWidthLimitDays=endDay-startDay+1;
        float barWidthPerc = dataWidthLimitDays / 14f;
        float dailyBarWidth = 0.75f;
        dailyBarWidth *= barWidthPerc;
        //narrow the bars when fewer than 14 hours are shown
        if(dataWidthLimitDays<14) {
            dataSet.setBarWidth(dailyBarWidth);
        } else dataSet.setBarWidth(0.75f);


        XAxis xAxis=dataChart.getXAxis();
        xAxis.setAxisMinimum(startDay-0.5f);
        xAxis.setAxisMaximum(endDay+0.5f);
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(getResources().getColor(R.color.barChartTextColor));
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(10);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(45f);
        xAxis.setValueFormatter(dataRequest);
        xAxis.setDrawLabels(false);
        YAxis daily_yAxisRight=dataChart.getAxisLeft();
        daily_yAxisRight.setDrawGridLines(true);
        daily_yAxisRight.setDrawLabels(false);
        daily_yAxisRight.setValueFormatter(barValueFormatter);
        daily_yAxisRight.resetAxisMaximum();
        daily_yAxisRight.setAxisMinimum(0f);
        daily_yAxisRight.removeAllLimitLines();
        daily_yAxisRight.setDrawGridLines(false);
        daily_yAxisRight.setTextColor(getResources().getColor(R.color.barChartTextColor));
        daily_yAxisRight.setGranularityEnabled(true);
        daily_yAxisRight.setGranularity(1f);
        // Leaves 35 percent of headroom above the tallest bar, so the values drawn over the bars
        // stay inside the chart.
        daily_yAxisRight.setSpaceTop(35f);

        YAxis daily_yAxisLeft=dataChart.getAxisRight();
        if(daily_yAxisLeft!=null) {
            daily_yAxisLeft.setEnabled(true);
            daily_yAxisLeft.setDrawLabels(false);
            daily_yAxisLeft.setDrawGridLines(false);
        }
        dataChart.getLegend().setEnabled(false);
        dataChart.getLegend().setTextColor(getResources().getColor(R.color.barChartTextColor));

        dataChart.setData(dataSet);
        dataChart.notifyDataSetChanged();
        dataChart.fitScreen();
        dataChart.invalidate();
        }
    }
    /**
     * A non-null nullStr replaces the text and blanks the number, as for the waiting and "No data"
     * states. Otherwise the number shows hits and the text shows " of N hours".
     */
    private void setDailyGoalText(int hits, int outOf, String nullStr) {
        TextView topNumberTV=(TextView)rootView.findViewById(R.id.daily_goalTextView);
        TextView bottomNumberTV=(TextView)rootView.findViewById(R.id.daily_goalResultTextView);
        if(nullStr!=null) {
            topNumberTV.setText(nullStr);
            bottomNumberTV.setText("");
        } else {
            bottomNumberTV.setText(String.valueOf(hits));
            topNumberTV.setText(" of " + String.valueOf(outOf) + " hours");
        }

    }
    /**
     * Formats the average with at most one decimal, rounding half up: 8.25 shows as 8.3 and 8.0 as
     * 8.
     */
    private void setWeeklyGoalText(float number, int outOf, String nullStr) {
        TextView topNumberTV= (TextView) rootView.findViewById(R.id.weekly_goalTextView);
        TextView bottomNumberTV= (TextView) rootView.findViewById(R.id.weekly_goalResultTextView);
        if(nullStr!=null) {
            topNumberTV.setText(nullStr);
            bottomNumberTV.setText("");
        }else {
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.HALF_UP);
            bottomNumberTV.setText(df.format(number));
            topNumberTV.setText(" of " + String.valueOf(outOf) + " hrs avg");
        }

    }
    /**
     * A non-null timeString takes priority and hides the rectangle. Equal start and end mean no
     * stretch was found. Otherwise it shows the duration and the clock range and sizes the
     * rectangle by the stretch's share of the active window.
     */
    private void setSedentaryTimeText(long startTime, long endTime, String timeString) {
        TextView timeSpanTVDaily = (TextView) rootView.findViewById(R.id.sedentaryTimeSpanTextView);
        TextView timeRangeTV=(TextView)rootView.findViewById(R.id.sedentaryTimeRangeTextView);
        View sedentaryCell= (View) rootView.findViewById(R.id.sedentaryRectView);
        LinearLayout masterLayout=(LinearLayout)rootView.findViewById(R.id.mainLinearLayout);
        masterLayout.getLayoutParams();
        if(timeString!=null) {
            timeSpanTVDaily.setText(timeString);
            timeRangeTV.setText("");
            ViewGroup.LayoutParams sedButtParams=sedentaryCell.getLayoutParams();
            sedButtParams.width=0;
            sedentaryCell.setLayoutParams(sedButtParams);
        } else if(startTime==endTime)
        {
            timeSpanTVDaily.setText("No sedentary time recorded");
            timeRangeTV.setText("");
            ViewGroup.LayoutParams sedButtParams=sedentaryCell.getLayoutParams();
            sedButtParams.width=0;
            sedentaryCell.setLayoutParams(sedButtParams);
        } else
        {
            // Converts to whole seconds; formatDuration then drops the leftover seconds.
            long newMs=(endTime/1000)-(startTime/1000);
            String durationStr=formatDuration((int)newMs);
            String timeRangeStr=
                    DateUtils.formatDateRange(getContext(), startTime, endTime,
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
            timeSpanTVDaily.setText(durationStr);
            timeRangeTV.setText(timeRangeStr);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            //convert the text view widths from px to dp
            int tChildWidth=Math.round(timeSpanTVDaily.getWidth()/(metrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));
            int tbWidth=Math.round(timeRangeTV.getWidth()/(metrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));
            int tvLongestWidth;
            if(tbWidth>tChildWidth) tvLongestWidth=tbWidth;
            else tvLongestWidth=tChildWidth;
            // Free width in dp beside the longer text, after a fixed side padding of 60 dp.
            int masterSidePadding=3*20;
            int maxWidth=Math.round(metrics.widthPixels/metrics.density)-tvLongestWidth-masterSidePadding;
            //the rectangle is always at least this wide
            int behindRectWide=60;
            int itsWideExtra=behindRectWide+maxWidth;
            int startHour=prefReader.getIntSettingFromPrefs("16");
            // Active-window length in milliseconds from the end- and start-hour settings; a zero
            // length is handled below by using a ratio of 1.
            long timeRangelength=prefReader.getIntSettingFromPrefs("17")*60*60*1000-startHour*60*60*1000;
            // Width in dp is the stretch's share of the window times (60 + free width), plus 60.
            // E.g. screen 400 dp and text 120 dp leave 220 free, so the extra is 280. A 3-hour
            // stretch in a 12-hour window gives 0.25 * 280 + 60 = 130 dp, which is then scaled by
            // density into pixels.
            int sdWidth=Math.round((timeRangelength==0 ? 1f : (endTime-startTime)/(float)timeRangelength)*itsWideExtra)+behindRectWide;
            int dailyRectWide;
            if(sdWidth>=behindRectWide) dailyRectWide=sdWidth;
            else dailyRectWide=behindRectWide;
            ViewGroup.LayoutParams sedButtParams=sedentaryCell.getLayoutParams();
            sedButtParams.width=Math.round(dailyRectWide*metrics.density);
            sedentaryCell.setLayoutParams(sedButtParams);
        }
    }

    /**
     * Clearing context makes running tasks skip their queries and their UI updates.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context=null;
    }

    /**
     * Switches the bar chart between steps and move minutes using the stored bar sets, without a
     * new query. A button that is not checked is ignored, so only the newly checked one changes
     * chartMode.
     */
    public void onChartTypeChanged(int radioButtId)
    {
        RadioButton stepsRB=(RadioButton)rootView.findViewById(radioButtId);
        boolean checked=stepsRB.isChecked();
        switch(radioButtId) {
            case R.id.moveMinRadioButt:
                if(checked) {
                    chartMode=2;
                    updateMoveBarChart(moveBarData);
                }
                break;
            case R.id.stepsRadioButt:
                if(checked) {
                    chartMode=1;
                    updateMoveBarChart(stepsBarData);
                }
                break;
        }
    }
}
