/*
 * Turns the Google Fit data of one session into totals, chart series and summaries. setSession
 * must run first, because every method that filters or offsets by time reads the session's start
 * and end. The sum methods fill scalar totals. The build methods add chart entries, create
 * LineDataSet and BarDataSet objects, and derive splits, pause time, average speed and
 * per-exercise totals. Totals keep -1, 0 or null until their method gets a non-null data set;
 * distance and speed are kept raw and converted on the way out through FitChartBuilder factors
 * picked by unitIndex.
 */
package net.garredex.fitbrowser;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;

// Workout data manager and aggregator.
public class WorkoutStats {
    // Reference to current session.
    public Session session = null;
    /**
     * Chart sets; each stays null until its build method runs with points outside summary-only
     * mode and, for speed and distance, without postponed data.
     */
    public LineDataSet heartRateDataSet, distanceDataSet, speedDataSet;
    // Session start time in milliseconds.
    long startTime = -1;
    // Unit system index.
    public int unitIndex = 0;
    // Total workout data.
    public float heartPoints = -1;
    /**
     * Running sum of raw distance values inside the session window; -1 until buildDistanceSeries
     * gets data.
     */
    private float distance = -1;
    /**
     * Sum of duration values from sumDuration; -1 if it was never given a list.
     */
    public int totalDuration = -1;
    /**
     * Raw average speed; buildDistanceSeries sets it from moving time, while buildSpeedSeries only
     * fills it in when it is still zero or below.
     */
    private float averageSpeed = 0;
    public int stepCount = -1;
    public int reservedCount = -1;
    // Duration of the workout in seconds.
    public long elapsedTime = 0;
    // Elapsed times for each unit distance in distanceUnits.
    public ArrayList<Long> splitTimes = null;
    /**
     * Length of one split in metres, one kilometre or one mile, picked by unitIndex.
     */
    public static final float distanceUnits[] = { 1000.0f, 1609.344f };

    /**
     * Ordered from lowest to highest zone; each index matches a zone threshold setting and a slot
     * of the zone time array.
     */
    public static final String zoneNames[] = { "Rest", "Warm up", "Easy", "Aerobic", "Threshold", "Maximum" };
    /**
     * One single-bar set per zone, built only when the heart rate series has more than ten points.
     */
    public ArrayList<IBarDataSet> zoneDataSets;

    private float totalEnergy;
    // Exercise summary data.
    public ArrayList<ExerciseEntry>exercises;
    // Workout summary aggregate by exercise type.
    public ArrayList<ExerciseEntry>exerciseTotals;
    /**
     * Total exercise duration divided by the span between the first and last exercise; stays 0
     * when that span is not positive.
     */
    public float averagePace;

    /**
     * Exercise ids absent from the names list given to buildExerciseSummary; null when no list was
     * given.
     */
    public ArrayList<String> missingNames;
    public float averageHeartRate;
    private Context context = null;

    // Constructor.
    public WorkoutStats(Context con ) {
        // The unit system is read once here, so a later change of the setting does not affect this
        // instance.
        context = con;
        averageHeartRate = -1;
        unitIndex = AppSettings.getUnitSystem(con);
        totalEnergy = 0;
        totalDuration = -1;
        stepCount = -1;
        heartPoints = -1;
        averageHeartRate = -1;
        averageSpeed = 0;
        exercises = null;
        exerciseTotals = null;
        splitTimes = null;
        elapsedTime = 0;
        heartRateDataSet = distanceDataSet = speedDataSet = null;
        zoneDataSets = null;
        averagePace = 0;
        missingNames = null;
    }

    // Set the session to retrieve stats for.
    public void setSession( Session s ) {
        // Calling any time-based method before this throws a NullPointerException, since session
        // starts null.
        session = s;
        startTime = session.getStartTime(TimeUnit.MILLISECONDS);
    }

    /**
     * Adds the duration value of every point in every set; a null list leaves -1, an empty one
     * gives 0.
     */
    public void sumDuration(List<DataSet> fitness_duration ) {
        if (fitness_duration != null) {
            totalDuration = 0;
            for (DataSet ds : fitness_duration) {
                Iterator<DataPoint> iter = ds.getDataPoints().iterator();
                while (iter.hasNext()) {
                    DataPoint dp = iter.next();
                    totalDuration += dp.getValue(Field.FIELD_DURATION).asInt();
                }
            }
        }
    }
    public int getEnergyRounded(){
        return Math.round(totalEnergy);
    }

