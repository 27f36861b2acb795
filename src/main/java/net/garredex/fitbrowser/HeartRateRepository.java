/*
 * Loads one resting heart rate per day for a time range from a custom Google Fit data type,
 * computing and storing each day that has no stored value, and can also feed the daily values
 * through a HampelFilter into a second series. loadHeartRates drives a day-by-day loop in which
 * readHeartRates fetches the stored point, computeRestingHeartRate derives a value from raw
 * heart-rate data, and insertHeartRate or insertRestingHeartRate writes it back. resolveDataType
 * looks up or creates the custom type and caches it in a field shared by every read and write.
 * Each remote call blocks on Tasks.await with a timeout, so the class has to be used off the main
 * thread.
 */
package net.garredex.fitbrowser;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.ConfigClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class HeartRateRepository {
    private GoogleSignInAccount gsa = null;
    private Context context = null;
    /**
     * Cached result of resolveDataType; it stays null after a failed lookup and create, so the
     * next call tries both again.
     */
    DataType restingHeartRateType = null;
    boolean typeResolved = false;

    /**
     * Called after each processed day with the percentage done, capped at 100; returning true ends
     * the loop, and the days gathered so far are returned.
     */
    public interface ProgressListener {
        boolean shouldStop(int progress);
    }

    /**
     * samples holds the daily values inside the requested range; restingSamples holds the filter
     * output and stays null unless calcRestingHR is set.
     */
    public static class HeartRateResult {
        public ArrayList<RestingHeartRate> samples = null;
        public ArrayList<RestingHeartRate> restingSamples = null;

    }

    public HeartRateRepository(Context context) {
        this.context = context;
        // The account is fetched once here and used for every history and config client this
        // object creates.
        this.gsa = FitBrowser.signInSilently(context);
    }

    /**
     * Writes the day's value through an update request over the same one-minute window;
     * loadHeartRates calls this when the day already had a stored point.
     */
    private void insertRestingHeartRate(RestingHeartRate heartRate) {
        Calendar cal = Calendar.getInstance();
        DataType dataType = this.resolveDataType();

        cal.setTimeInMillis(heartRate.date);
        // Moves the point to hour 12 of its day; minutes and seconds are kept and only
        // milliseconds are cleared, so 08:34:17.250 becomes 12:34:17.000.
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MILLISECOND, 0);

        DataSource.Builder fitDataSourceBuilder =
                new DataSource.Builder();
        fitDataSourceBuilder.setAppPackageName(this.context.getPackageName());
        fitDataSourceBuilder.setDataType(dataType);
        // Type 0 is DataSource.TYPE_RAW; the source is tied to this app's package and to the
        // custom type.
        fitDataSourceBuilder.setType(0);

        DataSource fitDataSource = fitDataSourceBuilder.build();

        long timeNow = cal.getTimeInMillis();

        DataPoint.Builder fitDataPointBuilder =
                DataPoint.builder(fitDataSource);

        fitDataPointBuilder.setField(Field.FIELD_BPM, heartRate.bpm);
        fitDataPointBuilder.setTimestamp(cal.getTimeInMillis(), TimeUnit.MILLISECONDS);

        // The point spans one minute from that time, and the update request below uses the same
        // window.
        fitDataPointBuilder.setTimeInterval(timeNow, timeNow + 60_000, TimeUnit.MILLISECONDS);

        DataPoint fitDataPoint = fitDataPointBuilder.build();

        DataSet.Builder fitDataSetBuilder = DataSet.builder(fitDataSource);
        fitDataSetBuilder.add(fitDataPoint);

        DataSet fitDataSet = fitDataSetBuilder.build();

        // replaces the stored value of that day
        DataUpdateRequest.Builder fitInsertBuilder = new DataUpdateRequest.Builder();
        fitInsertBuilder.setDataSet(fitDataSet);
        fitInsertBuilder.setTimeInterval(timeNow, timeNow + 60_000, TimeUnit.MILLISECONDS);
        DataUpdateRequest fitInsert = fitInsertBuilder.build();

        Task<Void> task = Fitness.getHistoryClient(this.context, this.gsa).updateData(fitInsert);
        try {
            // A failed or timed-out write is swallowed; the loop still uses the computed value for
            // that day.
            Tasks.await(task, 20, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
    }

    /**
     * cacheOnly reads stored values without computing or writing; forceRecalculate recomputes days
     * inside the requested range even when a value is stored; calcRestingHR adds the filtered
     * series. errorState is passed on to the raw heart-rate read.
     */
    public HeartRateResult loadHeartRates(TripleCalendar timeRange, boolean cacheOnly, boolean forceRecalculate, boolean calcRestingHR, ProgressListener listener, FitDataHelper.ErrorState errorState) {
        HeartRateResult out = new HeartRateResult();
        out.samples = new ArrayList<>();

        // A clone is walked day by day; timeRange itself is only read below.
        TripleCalendar firstTimeRange = timeRange.clone();

        if (calcRestingHR) {
            // start a week earlier so the filter has history for the first days
            firstTimeRange.firstCalendar.add(Calendar.DATE, -7);
            out.restingSamples = new ArrayList<>();
        }

        // Without the filter there is no need for the per-day loop: one read covers the whole
        // range, and a failed read yields an empty list.
        if (cacheOnly && !calcRestingHR) {
            ArrayList<RestingHeartRate> cachedRates = this.readHeartRates(firstTimeRange.firstCalendar.getTimeInMillis(), firstTimeRange.secondCalendar.getTimeInMillis());
            if (cachedRates != null) out.samples = cachedRates;

            return out;
        }

        RestingHeartRate heartRate;
        float filtered;

        // Output begins at origStartTime; the extra week before it only feeds the filter.
        long origStartTime = timeRange.firstCalendar.getTimeInMillis();
        long startTime = firstTimeRange.firstCalendar.getTimeInMillis();
        long endTime = timeRange.secondCalendar.getTimeInMillis();

        // the range now covers a single day
        firstTimeRange.secondCalendar.setTimeInMillis(startTime);
        firstTimeRange.secondCalendar.add(Calendar.DATE, 1);
        // Example: a start of 00:00 gives the window 00:00:00 to 23:59:59, so neighbouring windows
        // do not share the midnight second.
        firstTimeRange.secondCalendar.setTimeInMillis(firstTimeRange.secondCalendar.getTimeInMillis() - 1000);

        HampelFilter filter = new HampelFilter(7, true);

        // Counts whole days, the extra week included: a 30-day range with calcRestingHR gives 37,
        // and after day 10 the progress is 10 * 100 / 37 = 27. A span under one day is raised to 1
        // below, so the division never divides by zero.
        int totalDays = (int) ((endTime - startTime) / (1000L * 60L * 60L * 24L));
        long now = System.currentTimeMillis();

        if (totalDays <= 0) totalDays = 1;
        int currentDay = 0;

        while (startTime < endTime) {
            heartRate = null;

            ArrayList<RestingHeartRate> storedRates = this.readHeartRates(firstTimeRange.firstCalendar.getTimeInMillis(), firstTimeRange.secondCalendar.getTimeInMillis());
            boolean readFailed = storedRates == null;
            if (readFailed) storedRates = new ArrayList<>();

            boolean hasStoredRate = false;

            // When a day has several stored points, only the first is used.
            if (storedRates.size() > 0) {
                heartRate = storedRates.get(0);
                hasStoredRate = true;
            }

            boolean needInsert = false;

            // A day is computed when nothing is stored, or when forceRecalculate is set and the
            // day lies in the requested range, so the warm-up week is not forced; cacheOnly never
            // computes.
            if ((storedRates.size() == 0 || (forceRecalculate && startTime >= origStartTime)) && !cacheOnly) {
                heartRate = this.computeRestingHeartRate(firstTimeRange, errorState);
                // not written when the stored value could not be read
                needInsert = !readFailed;
            }

            // A recomputed day that had a stored point goes through the update path, and a new day
            // through insert; values of 0 or less are not written. The bpm check below runs only
            // after writing, so a computed 20 bpm is still stored.
            if (heartRate != null && heartRate.bpm > 0.0f) {
                if (needInsert && hasStoredRate) {
                    this.insertRestingHeartRate(heartRate);
                } else if (needInsert) {
                    this.insertHeartRate(heartRate);
                }
            }

            // Applies to stored and computed values alike, so a read point of 25 bpm is replaced
            // by a fresh RestingHeartRate as well.
            if (heartRate == null || heartRate.bpm <= 28.0f) {
                heartRate = new RestingHeartRate(); // implausible values are dropped
            }

            // The filter is fed every day in order, warm-up days and replacements included, so it
            // has seen the week before by the time output begins.
            if (calcRestingHR) {
                filtered = filter.filter(heartRate);
            } else {
                filtered = 0.0f;
            }

            // Only days in the requested range with a value above 0 reach the output. A filtered
            // entry is dated at the day's start, while a sample keeps the date it was read or
            // computed with.
            if (startTime >= origStartTime && heartRate.bpm > 0.0f) {
                out.samples.add(heartRate);

                if (calcRestingHR && filtered > 0.0f) {
                    RestingHeartRate filteredRate = new RestingHeartRate();
                    filteredRate.date = startTime;
                    filteredRate.bpm = filtered;

                    out.restingSamples.add(filteredRate);
                }
            }

            // Moves the window one day forward with the same start-to-minus-one-second shape;
            // Calendar.add keeps local day boundaries across daylight-saving changes.
            firstTimeRange.firstCalendar.add(Calendar.DATE, 1);
            firstTimeRange.secondCalendar.setTimeInMillis(firstTimeRange.firstCalendar.getTimeInMillis());
            firstTimeRange.secondCalendar.add(Calendar.DATE, 1);
            firstTimeRange.secondCalendar.setTimeInMillis(firstTimeRange.secondCalendar.getTimeInMillis() - 1000);

            if (listener != null) {
                currentDay++;

                int progress = currentDay * 100 / totalDays;
                if (progress > 100) progress = 100;

                if (listener.shouldStop(progress)) {
                    break;
                }
            }

            // Stops once the next day would start in the future, even when endTime lies later.
            if (firstTimeRange.firstCalendar.getTimeInMillis() > now) {
                break;
            }

            startTime = firstTimeRange.firstCalendar.getTimeInMillis();
        }

        return out;
    }

    /**
     * Returns null when the read fails or times out, and an empty list when the response check
     * fails.
     */
    private ArrayList<RestingHeartRate> readHeartRates(long startTime, long endTime) {
        ArrayList<RestingHeartRate> restingRates = new ArrayList<>();

        DataType type = this.resolveDataType();

        DataReadRequest.Builder builder = new DataReadRequest.Builder();
        builder.read(type);
        builder.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
        // enableServerQueries lets the read reach data kept on the server, not only data on the
        // device.
        builder.enableServerQueries();

        DataReadRequest request = builder.build();

        Task<DataReadResponse> task = Fitness.getHistoryClient(this.context,
                this.gsa).readData(request);
        try {
            DataReadResponse response = Tasks.await(task, 20, TimeUnit.SECONDS);
            // A failed status leaves the list empty rather than null, so loadHeartRates treats the
            // day as having nothing stored and may compute and write it.
            if (response.getStatus().isSuccess()) {
                DataSet ds = response.getDataSet(type);

                if (!ds.isEmpty()) {
                    for (DataPoint point : ds.getDataPoints()) {
                        RestingHeartRate rate = new RestingHeartRate();
                        rate.bpm = point.getValue(Field.FIELD_BPM).asFloat();
                        // The date is the point's start time, which both write paths place at hour
                        // 12 of the day.
                        rate.date = point.getStartTime(TimeUnit.MILLISECONDS);

                        restingRates.add(rate);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return restingRates;
    }

    /**
     * Appends a new point for the day with insertData; loadHeartRates calls this when the day had
     * no stored value. Its time placement matches insertRestingHeartRate.
     */
    private void insertHeartRate(RestingHeartRate heartRate) {
        Calendar cal = Calendar.getInstance();
        DataType dataType = this.resolveDataType();

        cal.setTimeInMillis(heartRate.date);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MILLISECOND, 0);

        DataSource.Builder fitDataSourceBuilder =
                new DataSource.Builder();
        fitDataSourceBuilder.setAppPackageName(this.context.getPackageName());
        fitDataSourceBuilder.setDataType(dataType);
        fitDataSourceBuilder.setType(0);

        DataSource fitDataSource = fitDataSourceBuilder.build();

        long timeNow = cal.getTimeInMillis();

        DataPoint.Builder fitDataPointBuilder =
                DataPoint.builder(fitDataSource);

        fitDataPointBuilder.setField(Field.FIELD_BPM, heartRate.bpm);
        fitDataPointBuilder.setTimestamp(timeNow, TimeUnit.MILLISECONDS);

        fitDataPointBuilder.setTimeInterval(timeNow, timeNow + 60_000, TimeUnit.MILLISECONDS);

        DataPoint fitDataPoint = fitDataPointBuilder.build();

        DataSet.Builder fitDataSetBuilder = DataSet.builder(fitDataSource);
        fitDataSetBuilder.add(fitDataPoint);

        DataSet fitDataSet = fitDataSetBuilder.build();

        Task<Void> task = Fitness.getHistoryClient(this.context, this.gsa).insertData(fitDataSet);
        try {
            // As with the update path, a failed or timed-out insert is swallowed.
            Tasks.await(task, 20, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
    }

    private RestingHeartRate computeRestingHeartRate(TripleCalendar timeRange, FitDataHelper.ErrorState errorState) {
        timeRange.clone();

        // Reads raw heart rate for the one-day window and hands it to RestingHeartRateCalculator;
        // the result is then dated at the window's start.
        RestingHeartRate rate = RestingHeartRateCalculator.calculate(FitDataHelper.readHeartRate(this.context, this.gsa, timeRange, 1, errorState), this.context);
        rate.date = timeRange.firstCalendar.getTimeInMillis();

        return rate;
    }

    // reads the custom data type and creates it when it does not exist yet
    private DataType resolveDataType() {
        // Later calls reuse the cached type without any remote call.
        if (this.restingHeartRateType != null)
            return this.restingHeartRateType;

        ConfigClient historyClient = Fitness.getConfigClient(this.context, this.gsa);

        try {
            Task<DataType> result =
                    historyClient.readDataType("net.example.fitbrowser.resting_heartrate");

            // Each step waits up to 40 seconds, so a first call can block for up to 80 seconds
            // when the read times out and creation is tried.
            DataType resultType = Tasks.await(result, 40, TimeUnit.SECONDS);

            if (result.isSuccessful()) {
                this.restingHeartRateType = resultType;
            }
        } catch (Exception ignored) {
        }

        // Creation is tried only when the read gave no type; if it fails too, null is returned.
        if (this.restingHeartRateType == null) {
            DataTypeCreateRequest.Builder builder = new DataTypeCreateRequest.Builder();
            builder.setName("net.example.fitbrowser.resting_heartrate");
            builder.addField(Field.FIELD_BPM);
            DataTypeCreateRequest request = builder.build();

            try {
                Task<DataType> result =
                        historyClient.createCustomDataType(request);

                DataType resultType = Tasks.await(result, 40, TimeUnit.SECONDS);

                if (result.isSuccessful()) {
                    this.restingHeartRateType = resultType;
                }
            } catch (Exception ignored) {
            }
        }

        return this.restingHeartRateType;
    }

}
