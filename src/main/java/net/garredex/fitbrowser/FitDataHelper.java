/*
 * Reads fitness history from Google Fit through the History and Sessions clients and shapes it for
 * charts, sleep summaries, activity lists, body measurements and goal progress. Static helpers
 * build read or write requests, block on each Task with Tasks.await under a fixed timeout, and
 * return buckets, data sets or small holder objects. Ranges of 28 days or more are read as
 * consecutive chunks. Many helpers record failures in a caller-supplied ErrorState, which keeps
 * only the first message. Inner AsyncTask classes run these blocking helpers in the background and
 * hand results and that ErrorState to callbacks in onPostExecute.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.applandeo.materialcalendarview.EventDay;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.garredex.fitbrowser.goals.Goals;

/**
 * The start methods create instances of this class so they can act as the enclosing object that
 * the non-static inner task classes need. Every helper that reads or writes data is static and
 * takes its account and context as arguments.
 */
public class FitDataHelper {
    private static final String TAG = "#fitbrowser.FitDataHelper";
    /**
     * The number of seconds to wait for each History client read or write. When the wait runs out,
     * Tasks.await throws TimeoutException, and the surrounding catch blocks treat it like any
     * other failure.
     */
    private static final long TIMEOUT_BASE_1 = 20L;
    /**
     * The number of seconds to wait for each Sessions client read. It is twice the history
     * timeout.
     */
    private static final long TIMEOUT_SLEEP_SESSIONS = 40L;
    // 28 days: longer ranges are read in chunks of this size
    private static final long ONE_MONTH_LIMIT = 2419200000L;

    private boolean enabled = true;

    // STATIC
    public static DataLoadTask startDataLoad(Context context,
                                             ChartOptions query,
                                             AppSettings prefs,
                                             GoogleSignInAccount account,
                                             LoadListener listener,
                                             TripleCalendar dateRange,
                                             ArrayList<Goals> goalList,
                                             GoalsViewModel.SelectionListener selectionListener,
                                             HeartRateRepository hrRepository){
        FitDataHelper fitDataHelper = new FitDataHelper();
        // The task keeps references to every argument and does not copy them. Progress percentages
        // reach selectionListener through onProgressUpdate. The finished FitChartBuilder, or null,
        // reaches the listener in onLoaded.
        DataLoadTask queryTask = fitDataHelper.new DataLoadTask(context,
                                                                query,
                                                                dateRange,
                                                                account,
                                                                prefs,
                                                                goalList,
                                                                selectionListener,
                                                                hrRepository);
        // The listener travels as the argument to execute, and doInBackground reads it from
        // listeners[0]. It is set on the task first as well, so onCancelled reaches it when the
        // task is cancelled before doInBackground runs. The returned task lets the caller cancel it.
        queryTask.listener = listener;
        queryTask.execute(listener);
        // The caller keeps this handle so it can cancel a load in progress. loadChartData checks
        // isCancelled between its read stages and returns null as soon as cancellation is seen.
        return queryTask;
    }

    // STATIC
    public static SleepStatsTask startSleepStats(Context context,
                                                 GoogleSignInAccount account,
                                                 AppSettings prefStore,
                                                 long startTime,
                                                 long endTime,
                                                 int barChartMode,
                                                 boolean hasStageChart,
                                                 boolean hasHypnogram,
                                                 com.github.mikephil.charting.data.BubbleDataSet barChartData,
                                                 ResultCallback callback,
                                                 int deepSleepMinutes,
                                                 int lightSleepMinutes,
                                                 int remSleepMinutes){

        FitDataHelper fitDataHelper = new FitDataHelper();
        // Arguments are matched to the constructor by position. barChartMode becomes the task's
        // deviceType, which only feeds its DateAxisFormatter. hasStageChart and hasHypnogram
        // become withHourlyColors and withRestPeriod. The last three ints become the active, idle
        // and future colors that are written into the hourly color array.
        SleepStatsTask sleepTask = fitDataHelper.new SleepStatsTask(context,
                account,
                prefStore,
                startTime,
                endTime,
                barChartMode,
                hasStageChart,
                hasHypnogram,
                barChartData,
                callback,
                deepSleepMinutes,
                lightSleepMinutes,
                remSleepMinutes);
        // The task is started with no parameters, because its doInBackground takes nothing from
        // its varargs and works only from fields set in the constructor.
        sleepTask.execute();

        return sleepTask;
    }