    /**
     * Converts the raw total with the factor for the current unit system; before any distance data
     * this is -1 times that factor.
     */
    public float getDistance() { return distance * FitChartBuilder.metricFactors[unitIndex]; }

    // Populate the series for heartrate and aggregate heart rate data while you are at it.
    public ArrayList<Entry> buildHeartRateSeries(
            DataSet dataSetHeartRates, ArrayList<Entry> series, boolean isNew ) {

        // Passing an earlier series appends to it, so one series can grow across calls; zone times
        // and the average cover only this call's points.
        if (series == null)
            series = new ArrayList<>();
        // Six thresholds in bpm, one per zone name, which the zone loop below expects in ascending
        // order.
        int zoneStarts[] = {
                AppSettings.getIntSetting("37", context),
                AppSettings.getIntSetting("38", context),
                AppSettings.getIntSetting("39", context),
                AppSettings.getIntSetting("40", context),
                AppSettings.getIntSetting("41", context),
                AppSettings.getIntSetting("42", context)
        };
        int numZones = zoneStarts.length;
        float zones[] = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        if (dataSetHeartRates != null) {
            averageHeartRate = 0;
            int smpleNum = 0;
            long referenceTime = session.getStartTime(TimeUnit.MILLISECONDS);
            // Starting at 0 with zone 0 means the gap from session start to the first sample
            // always counts as rest time.
            long prevSeconds = 0;
            int prevZoneIdx = 0;
            for (DataPoint dp : dataSetHeartRates.getDataPoints()) {
                float y = dp.getValue(Field.FIELD_BPM).asFloat();
                // Whole seconds since session start; integer division drops the milliseconds.
                long curtime = (dp.getTimestamp(TimeUnit.MILLISECONDS) - referenceTime) / 1000;
                series.add(new Entry(curtime, y));
                long durTime = curtime - prevSeconds;
                // Readings below the first threshold also land in zone 0. Example with thresholds
                // 0, 100, 120, 140, 160, 180: 145 bpm gives zone 3.
                int zoneIdx = 0;
                // Zone starts are ascending; stop at the first one not reached.
                for (int zi = 0; zi < numZones && y >= zoneStarts[zi]; zi++)
                    zoneIdx = zi;
                // Both branches credit the gap to the zone of the earlier sample: samples at 10 s
                // in zone 2 and 25 s in zone 3 add 15 s to zone 2.
                if (zoneIdx == prevZoneIdx)
                    zones[zoneIdx] += durTime;
                else
                    zones[prevZoneIdx] += durTime;
                smpleNum++;
                // Running mean: readings of 100 then 110 give 100, then (100*1 + 110)/2 = 105.
                averageHeartRate = (averageHeartRate * (float) (smpleNum - 1) + y) / (float) smpleNum;
                prevSeconds = curtime;
                prevZoneIdx = zoneIdx;
            }
        }
        // isNew suppresses all chart output; the size check also counts points from earlier calls.
        if (!isNew && series.size() > 0) {
            heartRateDataSet = new LineDataSet(series, "Heart rate (bpm)");
            if (heartRateDataSet.getEntryCount() > 10) {
                zoneDataSets = new ArrayList<>();
                ArrayList<BarEntry> zone0 = new ArrayList<>();
                // Bars run from x = 5 for rest down to x = 0 for maximum, and each entry carries
                // its zone index as data.
                zone0.add(new BarEntry(5, zones[0], 0));
                BarDataSet zoneValueDataSet0 = new BarDataSet(zone0, zoneNames[0]);
                zoneDataSets.add(zoneValueDataSet0);
                ArrayList<BarEntry> zone1 = new ArrayList<>();
                zone1.add(new BarEntry(4, zones[1], 1));
                BarDataSet zoneValueDataSet1 = new BarDataSet(zone1, zoneNames[1]);
                zoneDataSets.add(zoneValueDataSet1);
                ArrayList<BarEntry> zone2 = new ArrayList<>();
                zone2.add(new BarEntry(3, zones[2], 2));
                BarDataSet zoneValueDataSet2 = new BarDataSet(zone2, zoneNames[2]);
                zoneDataSets.add(zoneValueDataSet2);
                ArrayList<BarEntry> zone3 = new ArrayList<>();
                zone3.add(new BarEntry(2, zones[3], 3));
                BarDataSet zoneValueDataSet3 = new BarDataSet(zone3, zoneNames[3]);
                zoneDataSets.add(zoneValueDataSet3);
                ArrayList<BarEntry> zone4 = new ArrayList<>();
                zone4.add(new BarEntry(1, zones[4], 4));
                BarDataSet zoneValueDataSet4 = new BarDataSet(zone4, zoneNames[4]);
                zoneDataSets.add(zoneValueDataSet4);
                ArrayList<BarEntry> zone5 = new ArrayList<>();
                zone5.add(new BarEntry(0, zones[5], 5));
                BarDataSet zoneValueDataSet5 = new BarDataSet(zone5, zoneNames[5]);
                zoneDataSets.add(zoneValueDataSet5);
            }
        }
        return series;
    }

    // Decide step count by summing steps in date range.
    public void sumStepsInRange( DataSet dataSetSteps) {
        if (dataSetSteps != null) {
            stepCount = 0;
            long referenceTime = session.getStartTime(TimeUnit.MILLISECONDS);
            long endDate = session.getEndTime(TimeUnit.MILLISECONDS);
            // Bounds are inclusive; the loop stops at the first point after the end, so it relies
            // on points sorted by time.
            for (DataPoint dp : dataSetSteps.getDataPoints()) {
                long curtime = dp.getTimestamp(TimeUnit.MILLISECONDS);
                if (curtime < referenceTime)
                    continue;
                else if (curtime > endDate)
                    break;
                int val = dp.getValue(Field.FIELD_STEPS).asInt();
                stepCount += val;
            }
        }
    }

    /**
     * Appends in-window speed points with x in fractional seconds since start and y converted by
     * the speed factor for unitIndex.
     */
    public ArrayList<Entry> buildSpeedSeries(
            DataSet speed, ArrayList<Entry> speedPoints, boolean bSummaryOnly, boolean dataPostponed) {
        if (speedPoints == null)
            speedPoints = new ArrayList<>();
        long alternateImportWindowStart = session.getStartTime(TimeUnit.MILLISECONDS);
        long alternateImportWindowEnd = session.getEndTime(TimeUnit.MILLISECONDS);
        // Local mean of raw speeds, separate from the field of the same name.
        float averageSpeed = 0;
        if (speed != null) {
            int smpleNum = 0;
            long referenceTime = session.getStartTime(TimeUnit.MILLISECONDS);
            for (DataPoint dp : speed.getDataPoints()) {
                long curtime = dp.getTimestamp(TimeUnit.MILLISECONDS);
                if (curtime < alternateImportWindowStart)
                    continue;
                else if (curtime > alternateImportWindowEnd)
                    break;
                float y = dp.getValue(Field.FIELD_SPEED).asFloat();
                speedPoints.add(new Entry((float)(curtime - referenceTime)/1000, y * FitChartBuilder.speedFactors[unitIndex]));
                smpleNum++;
                averageSpeed = (averageSpeed * (float) (smpleNum - 1) + y) / (float) smpleNum;
            }
        }
        // Summary-only mode stores nothing; postponed data still updates the average but skips the
        // chart set.
        if (!bSummaryOnly && (speedPoints.size() > 0)) {
            if( !dataPostponed )
                speedDataSet = new LineDataSet(speedPoints, "Speed" + FitChartBuilder.unitLabelsLong[ 16 ][ unitIndex ]);
            // A positive average from buildDistanceSeries is kept; if this runs first, a later
            // distance build with data can overwrite it.
            if( this.averageSpeed <= 0 )
                this.averageSpeed = averageSpeed;
        }
        return speedPoints;
    }

    //! Return the workout's average speed in the selected unit system.
    public float getAverageSpeed() { return averageSpeed * FitChartBuilder.speedFactors[unitIndex]; }