    /**
     * Reads sessions from all apps between the range bounds, with the end clamped to now, and
     * wraps each sleep-activity session in a SleepSessionData. With includeSummaryType, the
     * session's sleep-segment data sets fill mSummary. With includeDataType, a separate history
     * read of heart rate fills mVitalSingle. An exception stops the loop, keeps the sessions
     * gathered so far and records Error 20.
     */
    public static ArrayList<SleepSessionData> readSleepSessionsV2(
            TripleCalendar dateRange, String appId,
            GoogleSignInAccount account,
            Context context,
            boolean includeDataType,
            boolean includeSummaryType,
            ErrorState errorState) {
        long startTime = dateRange.firstCalendar.getTimeInMillis();
        long endTime = dateRange.secondCalendar.getTimeInMillis();

        long time = System.currentTimeMillis();
        // The end is clamped to the current time so the request never reaches into the future. For
        // example, a day range ending at 23:59:59 that is read at 15:00 ends at 15:00.
        if (endTime > time) {
            endTime = time;
        }

        ArrayList<SleepSessionData> mSleepSessions = new ArrayList<>();

        // get specific session data
        SessionReadRequest.Builder request = new SessionReadRequest.Builder();
        request.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        request.readSessionsFromAllApps();
        request.enableServerQueries();
        request.includeSleepSessions();
        if (includeSummaryType) {
            // The sleep-segment type is requested only under the same flag that later calls
            // getDataSet(session, TYPE_SLEEP_SEGMENT). Both places must change together.
            request.read(DataType.TYPE_SLEEP_SEGMENT);
        }
        if (appId != null) {
            // A non-null appId is passed to setSessionId, which narrows the read to that session
            // identifier. With null, every session in the interval is returned.
            request.setSessionId(appId);
        }
        SessionReadRequest readRequest = request.build();

        Task<SessionReadResponse> sessionReadResult = Fitness.getSessionsClient(context, account).readSession(readRequest);

        try {
            // Tasks.await blocks the calling thread for up to 40 seconds and throws when it is
            // called on the main thread. Every caller of this method must already be on a
            // background thread.
            SessionReadResponse sessionReadResponse = Tasks.await(sessionReadResult, TIMEOUT_SLEEP_SESSIONS, TimeUnit.SECONDS);

            if (sessionReadResponse.getStatus().isSuccess()) {
                List<Session> sessions = sessionReadResponse.getSessions();
                if (sessions != null) {
                    for (Session session : sessions) {
                        // Process the session
                        if (Goals.isSleepActivity(session.getActivity())) {
                            SleepSessionData sleepSession = new SleepSessionData();
                            sleepSession.mSession = session;

                            if (includeSummaryType) {
                                List<DataSet> dataSet = sessionReadResponse.getDataSet(session, DataType.TYPE_SLEEP_SEGMENT);
                                sleepSession.mSummary = dataSet;
                            }

                            if (includeDataType) {
                                DataReadRequest.Builder readBuilder = new DataReadRequest.Builder();
                                // The heart-rate read covers the whole queried span, startTime to
                                // the clamped endTime, rather than the session's own start and
                                // end. It is issued once for each sleep session found, and each
                                // one blocks for up to 20 seconds.
                                readBuilder.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
                                readBuilder.read(DataType.TYPE_HEART_RATE_BPM);
                                readBuilder.enableServerQueries();
                                DataReadRequest readReq = readBuilder.build();
                                Task<DataReadResponse> stepReadResult = Fitness.getHistoryClient(context, account)
                                        .readData(readReq);

                                DataReadResponse readResponse = Tasks.await(stepReadResult, TIMEOUT_BASE_1, TimeUnit.SECONDS);
                                DataSet dataSet = readResponse.getDataSet(DataType.TYPE_HEART_RATE_BPM);

                                // The single data set is wrapped in a one-element list to fit the
                                // List<DataSet> field. readSleepSessions fills the same field
                                // directly from the session response.
                                sleepSession.mVitalSingle = new ArrayList<>();
                                sleepSession.mVitalSingle.add(dataSet);
                            }

                            mSleepSessions.add(sleepSession);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "getSleepSessions2() Session read Exception: "+ex.getMessage());
            ex.printStackTrace();
            // Only the first failure is kept. Once failed is true, later errors in the same load
            // leave the message alone, so the notice shows the earliest code and text.
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 20: " + ex.getMessage();
            }
        }

        return mSleepSessions;
    }

    public static void loadWeightSamples(GoogleSignInAccount account, Context context, TripleCalendar dateRange, boolean collateByDay, WeightCallback callback){
        // collateByDay ends up as the useServer argument of getRawFitData. It therefore decides
        // whether server queries are enabled, and it has no effect on how points are grouped.
        new WeightTask(account,
                context,
                dateRange,
                collateByDay,
                callback).execute();
    }

    public static ActivityListTask startActivityList(Context context,
                                                       GoogleSignInAccount account,
                                                       TripleCalendar dateRange,
                                                       boolean needDataSet,
                                                       ArrayList<String> activityList,
                                                       ActivitiesCallback callback) {
        FitDataHelper requestTask = new FitDataHelper();
        // needDataSet is passed as the task's summaryOnly flag. When it is true, the task builds
        // calendar EventDay entries and reports through onEntriesLoaded. When it is false, it
        // reports full sessions through onActivitiesLoaded.
        ActivityListTask activityListTask = requestTask.new ActivityListTask(context, dateRange, account, callback, needDataSet, activityList);
        activityListTask.execute();
        return activityListTask;
    }

    public static ActivityDetailTask startActivityDetail(Context context,
                                                      GoogleSignInAccount account,
                                                      long startMillis,
                                                      long endMillis,
                                                      ActivityCallback callback) {
        FitDataHelper requestTask = new FitDataHelper();
        // The returned task lets the caller keep a reference to it. The detail result is delivered
        // through callback.onActivityLoaded once both the session read and the history read have
        // finished.
        ActivityDetailTask activityDetailTask = requestTask.new ActivityDetailTask(context, startMillis, endMillis, account, callback);
        activityDetailTask.execute();
        return activityDetailTask;
    }

    public static void startGoalUpdate(Context context,
                                       AppSettings prefStore,
                                       GoogleSignInAccount account,
                                       ProgressListener progressListener,
                                       Calendar firstDayCalendar,
                                       int period,
                                       List<Goals> goalsList) {
        FitDataHelper requestTask = new FitDataHelper();
        // progressListener goes in as the execute parameter, and doInBackground stores it from
        // listeners[0]. It then receives the index of each updated goal and finally -1. No handle
        // is returned, so this update cannot be cancelled from outside.
        requestTask.new GoalUpdateTask(context, firstDayCalendar, period, account, prefStore, goalsList).execute(progressListener);
    }

    public static TripleCalendar buildRange(Calendar referenceCalendar, int xAxisMode, int timeIntervalMode, int firstDayOfWeek) {
        // A zero offset gives modes 6 to 8 a factor of (0 − 1) × −1 = 1. Those modes therefore
        // move the start one day, week or month forward instead of back.
        return buildRangeWithOffset(referenceCalendar, xAxisMode, timeIntervalMode, firstDayOfWeek, 0);
    }

    /**
     * Builds a TripleCalendar whose first and second calendars bound whole days around
     * referenceCalendar, as chosen by intervalMode. Mode 0 gives the day, 1 the week, 2 the month,
     * and 3 to 5 the month plus the 2, 5 or 11 months before it. Modes 6 to 8 give endOffset days,
     * weeks or months ending at the reference period. An unknown mode leaves the single day.
     * thirdCalendar is the reference object itself. Mode 6 moves the start back endOffset − 1
     * days, so endOffset 7 gives seven days.
     */
    public static TripleCalendar buildRangeWithOffset(Calendar referenceCalendar, int xAxisMode,
                                                 int intervalMode, int firstDayOfWeek, int endOffset) {
        TripleCalendar dateRange = new TripleCalendar();
        dateRange.thirdCalendar = referenceCalendar;
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setFirstDayOfWeek(firstDayOfWeek);
        calendarStart.setTimeInMillis(referenceCalendar.getTimeInMillis());
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. Setting them with 0, 0, 0
        // truncates the start to midnight on the reference day. The next line clears the
        // milliseconds that set() leaves untouched.
        calendarStart.set(calendarStart.get(1), calendarStart.get(2), calendarStart.get(5), 0, 0, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setFirstDayOfWeek(firstDayOfWeek);
        calendarEnd.setTimeInMillis(referenceCalendar.getTimeInMillis());
        // The end takes its date from calendarStart and its time from 23:59:59, with the
        // milliseconds then cleared. Every range therefore ends one second before midnight on its
        // last day.
        calendarEnd.set(calendarStart.get(1), calendarStart.get(2), calendarStart.get(5), 23, 59, 59);
        calendarEnd.set(Calendar.MILLISECOND, 0);
        if (intervalMode == 0) {
            // single day
        }
        else if (intervalMode == 1) {
            // the current week
            calendarStart.set(Calendar.DAY_OF_WEEK, calendarStart.getFirstDayOfWeek());
            // Both ends are set to the first day of the week that contains the reference day, and
            // then the end moves forward six days. With Monday as the first day and a Thursday
            // reference, the range runs from Monday 00:00:00 to Sunday 23:59:59.
            calendarEnd.set(Calendar.DAY_OF_WEEK, calendarStart.getFirstDayOfWeek());
            calendarEnd.add(Calendar.DATE, 6);
        } else if (intervalMode == 2) {
            // the current month
            calendarStart.set(Calendar.DAY_OF_MONTH, 1);
            // getActualMaximum gives the real length of the reference month, 28 to 31 days, so the
            // end lands on that month's last day.
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (intervalMode == 3) {
            // the last three months
            calendarStart.set(Calendar.DAY_OF_MONTH, 1);
            // Day 1 minus two months gives three calendar months, counting the reference month.
            // For a reference in April, the range runs from 1 February to the last day of April.
            calendarStart.add(Calendar.MONTH, -2);
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (intervalMode == 4) {
            // the last six months
            calendarStart.set(Calendar.DAY_OF_MONTH, 1);
            // Six calendar months inclusive. The start is day 1 of the month five months before
            // the reference month.
            calendarStart.add(Calendar.MONTH, -5);
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (intervalMode == 5) {
            // the last 12 months
            calendarStart.set(Calendar.DAY_OF_MONTH, 1);
            // Twelve calendar months inclusive. The start is day 1 of the same month one year
            // earlier, since it moves back 11 months.
            calendarStart.add(Calendar.MONTH, -11);
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (intervalMode == 6) {
            // offset is in days
            calendarStart.add(Calendar.DATE, (endOffset - 1) * -1);
        } else if (intervalMode == 7) {
            // full weeks, starting from the first day of week. Offset is in week unit.
            calendarStart.set(Calendar.DAY_OF_WEEK, calendarStart.getFirstDayOfWeek());
            calendarEnd.set(Calendar.DAY_OF_WEEK, calendarStart.getFirstDayOfWeek());
            calendarEnd.add(Calendar.DATE, 6);
            // The start is first aligned to the week start and then moved back endOffset − 1
            // weeks. With endOffset 4, the range begins on the first day of the week three weeks
            // earlier and ends on the last day of the reference week.
            calendarStart.add(Calendar.WEEK_OF_YEAR, (endOffset - 1) * -1);
        } else if (intervalMode == 8) {
            // full months. Offset is in month unit.
            calendarStart.set(Calendar.DAY_OF_MONTH, 1);
            // With endOffset 3, the start becomes day 1 of the month two months before the
            // reference month. The end stays on the last day of the reference month.
            calendarStart.add(Calendar.MONTH, (endOffset - 1) * -1);
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        // Fresh Calendar instances receive the computed millis and the first-day-of-week setting.
        // The returned bounds are therefore separate objects from the working calendars.
        dateRange.firstCalendar = Calendar.getInstance();
        dateRange.secondCalendar = Calendar.getInstance();
        dateRange.firstCalendar.setFirstDayOfWeek(firstDayOfWeek);
        dateRange.firstCalendar.setTimeInMillis(calendarStart.getTimeInMillis());
        dateRange.secondCalendar.setTimeInMillis(calendarEnd.getTimeInMillis());
        dateRange.secondCalendar.setFirstDayOfWeek(firstDayOfWeek);

        // When xAxisMode is 5 and the mode is 1 to 6, both bounds are widened to whole weeks. Each
        // bound first moves to the first day of its own week, and the end then moves forward six
        // days. For a month ending on a Tuesday with Monday weeks, the end becomes the following
        // Sunday.
        if (xAxisMode == 5 && intervalMode >= 1 && intervalMode < 7) {
            // weekday axis: align to full weeks
            dateRange.firstCalendar.set(Calendar.DAY_OF_WEEK, dateRange.firstCalendar.getFirstDayOfWeek());
            dateRange.secondCalendar.set(Calendar.DAY_OF_WEEK, dateRange.secondCalendar.getFirstDayOfWeek());

            dateRange.secondCalendar.add(Calendar.DATE, 6);
        }

        return dateRange;
    }

    /**
     * A linear scan that returns true at the first matching element. An empty array gives false. A
     * null array throws.
     */
    public static boolean containsValue(int value, int[] array) {
        int idx = 0;
        boolean hasValue = false;

        for ( ; idx < array.length; idx++) {
            if (array[idx] == value) {
                hasValue = true;
                break;
            }
        }
        return hasValue;
    }

    /**
     * Reads the whole range with one aggregate request, from buildAggregateRequest with no
     * activity-type bucketing and daysPerBucket 0, and returns its bucket list. The result is null
     * when no request can be built for the type pair or window, or when the read fails. A failed
     * read records Error 24.
     */
    private static List<Bucket> fetchBuckets(
            GoogleSignInAccount account,
            Context context,
            int isWeekday,
            int baselinePeriod,
            long startTime,
            long endTime,
            int windowType,
            DataSource stepsSource,
            long endOffset,
            ErrorState errorState) {

        // isWeekday and baselinePeriod are passed on unchanged as the primary and secondary type
        // indexes. endOffset shifts the whole range back for daily and longer windows.
        DataReadRequest aggregateRequest = buildAggregateRequest(
                windowType, startTime, endTime,
                isWeekday, baselinePeriod, stepsSource, false, 0, endOffset);

        List<Bucket> bucketList = null;
        if (aggregateRequest != null) {
            Task<DataReadResponse> dataReadResult =
                    Fitness.getHistoryClient(context, account).readData(aggregateRequest);

            DataReadResponse dataReadResponse;
            try {
                dataReadResponse = Tasks.await(dataReadResult,
                        TIMEOUT_BASE_1, TimeUnit.SECONDS);
            } catch (Exception ex) {
                if (errorState != null && errorState.failed == false) {
                    errorState.failed = true;
                    errorState.message = "Error 24: " + ex.getMessage();
                }
                Log.e(TAG, "getAggregatedBuckets: " + ex.getMessage());
                ex.printStackTrace();
                return bucketList;
            }
            bucketList = dataReadResponse.getBuckets();
        }

        return bucketList;
    }

    /**
     * Splits the range into the slices that DateAxisFormatter gives for windowType and issues one
     * aggregate read per slice. The buckets are concatenated in slice order. Progress is reported
     * and cancellation is checked before each slice. A null result means one of three things: the
     * load was cancelled, a slice read failed, or a slice request could not be built. In each case
     * the buckets already gathered are dropped. Failures are only logged here.
     */
    private static List<Bucket> fetchBucketsByWindow(
            AppSettings preferenceStore,
            GoogleSignInAccount account,
            Context context,
            int isWeekday,
            int baselinePeriod,
            long startTime,
            long endTime,
            int windowType,
            int periodint,
            DataSource stepsSource,
            ArrayList<Integer> primaryIds,
            ArrayList<Integer> secondaryIds,
            ProgressReporter progressReporter,
            long endOffset) {

        // Activity-type bucketing is used when a side has ids selected and its type is neither 0
        // nor 6. For example, one primary id with isWeekday 2 turns it on. The type pair (6, 0)
        // with ids on both sides leaves it off.
        boolean containsHealthIds = (primaryIds.size() > 0 && isWeekday != 6 && isWeekday != 0) ||
                (secondaryIds.size() > 0 && baselinePeriod != 6 && baselinePeriod != 0);

        int deviceType = preferenceStore.getIntSettingFromPrefs("6");
        DateAxisFormatter dateAxisFormatter = new DateAxisFormatter(context,
                windowType, startTime, endTime,
                periodint,     // from preferences
                deviceType);

        // The number of slices, and so the number of blocking reads, each of which may take up to
        // 20 seconds.
        int maxCount = dateAxisFormatter.getCount();
        List<Bucket> bucketList = null, bucketList2 = null;
        int daysOfMonth = 0;

        Calendar tempCalendar = Calendar.getInstance();
        HistoryClient googleFitnessClient = Fitness.getHistoryClient(context, account);
        for (int counter = 0; counter < maxCount; ++counter) {
            if (progressReporter.isCancelled()) {
                return null;
            }

            // Progress is 0 at the first slice, (counter + 1) × 100 / maxCount at every fifth
            // slice, and 100 at the last. With 12 slices, counter 5 gives 50, counter 10 gives 91
            // and counter 11 gives 100.
            if (counter == 0) {
                progressReporter.setProgress(0);
            }
            else if (counter >= 5 && (counter%5) == 0) {
                progressReporter.setProgress(((counter + 1) * 100) / maxCount);
            }
            else if (counter == maxCount - 1) {
                progressReporter.setProgress(100);
            }

            long sliceStart = dateAxisFormatter.timeAt(counter);
            long sliceEnd = dateAxisFormatter.endOf(counter);
            // Monthly windows size their single bucket by the month of that slice. A slice
            // starting in a 30-day month asks for one 30-day bucket. For other windows,
            // daysOfMonth stays 0.
            if (windowType == 6) {
                // Monthly report: each slice is as long as the days of its month
                tempCalendar.setTimeInMillis(sliceStart);
                daysOfMonth = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }

            DataReadRequest sliceRequest = FitDataHelper.buildAggregateRequest(windowType, sliceStart, sliceEnd,
                    isWeekday, baselinePeriod,
                    stepsSource,
                    containsHealthIds, daysOfMonth, endOffset);

            if (sliceRequest != null) {
                Task<DataReadResponse> sliceResponse =
                        googleFitnessClient.readData(sliceRequest);
                DataReadResponse dataReadResponse;
                try {
                    dataReadResponse = Tasks.await(sliceResponse,
                            TIMEOUT_BASE_1, TimeUnit.SECONDS);
                } catch (Exception ex) {
                    Log.e(TAG, "getAggregatedBucketsByWindow: " + ex.getMessage());
                    ex.printStackTrace();
                    return null;
                }

                // The first response's list becomes the accumulator, and each later response is
                // appended to it with addAll. The returned list is therefore the first response's
                // own list object.
                if (bucketList == null) {
                    bucketList = dataReadResponse.getBuckets();
                    bucketList2 = null;
                }
                else {
                    bucketList2 = dataReadResponse.getBuckets();
                }

                if (bucketList != null && bucketList2 != null) {
                    bucketList.addAll(bucketList2);
                }
            }
            else {
                // invalid query
                return null;
            }
        }

        return bucketList;
    }

    /**
     * Reads raw sleep-segment data sets and per-session sleep aggregates for the range shifted
     * back by endOffset. Spans under 28 days take one read, and longer spans take 28-day chunks.
     * Each chunk adds one data set and its aggregates. The result is null when a request cannot be
     * built or a read fails, with Error 28 for the single read and Error 25 for a chunk.
     */
    private static SleepDurationResult querySleepDurations(Context context,
                                       GoogleSignInAccount account,
                                       long startTime,
                                       long endTime,
                                       long endOffset,
                                       ErrorState errorState) {
        // Both ends move back by the same offset. With a six-hour offset, a day from midnight to
        // 23:59:59 becomes 18:00 on the previous day to 17:59:59.
        long queryStart = startTime - endOffset;
        long queryEnd = endTime - endOffset;

        // The per-session reads are made without asking for the sleep-segment type on the session
        // request.
        boolean needDataSet = false;

        ArrayList<DataSet> dataSets = new ArrayList<>();
        ArrayList<SleepAggregate> aggregatedSessions = new ArrayList<>();
        SleepDurationResult combinedResult = new SleepDurationResult();
        HistoryClient client = Fitness.getHistoryClient(context, account);
        if ((queryEnd - queryStart) < ONE_MONTH_LIMIT) {

            DataReadRequest.Builder queryBuilder =
                    new DataReadRequest.Builder();

            queryBuilder.read(DataType.TYPE_SLEEP_SEGMENT);
            queryBuilder.setTimeRange(queryStart, queryEnd, TimeUnit.MILLISECONDS);
            queryBuilder.enableServerQueries();

            DataReadRequest tempQuery = queryBuilder.build();
            if (tempQuery == null) {
                return null; // invalid query
            }

            Task<DataReadResponse> sleepReadBucketResult =
                    client.readData(tempQuery);
            DataReadResponse bucketResponse;
            try {
                bucketResponse = Tasks.await(sleepReadBucketResult,
                        TIMEOUT_BASE_1, TimeUnit.SECONDS);
            } catch (Exception ex) {
                if (errorState != null && errorState.failed == false) {
                    errorState.failed = true;
                    errorState.message = "Error 28: " + ex.getMessage();
                }
                Log.e(TAG, "getSleepDurationBuckets: " + ex.getMessage());
                ex.printStackTrace();
                return null;
            }

            dataSets.add(bucketResponse.getDataSet(DataType.TYPE_SLEEP_SEGMENT));

            // read the per-session aggregates for the same range
            ArrayList<SleepAggregate> sleepAggregated =
                    readAggregatedSleepPerSession(queryStart, queryEnd, account,
                                                  context, needDataSet, errorState);
            // readAggregatedSleepPerSession returns a list in every case, empty after a failure,
            // so addAll needs no null check. Its own failure sets Error 18 only if no earlier
            // error was kept.
            aggregatedSessions.addAll(sleepAggregated);
        }

        // get by chunks
        else {
            // Chunks share their boundaries. For a 70-day span the reads are [s, s+28d], [s+28d,
            // s+56d], and then [s+56d, end], because s+84d overshoots and is clipped to the end.
            // The next pass sets queryStart to end, so no clipping happens and the loop exits.
            long bucketInterval = queryStart + ONE_MONTH_LIMIT;
            do {
                DataReadRequest.Builder queryBuilder =
                        new DataReadRequest.Builder();

                queryBuilder.read(DataType.TYPE_SLEEP_SEGMENT);
                queryBuilder.setTimeRange(queryStart, bucketInterval, TimeUnit.MILLISECONDS);
                queryBuilder.enableServerQueries();

                DataReadRequest tempQuery = queryBuilder.build();
                if (tempQuery == null) {
                    return null;         // invalid query
                }

                Task<DataReadResponse> sleepReadBucketResult =
                        client.readData(tempQuery);
                DataReadResponse bucketResponse;
                try {
                    bucketResponse = Tasks.await(sleepReadBucketResult,
                            TIMEOUT_BASE_1, TimeUnit.SECONDS);
                } catch (Exception ex) {
                    if (errorState != null && errorState.failed == false) {
                        errorState.failed = true;
                        errorState.message = "Error 25: " + ex.getMessage();
                    }
                    Log.e(TAG, "getSleepDurationBuckets: " + ex.getMessage());
                    ex.printStackTrace();
                    return null;
                }

                dataSets.add(bucketResponse.getDataSet(DataType.TYPE_SLEEP_SEGMENT));

                // read the per-session aggregates for the same chunk
                ArrayList<SleepAggregate> sleepAggregated =
                        readAggregatedSleepPerSession(queryStart,
                                bucketInterval, account, context, needDataSet, errorState);
                aggregatedSessions.addAll(sleepAggregated);

                // shift
                bucketInterval = bucketInterval + ONE_MONTH_LIMIT;
                // queryStart becomes the previous chunk's end. The clip below applies only while
                // the new start is still before queryEnd. That stops a chunk that starts at
                // queryEnd from being read.
                queryStart = bucketInterval - ONE_MONTH_LIMIT;
                if ((queryStart < queryEnd) && (bucketInterval > queryEnd)) {
                    bucketInterval = queryEnd;
                }
            } while (bucketInterval <= queryEnd);
        }

        // The aggregates are in chunk order, each chunk's list sorted by date by
        // readAggregatedSleepPerSession. dataSets holds one entry per read.
        combinedResult.aggregates = aggregatedSessions;
        combinedResult.dataSets = dataSets;
        return combinedResult;
    }

    /**
     * Reads hourly buckets from buildBucketRequest over the range. Spans under 28 days take one
     * read, and longer spans take 28-day chunks joined into the first chunk's list. A null result
     * means a request could not be built or a read failed. Failures are only logged.
     */
    private static List<Bucket> fetchBucketsInRange(
            Context context,
            GoogleSignInAccount account,
            long startTime, long endTime,
            DataSource stepsSource) {

        HistoryClient client = Fitness.getHistoryClient(context, account);
        DataReadRequest bucketRequest;
        List<Bucket> bucketHead = null, bucketList = null;

        // simple bucket
        if ((endTime-startTime) < ONE_MONTH_LIMIT) {
            bucketRequest = buildBucketRequest(startTime, endTime, stepsSource);
            if (bucketRequest == null) {
                return null;
            }
            Task<DataReadResponse> bucketResult =
                    client.readData(bucketRequest);

            DataReadResponse bucketResponse;
            try {
                bucketResponse = Tasks.await(bucketResult,
                        TIMEOUT_BASE_1, TimeUnit.SECONDS);
            } catch (Exception ex) {
                Log.e(TAG, "fetchBucketsInRange: " + ex.getMessage());
                ex.printStackTrace();
                return null;
            }
            bucketResponse.getBuckets();
            return (bucketResponse != null) ? bucketResponse.getBuckets() : null;
        }

        // iterate
        long bucketSlice = startTime+ONE_MONTH_LIMIT;
        do {
            bucketRequest = buildBucketRequest(startTime, bucketSlice, stepsSource);
            if (bucketRequest == null) {
                return null;
            }

            Task<DataReadResponse> bucketResult =
                    client.readData(bucketRequest);

            DataReadResponse bucketResponse;
            try {
                bucketResponse = Tasks.await(bucketResult,
                        TIMEOUT_BASE_1, TimeUnit.SECONDS);
            } catch (Exception ex) {
                Log.e(TAG, "fetchBucketsInRange: " + ex.getMessage());
                ex.printStackTrace();
                return null;
            }

            List<Bucket> bucketPage = bucketResponse.getBuckets();
            if (bucketHead == null) {
                bucketHead = bucketPage;
            } else {
                bucketList = bucketPage;
            }

            if (bucketHead != null && bucketList != null) {
                bucketHead.addAll(bucketList);
            }

            // The next chunk starts where this one ended, and the final chunk's end is clipped to
            // endTime as long as the new start is still before it.
            startTime = bucketSlice;
            bucketSlice = bucketSlice + ONE_MONTH_LIMIT;
            if ((startTime < endTime) && (bucketSlice > endTime)) {
                bucketSlice = endTime;
            }
        } while (bucketSlice <= endTime);

        return bucketHead;
    }

    /**
     * Builds one-hour buckets with two aggregates. The first uses FitChartBuilder's field and data
     * types at index 2. The second uses the supplied steps source with the data type at index 3.
     */
    private static DataReadRequest buildBucketRequest(long startTime, long endTime, DataSource stepsSource) {

        DataReadRequest.Builder bucketBuilder = new DataReadRequest.Builder();
        bucketBuilder.aggregate(FitChartBuilder.fieldTypes[2], FitChartBuilder.dataTypes[2]);
        bucketBuilder.aggregate(stepsSource, FitChartBuilder.dataTypes[3]);
        bucketBuilder.bucketByTime(1, TimeUnit.HOURS);
        bucketBuilder.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
        bucketBuilder.enableServerQueries();

        return bucketBuilder.build();
    }

    /**
     * Returns a Pair. first is the average weight on the day of the most recent weight point
     * within five years before endTime. second is the average body fat on that day's equivalent
     * when withBodyFat is set, and the latest height otherwise. Values not found stay 0. A failure
     * resets weight to 0 and records Error 23.
     */
    public static Pair<Float,Float> readWeightHeightBodyfat(GoogleSignInAccount account,
                                                           Context context,
                                                           boolean withWeight,
                                                           boolean withBodyFat,
                                                           boolean withHeight,
                                                           long endTime,
                                                           ErrorState errorState) {
        // When nothing is requested, the method returns (0, 0) without making any read.
        if (!withHeight && !withWeight && !withBodyFat) {
            return new Pair<Float, Float>(0.0f, 0.0f);
        }
        // with weight and body fat both requested, height is not read
        if (withWeight && withHeight && withBodyFat) {
            // The Pair holds only two values, and second carries body fat whenever withBodyFat is
            // set, so reading height as well would have no place in the result.
            withHeight = false;
        }

        Calendar cal_5year = Calendar.getInstance();
        cal_5year.add(Calendar.YEAR, -5); // five years before today
        long startTime = cal_5year.getTimeInMillis();

        // Build a request object to read body data.
        DataReadRequest.Builder readRequest = new DataReadRequest.Builder();
        // setLimit(1) caps each requested data set at one point. The code below treats that point,
        // at index 0, as the latest registration.
        readRequest.setLimit(1);
        readRequest.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
        readRequest.enableServerQueries();

        if (withWeight) {
            readRequest.read(DataType.TYPE_WEIGHT);   // weight
        }

        if (withHeight) {
            readRequest.read(DataType.TYPE_HEIGHT); // height
        }

        if (withBodyFat) {
            readRequest.read(DataType.TYPE_BODY_FAT_PERCENTAGE); // body fat
        }

        // Call the API to read data
        DataReadRequest aggregateRequest = readRequest.build();
        HistoryClient client = Fitness.getHistoryClient(context, account);
        Task<DataReadResponse> queryResult = client.readData(aggregateRequest);

        float currentWeight = 0.0f;
        float bodyFat = 0.0f;
        float height = 0.0f;
        long weightLastMillis = 0L;
        long bodyFatLastMillis = 0L;
        Exception failure = null;

        try {
            DataReadResponse queryResponse = Tasks.await(queryResult,
                    TIMEOUT_BASE_1,
                    TimeUnit.SECONDS);

            // This first read only captures the end timestamps of the weight and body-fat points.
            // Their values come from the per-day aggregate reads below, so several readings on the
            // same day are averaged.
            if (withWeight) {
                DataSet weightDataSet = queryResponse.getDataSet(DataType.TYPE_WEIGHT);
                if (!weightDataSet.isEmpty()) {
                    // time of the latest registration
                    weightLastMillis = ((DataPoint) weightDataSet.getDataPoints().get(0)).getEndTime(TimeUnit.MILLISECONDS);
                }
            }

            if (withBodyFat) {
                DataSet bodyFatDataSet = queryResponse.getDataSet(DataType.TYPE_BODY_FAT_PERCENTAGE);
                if (!bodyFatDataSet.isEmpty()) {
                    // time of the latest registration
                    bodyFatLastMillis = ((DataPoint) bodyFatDataSet.getDataPoints().get(0)).getEndTime(TimeUnit.MILLISECONDS);
                }
            }

            if (withHeight) {
                DataSet heightDataSet = queryResponse.getDataSet(DataType.TYPE_HEIGHT);
                // If data exist in this time range, return latest
                if (!heightDataSet.isEmpty()) {
                    // Height is taken straight from the single limited point, with no second read.
                    height = ((DataPoint) heightDataSet.getDataPoints().get(0)).getValue(Field.FIELD_HEIGHT).asFloat();
                }
            }

            if (withWeight && weightLastMillis > 0L) {
                Calendar cal_tmp = Calendar.getInstance();
                cal_tmp.setTimeInMillis(weightLastMillis);
                // Extract daily points around that registration
                TripleCalendar rangeW = buildRangeWithOffset(cal_tmp, 4, 0, AppSettings.getWeekStart(context), 1);
                DataReadRequest.Builder aggregateBucketBuilder = new DataReadRequest.Builder();
                aggregateBucketBuilder.bucketByTime(1, TimeUnit.DAYS);
                aggregateBucketBuilder.setTimeRange(rangeW.firstCalendar.getTimeInMillis(), rangeW.secondCalendar.getTimeInMillis(), TimeUnit.MILLISECONDS);
                aggregateBucketBuilder.enableServerQueries();
                aggregateBucketBuilder.aggregate(DataType.TYPE_WEIGHT);
                DataReadResponse oldWeightResponse =
                        Tasks.await(client.readData(aggregateBucketBuilder.build()),
                                TIMEOUT_BASE_1, TimeUnit.SECONDS);

                // First element is enough
                List<Bucket> bList = oldWeightResponse.getBuckets();
                // Daily buckets over one day normally yield a single bucket. Its weight summary
                // average is used. An empty bucket list or data set leaves weight at 0.
                if (bList.size() > 0) {
                    DataSet weightDataSet2 = bList.get(0).getDataSet(DataType.AGGREGATE_WEIGHT_SUMMARY);
                    if (weightDataSet2 != null) {
                        List<DataPoint> dataPoints = weightDataSet2.getDataPoints();
                        if (dataPoints.size() > 0) {
                            currentWeight = dataPoints.get(0).getValue(Field.FIELD_AVERAGE).asFloat();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception in the first stage zeroes the weight but keeps a height already read.
            // The failure is stored so that the body-fat stage is skipped.
            currentWeight = 0.0f;
            failure = ex;
        }

        // The body-fat aggregate runs only when the first stage succeeded and found a body-fat
        // point. It uses the same single-day range built from that point's end time.
        if (failure == null && withBodyFat && bodyFatLastMillis > 0L) {
            try {
                Calendar cal_tmp = Calendar.getInstance();
                cal_tmp.setTimeInMillis(bodyFatLastMillis);
                // Extract daily points around that registration
                TripleCalendar rangeBf = buildRangeWithOffset(cal_tmp, 4, 0,
                        AppSettings.getWeekStart(context), 1);
                DataReadRequest.Builder aggregateBucketBuilder = new DataReadRequest.Builder();
                aggregateBucketBuilder.bucketByTime(1, TimeUnit.DAYS);
                aggregateBucketBuilder.setTimeRange(rangeBf.firstCalendar.getTimeInMillis(), rangeBf.secondCalendar.getTimeInMillis(), TimeUnit.MILLISECONDS);
                aggregateBucketBuilder.enableServerQueries();
                aggregateBucketBuilder.aggregate(DataType.TYPE_BODY_FAT_PERCENTAGE);
                DataReadResponse oldFatResponse =
                        Tasks.await(client.readData(aggregateBucketBuilder.build()),
                                TIMEOUT_BASE_1, TimeUnit.SECONDS);

                // First element is enough
                List<Bucket> bList = oldFatResponse.getBuckets();
                if (bList.size() > 0) {
                    DataSet bodyFatDataSet2 = bList.get(0).getDataSet(DataType.AGGREGATE_BODY_FAT_PERCENTAGE_SUMMARY);
                    if (bodyFatDataSet2 != null) {
                        List<DataPoint> dataPoints = bodyFatDataSet2.getDataPoints();
                        if (dataPoints.size() > 0) {
                            bodyFat = dataPoints.get(0).getValue(Field.FIELD_AVERAGE).asFloat();
                        }
                    }
                }
            }
            catch (Exception ex) {
                failure = ex;
            }
        }

        // Both stages share this one report, so a failure in either produces a single log entry
        // and at most one Error 23.
        if (failure != null) {
            Log.e(TAG, "getPreviousWeightHeightBodyfat: " + failure.getMessage());
            failure.printStackTrace();
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 23: " + failure.getMessage();
            }
        }

        if (withBodyFat) {
            return new Pair<Float,Float>(currentWeight, bodyFat);
        } else {
            return new Pair<Float,Float>(currentWeight, height);
        }
    }

    /**
     * Builds an aggregate read for window types 0 to 6 with these bucket sizes: 1 minute, 5
     * minutes, 30 minutes, 1 hour, 1 day, 7 days, and daysPerBucket days. isWeekday and
     * baselinePeriod index FitChartBuilder.fieldTypes and dataTypes. Index 3 aggregates the
     * supplied steps source instead, and 0 adds nothing. Other window types yield null.
     */
    private static DataReadRequest buildAggregateRequest(int windowType,
                                                         long startTime,
                                                         long endTime,
                                                         int isWeekday,
                                                         int baselinePeriod,
                                                         DataSource stepsSource,
                                                         boolean containsHealthData,
                                                         int daysPerBucket,
                                                         long endOffset) {
        // The type pairs (0, 0), (0, 9) and (9, 0) are refused with null before any builder is
        // made. Callers such as fetchBuckets treat that null as "no buckets".
        if (isWeekday == 0) {
            if (baselinePeriod == 0 || baselinePeriod == 9) {
                return null;
            }
        }
        else if (baselinePeriod == 0 && isWeekday == 9) {
            return null;
        }

        long startTimeSlice = startTime;
        long endTimeSlice = endTime;

        // past ranges of daily or longer windows are shifted by the offset and bucketed by 24 hours
        boolean hasPastRangeFetchIssue = false;
        // The shift applies only to window types 4 to 6 with a positive offset. For example, a
        // six-hour offset turns a day slice of 00:00 to 23:59:59 into 18:00 on the previous day to
        // 17:59:59.
        if (endOffset > 0 && windowType >= 4) {
            hasPastRangeFetchIssue = true;
        }

        if (hasPastRangeFetchIssue) {
            startTimeSlice = startTimeSlice - endOffset;
            endTimeSlice = endTimeSlice - endOffset;
        }

        long currentTimeMs = System.currentTimeMillis();
        // The end is clamped to now only when the slice straddles the present. A slice that lies
        // wholly in the future is sent unchanged.
        if (startTimeSlice < currentTimeMs &&
                endTimeSlice > currentTimeMs) {
            endTimeSlice = currentTimeMs;
        }

        DataReadRequest returnedValue;
        DataReadRequest.Builder aggregateBuilder;

        switch (windowType) {
            case 0:
                aggregateBuilder = new DataReadRequest.Builder();

                // Each window case repeats this pattern. Index 3 reads from stepsSource with
                // dataTypes[3], and any other nonzero index adds its own field and data type pair.
                // When both sides share an index, the same aggregate is added twice.
                if (isWeekday == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[isWeekday]);
                } else if (isWeekday != 0) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                            FitChartBuilder.dataTypes[isWeekday]);
                }

                if (baselinePeriod == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[baselinePeriod]);
                } else if (baselinePeriod != 0) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[baselinePeriod],
                            FitChartBuilder.dataTypes[baselinePeriod]);
                }

                // With activity ids selected, buckets are split by activity type with a 1 ms
                // minimum duration instead of by time. The per-slice bucket lists then hold one
                // bucket per activity.
                if (containsHealthData) {
                    aggregateBuilder.bucketByActivityType(1, TimeUnit.MILLISECONDS);  // 1ms slices only
                } else {
                    aggregateBuilder.bucketByTime(1, TimeUnit.MINUTES);
                }

                aggregateBuilder.setTimeRange(startTimeSlice, endTimeSlice, TimeUnit.MILLISECONDS);
                aggregateBuilder.enableServerQueries();

                returnedValue = aggregateBuilder.build();
                break;
            case 1:
                aggregateBuilder = new DataReadRequest.Builder();

                if (isWeekday == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[isWeekday]);
                } else if (isWeekday != 0) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                            FitChartBuilder.dataTypes[isWeekday]);
                }

                if (baselinePeriod == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[baselinePeriod]);
                } else if (baselinePeriod != 0) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[baselinePeriod],
                            FitChartBuilder.dataTypes[baselinePeriod]);
                }

                if (containsHealthData) {
                    aggregateBuilder.bucketByActivityType(1, TimeUnit.MILLISECONDS);  // 1ms slices only
                } else {
                    aggregateBuilder.bucketByTime(5, TimeUnit.MINUTES);
                }

                aggregateBuilder.setTimeRange(startTimeSlice, endTimeSlice, TimeUnit.MILLISECONDS);
                aggregateBuilder.enableServerQueries();

                returnedValue = aggregateBuilder.build();
                break;
            case 2:
                aggregateBuilder = new DataReadRequest.Builder();

                if (isWeekday == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[isWeekday]);
                } else if (isWeekday != 0) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                            FitChartBuilder.dataTypes[isWeekday]);
                }

                if (baselinePeriod == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[baselinePeriod]);
                } else if (baselinePeriod != 0) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[baselinePeriod],
                            FitChartBuilder.dataTypes[baselinePeriod]);
                }

                if (containsHealthData) {
                    aggregateBuilder.bucketByActivityType(1, TimeUnit.MILLISECONDS);  // 1ms slices only
                } else {
                    aggregateBuilder.bucketByTime(30, TimeUnit.MINUTES);
                }

                aggregateBuilder.setTimeRange(startTimeSlice, endTimeSlice, TimeUnit.MILLISECONDS);
                aggregateBuilder.enableServerQueries();

                returnedValue = aggregateBuilder.build();
                break;
            case 3:
                aggregateBuilder = new DataReadRequest.Builder();

                if (isWeekday == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[isWeekday]);
                } else if (isWeekday != 0) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                            FitChartBuilder.dataTypes[isWeekday]);
                }

                if (baselinePeriod == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[baselinePeriod]);
                } else if (baselinePeriod != 0) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[baselinePeriod],
                            FitChartBuilder.dataTypes[baselinePeriod]);
                }

                if (containsHealthData) {
                    aggregateBuilder.bucketByActivityType(1, TimeUnit.MILLISECONDS);  // 1ms slices only
                } else {
                    aggregateBuilder.bucketByTime(1, TimeUnit.HOURS);
                }

                aggregateBuilder.setTimeRange(startTimeSlice, endTimeSlice, TimeUnit.MILLISECONDS);
                aggregateBuilder.enableServerQueries();

                returnedValue = aggregateBuilder.build();
                break;
            case 4:
                aggregateBuilder = new DataReadRequest.Builder();

                // qualifiedI marks the case where primary type 1 or 2 is paired with secondary
                // type 6. The primary aggregate is then held back and added after the secondary
                // one, so type 6 is declared first.
                int qualifiedI = 0;
                if (isWeekday == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[isWeekday]);
                } else if (isWeekday != 0 && isWeekday != 9) {
                    if ((isWeekday == 1 || isWeekday == 2) && baselinePeriod == 6) {
                        qualifiedI = 1;
                    } else {
                        aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                                FitChartBuilder.dataTypes[isWeekday]);
                    }
                }

                if (baselinePeriod == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[baselinePeriod]);
                } else if (baselinePeriod != 0 && baselinePeriod != 9) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[baselinePeriod],
                            FitChartBuilder.dataTypes[baselinePeriod]);

                    if (qualifiedI != 0) {
                        aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                                FitChartBuilder.dataTypes[isWeekday]);
                    }
                }

                if (containsHealthData) {
                    aggregateBuilder.bucketByActivityType(1, TimeUnit.MILLISECONDS);  // 1ms slices only
                } else if (hasPastRangeFetchIssue) {
                    // With the offset shift, buckets become fixed 24-hour spans starting at the
                    // shifted slice start instead of calendar days.
                    aggregateBuilder.bucketByTime(24, TimeUnit.HOURS);
                } else {
                    aggregateBuilder.bucketByTime(1, TimeUnit.DAYS);
                }

                aggregateBuilder.setTimeRange(startTimeSlice, endTimeSlice, TimeUnit.MILLISECONDS);
                aggregateBuilder.enableServerQueries();

                returnedValue = aggregateBuilder.build();
                break;
            case 5:
                aggregateBuilder = new DataReadRequest.Builder();

                qualifiedI = 0;
                if (isWeekday == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[isWeekday]);
                } else if (isWeekday != 0 && isWeekday != 9) {
                    if ((isWeekday == 1 || isWeekday == 2) && baselinePeriod == 6) {
                        qualifiedI = 1;
                    } else {
                        aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                                FitChartBuilder.dataTypes[isWeekday]);
                    }
                }

                if (baselinePeriod == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[baselinePeriod]);
                } else if (baselinePeriod != 0 && baselinePeriod != 9) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[baselinePeriod],
                            FitChartBuilder.dataTypes[baselinePeriod]);

                    if (qualifiedI != 0) {
                        aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                                FitChartBuilder.dataTypes[isWeekday]);
                    }
                }

                if (containsHealthData) {
                    aggregateBuilder.bucketByActivityType(1, TimeUnit.MILLISECONDS);  // 1ms slices only
                } else if (hasPastRangeFetchIssue) {
                    // Under the shift, a week slice is split into seven 24-hour buckets instead of
                    // one 7-day bucket.
                    aggregateBuilder.bucketByTime(24, TimeUnit.HOURS);
                } else {
                    aggregateBuilder.bucketByTime(7, TimeUnit.DAYS);
                }

                aggregateBuilder.setTimeRange(startTimeSlice, endTimeSlice, TimeUnit.MILLISECONDS);
                aggregateBuilder.enableServerQueries();

                returnedValue = aggregateBuilder.build();
                break;
            case 6:
                aggregateBuilder = new DataReadRequest.Builder();

                qualifiedI = 0;
                if (isWeekday == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[isWeekday]);
                } else if (isWeekday != 0 && isWeekday != 9) {
                    if ((isWeekday == 1 || isWeekday == 2) && baselinePeriod == 6) {
                        qualifiedI = 1;
                    } else {
                        aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                                FitChartBuilder.dataTypes[isWeekday]);
                    }
                }

                if (baselinePeriod == 3) {
                    aggregateBuilder.aggregate(stepsSource,
                            FitChartBuilder.dataTypes[baselinePeriod]);
                } else if (baselinePeriod != 0 && baselinePeriod != 9) {
                    aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[baselinePeriod],
                            FitChartBuilder.dataTypes[baselinePeriod]);

                    if (qualifiedI != 0) {
                        aggregateBuilder.aggregate(FitChartBuilder.fieldTypes[isWeekday],
                                FitChartBuilder.dataTypes[isWeekday]);
                    }
                }

                if (containsHealthData) {
                    aggregateBuilder.bucketByActivityType(1, TimeUnit.MILLISECONDS);  // 1ms slices only
                } else if (hasPastRangeFetchIssue) {
                    // Under the shift, a month slice is split into one bucket per 24 hours instead
                    // of a single month-long bucket.
                    aggregateBuilder.bucketByTime(24, TimeUnit.HOURS);
                } else {
                    // one bucket per slice: the days of that month
                    aggregateBuilder.bucketByTime(daysPerBucket, TimeUnit.DAYS);
                }

                aggregateBuilder.setTimeRange(startTimeSlice, endTimeSlice, TimeUnit.MILLISECONDS);
                aggregateBuilder.enableServerQueries();

                returnedValue = aggregateBuilder.build();
                break;
            default:
                // An unknown window type yields null, which every caller treats as an invalid
                // query.
                returnedValue = null;
                break;
        }

        return returnedValue;
    }


    /**
     * The blocking counterpart of GoalUpdateTask. It calls updateProgress on each goal that
     * reports needing it, passing the settings read under keys "1", "14", "15" and "6". A null
     * list does nothing, and per-goal errors go into errorState.
     */
    public static void updateGoalProgress(
            List<Goals> goalsList,
            int period,
            AppSettings preferenceStore,
            Calendar endCalendar,
            GoogleSignInAccount account,
            Context context,
            ErrorState errorState) {

        int deviceType = preferenceStore.getIntSettingFromPrefs("6");

        if (goalsList != null) {
            int goalsCount = goalsList.size();
            for (int i = 0; i < goalsCount; i++) {
                Goals barGoals = goalsList.get(i);
                if (barGoals.isNeedProgressUpdate()) {
                    barGoals.updateProgress(endCalendar, period,
                            preferenceStore.getIntSettingFromPrefs("1"), deviceType,
                            preferenceStore.getIntSettingFromPrefs("14"),
                            preferenceStore.getIntSettingFromPrefs("15"),
                            account, context, preferenceStore, errorState);
                }
            }
        }
    }

    // STATIC
    public static List<Bucket> readHeartRate(final Context context,
                                             final GoogleSignInAccount account,
                                             final TripleCalendar dateRange,
                                             final int xAxisMode,
                                             ErrorState errorState) {

        // Builds a derived estimated-steps source and sends it through buildAggregateRequest with
        // type indexes 7 and 3, with xAxisMode as the window type, no activity bucketing and no
        // offset. The result is the bucket list, or an empty list when no request is built or the
        // read fails. A failure records Error 21.
        final long startTime = dateRange.firstCalendar.getTimeInMillis();
        final long endTime = dateRange.secondCalendar.getTimeInMillis();

        List<Bucket> sessionReadResult = new ArrayList<>();
        try {
            DataSource.Builder aggregateDataSourceBuilder =
                    new DataSource.Builder();
            aggregateDataSourceBuilder.setDataType(DataType.TYPE_STEP_COUNT_DELTA);
            aggregateDataSourceBuilder.setType(1);		    // 1=derived
            aggregateDataSourceBuilder.setAppPackageName("com.google.android.gms");
            aggregateDataSourceBuilder.setStreamName("estimated_steps");	// stream name
            final DataSource ads =
                    aggregateDataSourceBuilder.build();

            final HistoryClient client = Fitness.getHistoryClient(context, account);
            final DataReadRequest aggregateRequest =
                    buildAggregateRequest(xAxisMode, startTime, endTime, 7, 3, ads, false, 0, 0L);
            if (aggregateRequest != null) {
                sessionReadResult = Tasks.await(client.readData(aggregateRequest),
                        TIMEOUT_BASE_1, TimeUnit.SECONDS).getBuckets();
            }
        } catch (Exception ex) {
            Log.e(TAG, "getHeartRate() Exception: "+ex.getMessage());
            ex.printStackTrace();
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 21: " + ex.getMessage();
            }
        }

        return sessionReadResult;
    }

    /**
     * Reads sessions from all apps in the range, with the end clamped to now, and keeps those that
     * Goals.isSleepActivity accepts. Activity-segment and heart-rate data are requested on the
     * session read itself and attached per session with getDataSet. A failure keeps the sessions
     * gathered so far and records Error 30.
     */
    public static ArrayList<SleepSessionData> readSleepSessions(
            TripleCalendar dateRange,
            String appId,
            GoogleSignInAccount account,
            Context context,
            boolean includeDataType,
            boolean useBucket,
            ErrorState errorState) {

        long startTime = dateRange.firstCalendar.getTimeInMillis();
        long endTime = dateRange.secondCalendar.getTimeInMillis();
        long time = System.currentTimeMillis();
        if (endTime > time) {
            endTime = time;
        }

        ArrayList<SleepSessionData> mSleepSessions = new ArrayList<>();

        // get specific session data
        SessionReadRequest.Builder request = new SessionReadRequest.Builder();
        request.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        request.readSessionsFromAllApps();
        request.enableServerQueries();
        // useBucket requests activity segments, not sleep segments as in readSleepSessionsV2.
        // mSummary therefore holds a different data type depending on which reader filled it.
        if (useBucket) {
            request.read(DataType.TYPE_ACTIVITY_SEGMENT);
        }
        if (includeDataType) {
            request.read(DataType.TYPE_HEART_RATE_BPM);
        }
        if (appId != null) {
            request.setSessionId(appId);
        }

        SessionReadRequest readRequest = request.build();

        Task<SessionReadResponse> sessionReadResult = Fitness.getSessionsClient(context, account).readSession(readRequest);

        try {
            SessionReadResponse sessionReadResponse =
                    Tasks.await(sessionReadResult, TIMEOUT_SLEEP_SESSIONS, TimeUnit.SECONDS);

            if (sessionReadResponse.getStatus().isSuccess()) {
                List<Session> sessions = sessionReadResponse.getSessions();

                if (sessions != null) {
                    for (Session session : sessions) {
                        if (Goals.isSleepActivity(session.getActivity())) {
                            SleepSessionData sleepSession = new SleepSessionData();
                            sleepSession.mSession = session;

                            if (useBucket) {
                                sleepSession.mSummary = sessionReadResponse.getDataSet(session, DataType.TYPE_ACTIVITY_SEGMENT);
                            }

                            if (includeDataType) {
                                // Heart rate here comes from the session response, scoped to each
                                // session's own data, unlike the whole-range read in
                                // readSleepSessionsV2.
                                sleepSession.mVitalSingle = sessionReadResponse.getDataSet(session, DataType.TYPE_HEART_RATE_BPM);
                            }

                            mSleepSessions.add(sleepSession);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 30: " + ex.getMessage();
            }

            Log.e(TAG, "getSleepSessions: " + ex.getMessage());
            ex.printStackTrace();
        }

        return mSleepSessions;
    }


    // Sums, for each sleep session, the time spent in each sleep stage
    public static ArrayList<SleepAggregate> readAggregatedSleepPerSession(
                                                                          long startTime,
                                                                          long endTime,
                                                                          GoogleSignInAccount account,
                                                                          Context context,
                                                                          boolean useBucket,
                                                                          ErrorState errorState) {
        // Durations in each SleepAggregate are in seconds. Its start and end times stay in
        // milliseconds.
        ArrayList<SleepAggregate> sessionsAggregates = new ArrayList<>();

        long now = System.currentTimeMillis();
        if (endTime > now) {
            endTime = now;
        }

        // A range that starts after now returns the empty list at once, without a read. The end
        // was clamped just above.
        if (startTime > now) {
            return sessionsAggregates;
        }

        SessionReadRequest.Builder request = new SessionReadRequest.Builder();
        request.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        request.readSessionsFromAllApps();
        request.enableServerQueries();
        request.includeSleepSessions();

        if (useBucket) {
            request.read(DataType.TYPE_SLEEP_SEGMENT);
        }
        SessionReadRequest readRequest = request.build();

        Task<SessionReadResponse> sessionReadResult =
                Fitness.getSessionsClient(context, account).readSession(readRequest);
        try {
            SessionReadResponse sessionReadResponse =
                    Tasks.await(sessionReadResult, TIMEOUT_SLEEP_SESSIONS, TimeUnit.SECONDS);

            if (sessionReadResponse.getStatus().isSuccess()) {
                List<Session> sessions = sessionReadResponse.getSessions();
                if (sessions != null) {
                    // Sessions are handled in the order the API returns them. Each is compared
                    // only with the aggregates already built, so the result of the overlap
                    // trimming depends on that order.
                    for (Session theSession : sessions) {
                        long sessionStart = theSession.getStartTime(TimeUnit.MILLISECONDS);
                        long sessionEnd = theSession.getEndTime(TimeUnit.MILLISECONDS);

                        // Limits given by the sessions already aggregated that overlap this one
                        long awakeTime = 0L;
                        // These limits cover the earlier aggregates this session overlaps. For an
                        // earlier aggregate from 22:00 to 06:00, a session from 23:00 to 05:00
                        // inside it sets both limits to 22:00 and 06:00. A session from 21:00 to
                        // 23:00 sets only the start limit, 22:00. A session from 05:00 to 08:00
                        // sets only the end limit, 06:00.
                        long localStartTimeLimit = Long.MAX_VALUE;
                        long localEndTimeLimit = 0L;
                        Iterator<SleepAggregate> its = sessionsAggregates.iterator();
                        while (its.hasNext()) {
                            SleepAggregate sg = its.next();

                            if (sessionStart <= sg.startTime && sessionEnd > sg.startTime) {
                                if (localStartTimeLimit > sg.startTime) {
                                    localStartTimeLimit = sg.startTime;
                                }
                            } else if (sessionStart >= sg.startTime && sessionEnd <= sg.endTime) {
                                if (localStartTimeLimit > sg.startTime) {
                                    localStartTimeLimit = sg.startTime;
                                }

                                if (localEndTimeLimit < sg.endTime) {
                                    localEndTimeLimit = sg.endTime;
                                }
                            }

                            if (sessionEnd >= sg.endTime && sessionStart < sg.endTime) {
                                if (localEndTimeLimit < sg.endTime) {
                                    localEndTimeLimit = sg.endTime;
                                }
                            }
                        }

                        long total;
                        boolean areParentSleepSlicesContained;
                        // When an overlap was found, total counts only the seconds of the session
                        // that lie outside the limits. For 05:00 to 08:00 with an end limit of
                        // 06:00, that gives 7200 seconds. The unused bounds, Long.MAX_VALUE and 0,
                        // pass through as overlapMillis's "no limit" markers.
                        if ((localStartTimeLimit < Long.MAX_VALUE) || localEndTimeLimit > 0) {
                            total = overlapMillis(sessionStart / 1000L, sessionEnd / 1000L,
                                    localStartTimeLimit / 1000L, localEndTimeLimit / 1000L,
                                    0L);
                            areParentSleepSlicesContained = true;
                        } else {
                            total = (sessionEnd / 1000L) - (sessionStart / 1000L);
                            areParentSleepSlicesContained = false;
                        }

                        long deepSleepTime;
                        long remSleepTime;
                        long lightSleepTime;
                        List<DataSet> buckets = sessionReadResponse.getDataSet(theSession);
                        if (buckets != null) {
                            lightSleepTime = 0L;
                            remSleepTime = 0L;
                            deepSleepTime = 0L;
                            for (DataSet bt : buckets) {
                                List<DataPoint> dpl = bt.getDataPoints();
                                for (DataPoint dp : dpl) {
                                    // Stage codes 1, 4, 5 and 6 feed awake, light, deep and REM
                                    // time. Any other code is ignored and counts toward no stage.
                                    int tipo = dp.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt();
                                    long db = dp.getStartTime(TimeUnit.SECONDS);
                                    long da = dp.getEndTime(TimeUnit.SECONDS);

                                    switch (tipo) {
                                        case 1:
                                            if (areParentSleepSlicesContained) {
                                                // Inside an overlap, each segment adds only its part
                                                // outside the limits. overlapMillis returns the
                                                // running total plus that part, so the variable is
                                                // reassigned rather than incremented.
                                                awakeTime = overlapMillis(db, da,
                                                        localStartTimeLimit / 1000L,
                                                        localEndTimeLimit / 1000L,
                                                        awakeTime);
                                            } else {
                                                awakeTime += (da - db);
                                            }
                                            break;
                                        case 4:
                                            if (areParentSleepSlicesContained) {
                                                lightSleepTime = overlapMillis(db, da,
                                                        localStartTimeLimit / 1000L,
                                                        localEndTimeLimit / 1000L,
                                                        lightSleepTime);
                                            } else {
                                                lightSleepTime += (da - db);
                                            }
                                            break;
                                        case 5:
                                            if (areParentSleepSlicesContained) {
                                                deepSleepTime = overlapMillis(db, da, localStartTimeLimit / 1000L,
                                                        localEndTimeLimit / 1000L,
                                                        deepSleepTime);
                                            } else {
                                                deepSleepTime += (da - db);
                                            }
                                            break;
                                        case 6:
                                            if (areParentSleepSlicesContained) {
                                                remSleepTime = overlapMillis(db, da, localStartTimeLimit / 1000L,
                                                        localEndTimeLimit / 1000L,
                                                        remSleepTime);
                                            } else {
                                                remSleepTime += (da - db);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            // With no data sets for the session, all stage times are 0. sleepTime
                            // then equals the whole counted total.
                            awakeTime = 0L;
                            lightSleepTime = 0L;
                            remSleepTime = 0L;
                            deepSleepTime = 0L;
                        }

                        // Only awake time is subtracted. An eight-hour session (28800 s) with 40
                        // minutes awake (2400 s) gives 26400 s, whatever the light, deep and REM
                        // figures are.
                        long actualSleepTime = total - awakeTime;

                        SleepAggregate sagg = new SleepAggregate();
                        sagg.startTime = sessionStart;
                        sagg.endTime = sessionEnd;
                        sagg.awakeTime = awakeTime;
                        sagg.lightTime = lightSleepTime;
                        sagg.remTime = remSleepTime;
                        sagg.deepTime = deepSleepTime;
                        sagg.sleepTime = actualSleepTime;

                        // Each aggregate is added before the next session is examined, so later
                        // overlapping sessions are trimmed against it.
                        sessionsAggregates.add(sagg);
                    }
                }
            }
        }
        catch (Exception ex) {
            // On failure, the aggregates built before the exception are still sorted and returned.
            // The exception is logged but its stack trace is not printed.
            Log.e(TAG, "getAggrSleepDatePerSession() Session read Exception: "+ex.getMessage());
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 18: " + ex.getMessage();
            }
        }

        // SORT by date
        Collections.sort(sessionsAggregates, new SleepAggregateComparator());

        return sessionsAggregates;
    }

    /**
     * Sorts the two chart type indexes, pageIndex as primary and pageSize as secondary, into one
     * fetch path each. It runs the matching reads and adds heart-rate, workout and body data where
     * those types are present, then builds a FitChartBuilder. The result is null when there is no
     * account, on cancellation between stages, or on any exception, which records Error 17.
     */
    public static FitChartBuilder loadChartData(Context context,
                                                   ChartOptions query,
                                                   TripleCalendar dateRange,
                                                   GoogleSignInAccount account,
                                                   AppSettings prefs,
                                                   List<Goals> goalsList,
                                                   ProgressReporter progressReporter,
                                                   HeartRateRepository hrRepository,
                                                   ErrorState errorState) {
        // The result decides whether filtered sleep charts read sleep sessions and durations or
        // bucket aggregates shifted by the sleep offset.
        boolean sleepSessionMode = AppSettings.isPreferenceEnabled(context);
        // A fallback reporter lets the fetch code set progress and poll cancellation without null
        // checks when no reporter is given.
        ProgressReporter reporter = progressReporter != null ? progressReporter : new IdleProgressReporter();
        int primaryType = query.pageIndex;
        // Types 10 to 13 do not read buckets, so they are zeroed here. The heart-rate and workout
        // checks further down read query.pageIndex and pageSize directly so they can still see
        // those types.
        if (primaryType == 10 || primaryType == 11 || primaryType == 12 || primaryType == 13) {
            primaryType = 0;
        }
        int secondaryType = query.pageSize;
        if (secondaryType == 10 || secondaryType == 11 || secondaryType == 12 || secondaryType == 13) {
            secondaryType = 0;
        }
        // excludedIds act as the primary side's activity filter and selectedIds as the secondary
        // side's. They decide below whether a type is read unfiltered, as custom, or as sleep.
        ArrayList<Integer> primaryIds = query.excludedIds;
        ArrayList<Integer> secondaryIds = query.selectedIds;
        boolean primarySleepIds = Goals.isSleepActivityFromInt(primaryIds);
        boolean secondarySleepIds = Goals.isSleepActivityFromInt(secondaryIds);
        // The offset that shifts sleep ranges back in querySleepDurations, fetchBuckets and
        // fetchBucketsByWindow.
        long sleepOffset = prefs.getMillisUntilNextReminder();
        // columnCount selects the window type, from 0 to 6, used by every aggregate read. rowCount
        // is the period handed to DateAxisFormatter for the windowed paths.
        int windowType = query.columnCount;
        int period = query.rowCount;
        // A missing account returns null before any request is built.
        if (account == null) {
            return null;
        }
        DataSource.Builder sourceBuilder = new DataSource.Builder();
        sourceBuilder.setDataType(DataType.TYPE_STEP_COUNT_DELTA);
        sourceBuilder.setType(1);
        sourceBuilder.setAppPackageName("com.google.android.gms");
        sourceBuilder.setStreamName("estimated_steps");
        DataSource stepsSource = sourceBuilder.build();
        long startTime = dateRange.firstCalendar.getTimeInMillis();
        long endTime = dateRange.secondCalendar.getTimeInMillis();
        try {
            // Each chart type is read by exactly one of these paths
            int primaryAggregate = 0, secondaryAggregate = 0;
            int primarySleep = 0, secondarySleep = 0;
            int primaryRange = 0, secondaryRange = 0;
            int primaryWindowed = 0, secondaryWindowed = 0;
            int primaryActivity = 0, secondaryActivity = 0;
            int primarySleepWindowed = 0, secondarySleepWindowed = 0;
            int primaryCustom = 0, secondaryCustom = 0;

            // Outside monthly windows, a type with no ids, or one listed in noFilterValues, uses
            // the single aggregate read, except type 9, which uses the hourly range read. A
            // filtered type other than 6 becomes custom. A filtered type 6 becomes sleep when its
            // ids are sleep activities and an aggregate otherwise. Type 0 sets nothing.
            if (windowType != 6) {
                if (primaryIds.size() == 0 || containsValue(primaryType, HistoryFragment.noFilterValues)) {
                    if (primaryType != 9) {
                        primaryAggregate = primaryType;
                    } else {
                        primaryRange = primaryType;
                    }
                } else if (primaryType != 6) {
                    primaryCustom = primaryType;
                } else if (primarySleepIds) {
                    primarySleep = primaryType;
                } else {
                    primaryAggregate = primaryType;
                }

                if (secondaryIds.size() == 0 || containsValue(secondaryType, HistoryFragment.noFilterValues)) {
                    if (secondaryType != 9) {
                        secondaryAggregate = secondaryType;
                    } else {
                        secondaryRange = secondaryType;
                    }
                } else if (secondaryType != 6) {
                    secondaryCustom = secondaryType;
                } else if (secondarySleepIds) {
                    secondarySleep = secondaryType;
                } else {
                    secondaryAggregate = secondaryType;
                }
            } else {
                // For monthly windows, unfiltered types read month slices through
                // fetchBucketsByWindow. Filtered type 6 with sleep ids uses sessions in session
                // mode, and windowed reads with the sleep offset otherwise. Filtered type 6 with
                // other ids takes the activity path.
                if (primaryIds.size() == 0 || containsValue(primaryType, HistoryFragment.noFilterValues)) {
                    if (primaryType != 9) {
                        primaryWindowed = primaryType;
                    } else {
                        primaryRange = primaryType;
                    }
                } else if (primaryType != 6) {
                    primaryCustom = primaryType;
                } else if (primarySleepIds) {
                    if (sleepSessionMode) {
                        primarySleep = primaryType;
                    } else {
                        primarySleepWindowed = primaryType;
                    }
                } else {
                    primaryActivity = primaryType;
                }

                if (secondaryIds.size() == 0 || containsValue(secondaryType, HistoryFragment.noFilterValues)) {
                    if (secondaryType != 9) {
                        secondaryWindowed = secondaryType;
                    } else {
                        secondaryRange = secondaryType;
                    }
                } else if (secondaryType != 6) {
                    secondaryCustom = secondaryType;
                } else if (secondarySleepIds) {
                    if (sleepSessionMode) {
                        secondarySleep = secondaryType;
                    } else {
                        secondarySleepWindowed = secondaryType;
                    }
                } else {
                    secondaryActivity = secondaryType;
                }
            }

            // The mode codes tell FitChartBuilder how to read the buckets. This method sets 1 or 2
            // for aggregates, 3 for range reads, 4 or 5 for windowed and activity reads, 6 or 7
            // for custom reads, and 8 or 9 for sleep durations. Primary keeps 2 when both sides
            // are sleep read as buckets.
            int primaryMode = 2;
            List<Bucket> primaryBuckets;
            int aggregateMode;
            if (primaryAggregate != 0) {
                // When both sides use the aggregate path, one request carries both types.
                // secondaryBuckets then stays null and the pair is signalled by aggregateMode 2.
                primaryBuckets = fetchBuckets(account, context, primaryAggregate, secondaryAggregate,
                        startTime, endTime, windowType, stepsSource, 0L, errorState);
                if (secondaryAggregate == 0) {
                    aggregateMode = 1;
                } else {
                    aggregateMode = 2;
                }
            } else {
                primaryBuckets = null;
                aggregateMode = 0;
            }
            // Each stage is followed by a cancellation check that returns null. A cancelled
            // DataLoadTask then gets onCancelled instead of onLoaded.
            if (reporter.isCancelled()) {
                return null;
            }
            List<Bucket> secondaryBuckets;
            int secondaryMode;
            if (secondaryAggregate != 0 && primaryAggregate == 0) {
                secondaryBuckets = fetchBuckets(account, context, primaryAggregate, secondaryAggregate,
                        startTime, endTime, windowType, stepsSource, 0L, errorState);
                secondaryMode = 1;
            } else {
                secondaryBuckets = null;
                secondaryMode = 0;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            SleepDurationResult sleepDurations;
            if (primarySleep != 0) {
                if (sleepSessionMode) {
                    // The sleep reads are shifted back by sleepOffset, and the primary side is
                    // marked as mode 8.
                    sleepDurations = querySleepDurations(context, account, startTime, endTime, sleepOffset, errorState);
                    primaryMode = 8;
                } else {
                    // Without session mode, the sleep pair is read as one aggregate request with
                    // the sleep offset. The primary side is marked mode 1 only when no secondary
                    // sleep type shares the request.
                    primaryBuckets = fetchBuckets(account, context, primarySleep, secondarySleep,
                            startTime, endTime, windowType, stepsSource, sleepOffset, errorState);
                    sleepDurations = null;
                    if (secondarySleep == 0) {
                        primaryMode = 1;
                    }
                }
            } else {
                // With no primary sleep type, the primary mode follows the aggregate read, or is 0
                // when nothing was read for that side.
                primaryMode = aggregateMode;
                sleepDurations = null;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            if (secondarySleep != 0) {
                if (sleepSessionMode) {
                    // The secondary side reuses durations already read for the primary side, so
                    // the same range is not read twice.
                    sleepDurations = sleepDurations == null
                            ? querySleepDurations(context, account, startTime, endTime, sleepOffset, errorState)
                            : sleepDurations;
                    secondaryMode = 9;
                } else if (primarySleep == 0) {
                    secondaryBuckets = fetchBuckets(account, context, primarySleep, secondarySleep,
                            startTime, endTime, windowType, stepsSource, sleepOffset, errorState);
                    secondaryMode = 1;
                }
            }
            if (reporter.isCancelled()) {
                return null;
            }
            // Type 9 uses the hourly, chunked range read, which ignores the type pair and window
            // type.
            if (primaryRange != 0) {
                primaryBuckets = fetchBucketsInRange(context, account, startTime, endTime, stepsSource);
                primaryMode = 3;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            if (secondaryRange != 0) {
                secondaryBuckets = fetchBucketsInRange(context, account, startTime, endTime, stepsSource);
                secondaryMode = 3;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            // When both sides are windowed, one sliced read carries both types and primaryMode
            // becomes 5. A secondary-only read sets mode 4 on the secondary side.
            if (primaryWindowed != 0) {
                primaryBuckets = fetchBucketsByWindow(prefs, account, context, primaryWindowed, secondaryWindowed,
                        startTime, endTime, windowType, period, stepsSource, primaryIds, secondaryIds, reporter, 0L);
                primaryMode = secondaryWindowed == 0 ? 4 : 5;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            if (secondaryWindowed != 0 && primaryWindowed == 0) {
                secondaryBuckets = fetchBucketsByWindow(prefs, account, context, primaryWindowed, secondaryWindowed,
                        startTime, endTime, windowType, period, stepsSource, primaryIds, secondaryIds, reporter, 0L);
                secondaryMode = 4;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            if (primaryActivity != 0) {
                primaryBuckets = fetchBucketsByWindow(prefs, account, context, primaryActivity, secondaryActivity,
                        startTime, endTime, windowType, period, stepsSource, primaryIds, secondaryIds, reporter, 0L);
                primaryMode = secondaryActivity == 0 ? 4 : 5;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            if (secondaryActivity != 0 && primaryActivity == 0) {
                secondaryBuckets = fetchBucketsByWindow(prefs, account, context, primaryActivity, secondaryActivity,
                        startTime, endTime, windowType, period, stepsSource, primaryIds, secondaryIds, reporter, 0L);
                secondaryMode = 4;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            // The sleep-windowed variables are set only when session mode is off, and this guard
            // mirrors that. These reads pass the sleep offset, unlike the other windowed paths.
            if (!sleepSessionMode) {
                if (primarySleepWindowed != 0) {
                    primaryBuckets = fetchBucketsByWindow(prefs, account, context, primarySleepWindowed,
                            secondarySleepWindowed, startTime, endTime, windowType, period, stepsSource,
                            primaryIds, secondaryIds, reporter, sleepOffset);
                    primaryMode = secondarySleepWindowed == 0 ? 4 : 5;
                }
                if (reporter.isCancelled()) {
                    return null;
                }
                if (secondarySleepWindowed != 0 && primarySleepWindowed == 0) {
                    secondaryBuckets = fetchBucketsByWindow(prefs, account, context, primarySleepWindowed,
                            secondarySleepWindowed, startTime, endTime, windowType, period, stepsSource,
                            primaryIds, secondaryIds, reporter, sleepOffset);
                    secondaryMode = 4;
                }
                if (reporter.isCancelled()) {
                    return null;
                }
            }
            // Custom reads always slice through fetchBucketsByWindow. With ids present, they
            // usually switch to activity-type buckets.
            if (primaryCustom != 0) {
                primaryBuckets = fetchBucketsByWindow(prefs, account, context, primaryCustom, secondaryCustom,
                        startTime, endTime, windowType, period, stepsSource, primaryIds, secondaryIds, reporter, 0L);
                if (secondaryCustom == 0) {
                    primaryMode = 6;
                } else {
                    primaryMode = 7;
                }
            }
            if (reporter.isCancelled()) {
                return null;
            }
            if (secondaryCustom != 0 && primaryCustom == 0) {
                secondaryBuckets = fetchBucketsByWindow(prefs, account, context, primaryCustom, secondaryCustom,
                        startTime, endTime, windowType, period, stepsSource, primaryIds, secondaryIds, reporter, 0L);
                secondaryMode = 6;
            }
            if (reporter.isCancelled()) {
                return null;
            }

            // Type 11 takes precedence over 10 when the two sides differ. The forwarder passes the
            // heart-rate repository's progress and cancellation through the same reporter.
            HeartRateRepository.HeartRateResult heartRateData;
            if (hrRepository != null) {
                ProgressForwarder forwarder = new ProgressForwarder(reporter);
                if (query.pageIndex == 11 || query.pageSize == 11) {
                    heartRateData = hrRepository.loadHeartRates(dateRange, false, false, true, forwarder, errorState);
                } else if (query.pageIndex == 10 || query.pageSize == 10) {
                    heartRateData = hrRepository.loadHeartRates(dateRange, false, false, false, forwarder, errorState);
                } else {
                    heartRateData = null;
                }
            } else {
                heartRateData = null;
            }

            // Workout exercise data sets are read only for types 12 or 13. Their range comes from
            // query.callback's calendars rather than from dateRange.
            ArrayList<DataSet> rangeDataSets = query.pageIndex != 13 && query.pageSize != 13
                    && query.pageIndex != 12 && query.pageSize != 12
                    ? null : readDataSetsInRange(context, query, account);

            float weight;
            float bodyFat;
            // Types 8 and 14 request weight and body fat as they stood before the start of
            // dateRange. Height is read only while the setting under key "47" is 0, and a positive
            // height is passed to AppSettings.setTextScale.
            if (primaryType != 8 && secondaryType != 8 && primaryType != 14 && secondaryType != 14) {
                weight = 0.0F;
                bodyFat = 0.0F;
            } else {
                Pair<Float, Float> bodyValues = readWeightHeightBodyfat(account, context,
                        primaryType == 8 || secondaryType == 8, primaryType == 14 || secondaryType == 14, false,
                        dateRange.firstCalendar.getTimeInMillis(), errorState);
                weight = bodyValues.first;
                bodyFat = bodyValues.second;
                if (AppSettings.getFloatSetting("47", context) == 0.0F) {
                    float height = readWeightHeightBodyfat(account, context, false, false, true,
                            System.currentTimeMillis(), errorState).second;
                    if (height > 0.0F) {
                        AppSettings.setTextScale(height, context);
                    }
                }
            }

            float measureBodyFat;
            float measureWeight;
            // A positive query.timeout is used as the end time of a second weight and body-fat
            // read, whose results become measureWeight and measureBodyFat.
            if (query.timeout > 0L) {
                Pair<Float, Float> measureValues = readWeightHeightBodyfat(account, context, true, true, false,
                        query.timeout, errorState);
                measureWeight = measureValues.first;
                measureBodyFat = measureValues.second;
            } else {
                measureWeight = 0.0F;
                measureBodyFat = 0.0F;
            }
            if (reporter.isCancelled()) {
                return null;
            }
            // The chart builder receives each bucket list with its mode. It also gets the sleep
            // durations, workout sets and body values, any of which may be null or 0 when their
            // types were absent.
            return new FitChartBuilder(context, windowType, primaryBuckets, secondaryBuckets, startTime, endTime,
                    query, 0, prefs, goalsList, primaryMode, secondaryMode, heartRateData, sleepDurations,
                    rangeDataSets, weight, measureWeight, bodyFat, measureBodyFat);
        } catch (Exception ex) {
            Log.e(TAG, "FitDataLoader.doInBackground(): Exceptionm!!: " + ex.getMessage());
            ex.printStackTrace();
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 17: " + ex.getMessage();
            }
            return null;
        }
    }

    /**
     * Reads workout exercise data sets for query.callback's range. Spans of 28 days or more are
     * read in 28-day chunks, one data set per chunk. A failed chunk read returns the chunks
     * already gathered. A failed single read returns an empty list. Nothing is logged or recorded
     * in an ErrorState.
     */
    private static ArrayList<DataSet> readDataSetsInRange(Context context, ChartOptions query,
                                                          GoogleSignInAccount account) {
        long startTime = query.callback.firstCalendar.getTimeInMillis();
        long endTime = query.callback.secondCalendar.getTimeInMillis();
        ArrayList<DataSet> dataSets = new ArrayList<>();
        HistoryClient client = Fitness.getHistoryClient(context, account);
        if (endTime - startTime >= ONE_MONTH_LIMIT) {
            long nextSlice;
            // A span of exactly 28 days is one chunk ending at endTime. For 45 days, the chunks
            // are [s, s+28d] and then [s+28d, end], since s+56d is clipped. Afterwards sliceEnd
            // exceeds endTime and the loop ends.
            for (long sliceEnd = startTime + ONE_MONTH_LIMIT; sliceEnd <= endTime; sliceEnd = nextSlice) {
                DataReadRequest.Builder queryBuilder = new DataReadRequest.Builder();
                queryBuilder.read(DataType.TYPE_WORKOUT_EXERCISE);
                queryBuilder.setTimeRange(startTime, sliceEnd, TimeUnit.MILLISECONDS);
                queryBuilder.enableServerQueries();
                DataReadRequest sliceQuery = queryBuilder.build();
                if (sliceQuery == null) {
                    return dataSets;
                }
                Task<DataReadResponse> sliceResult = client.readData(sliceQuery);
                DataReadResponse sliceResponse;
                try {
                    sliceResponse = Tasks.await(sliceResult, TIMEOUT_BASE_1, TimeUnit.SECONDS);
                } catch (Exception ex) {
                    return dataSets;
                }
                dataSets.add(sliceResponse.getDataSet(DataType.TYPE_WORKOUT_EXERCISE));
                nextSlice = sliceEnd + ONE_MONTH_LIMIT;
                if (sliceEnd < endTime && nextSlice > endTime) {
                    nextSlice = endTime;
                }
                startTime = sliceEnd;
            }
        } else {
            DataReadRequest.Builder queryBuilder = new DataReadRequest.Builder();
            queryBuilder.read(DataType.TYPE_WORKOUT_EXERCISE);
            queryBuilder.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
            queryBuilder.enableServerQueries();
            DataReadRequest rangeQuery = queryBuilder.build();
            if (rangeQuery == null) {
                return null;
            }
            Task<DataReadResponse> rangeResult = client.readData(rangeQuery);
            DataReadResponse rangeResponse;
            try {
                rangeResponse = Tasks.await(rangeResult, TIMEOUT_BASE_1, TimeUnit.SECONDS);
            } catch (Exception ex) {
                return dataSets;
            }
            dataSets.add(rangeResponse.getDataSet(DataType.TYPE_WORKOUT_EXERCISE));
        }
        return dataSets;
    }

    /**
     * Reads every session from all apps in the range, with the end clamped to now, and wraps each
     * in a WorkoutStats with its activity type. For full detail, it adds heart points, move
     * minutes, an exercise summary filtered by activityList, and a per-session history read of
     * steps, distance and speed. The result is sorted by ActivitySessionComparator. A failure
     * keeps the sessions gathered so far and records Error 15.
     */
    public static ArrayList<WorkoutStats> getActivitySessions(TripleCalendar dateRange,
                                                                 String appId,
                                                                 GoogleSignInAccount account,
                                                                 Context context,
                                                                 boolean summaryOnly,
                                                                 ArrayList<String> activityList,
                                                                 ErrorState errorState) {
        long startTime = dateRange.firstCalendar.getTimeInMillis();
        long endTime = dateRange.secondCalendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        long queryEnd = endTime <= now ? endTime : now;
        ArrayList<WorkoutStats> activitySessions = new ArrayList<>();
        SessionReadRequest.Builder request = new SessionReadRequest.Builder();
        request.setTimeInterval(startTime, queryEnd, TimeUnit.MILLISECONDS);
        request.readSessionsFromAllApps();
        request.enableServerQueries();
        if (!summaryOnly) {
            DataSource.Builder sourceBuilder = new DataSource.Builder();
            sourceBuilder.setDataType(DataType.TYPE_STEP_COUNT_DELTA);
            sourceBuilder.setType(1);
            sourceBuilder.setAppPackageName("com.google.android.gms");
            sourceBuilder.setStreamName("estimated_steps");
            sourceBuilder.build();
            // These types are requested only for the full-detail path, which is where getDataSet
            // is called for them below.
            request.read(DataType.TYPE_HEART_POINTS);
            request.read(DataType.TYPE_MOVE_MINUTES);
            request.read(DataType.TYPE_WORKOUT_EXERCISE);
        }
        if (appId != null) {
            request.setSessionId(appId);
        }
        SessionReadRequest readRequest = request.build();
        Task<SessionReadResponse> sessionReadResult = Fitness.getSessionsClient(context, account).readSession(readRequest);
        try {
            SessionReadResponse sessionReadResponse =
                    Tasks.await(sessionReadResult, TIMEOUT_SLEEP_SESSIONS, TimeUnit.SECONDS);
            if (sessionReadResponse.getStatus().isSuccess()) {
                List<Session> sessions = sessionReadResponse.getSessions();
                if (sessions != null) {
                    for (Session session : sessions) {
                        WorkoutStats activitySession = new WorkoutStats(context);
                        activitySession.setSession(session);
                        activitySession.reservedCount = Goals.getActivityType(session.getActivity());
                        if (!summaryOnly) {
                            activitySession.sumHeartPoints(sessionReadResponse.getDataSet(session, DataType.TYPE_HEART_POINTS));
                            activitySession.sumDuration(sessionReadResponse.getDataSet(session, DataType.TYPE_MOVE_MINUTES));
                            activitySession.buildExerciseSummary(sessionReadResponse.getDataSet(session, DataType.TYPE_WORKOUT_EXERCISE), activityList);
                            // Heart rate and calories are skipped and the series are built in
                            // summary form. Each session still costs one extra blocking history
                            // read of up to 20 seconds.
                            addHeartRateToActivityDetailSession(activitySession, session.getStartTime(TimeUnit.MILLISECONDS),
                                    session.getEndTime(TimeUnit.MILLISECONDS), account, context, false, true, errorState);
                        }
                        activitySessions.add(activitySession);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getActivitySessions() Session read Exception: " + ex.getMessage());
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 15: " + ex.getMessage();
            }
        }
        // Sorting is skipped for an empty list. The order otherwise comes entirely from
        // ActivitySessionComparator.
        if (activitySessions.size() > 0) {
            Collections.sort(activitySessions, new ActivitySessionComparator());
        }
        return activitySessions;
    }

    /**
     * Reads one session by identifier within the interval and fills a new WorkoutStats with its
     * heart points, move minutes, unfiltered exercise summary and activity type. The returned
     * object is never null. When no session is found or the read fails, it stays unfilled, and a
     * failure records Error 14.
     */
    public static WorkoutStats getActivityDetailSession(long startTime, long endTime, String sessionId,
                                                           GoogleSignInAccount account, Context context,
                                                           ErrorState errorState) {
        WorkoutStats activitySession = new WorkoutStats(context);
        SessionReadRequest.Builder request = new SessionReadRequest.Builder();
        request.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        request.readSessionsFromAllApps();
        request.enableServerQueries();
        request.read(DataType.TYPE_HEART_POINTS);
        request.read(DataType.TYPE_MOVE_MINUTES);
        request.read(DataType.TYPE_WORKOUT_EXERCISE);
        request.setSessionId(sessionId);
        SessionReadRequest readRequest = request.build();
        Task<SessionReadResponse> sessionReadResult = Fitness.getSessionsClient(context, account).readSession(readRequest);
        try {
            SessionReadResponse sessionReadResponse =
                    Tasks.await(sessionReadResult, TIMEOUT_SLEEP_SESSIONS, TimeUnit.SECONDS);
            if (sessionReadResponse.getStatus().isSuccess()) {
                List<Session> sessions = sessionReadResponse.getSessions();
                // Only the first returned session is used. Any others in the interval are ignored.
                if (sessions != null && sessions.size() > 0) {
                    Session session = sessions.get(0);
                    activitySession.setSession(session);
                    activitySession.sumHeartPoints(sessionReadResponse.getDataSet(session, DataType.TYPE_HEART_POINTS));
                    activitySession.sumDuration(sessionReadResponse.getDataSet(session, DataType.TYPE_MOVE_MINUTES));
                    activitySession.buildExerciseSummary(sessionReadResponse.getDataSet(session, DataType.TYPE_WORKOUT_EXERCISE), null);
                    activitySession.reservedCount = Goals.getActivityType(session.getActivity());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getActivityDetailSessions() Session read Exception: " + ex.getMessage());
            ex.printStackTrace();
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 14: " + ex.getMessage();
            }
        }
        return activitySession;
    }

    /**
     * Runs a history read for the interval and adds its data to the given session object, which is
     * then returned. Steps come from the derived estimated-steps source, along with distance and
     * speed. Heart rate and calories are added when withHeartRate is set. summaryOnly is forwarded
     * to the distance and speed builders. A failure records Error 13.
     */
    public static WorkoutStats addHeartRateToActivityDetailSession(WorkoutStats activitySession,
                                                                      long startTime, long endTime,
                                                                      GoogleSignInAccount account, Context context,
                                                                      boolean withHeartRate, boolean summaryOnly,
                                                                      ErrorState errorState) {
        DataSource.Builder sourceBuilder = new DataSource.Builder();
        sourceBuilder.setDataType(DataType.TYPE_STEP_COUNT_DELTA);
        sourceBuilder.setType(1);
        sourceBuilder.setAppPackageName("com.google.android.gms");
        sourceBuilder.setStreamName("estimated_steps");
        DataSource stepsSource = sourceBuilder.build();
        DataReadRequest.Builder readBuilder = new DataReadRequest.Builder();
        readBuilder.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
        readBuilder.read(stepsSource);
        readBuilder.read(DataType.TYPE_DISTANCE_DELTA);
        readBuilder.read(DataType.TYPE_SPEED);
        if (withHeartRate) {
            readBuilder.read(DataType.TYPE_HEART_RATE_BPM);
            readBuilder.read(DataType.TYPE_CALORIES_EXPENDED);
        }
        readBuilder.enableServerQueries();
        DataReadRequest readRequest = readBuilder.build();
        HistoryClient client = Fitness.getHistoryClient(context, account);
        try {
            DataReadResponse readResponse = Tasks.await(client.readData(readRequest), TIMEOUT_BASE_1, TimeUnit.SECONDS);
            if (withHeartRate) {
                activitySession.buildHeartRateSeries(readResponse.getDataSet(DataType.TYPE_HEART_RATE_BPM), null, false);
                activitySession.sumEnergy(readResponse.getDataSet(DataType.TYPE_CALORIES_EXPENDED));
            }
            // getDataSet(stepsSource) picks the set for that exact source, so steps from other
            // step streams are not mixed in.
            activitySession.sumStepsInRange(readResponse.getDataSet(stepsSource));
            activitySession.buildDistanceSeries(readResponse.getDataSet(DataType.TYPE_DISTANCE_DELTA), null, false, summaryOnly);
            activitySession.buildSpeedSeries(readResponse.getDataSet(DataType.TYPE_SPEED), null, false, summaryOnly);
        } catch (Exception ex) {
            Log.e(TAG,
                    "addHeartRateToActivityDetailSession() Session read Exception: " + ex.getMessage());
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 13: " + ex.getMessage();
            }
        }
        return activitySession;
    }

    /**
     * Writes the weight first, and the body fat only when it is above 0. A zero body fat counts as
     * done without a write. The result is true only when every write that was attempted succeeded.
     * The weight is written even when it is 0.
     */
    public static boolean writeBodyMeasurement(WeightMeasurement measurement, GoogleSignInAccount account,
                                               Context context, int operation, ErrorState errorState) {
        boolean weightDone = updateInstantaneousDataPoint(measurement.getWeight(), DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT,
                measurement.getTimestamp(), account, context, operation, errorState);
        boolean bodyFatDone = measurement.getBodyFat() > 0.0F
                ? updateInstantaneousDataPoint(measurement.getBodyFat(), DataType.TYPE_BODY_FAT_PERCENTAGE, Field.FIELD_PERCENTAGE,
                        measurement.getTimestamp(), account, context, operation, errorState)
                : true;
        return weightDone && bodyFatDone;
    }

    // operation: 0 = insert, 1 = update, 2 = delete
    public static boolean updateInstantaneousDataPoint(float value, DataType type, Field field, long timeMillis,
                                                       GoogleSignInAccount account, Context context, int operation,
                                                       ErrorState errorState) {
        // The point is written to this app's own raw stream, type 0 named "FitBrowserStream", with
        // one value of the given field at the given timestamp.
        DataSource.Builder sourceBuilder = new DataSource.Builder();
        sourceBuilder.setAppPackageName(context);
        sourceBuilder.setStreamName("FitBrowserStream");
        sourceBuilder.setDataType(type);
        boolean done = false;
        sourceBuilder.setType(0);
        DataSource dataSource = sourceBuilder.build();
        DataPoint.Builder pointBuilder = DataPoint.builder(dataSource);
        pointBuilder.setField(field, value);
        pointBuilder.setTimestamp(timeMillis, TimeUnit.MILLISECONDS);
        DataPoint point = pointBuilder.build();
        DataSet.Builder setBuilder = DataSet.builder(dataSource);
        setBuilder.add(point);
        DataSet dataSet = setBuilder.build();
        HistoryClient client = Fitness.getHistoryClient(context, account);
        Task<Void> writeResult;
        if (operation == 0) {
            writeResult = client.insertData(dataSet);
        } else if (operation == 1) {
            DataUpdateRequest.Builder updateBuilder = new DataUpdateRequest.Builder();
            updateBuilder.setDataSet(dataSet);
            // Updates and deletes cover one minute either side of the timestamp. For a point at T,
            // the interval is T − 60000 to T + 60000 ms, so other points of the type in those two
            // minutes fall under it as well.
            updateBuilder.setTimeInterval(timeMillis - 60000L, timeMillis + 60000L, TimeUnit.MILLISECONDS);
            writeResult = client.updateData(updateBuilder.build());
        } else if (operation == 2) {
            DataDeleteRequest.Builder deleteBuilder = new DataDeleteRequest.Builder();
            deleteBuilder.setTimeInterval(timeMillis - 60000L, timeMillis + 60000L, TimeUnit.MILLISECONDS);
            deleteBuilder.addDataType(type);
            writeResult = client.deleteData(deleteBuilder.build());
        } else {
            writeResult = null;
        }
        try {
            Tasks.await(writeResult, TIMEOUT_BASE_1, TimeUnit.SECONDS);
            // done becomes true only after the write task completes within 20 seconds. A timeout
            // or error leaves it false and records Error 12.
            done = true;
        } catch (Exception ex) {
            Log.e(TAG, "updateInstantaneousDataPoint() Exception: " + ex.getMessage());
            ex.printStackTrace();
            if (errorState != null && errorState.failed == false) {
                errorState.failed = true;
                errorState.message = "Error 12: " + ex.getMessage();
            }
        }
        return done;
    }

    /**
     * Reads the raw data sets of the given types over dateRange, taking steps from the derived
     * estimated-steps source. useServer toggles server queries. The result is never null: no
     * types, or a failed read, gives an empty list, and the failure records Error 11.
     */
    public static List<DataSet> getRawFitData(GoogleSignInAccount account, Context context, TripleCalendar dateRange,
                                              boolean useServer, ErrorState errorState, DataType... types) {
        List<DataSet> dataSets;
        if (types.length != 0) {
            DataReadRequest.Builder readBuilder = new DataReadRequest.Builder();
            readBuilder.setTimeRange(dateRange.firstCalendar.getTimeInMillis(), dateRange.secondCalendar.getTimeInMillis(), TimeUnit.MILLISECONDS);
            if (useServer) {
                readBuilder.enableServerQueries();
            }
            for (DataType type : types) {
                if (type == DataType.TYPE_STEP_COUNT_DELTA) {
                    DataSource.Builder sourceBuilder = new DataSource.Builder();
                    sourceBuilder.setDataType(DataType.TYPE_STEP_COUNT_DELTA);
                    sourceBuilder.setType(1);
                    sourceBuilder.setAppPackageName("com.google.android.gms");
                    sourceBuilder.setStreamName("estimated_steps");
                    readBuilder.read(sourceBuilder.build());
                } else {
                    readBuilder.read(type);
                }
            }
            DataReadRequest readRequest = readBuilder.build();
            HistoryClient client = Fitness.getHistoryClient(context, account);
            try {
                dataSets = Tasks.await(client.readData(readRequest), TIMEOUT_BASE_1, TimeUnit.SECONDS).getDataSets();
            } catch (Exception ex) {
                Log.e(TAG, "getRawFitData()  read Exception: " + ex.getMessage());
                ex.printStackTrace();
                if (errorState != null && errorState.failed == false) {
                    errorState.failed = true;
                    errorState.message = "Error 11: " + ex.getMessage();
                }
                dataSets = null;
            }
        } else {
            dataSets = null;
        }
        return dataSets == null ? new ArrayList<>() : dataSets;
    }

    // Adds to total the part of [start, end] that lies outside [limitStart, limitEnd]
    public static long overlapMillis(long start, long end, long limitStart, long limitEnd, long total) {
        // Callers pass seconds. limitEnd 0 means there is no end limit. A limitStart of at least
        // 9223372036854774, which is what Long.MAX_VALUE / 1000 reaches, means there is no start
        // limit. The part outside the limits is added to total, and the new sum is returned.
        long delta;
        // A segment that starts at or before limitStart and ends after it adds its leading part.
        // If it also runs past limitEnd, it adds the trailing part too. With limits [200, 400],
        // the segment [100, 500] adds 100 + 100 = 200.
        if (start <= limitStart && end > limitStart) {
            total += limitStart - start;
            if (end < limitEnd || limitEnd == 0L) {
                return total;
            }
            delta = end - limitEnd;
        } else if (end < limitEnd || start >= limitEnd) {
            if ((start >= limitStart || limitStart >= 9223372036854774L) && (end <= limitEnd || limitEnd == 0L)) {
                return total;
            }
            delta = end - start;
        } else {
            // The remaining case is a segment that starts inside the limits and ends at or after
            // limitEnd. It adds only the part past limitEnd, so with limits [200, 400] the segment
            // [300, 500] adds 100.
            delta = end - limitEnd;
        }
        total += delta;
        return total;
    }

    public interface FitDataListener {}

    /**
     * GoalUpdateTask calls this on the main thread with the index of each goal it updated, and
     * with -1 once all goals are done.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * SleepStatsTask calls this on the main thread when it finishes, whether or not its reads
     * succeeded.
     */
    public interface ResultCallback {
        void onResult(SleepStatsResult result);
    }

    /**
     * DataLoadTask calls onLoadCancelled when the task is cancelled. It calls onLoaded with the
     * builder, or with null when loadChartData failed or had no account.
     */
    public interface LoadListener {
        void onLoadCancelled();

        void onLoaded(FitChartBuilder data);
    }

    /**
     * DataLoadTask implements this interface. loadChartData and fetchBucketsByWindow poll
     * isCancelled between blocking reads and stop with null when it is set.
     */
    public interface ProgressReporter {
        void setProgress(int progress);

        boolean isCancelled();
    }

    public interface ActivityCallback {
        void onActivityLoaded(WorkoutStats activity);
    }

    /**
     * ActivityListTask calls exactly one of these methods: onEntriesLoaded for the calendar
     * summary, or onActivitiesLoaded for full sessions.
     */
    public interface ActivitiesCallback {
        void onActivitiesLoaded(ArrayList<WorkoutStats> activities);

        void onEntriesLoaded(ArrayList<EventDay> entries);
    }

    /**
     * Shared by all reads of one task. Helpers set it only while failed is false, so the first
     * error code and message survive. Each task hands it to FitBrowser.showNotice after delivering
     * its result.
     */
    public static class ErrorState {
        boolean failed = false;
        String message = null;
    }

    public interface WeightCallback {
        void onWeightLoaded(ArrayList<WeightMeasurement> measurements);
    }

    /**
     * A static nested class, so unlike the other tasks it needs no outer instance. It reads raw
     * weight and body-fat points for the range and merges those with identical timestamps into one
     * measurement each.
     */
    private static class WeightTask extends AsyncTask<Void, Void, ArrayList<WeightMeasurement>> {
        boolean collateByDay = true;
        ErrorState errorState = new ErrorState();
        GoogleSignInAccount account;
        Context context;
        TripleCalendar dateRange;
        WeightCallback callback;

        public WeightTask(GoogleSignInAccount account, Context context, TripleCalendar dateRange, boolean collateByDay,
                          WeightCallback callback) {
            this.account = account;
            this.context = context;
            this.dateRange = dateRange;
            this.callback = callback;
            this.collateByDay = collateByDay;
        }

        @Override
        protected ArrayList<WeightMeasurement> doInBackground(Void... voids) {
            ArrayList<WeightMeasurement> measurements = new ArrayList<>();
            // collateByDay is forwarded as getRawFitData's useServer flag. The result is an empty
            // list on failure, so the size check below covers both no data and an error.
            List<DataSet> dataSets = FitDataHelper.getRawFitData(account, context, dateRange, collateByDay,
                    errorState, DataType.TYPE_WEIGHT, DataType.TYPE_BODY_FAT_PERCENTAGE);
            if (dataSets.size() > 0) {
                int setCount = dataSets.size();
                for (int setIndex = 0; setIndex < setCount; setIndex++) {
                    DataSet set = dataSets.get(setIndex);
                    String name = set.getDataType().getName();
                    if (name.equals(DataType.TYPE_WEIGHT.getName()) && !set.isEmpty()) {
                        List<DataPoint> points = set.getDataPoints();
                        int pointCount = points.size();
                        for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                            DataPoint point = points.get(pointIndex);
                            float weight = point.getValue(Field.FIELD_WEIGHT).asFloat();
                            long time = point.getTimestamp(TimeUnit.MILLISECONDS);
                            boolean merged = false;
                            Iterator<WeightMeasurement> iterator = measurements.iterator();
                            while (iterator.hasNext()) {
                                WeightMeasurement measurement = iterator.next();
                                // Matching is by exact millisecond timestamp. A weight point and a
                                // body-fat point at the same T fill one measurement, while a
                                // body-fat point at T + 1 ms creates a second one with weight 0.
                                if (measurement.getTimestamp() == point.getTimestamp(TimeUnit.MILLISECONDS)) {
                                    measurement.setWeight(weight);
                                    merged = true;
                                    break;
                                }
                            }
                            if (!merged) {
                                // A weight-only entry starts with body fat 0.0F. A body-fat point
                                // with the same timestamp found later fills it in place.
                                measurements.add(new WeightMeasurement(time, weight, 0, 0.0F, point.getOriginalDataSource().getAppPackageName()));
                            }
                        }
                    } else if (name.equals(DataType.TYPE_BODY_FAT_PERCENTAGE.getName()) && !set.isEmpty()) {
                        List<DataPoint> points = set.getDataPoints();
                        int pointCount = points.size();
                        for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                            DataPoint point = points.get(pointIndex);
                            float bodyFat = point.getValue(Field.FIELD_PERCENTAGE).asFloat();
                            long time = point.getTimestamp(TimeUnit.MILLISECONDS);
                            boolean merged = false;
                            Iterator<WeightMeasurement> iterator = measurements.iterator();
                            while (iterator.hasNext()) {
                                WeightMeasurement measurement = iterator.next();
                                if (measurement.getTimestamp() == point.getTimestamp(TimeUnit.MILLISECONDS)) {
                                    measurement.setBodyFat(bodyFat);
                                    merged = true;
                                    break;
                                }
                            }
                            if (!merged) {
                                measurements.add(new WeightMeasurement(time, 0.0F, 0, bodyFat, point.getOriginalDataSource().getAppPackageName()));
                            }
                        }
                    }
                }
            }
            return measurements;
        }

        @Override
        protected void onPostExecute(ArrayList<WeightMeasurement> measurements) {
            // The callback must not be null, since there is no check here. The error notice is
            // shown after the data is delivered.
            callback.onWeightLoaded(measurements);
            FitBrowser.showNotice(context, errorState);
        }
    }

    public class ActivityDetailTask extends AsyncTask<Void, Void, WorkoutStats> {
        ErrorState errorState = new ErrorState();
        long startMillis;
        long endMillis;
        GoogleSignInAccount account;
        ActivityCallback callback;
        Context context;

        public ActivityDetailTask(Context context, long startMillis, long endMillis, GoogleSignInAccount account,
                                  ActivityCallback callback) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.account = account;
            this.callback = callback;
            this.context = context;
        }

        @Override
        protected WorkoutStats doInBackground(Void... voids) {
            // A null session identifier is passed, so the read is defined by the time interval
            // alone.
            WorkoutStats activitySession = FitDataHelper.getActivityDetailSession(startMillis, endMillis, null,
                    account, context, errorState);
            if (activitySession != null) {
                // The second read fills the same object with heart rate, calories, steps, distance
                // and speed in full detail. Its errors join the same ErrorState.
                FitDataHelper.addHeartRateToActivityDetailSession(activitySession, startMillis, endMillis, account,
                        context, true, false, errorState);
            }
            return activitySession;
        }

        @Override
        protected void onPostExecute(WorkoutStats activitySession) {
            ActivityCallback activityCallback = callback;
            if (activityCallback != null) {
                activityCallback.onActivityLoaded(activitySession);
            }
            FitBrowser.showNotice(context, errorState);
        }
    }

    public class ActivityListTask extends AsyncTask<Void, Void, ArrayList<WorkoutStats>> {
        boolean summaryOnly = false;
        ArrayList<EventDay> entries = null;
        ArrayList<String> activityList = null;
        ErrorState errorState = new ErrorState();
        TripleCalendar dateRange;
        GoogleSignInAccount account;
        ActivitiesCallback callback;
        Context context;

        public ActivityListTask(Context context, TripleCalendar dateRange, GoogleSignInAccount account,
                                ActivitiesCallback callback, boolean summaryOnly, ArrayList<String> activityList) {
            this.dateRange = dateRange;
            this.account = account;
            this.callback = callback;
            this.context = context;
            this.summaryOnly = summaryOnly;
            this.activityList = activityList;
        }

        @Override
        protected ArrayList<WorkoutStats> doInBackground(Void... voids) {
            ArrayList<WorkoutStats> activitySessions = FitDataHelper.getActivitySessions(dateRange, null, account,
                    context, summaryOnly, activityList, errorState);
            if (summaryOnly) {
                // The calendar entries are built in the background from the summary sessions and
                // held in a field until onPostExecute delivers them.
                entries = ActivityListAdapter.buildEvents(context, activitySessions);
            }
            return activitySessions;
        }

        @Override
        protected void onPostExecute(ArrayList<WorkoutStats> activitySessions) {
            if (summaryOnly) {
                callback.onEntriesLoaded(entries);
            } else {
                callback.onActivitiesLoaded(activitySessions);
            }
            FitBrowser.showNotice(context, errorState);
        }
    }

    /**
     * The fields stay at their defaults unless the matching option was on. activeHours and
     * chartData need hourly colors, and restStart and restEnd need the rest period.
     */
    public static class SleepStatsResult {
        public com.github.mikephil.charting.data.BubbleDataSet chartData = null;
        public int activeHours = 0;
        public long restStart = 0L;
        public long restEnd = 0L;
        public DateAxisFormatter axisFormatter = null;
    }

    /**
     * Reads hourly step and move-minute buckets to color each hour of the day and count active
     * hours. It can also search 2-minute step buckets for the longest low-step stretch within
     * configured hours. The fields written in doInBackground are read back in onPostExecute.
     */
    class SleepStatsTask extends AsyncTask<Void, Void, Boolean> {
        int activeHourCount;
        long restStart;
        long restEnd;
        com.github.mikephil.charting.data.BubbleDataSet chartData = null;
        /**
         * Indexed by hour of day, 0 to 23. When the range spans more than a day, later buckets
         * overwrite the colors of earlier ones at the same hour. Hours with no bucket keep color
         * 0.
         */
        int[] hourColors = new int[24];
        boolean hasHourData = false;
        boolean withHourlyColors = false;
        boolean withRestPeriod = false;
        Context context;
        int activeColor;
        int idleColor;
        int futureColor;
        ResultCallback callback;
        GoogleSignInAccount account;
        long startTime;
        long endTime;
        int primaryThreshold;
        int secondaryThreshold;
        int rangeStartHour;
        int rangeEndHour;
        DateAxisFormatter axisFormatter;

        public SleepStatsTask(Context context, GoogleSignInAccount account, AppSettings prefStore,
                              long startTime, long endTime, int deviceType, boolean withHourlyColors,
                              boolean withRestPeriod, com.github.mikephil.charting.data.BubbleDataSet chartData,
                              ResultCallback callback, int activeColor, int idleColor, int futureColor) {
            this.context = context;
            this.activeColor = activeColor;
            this.idleColor = idleColor;
            this.futureColor = futureColor;
            this.callback = callback;
            this.account = account;
            this.startTime = startTime;
            this.endTime = endTime;
            primaryThreshold = prefStore.getIntSettingFromPrefs("14");
            secondaryThreshold = prefStore.getIntSettingFromPrefs("15");
            this.withHourlyColors = withHourlyColors;
            this.withRestPeriod = withRestPeriod;
            rangeStartHour = prefStore.getIntSettingFromPrefs("16");
            rangeEndHour = prefStore.getIntSettingFromPrefs("17");
            this.chartData = chartData;
            // The formatter is built with window type 3 and period 0, and it is passed to the
            // callback unchanged.
            axisFormatter = new DateAxisFormatter(context, 3, startTime, endTime, 0, deviceType);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            DataSource.Builder sourceBuilder = new DataSource.Builder();
            sourceBuilder.setDataType(DataType.TYPE_STEP_COUNT_DELTA);
            sourceBuilder.setType(1);
            sourceBuilder.setAppPackageName("com.google.android.gms");
            sourceBuilder.setStreamName("estimated_steps");
            DataSource stepsSource = sourceBuilder.build();
            long queryStart = startTime;
            long queryEnd = endTime;
            DataReadRequest.Builder hourlyBuilder = new DataReadRequest.Builder();
            // Hourly buckets combine move minutes with steps from the derived estimated-steps
            // source across the whole task range.
            hourlyBuilder.aggregate(DataType.TYPE_MOVE_MINUTES, DataType.AGGREGATE_MOVE_MINUTES);
            hourlyBuilder.aggregate(stepsSource, DataType.AGGREGATE_STEP_COUNT_DELTA);
            hourlyBuilder.bucketByTime(1, TimeUnit.HOURS);
            hourlyBuilder.setTimeRange(queryStart, queryEnd, TimeUnit.MILLISECONDS);
            hourlyBuilder.enableServerQueries();
            DataReadRequest hourlyRequest = hourlyBuilder.build();
            Context taskContext = this.context;
            Boolean result = false;
            // A null context skips every read and returns false. The callback still runs, with
            // default values.
            if (taskContext != null) {
                HistoryClient client = Fitness.getHistoryClient(taskContext, account);
                Task<DataReadResponse> hourlyResult = client.readData(hourlyRequest);
                long currentTimeMillis = System.currentTimeMillis();
                boolean success;
                try {
                    List<Bucket> buckets = Tasks.await(hourlyResult, TIMEOUT_BASE_1, TimeUnit.SECONDS).getBuckets();
                    Calendar calendar = Calendar.getInstance();
                    for (Bucket bucket : buckets) {
                        long bucketStart = bucket.getStartTime(TimeUnit.MILLISECONDS);
                        calendar.setTimeInMillis(bucketStart);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        Iterator<DataSet> setIterator = bucket.getDataSets().iterator();
                        boolean secondaryActive = false;
                        boolean primaryActive = false;
                        while (setIterator.hasNext()) {
                            DataSet set = setIterator.next();
                            if (set != null && !set.isEmpty()) {
                                for (DataPoint point : set.getDataPoints()) {
                                    String name = set.getDataType().getName();
                                    // The hour is active when a point from the type named by
                                    // FitChartBuilder.dataTypeNames[2] reaches primaryThreshold. A
                                    // point from the type at index 3 reaching secondaryThreshold
                                    // also makes it active. Either one is enough.
                                    if (name.equals(FitChartBuilder.dataTypeNames[2])) {
                                        if (point.getValue(FitChartBuilder.fieldKeysStatic[2]).asInt() >= primaryThreshold) {
                                            primaryActive = true;
                                        }
                                        continue;
                                    }
                                    if (name.equals(FitChartBuilder.dataTypeNames[3])
                                            && point.getValue(FitChartBuilder.fieldKeysStatic[3]).asInt() >= secondaryThreshold) {
                                        secondaryActive = true;
                                    }
                                }
                            }
                        }
                        // Only buckets inside [startTime, endTime) are colored. Inactive hours are
                        // idle when they start in the past and future otherwise. Active hours
                        // count only within [rangeStartHour, rangeEndHour), so with 8 and 20, hour
                        // 19 counts and hour 20 does not.
                        if (withHourlyColors && bucketStart >= startTime && bucketStart < endTime) {
                            hasHourData = true;
                            if (!secondaryActive && !primaryActive) {
                                if (bucketStart <= currentTimeMillis) {
                                    hourColors[hour] = idleColor;
                                    continue;
                                }
                                hourColors[hour] = futureColor;
                                continue;
                            }
                            hourColors[hour] = activeColor;
                            if (hour >= rangeStartHour && hour < rangeEndHour) {
                                activeHourCount++;
                            }
                        }
                    }
                    success = true;
                } catch (ExecutionException | InterruptedException | TimeoutException ex) {
                    // A failed or timed-out hourly read leaves success false. The colors set so
                    // far are still applied, and the rest search is skipped.
                    success = false;
                }
                if (withHourlyColors) {
                    chartData.setColors(hourColors);
                }
                if (success && this.context != null) {
                    // The search window runs from rangeStartHour on startTime's day to
                    // rangeEndHour on that same day. When rangeEndHour is 0, it ends at 00:00 on
                    // endTime's day instead.
                    if (withRestPeriod) {
                        // Find the longest period with few steps inside the configured hours
                        Calendar rangeStartCalendar = Calendar.getInstance();
                        rangeStartCalendar.setTimeInMillis(startTime);
                        rangeStartCalendar.set(Calendar.HOUR_OF_DAY, rangeStartHour);
                        rangeStartCalendar.set(Calendar.MINUTE, 0);
                        rangeStartCalendar.set(Calendar.SECOND, 0);
                        rangeStartCalendar.set(Calendar.MILLISECOND, 0);
                        long rangeStart = rangeStartCalendar.getTimeInMillis();
                        Calendar rangeEndCalendar = Calendar.getInstance();
                        if (rangeEndHour != 0) {
                            rangeEndCalendar.setTimeInMillis(startTime);
                        } else {
                            rangeEndCalendar.setTimeInMillis(endTime);
                        }
                        rangeEndCalendar.set(Calendar.HOUR_OF_DAY, rangeEndHour);
                        rangeEndCalendar.set(Calendar.MINUTE, 0);
                        rangeEndCalendar.set(Calendar.SECOND, 0);
                        rangeEndCalendar.set(Calendar.MILLISECOND, 0);
                        long rangeEnd = rangeEndCalendar.getTimeInMillis();
                        DataReadRequest.Builder restBuilder = new DataReadRequest.Builder();
                        restBuilder.aggregate(stepsSource, DataType.AGGREGATE_STEP_COUNT_DELTA);
                        // Two-minute buckets are scanned in order. A bucket with fewer than 6
                        // steps, or with no step data, extends the current resting run. A bucket
                        // with 6 or more steps ends the run. The longest run is kept, and a tie
                        // goes to the later run because of the >= comparison.
                        restBuilder.bucketByTime(2, TimeUnit.MINUTES);
                        restBuilder.setTimeRange(rangeStart, rangeEnd, TimeUnit.MILLISECONDS);
                        restBuilder.enableServerQueries();
                        Task<DataReadResponse> restResult = client.readData(restBuilder.build());
                        success = false;
                        try {
                            DataReadResponse restResponse = Tasks.await(restResult, TIMEOUT_BASE_1, TimeUnit.SECONDS);
                            restStart = rangeStart;
                            restEnd = rangeStart;
                            long candidateStart = restStart;
                            Iterator<Bucket> bucketIterator = restResponse.getBuckets().iterator();
                            boolean resting = true;
                            boolean reachedEnd;
                            while (true) {
                                if (!bucketIterator.hasNext()) {
                                    reachedEnd = true;
                                    break;
                                }
                                Bucket bucket = bucketIterator.next();
                                long bucketStart = bucket.getStartTime(TimeUnit.MILLISECONDS);
                                // Buckets that start after now end the scan. A run still open at
                                // that point is closed at the start of that bucket.
                                if (bucketStart <= currentTimeMillis) {
                                    Iterator<DataSet> setIterator = bucket.getDataSets().iterator();
                                    boolean hasSteps = false;
                                    while (setIterator.hasNext()) {
                                        DataSet set = setIterator.next();
                                        if (set != null && !set.isEmpty()) {
                                            for (DataPoint point : set.getDataPoints()) {
                                                if (set.getDataType().getName().equals(FitChartBuilder.dataTypeNames[3])) {
                                                    if (point.getValue(FitChartBuilder.fieldKeysStatic[3]).asInt() < 6) {
                                                        if (!resting) {
                                                            candidateStart = bucketStart;
                                                        }
                                                        resting = true;
                                                    } else {
                                                        // For example, with buckets at 22:00 (2 steps),
                                                        // 22:02 (20), 22:04 (0) and 22:06 (0), and the
                                                        // window ending at 22:08, the first run is 22:00 to
                                                        // 22:02. A new run starts at 22:04, and at the end
                                                        // it wins as 22:04 to 22:08.
                                                        if (resting && bucketStart - candidateStart >= restEnd - restStart) {
                                                            restStart = candidateStart;
                                                            restEnd = bucketStart;
                                                        }
                                                        resting = false;
                                                    }
                                                    hasSteps = true;
                                                }
                                            }
                                        }
                                    }
                                    if (!hasSteps) {
                                        // no step data counts as resting
                                        if (!resting) {
                                            candidateStart = bucketStart;
                                        }
                                        resting = true;
                                    }
                                    continue;
                                }
                                if (resting && bucketStart - candidateStart >= restEnd - restStart) {
                                    restStart = candidateStart;
                                    restEnd = bucketStart;
                                }
                                reachedEnd = false;
                                break;
                            }
                            // When the buckets run out while resting, the run is extended to
                            // rangeEnd rather than to the last bucket start.
                            if (reachedEnd && resting && rangeEnd - candidateStart >= restEnd - restStart) {
                                restStart = candidateStart;
                                restEnd = rangeEnd;
                            }
                            success = true;
                        } catch (ExecutionException | InterruptedException | TimeoutException ex) {}
                    }
                    // In this branch the rest-search outcome replaces success when the rest period
                    // was requested. A failure there leaves restStart and restEnd at whatever they
                    // were last set to.
                    return success;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The Boolean result is not inspected, so the callback receives a result even after
            // failed reads.
            SleepStatsResult statsResult = new SleepStatsResult();
            if (withHourlyColors) {
                statsResult.activeHours = activeHourCount;
                statsResult.chartData = chartData;
            }
            if (withRestPeriod) {
                statsResult.restStart = restStart;
                statsResult.restEnd = restEnd;
            }
            statsResult.axisFormatter = axisFormatter;
            callback.onResult(statsResult);
        }
    }

    /**
     * startTime and endTime are the session bounds in milliseconds. The other fields are durations
     * in seconds, as computed by readAggregatedSleepPerSession.
     */
    public static class SleepAggregate {
        long startTime = 0L;
        long endTime = 0L;
        long sleepTime = 0L;
        long awakeTime = 0L;
        long remTime = 0L;
        long deepTime = 0L;
        long lightTime = 0L;
    }

    /**
     * Filled by querySleepDurations: the aggregates in chunk order, and one raw sleep-segment data
     * set per read.
     */
    public static class SleepDurationResult {
        ArrayList<SleepAggregate> aggregates = null;
        ArrayList<DataSet> dataSets = null;
    }

    /**
     * mSummary holds sleep segments when filled by readSleepSessionsV2 and activity segments when
     * filled by readSleepSessions. mVitalSingle holds heart-rate data from either reader.
     */
    public static class SleepSessionData {
        Session mSession = null;
        List<DataSet> mSummary = null;
        List<DataSet> mVitalSingle = null;
    }

    /**
     * Updates each goal that needs it in the background and publishes the goal's index after each
     * update. Goals that need no update publish nothing.
     */
    private class GoalUpdateTask extends AsyncTask<ProgressListener, Integer, List<Goals>> {
        ProgressListener listener;
        ErrorState errorState = new ErrorState();
        GoogleSignInAccount account;
        AppSettings prefStore;
        Context context;
        List<Goals> goalsList;
        Calendar calendar;
        int period;

        public GoalUpdateTask(Context context, Calendar calendar, int period, GoogleSignInAccount account,
                              AppSettings prefStore, List<Goals> goalsList) {
            this.account = account;
            this.prefStore = prefStore;
            this.context = context;
            this.goalsList = goalsList;
            this.calendar = calendar;
            this.period = period;
        }

        @Override
        protected List<Goals> doInBackground(ProgressListener... listeners) {
            // The listener arrives as the execute parameter, so it is null until doInBackground
            // runs. Progress and completion calls assume it is non-null.
            listener = listeners[0];
            int deviceType = prefStore.getIntSettingFromPrefs("6");
            List<Goals> goals = goalsList;
            if (goals != null) {
                int goalsCount = goals.size();
                for (int index = 0; index < goalsCount; index++) {
                    Goals goal = goalsList.get(index);
                    if (goal.isNeedProgressUpdate()) {
                        goal.updateProgress(calendar, period, prefStore.getIntSettingFromPrefs("1"), deviceType,
                                prefStore.getIntSettingFromPrefs("14"), prefStore.getIntSettingFromPrefs("15"), account, context, prefStore,
                                errorState);
                        publishProgress(new Integer[]{index});
                    }
                }
            }
            return goalsList;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listener.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(List<Goals> goals) {
            // -1 tells the listener that all goals are done. The error notice follows.
            listener.onProgress(-1);
            FitBrowser.showNotice(context, errorState);
        }
    }

    /**
     * AsyncTask's own isCancelled satisfies the ProgressReporter interface. setProgress publishes
     * through publishProgress, so progress reaches selectionListener on the main thread.
     */
    public class DataLoadTask extends AsyncTask<LoadListener, Integer, FitChartBuilder> implements ProgressReporter {
        LoadListener listener;
        ErrorState errorState = new ErrorState();
        TripleCalendar dateRange;
        GoogleSignInAccount account;
        AppSettings prefs;
        Context context;
        List<Goals> goalsList;
        GoalsViewModel.SelectionListener selectionListener;
        ChartOptions query;
        HeartRateRepository hrRepository;

        public DataLoadTask(Context context, ChartOptions query, TripleCalendar dateRange, GoogleSignInAccount account,
                            AppSettings prefs, List<Goals> goalsList,
                            GoalsViewModel.SelectionListener selectionListener,
                            HeartRateRepository hrRepository) {
            this.dateRange = dateRange;
            this.account = account;
            this.prefs = prefs;
            this.context = context;
            this.goalsList = goalsList;
            this.selectionListener = selectionListener;
            this.query = query;
            this.hrRepository = hrRepository;
        }

        @Override
        public void setProgress(int progress) {
            super.publishProgress(new Integer[]{progress});
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancellation. The listener field was
         * set before execute, so this method can reach it even when cancellation comes before
         * doInBackground has run.
         */
        @Override
        protected void onCancelled() {
            LoadListener loadListener = listener;
            if (loadListener != null) {
                loadListener.onLoadCancelled();
            }
        }

        @Override
        protected FitChartBuilder doInBackground(LoadListener... listeners) {
            AppSettings.isPreferenceEnabled(context);
            // The listener that travels with execute replaces the field, keeping the two in step
            // for onPostExecute.
            listener = listeners[0];
            return FitDataHelper.loadChartData(context, query, dateRange, account, prefs, goalsList, this,
                    hrRepository, errorState);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            GoalsViewModel.SelectionListener progressTarget = selectionListener;
            if (progressTarget != null) {
                progressTarget.onSelected(values[0]);
            }
        }

        @Override
        protected void onPostExecute(FitChartBuilder data) {
            // data is null when loadChartData returned null. The error notice is shown after the
            // listener call in either case.
            LoadListener loadListener = listener;
            if (loadListener != null) {
                loadListener.onLoaded(data);
            }
            FitBrowser.showNotice(context, errorState);
        }
    }
}