    /**
     * Adds the intensity value of every point in every set; a null list leaves -1.
     */
    public void sumHeartPoints(List<DataSet> heartPointSets) {
        if (heartPointSets != null) {
            heartPoints = 0;
            for (DataSet ds : heartPointSets) {
                Iterator<DataPoint> iter = ds.getDataPoints().iterator();
                while (iter.hasNext()) {
                    DataPoint dp = iter.next();
                    heartPoints += dp.getValue(Field.FIELD_INTENSITY).asFloat();
                }
            }
        }
    }

    // Sum up energy.
    public void sumEnergy( DataSet dataSetEnergy ) {
        // A null set keeps the constructor's 0, so getEnergyRounded returns 0.
        if (dataSetEnergy != null) {
            totalEnergy = 0;
            for (DataPoint dp : dataSetEnergy.getDataPoints()) {
                float val = dp.getValue(Field.FIELD_CALORIES).asFloat();
                totalEnergy += val;
            }
        }
    }

    // Build sections by exercise.
    public void buildExerciseSummary( List<DataSet> dataSets, ArrayList<String> exerciseNames) {
        // A null list leaves exercises, totals and missingNames as they were.
        if (dataSets != null) {
            if (exerciseNames != null)
                missingNames = new ArrayList<>();
            long referenceTime = session.getStartTime(TimeUnit.SECONDS);
            // sections is the same list as exercises; exerciseTotals is not cleared, so repeated
            // calls keep merging into it.
            ArrayList<ExerciseEntry> sections = exercises = new ArrayList<>();
            long firstTime = -1;
            long lastTime = -1;
            // Collects the session total under the localized total label; its averageValue sums
            // resistance times reps.
            ExerciseEntry sumEntry = new ExerciseEntry();
            sumEntry.name = context.getString(R.string.total);
            for (DataSet dataSet : dataSets) {
                long startOff;
                // Build section list.
                for (DataPoint dp : dataSet.getDataPoints()) {
                    ExerciseEntry curEntry = new ExerciseEntry();
                    // Offset from session start.
                    curEntry.startOffset = dp.getTimestamp(TimeUnit.SECONDS) - referenceTime;
                    // Exercise type.
                    curEntry.exerciseId = dp.getValue(Field.FIELD_EXERCISE).asString();
                    curEntry.name = Goals.getReadableExerciseName(curEntry.exerciseId);
                    // Duration of exercise.
                    curEntry.duration = dp.getValue(Field.FIELD_DURATION).asInt() / 1000;
                    sumEntry.duration += curEntry.duration;
                    // Exercise's number of reps.
                    curEntry.repCount = dp.getValue(Field.FIELD_REPETITIONS).asInt();
                    sumEntry.repCount += curEntry.repCount;
                    curEntry.averageValue = dp.getValue(Field.FIELD_RESISTANCE).asFloat();
                    // Resistance is weighted by reps: 20 with 10 reps adds 200.
                    sumEntry.averageValue += curEntry.averageValue * curEntry.repCount;
                    sections.add(curEntry);
                    accumulateExercise( curEntry, exerciseNames );
                    // The first point gives firstTime from its start time, and later points give
                    // lastTime from their timestamp offset; with one point lastTime stays -1 and
                    // no pace is set.
                    if (firstTime == -1) {
                        startOff = dp.getStartTime(TimeUnit.SECONDS) - referenceTime;
                        firstTime = startOff;
                    } else {
                        lastTime = curEntry.startOffset;
                    }
                }
            }
            if( sections.size() == 0 )
                exercises = null;
            else {
                // Sorting happens before the total is appended, so the total row stays last.
                if( exerciseTotals != null )
                    Collections.sort(exerciseTotals, new SortByValueComparator(this));
                // Sum is last entry.
                accumulateExercise(sumEntry, exerciseNames);
                long period = lastTime - firstTime;
                if (period > 0 && lastTime != -1 && firstTime != -1) {
                    // Example: 600 s of exercise over a 1200 s span gives 0.5.
                    averagePace = sumEntry.duration / (float) period;
                }
            }
        }
    }

    // Sum entry by name.
    private void accumulateExercise(final ExerciseEntry entry, ArrayList<String> exerciseNames) {
        // Merges by display name, so different ids sharing a name become one row; the first match
        // absorbs the duration, reps and rep-weighted resistance.
        boolean bNewEntry = true;
        if( exerciseTotals == null )
            exerciseTotals = new ArrayList<>();
        int numEntries = exerciseTotals.size();
        for(int ei = 0; ei < numEntries; ei++ )  {
            ExerciseEntry curEntry = exerciseTotals.get(ei);
            if( curEntry.name.equals( entry.name ) ) {
                curEntry.duration += entry.duration;
                curEntry.repCount += entry.repCount;
                curEntry.averageValue += entry.averageValue * entry.repCount;
                bNewEntry = false;
                break;
            }
        }
        if( bNewEntry ) {
            ExerciseEntry newEntry = new ExerciseEntry();
            newEntry.name = entry.name;
            newEntry.exerciseId = entry.exerciseId;
            newEntry.duration = entry.duration;
            newEntry.repCount = entry.repCount;
            // The total entry already holds a rep-weighted sum, so it is copied instead of
            // multiplied again.
            if( newEntry.name.equals( context.getString(R.string.total )))
                newEntry.averageValue = entry.averageValue;
            else
                newEntry.averageValue = entry.averageValue * entry.repCount;
            exerciseTotals.add(newEntry);
            // Only new rows are checked, so an id is recorded when its name first appears; the
            // total row has a null id and is skipped.
            if( newEntry.exerciseId != null && exerciseNames != null && !exerciseNames.contains(newEntry.exerciseId)) {
                missingNames.add(newEntry.exerciseId);
            }
        }
    }

    // Build the distance series and compute splits, autopause time and average speed.
    public ArrayList<Entry> buildDistanceSeries(DataSet distance, ArrayList<Entry> distances, boolean bSummaryOnly, boolean dataPostponed) {
        long alternateImportWindowStart = session.getStartTime(TimeUnit.MILLISECONDS);
        long alternateImportWindowEnd = session.getEndTime(TimeUnit.MILLISECONDS);
        if( distances == null )
            distances = new ArrayList<>();
        long prevSeconds = 0;
        // Replaced on every call, even when no distance data is given.
        splitTimes = new ArrayList<>();
        // lastSecs is the time of the last split boundary, startAutopauseTime the start of the
        // current slow stretch with 0 meaning none, durAutopause all counted pause time, and
        // lastDurAutopause the pause time since the last split.
        long lastSecs = 0, startAutopauseTime = 0, durAutopause = 0, lastDurAutopause = 0, splitTime = 0;
        float prevDistance, splitDistance;
        if (distance != null) {
            // Each point's distance value is an increment added to this running total.
            prevDistance = this.distance = 0;
            long referenceTime = session.getStartTime(TimeUnit.MILLISECONDS);
            prevSeconds = 0;
            for (DataPoint dp : distance.getDataPoints()) {
                long curtime = dp.getTimestamp(TimeUnit.MILLISECONDS);
                if (curtime < alternateImportWindowStart)
                    continue;
                else if (curtime > alternateImportWindowEnd)
                    break;

                this.distance += dp.getValue(Field.FIELD_DISTANCE).asFloat();
                float mi = this.distance * FitChartBuilder.metricFactors[unitIndex];
                long curSeconds = (long) ((curtime - referenceTime) / 1000f);
                distances.add(new Entry((float)curSeconds, mi ));
                float deltaDistance = (float) this.distance - prevDistance;
                float deltaSeconds = curSeconds - prevSeconds;
                // Samples advancing slower than the fixed 0.056 distance per second open a
                // possible pause at the previous sample's time.
                if( deltaDistance / deltaSeconds < 0.056f ) {
                    // Moving too slowly: remember where a possible autopause started.
                    if ( startAutopauseTime == 0)
                        startAutopauseTime = prevSeconds;
                } else if ( startAutopauseTime > 0){
                    // First sample after a pause; count it only if it lasted long enough.
                    if ((curSeconds - startAutopauseTime) > 120) {
                        // Example: slow from 300 s, previous sample at 460 s and this one at 480
                        // s: 480 - 300 = 180 exceeds 120, so 160 s of pause is counted.
                        durAutopause += prevSeconds - startAutopauseTime;
                        lastDurAutopause += prevSeconds - startAutopauseTime;
                    }
                    startAutopauseTime = 0;
                }

                float prevUnitDistance = (int)(prevDistance / distanceUnits[unitIndex]), curUnitDistance = (int)(this.distance / distanceUnits[unitIndex]);
                // Detect a new unit.
                if( (int)curUnitDistance - (int)prevUnitDistance == 1 ) {
                    // Interpolates the crossing time. Example with 1000 m units: 950 m at 300 s to
                    // 1050 m at 320 s gives 50 and 50, fraction 0.5, so the split falls at 310 s.
                    splitDistance = (float)this.distance % distanceUnits[unitIndex];
                    float last_split_distance_diff = distanceUnits[unitIndex] - prevDistance % distanceUnits[unitIndex];
                    float fraction = last_split_distance_diff / (splitDistance + last_split_distance_diff);
                    splitTime = (long)((float)deltaSeconds * fraction) + prevSeconds;
                    // A split's time excludes the pause counted since the previous split.
                    splitTimes.add(splitTime - lastSecs - lastDurAutopause);
                    lastSecs = splitTime;
                    lastDurAutopause = 0;
                }
                prevDistance = this.distance;
                prevSeconds = curSeconds;
            }
        }
        if (!bSummaryOnly && (distances.size() > 0)) {
            if( !dataPostponed )
                distanceDataSet = new LineDataSet(distances, "Distance" + FitChartBuilder.unitLabelsLong[ 5 ][ unitIndex ]);
            long duration;
            // With more than three points the last sample's time is used, otherwise the session's
            // length.
            if( distances.size() > 3 )
                duration = prevSeconds;
            else {
                duration = session.getEndTime(TimeUnit.SECONDS) - session.getStartTime(TimeUnit.SECONDS);
            }
            if (this.distance > 0 && duration != 0) {
                // Average over moving time, in raw distance per second.
                averageSpeed = this.distance / (float)(duration - durAutopause);
            }
            splitDistance = this.distance % distanceUnits[unitIndex];
            long lastSplitDuration = duration;
            boolean bPartialSplit = false;
            if ( splitDistance > 0) {
                // Extrapolates the unfinished unit to a full unit at its own pace. Example:
                // duration 700 s, last split at 600 s, 250 m done of 1000: 100/250 = 0.4 s per
                // metre, so 400 s.
                lastSplitDuration -= lastSecs;
                float interpolatedDuration = (float) lastSplitDuration / (float) splitDistance;
                // splits are by seconds, so floor now to an integer.
                lastSplitDuration = (long)(distanceUnits[unitIndex] *  interpolatedDuration);
                splitTimes.add((long)lastSplitDuration - lastDurAutopause );
                bPartialSplit = true;
            }
            int expectedSplitNum = (int)(this.distance / distanceUnits[unitIndex]) + (bPartialSplit ? 1 : 0);
            // Splits and elapsedTime are kept only when more than one split is expected, the count
            // matches and more than three points exist; otherwise splitTimes becomes null.
            if( expectedSplitNum > 1 && splitTimes.size() == expectedSplitNum && distances.size() > 3 )
                elapsedTime = prevSeconds;
            else
                splitTimes = null;
        }

        return distances;
    }

    // Return overall pace in seconds per distance unit.
    public long getPace() {
        // Seconds per unit from the raw speed: 1000 m at 2.5 per second gives 400; 0 when no speed
        // is known.
        if( averageSpeed > 0 )
            return (long)((1.0f / averageSpeed) * distanceUnits[unitIndex]);
        else
            return 0;
    }

    //! Helper class for exercise summary.
    public static class ExerciseEntry {
        /**
         * In exercises averageValue holds a point's raw resistance, but in exerciseTotals it holds
         * a rep-weighted sum.
         */
        public String exerciseId, name;
        public long startOffset, duration;
        public int repCount;
        public float averageValue;

        public ExerciseEntry() {
            exerciseId = name = null;
            startOffset = duration = 0;
            repCount = 0;
            averageValue = 0;
        }
    }
}
