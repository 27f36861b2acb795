/*
 * Converts Google Fit query results into MPAndroidChart line and bar data sets for one chart. The
 * primary type is drawn as the line and the secondary type as the bars. Static tables indexed by
 * the same chart type number give each type's title, Fit data type and field, value kind, average
 * rule and unit strings. A constructor picks a builder for each query code (aggregate buckets,
 * daily threshold counts, sleep segments and sessions, exercise points, raw data sets or resting
 * heart rate lists), each of which fills a DataSetHolder. buildChartData then publishes that
 * holder through lineDataSets and barDataSets with value formatters attached, while goal lookups
 * reach the formatters through ValueCallback and maxima, totals and running means accumulate in
 * instance fields.
 */
package net.garredex.fitbrowser;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Every table below is indexed by chart type number. The title, data type, field and flag tables
 * hold 15 rows (types 0 to 14), the formatter arrays hold 16 and most unit label tables hold 18,
 * so an index valid in one table is not always valid in another.
 */
public class FitChartBuilder {

    //Chart titles and data types
    public static final String chartTitles[] = {"No chart", "Heart Points", "Move Minutes", "Steps", "Calories", "Distance",
                                                "Activity duration", "Heart Rate", "Weight", "Active hours",
                                                "Resting HR", "Rolling resting HR", "Exercises resistance",
                                                "Exercises repetitions", "Body Fat"};
    /**
     * Holds the same 15 titles as chartTitles, in the same order, one per chart type.
     */
    public static final String chartTitlesAlt[] = {"No chart", "Heart Points", "Move Minutes", "Steps", "Calories", "Distance",
            "Activity duration", "Heart Rate", "Weight", "Active hours",
            "Resting HR", "Rolling resting HR", "Exercises resistance",
            "Exercises repetitions", "Body Fat"};
    /**
     * Aggregate data type names per chart type, compared with each bucket data set's type name in
     * buildFromBuckets and buildFromDailyCounts to tell primary values from secondary ones. Types
     * 2 and 9 share the move minutes aggregate, and types 0 and 10 to 13 have no aggregate type
     * here.
     */
    public static final String dataTypeNames[] = {"", DataType.AGGREGATE_HEART_POINTS.getName(), DataType.AGGREGATE_MOVE_MINUTES.getName(), DataType.AGGREGATE_STEP_COUNT_DELTA.getName(),
                                                  DataType.AGGREGATE_CALORIES_EXPENDED.getName(), DataType.AGGREGATE_DISTANCE_DELTA.getName(), DataType.AGGREGATE_ACTIVITY_SUMMARY.getName(),
                                                  DataType.AGGREGATE_HEART_RATE_SUMMARY.getName(), DataType.AGGREGATE_WEIGHT_SUMMARY.getName(), DataType.AGGREGATE_MOVE_MINUTES.getName(),
                                                  "", "", "", "", DataType.AGGREGATE_BODY_FAT_PERCENTAGE_SUMMARY.getName()};
    /**
     * Pairs the move minutes and step count aggregates, the same two types that
     * buildFromDailyCounts reads through indexes 2 and 3.
     */
    public static final String[] pairedDataTypeNames = {DataType.AGGREGATE_MOVE_MINUTES.getName(), DataType.AGGREGATE_STEP_COUNT_DELTA.getName()};
    /**
     * Raw (non-aggregate) data type names per chart type, which buildFromDataSets matches against
     * each DataSet it is given. Index 6 names the activity segment type, and indexes 2 and 9 both
     * name move minutes.
     */
    public static final String fieldNames[] = {"", DataType.TYPE_HEART_POINTS.getName(), DataType.TYPE_MOVE_MINUTES.getName(), DataType.TYPE_STEP_COUNT_DELTA.getName(),
                                               DataType.TYPE_CALORIES_EXPENDED.getName(), DataType.TYPE_DISTANCE_DELTA.getName(), DataType.TYPE_ACTIVITY_SEGMENT.getName(),
                                               DataType.TYPE_HEART_RATE_BPM.getName(), DataType.TYPE_WEIGHT.getName(), DataType.TYPE_MOVE_MINUTES.getName(),
                                               "", "", "", "", DataType.TYPE_BODY_FAT_PERCENTAGE.getName()};
    /**
     * DataType objects in the same order as dataTypeNames, null wherever that table has no
     * aggregate name.
     */
    public static final DataType dataTypes[] = {null, DataType.AGGREGATE_HEART_POINTS, DataType.AGGREGATE_MOVE_MINUTES, DataType.AGGREGATE_STEP_COUNT_DELTA, DataType.AGGREGATE_CALORIES_EXPENDED, DataType.AGGREGATE_DISTANCE_DELTA,
                                                DataType.AGGREGATE_ACTIVITY_SUMMARY, DataType.AGGREGATE_HEART_RATE_SUMMARY, DataType.AGGREGATE_WEIGHT_SUMMARY,DataType.AGGREGATE_MOVE_MINUTES, null, null,
                                                null, null, DataType.AGGREGATE_BODY_FAT_PERCENTAGE_SUMMARY};
    /**
     * DataType objects in the same order as fieldNames, null for the types without a raw data
     * type.
     */
    public static final DataType fieldTypes[] = {null, DataType.TYPE_HEART_POINTS, DataType.TYPE_MOVE_MINUTES, DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_CALORIES_EXPENDED, DataType.TYPE_DISTANCE_DELTA,
                                                 DataType.TYPE_ACTIVITY_SEGMENT, DataType.TYPE_HEART_RATE_BPM, DataType.TYPE_WEIGHT,DataType.TYPE_MOVE_MINUTES, null, null,
                                                 null, null, DataType.TYPE_BODY_FAT_PERCENTAGE};
    /**
     * Chooses asFloat or asInt when a point value is read for a type. For example steps (3) are
     * read as an int, while distance (5), weight (8) and body fat (14) are read as floats.
     */
    public static final boolean isFloatField[] = {false, true, false, false, true, true, false, true, true, false,
                                                  false, false, true, false, true};
    /**
     * Field read from raw points in buildFromDataSets. Types 2, 6 and 9 read the activity field
     * here, so their values come from that field rather than from a duration.
     */
    public static final Field fieldKeys[] = {null, Field.FIELD_INTENSITY,
                                                                                Field.FIELD_ACTIVITY, Field.FIELD_STEPS,
                                                                                Field.FIELD_CALORIES, Field.FIELD_DISTANCE,
                                                                                Field.FIELD_ACTIVITY, Field.FIELD_BPM,
                                                                                Field.FIELD_WEIGHT, Field.FIELD_ACTIVITY,
                                                                                null, null, null, null, Field.FIELD_PERCENTAGE};
    /**
     * Field read from aggregate bucket points. The duration types (2, 6, 9) read the duration
     * field. Heart rate, weight and body fat (7, 8, 14) read the average field, and
     * buildFromBuckets reads their max and min fields separately for the two extra lines.
     */
    public static final Field fieldKeysStatic[] = {null, Field.FIELD_INTENSITY,
            Field.FIELD_DURATION, Field.FIELD_STEPS,
            Field.FIELD_CALORIES, Field.FIELD_DISTANCE,
            Field.FIELD_DURATION, Field.FIELD_AVERAGE,
            Field.FIELD_AVERAGE, Field.FIELD_DURATION,
            null, null, null, null, Field.FIELD_AVERAGE};
    /**
     * Picks the divisor for the average in buildDataSets. True divides the total by the number of
     * entries, and false divides it by the number of axis indexes elapsed so far. The averaged
     * measures use true, so indexes without data do not pull their average down.
     */
    public static final boolean showAverageLine[] = {false, false, false, false, false, false, true, true, true, false,
                                                     false, false, true, true, true};
    /**
     * Unit suffixes for legends, with one row per chart type and one column per unit system (0
     * metric, 1 imperial, matching metricFactors and imperialFactors). Rows 8 and 15 add a third
     * column, and rows 15 to 17 go beyond the 15 chart titles.
     */
    public static final String[][] unitLabelsLong = {{"", ""}, {" (points)", " (points)"}, {" (min)", " (min)"},
            {" (steps)", "(steps)"}, {" (kcal)", " (kcal)"}, {" (km)", " (mile)"}, {" (h:m)", " (h:m)"},
            {" (bpm)", " (bpm)"}, {" (kg)", " (lb)","(st/lb)"}, {" (hours)", " (hours)"},
            {" (bpm)", " (bpm)"}, {" (bpm)", " (bpm)"}, {" (kg)", " (lb)"}, {" (reps)", " (reps)"},
            {" (%)", " (%)"}, {" (kg)", " (lb)", "(st/lb)"}, {" (km/h)", " (mph)"}, {" (/km)", " (/mile)"}};
    /**
     * Short unit suffixes in the same row and column layout as unitLabelsLong.
     */
    public static final String[][] unitLabelsShort = {{"", ""}, {" points", " points"}, {" min", " min"},
            {" steps", " steps"}, {" kcal", " kcal"}, {" km", " miles"}, {"", ""},
            {" bpm", " bpm"}, {" kg", " lb"}, {" active hours", " active hours"},
            {" bpm", " bpm"}, {" bpm", " bpm"}, {" kg", " lb"}, {" reps", " reps"},
            {" %", " %"}, {" kg", " lb"}, {" km/h", " mph"}, {" /km", " /mile"}};
    /**
     * Suffixes returned by getPrimaryUnitLabel and getSecondaryUnitLabel, looked up by type and
     * unitSystem. Rows 6, 8 and 15 hold no unit text in either column.
     */
    public static final String[][] unitLabelsCompact = {{"", ""}, {" points", " points"}, {" min", " min"},
            {" steps", " steps"}, {" kcal", " kcal"}, {" km", " miles"}, {"", ""},
            {" bpm", " bpm"}, {"", ""}, {" active hours", " active hours"},
            {" bpm", " bpm"}, {" bpm", " bpm"}, {" kg", " lb"}, {" reps", " reps"},
            {" %", " %"}, {"", ""}, {" km/h", " mph"}, {" /km", " /mile"}};
    /**
     * Spelled-out suffixes in the same layout, but with only 16 rows (types 0 to 15).
     */
    public static final String[][] unitLabelsVerbose = {{"", ""}, {" heart points", " heart points"}, {" move minutes", " move minutes"},
            {" steps", " steps"}, {" kcal", " kcal"}, {" km", " mile"}, {" h:m", " h:m"},
            {" bpm", " bpm"}, {" kg", " lb"}, {" active hours", " active hours"},
            {" bpm", " bpm"}, {" bpm", " bpm"}, {" kg", " lb"}, {" reps", " reps"},
            {" %", " %"}, {" kg", " lb"}};
    /**
     * Abbreviated suffixes appended after the Avg and Tot figures in the legends that
     * buildFromPoints, buildFromDailyCounts and buildDataSets build.
     */
    public static final String[][] unitLabelsAbbrev = {{"", ""}, {" pts", " pts"}, {" min", " min"},
            {" steps", " steps"}, {" kcal", " kcal"}, {" km", " mls"}, {"", ""},
            {" bpm", " bpm"}, {" kg", " lb"}, {" hrs", " hrs"},
            {" bpm", " bpm"}, {" bpm", " bpm"}, {" kg", " lb"}, {" reps", " reps"},
            {" %", " %"}, {" kg", " lb"}, {" km/h", " mph"}, {" /km", " /mile"}};
    /**
     * Distance factors indexed by unitSystem and applied to type 5 values. 0.001 turns metres into
     * kilometres and 0.00062137103 turns metres into miles, so 5000 m becomes 5 km or about 3.107
     * miles.
     */
    public static final float[] metricFactors = {0.001f, 0.00062137103f};
    /**
     * Mass factors indexed by unitSystem, applied to resistance sums in buildFromPoints. 1 keeps
     * kilograms and 2.20462 gives pounds, so a sum of 100 becomes about 220.46 under unit system
     * 1.
     */
    public static final float[] imperialFactors = {1f, 2.2046200F};
    /**
     * Speed factors per unit system, turning metres per second into km/h (times 3.6) or mph (times
     * 2.236936). For example 10 m/s gives 36 km/h or about 22.37 mph.
     */
    public static final float[] speedFactors = {3.6f, 2.236936f};

    //Charts
    ChartValueFormatter barStyle = new ChartValueFormatter(true);
    /**
     * Formatter for line-style values. buildFromDailyCounts also uses it directly for its Avg
     * figure, and setRestingHeartRate attaches it to the sets it builds.
     */
    ValueLabelFormatter lineStyle = new ValueLabelFormatter();
    /**
     * Formatter that fills only index 6 (activity duration) in the three arrays below.
     */
    ChartTimeFormatter sleepStyle = new ChartTimeFormatter();
    /**
     * Formatter per chart type (16 slots, types 0 to 15), used for the Avg and Tot text in legends
     * and limit lines and returned by getRenderer. Only three objects fill the slots, so state set
     * through one slot, such as a goal, is shared by every type mapped to the same object.
     */
    private ValueFormatter[] chartStyles = {barStyle, lineStyle, barStyle, barStyle, barStyle, lineStyle, sleepStyle,
                               barStyle, lineStyle, barStyle, lineStyle, lineStyle, lineStyle, barStyle,
                               lineStyle, lineStyle};
    /**
     * Same slot layout as chartStyles. These are the formatters attached to the data sets
     * themselves in buildChartData, the data set constructor and the sleep constructor.
     */
    private ValueFormatter[] lineRenderers = {barStyle, lineStyle, barStyle, barStyle, barStyle, lineStyle, sleepStyle,
                                 barStyle, lineStyle, barStyle, lineStyle, lineStyle, lineStyle, barStyle,
                                 lineStyle, lineStyle};
    /**
     * The same three objects seen as ValueCallback, so onGoalChanged for a type reaches the
     * formatter that renders that type's values.
     */
    private FitChartBuilder.ValueCallback[] valueCallbacks = {barStyle, lineStyle, barStyle, barStyle, barStyle, lineStyle, sleepStyle,
            barStyle, lineStyle, barStyle, lineStyle, lineStyle, lineStyle, barStyle,
            lineStyle, lineStyle};
    /**
     * Null when there is nothing to draw. buildChartData turns an empty list into null, so callers
     * only need to test for null.
     */
    ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> lineDataSets;
    /**
     * Follows the same null rule as lineDataSets, for the bar side.
     */
    ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> barDataSets;
    /**
     * Dashed line at the primary average. buildDataSets creates it only when the average is above
     * zero, and otherwise it stays null.
     */
    public LimitLine primaryLimitLine = null;
    /**
     * Dashed line at the secondary average. buildDataSets or buildSleepData create it only for a
     * positive average.
     */
    public LimitLine secondaryLimitLine = null;
    /**
     * Copied from showAverageLine for the current types at the start of each build, and used to
     * choose the divisor in buildDataSets.
     */
    boolean primaryAverageEnabled = false;
    boolean secondaryAverageEnabled = false;

    //Misc variables
    int primaryType = 0;
    /**
     * Type shown as bars. The main constructor and buildChartData set it to 0 for types 10 to 13
     * while building and restore it afterwards.
     */
    int secondaryType = 0;
    /**
     * Column into the unit label tables and factor arrays. It is read from the preference keyed
     * "1", or passed to the data set constructor.
     */
    private int unitSystem;
    /**
     * Period code from the caller. findGoalValue scales goals for codes 4, 5 and 6, and the
     * label-end checks compare day of week, week start and month for those same codes.
     */
    int periodType = 0;
    /**
     * Value used for weight (type 8) buckets with no data before any weight has appeared.
     * initialSecondaryValue plays the same role for body fat (type 14).
     */
    public float initialPrimaryValue = 0f;
    /**
     * Stays -1 unless the query has a positive timeout. In that case the constructor copies the
     * caller's limits into it and into secondaryLimit.
     */
    public float primaryLimit = -1f;
    public float initialSecondaryValue = 0f;
    public float secondaryLimit = -1f;
    /**
     * -1 means no goal was found. updateGoals, updateSleepGoal and setGoals set it.
     */
    public double primaryGoal = -1d;
    public double secondaryGoal = -1d;
    /**
     * Largest value seen on the line side. Builders raise it while adding entries, and some
     * replace it with the data set's own maximum.
     */
    float primaryMax = 0f;
    float secondaryMax = 0f;
    /**
     * Maps timestamps to x indexes and back. Every builder places entries through indexOfTime, so
     * it must exist before any build runs.
     */
    DateAxisFormatter axisFormatter;
    /**
     * Holds the sets of the current build. Builders that receive a holder add to it rather than
     * replace it.
     */
    private DataSetHolder dataHolder = null;
    private Context appContext;
    /**
     * Chart options of the current build. setRestingHeartRate writes the resting type back into
     * its page fields.
     */
    ChartOptions config = null;
    public HeartRateRepository.HeartRateResult extraData = null;
    /**
     * Created on the first getRenderer call for types 8 or 15 and reused afterwards, with its unit
     * index refreshed on each call.
     */
    private CheckmarkValueFormatter cachedRenderer = null;

    //Averaging
    long primaryAverage = 0;
    /**
     * Running means and day counts shared by accumulateAverages and flushAverages.
     * buildFromSessions resets them before it uses them.
     */
    long secondaryAverage = 0;
    int primaryCount = 0;
    int secondaryCount = 0;
    /**
     * Sums of the flushed means, which buildFromSessions divides by the entry count for its legend
     * Avg.
     */
    long primaryTotal = 0;
    long secondaryTotal = 0;


    /**
     * Leaves every field at its default, so the getters return null, zero or -1 until something
     * sets a field.
     */
    public FitChartBuilder(){}

    /**
     * Builds the chart for two Fit queries, and the order of steps matters. First types 10 and 11
     * are cleared, then buckets and the other sources become sets, then goals are looked up. Only
     * after that are the raw types restored, so setRestingHeartRate can replace one side with
     * resting heart rate entries.
     */
    public FitChartBuilder(Context context, int period, List<Bucket> primaryBuckets, List<Bucket> secondaryBuckets,
                           long starttime, long endtime, ChartOptions query, int maxlabels, AppSettings settings, List<Goals> goals,
                           int primaryQuery, int secondaryQuery, HeartRateRepository.HeartRateResult heartRateResult, FitDataHelper.SleepDurationResult sleepResult,
                           ArrayList<DataSet> heartDataSets, float hrValue, float hrLimit, float rhrValue, float rhrLimit){
        // Read before building, because the distance and mass conversions in the builders index
        // the factor arrays with it.
        unitSystem = settings.getIntSettingFromPrefs("1");
        initialPrimaryValue = hrValue;
        initialSecondaryValue = rhrValue;
        // Limits are copied only for queries with a positive timeout; otherwise both stay -1.
        if (query.timeout > 0){
            primaryLimit = hrLimit;
            secondaryLimit = rhrLimit;
        }
        appContext = context;
        config = query;
        extraData = heartRateResult;
        // The axis must exist before buildChartData, as every builder places entries through
        // indexOfTime. The week start comes from preference "6".
        axisFormatter = new DateAxisFormatter(context, period, starttime, endtime, query.rowCount, settings.getIntSettingFromPrefs("6"));

        //Some corrections to the selected types
        primaryType = query.pageIndex;
        secondaryType = query.pageSize;
        // Types 10 and 11 have no entry in the data type tables, so one side is set to 0 while
        // building. When both sides hold 10 or 11, only the secondary side is cleared.
        if(secondaryType == 10 || secondaryType == 11){
            secondaryType = 0;
        }
        else if(primaryType == 10 || primaryType == 11){
            primaryType = 0;
        }

        // Builds from buckets (showBuckets is true), so the data set list argument is null and is
        // never read on this path.
        buildChartData(period, primaryBuckets, secondaryBuckets, null, starttime, endtime, query, true, settings, primaryQuery,
                secondaryQuery, sleepResult, heartDataSets);
        // Goals are looked up with the corrected types, so a side cleared above is looked up as
        // type 0. The query ids, hints and labels decide which goals match.
        updateGoals(goals, settings, query.selectedIds, query.excludedIds, query.hints, query.labels);

        // Restores the raw types so the getters and setRestingHeartRate see 10 and 11 again.
        primaryType = query.pageIndex;
        secondaryType = query.pageSize;
        // Type 10 charts heartRateResult.samples and type 11 charts its restingSamples. The
        // secondary flag sends the entries to the bar side when that side asked for the type, and
        // to the line side otherwise.
        if ((secondaryType == 10 || primaryType == 10 ) && heartRateResult != null){
            setRestingHeartRate(heartRateResult.samples, 10, secondaryType == 10);
        }
        if ((secondaryType == 11 || primaryType == 11) && heartRateResult != null){
            setRestingHeartRate(heartRateResult.restingSamples, 11,secondaryType == 11);
        }
    }

    /**
     * Fills dataHolder from the sources chosen by the query codes, then moves its sets into
     * lineDataSets and barDataSets. Builders run in a fixed order (buckets, daily counts,
     * sessions, exercise points). Each later builder receives the holder so far and may overwrite
     * its line or bar set.
     */
    private void buildChartData(int period, List<Bucket> primaryBuckets, List<Bucket> secondaryBuckets, List<DataSet> dataSets,
                                long starttime, long endtime, ChartOptions query, boolean showBuckets, AppSettings settings,
                                int primaryQuery, int secondaryQuery, FitDataHelper.SleepDurationResult sleepResult, ArrayList<DataSet> heartRateSessions){
        periodType = period;
        // showAverageLine is read here, before types 12 and 13 are cleared below, so those types
        // keep their own average rule.
        primaryAverageEnabled = showAverageLine[primaryType];
        secondaryAverageEnabled = showAverageLine[secondaryType];
        lineDataSets = new ArrayList<>();
        barDataSets = new ArrayList<>();

        // Types 12 and 13 come from exercise points, not buckets, so one side is set to 0 while
        // the bucket builders run. If the secondary side holds 12 or 13, that side is cleared,
        // isRestingHR is dropped and the line side keeps its type. Otherwise the primary side is
        // cleared.
        boolean isHeartRate = secondaryType == 13 || secondaryType == 12, isRestingHR = primaryType == 13 ||
                primaryType == 12;
        if (isHeartRate || isRestingHR){
            if (secondaryType == 13 || secondaryType == 12){
                isRestingHR = false;
                secondaryType = 0;
            }
            else{
                isHeartRate = false;
                primaryType = 0;
            }
        }

        if (showBuckets){
            // Primary codes 3, 8 and 0 do not use bucket values. Code 3 goes to
            // buildFromDailyCounts and code 8 to buildFromSessions.
            if ((primaryQuery != 3) && (primaryQuery != 8) && (primaryQuery != 0)){
                dataHolder = buildFromBuckets(primaryBuckets, settings, query, period, starttime, false);
            }

            // Secondary codes 3, 9 and 0 skip bucket building the same way, with 9 handled by
            // buildFromSessions. This second call passes useTypeFilter as true, which turns off
            // the combined sleep path and the hint-driven per-day mode in buildFromBuckets.
            if ((secondaryQuery != 3) && (secondaryQuery != 9) && (secondaryQuery != 0)){
                DataSetHolder holder = buildFromBuckets(secondaryBuckets, settings, query, period, starttime, true);
                // When both holders exist, the three line sets of the first (primary) are kept and
                // the bar set is taken from the second (secondary).
                if ((dataHolder == null) && (holder != null))
                    dataHolder = holder;
                else if (holder != null){
                    dataHolder.barData = holder.barData;
                }
            }

            // Daily counts serve only one side, and a primary code of 3 takes precedence over a
            // secondary one.
            if (primaryQuery == 3)
                dataHolder = buildFromDailyCounts(dataHolder, primaryBuckets, settings, period);
            else if (secondaryQuery == 3)
                dataHolder = buildFromDailyCounts(dataHolder, secondaryBuckets, settings, period);

            // Either sleep code runs a single call, which can fill both sides at once.
            if ((primaryQuery == 8) || (secondaryQuery == 9))
                dataHolder = buildFromSessions(dataHolder, sleepResult, query, secondaryQuery == 9, primaryQuery == 8);

            // Exercise points run last, so any side they produce entries for replaces what the
            // earlier builders made.
            if(isHeartRate || isRestingHR)
                dataHolder = buildFromPoints(dataHolder, heartRateSessions, query);
        }
        else{
            // With an empty list the method returns before publishing, so lineDataSets and
            // barDataSets stay as the empty lists made above rather than null.
            if (dataSets.size() == 0)
                return;
            dataHolder = buildFromDataSets(dataSets, 0, settings);
        }

        // Restores 12 or 13 cleared above, so the formatter lookups below and the getters use the
        // exercise type.
        if ((query.pageSize == 13) || (query.pageSize == 12))
            secondaryType = query.pageSize;
        else if ((query.pageIndex == 13) || (query.pageIndex == 12))
            primaryType = query.pageIndex;
        // No source produced a holder, so both lists become null.
        if (dataHolder == null){
            lineDataSets = null;
            barDataSets = null;
            return;
        }
        // The list order is average line, then extra line, then the main line last.
        if (dataHolder.lineData != null){
            if (dataHolder.averageLineData != null)
                lineDataSets.add(dataHolder.averageLineData);
            if (dataHolder.extraLineData != null)
                lineDataSets.add(dataHolder.extraLineData);
            // The formatter is chosen by the primary type restored above.
            dataHolder.lineData.setValueFormatter(lineRenderers[primaryType]);
            lineDataSets.add(dataHolder.lineData);
        }
        if (dataHolder.barData != null){
            // The goal is pushed before the formatter is attached. From the main constructor
            // secondaryGoal is still -1 here, and updateGoals pushes the real goal afterwards.
            valueCallbacks[secondaryType].onGoalChanged(secondaryGoal);
            dataHolder.barData.setValueFormatter(lineRenderers[secondaryType]);
            barDataSets.add(dataHolder.barData);
        }
        // Empty lists become null so callers test only for null.
        if (lineDataSets.size() == 0){
            lineDataSets = null;
            if (dataHolder != null)
                dataHolder.lineData = null;
        }
        if (barDataSets.size() == 0){
            barDataSets = null;
            if (dataHolder != null)
                dataHolder.barData = null;
        }
    }

    /**
     * Sums the stage durations named by the selected activity ids. Ids outside 80 to 84 add
     * nothing, and deepSleep is never added. Id 80 alone replaces the sum with start, end,
     * activity and pure sleep together, while id 80 among other ids adds only sleepActivity. For
     * example ids [80] give startSleep + endSleep + sleepActivity + pureSleep, and ids [80, 83]
     * give sleepActivity + pureSleep.
     */
    public static long sumDurationsWithSleep(long startSleep, long endSleep, long pureSleep, long lightSleep,
                                             long deepSleep, long sleepActivity, ArrayList<Integer> activityIds){
        Integer id;
        int count = activityIds.size();
        boolean multiple = false;
        long result = 0;

        // An empty list also counts as multiple, and the short-circuit keeps get(0) from running
        // on it.
        if ((count != 1) || (activityIds.get(0) != 80))
            multiple = true; //Multiple activities are selected

        // Each listed id adds its duration once, so a duplicated id is counted twice.
        for (int i = 0; i < count; i++){
            id = activityIds.get(i);
            switch(id){
                case 83:{
                    result += pureSleep;
                    break;
                }
                case 84:{
                    result += lightSleep;
                    break;
                }
                case 82:{
                    result += startSleep;
                    break;
                }
                case 81:{
                    result += endSleep;
                    break;
                }
                case 80:{
                    if (multiple)
                        result += sleepActivity;
                    else
                        result = startSleep + endSleep + sleepActivity + pureSleep;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Works like sumDurationsWithSleep but with no single-id case. Id 80 adds sleepActivity minus
     * lightSleep, so sleepActivity 28800 with lightSleep 3600 adds 25200. accumulateAverages calls
     * it with the configured id lists.
     */
    public static long sumActivityDurations(long startSleep, long endSleep, long pureSleep, long lightSleep,
                                            long deepSleep, long sleepActivity, ArrayList<Integer> activityIds){
        Integer id;
        int count = activityIds.size();
        long result = 0;

        for (int i = 0; i < count; i++){
            id = activityIds.get(i);
            switch(id){
                case 80:{
                    result += (sleepActivity - lightSleep);
                    break;
                }
                case 81:{
                    result += endSleep;
                    break;
                }
                case 82:{
                    result += startSleep;
                    break;
                }
                case 83:{
                    result += pureSleep;
                    break;
                }
                case 84:{
                    result += lightSleep;
                    break;
                }
            }
        }
        return result;
    }

    public ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> getBarDataSets(){
        return barDataSets;
    }

    public ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> getLineDataSets(){
        return lineDataSets;
    }

    public int getSecondaryType(){
        return secondaryType;
    }

    public double getSecondaryGoal(){
        return secondaryGoal;
    }

    public float getSecondaryMax(){
        return secondaryMax;
    }

    public String getSecondaryUnitLabel(){
        return unitLabelsCompact[secondaryType][unitSystem];
    }

    public LineDataSet getPrimaryLineDataSet(){
        return (dataHolder != null) ? dataHolder.lineData : null;
    }
    public LineDataSet getAverageLineDataSet() { return (dataHolder != null) ? dataHolder.averageLineData : null; }
    public LineDataSet getExtraLineDataSet() { return (dataHolder != null) ? dataHolder.extraLineData : null; }

    public int getPrimaryType(){
        return primaryType;
    }

    public float getPrimaryMax(){
        return primaryMax;
    }

    public String getPrimaryUnitLabel(){
        return unitLabelsCompact[primaryType][unitSystem];
    }

    public int getUnitSystem(){
        return unitSystem;
    }

    public DateAxisFormatter getTimeAxis(){
        return axisFormatter;
    }

    /**
     * Last valid x index of the axis, or 0 when there is no axis or it has no indexes.
     */
    public int getLastIndex(){
        if (axisFormatter == null)
            return 0;
        int count = axisFormatter.getCount();
        if (count > 0)
            return count - 1;
        else
            return 0;
    }

    public double getPrimaryGoal(){
        return primaryGoal;
    }

    public ChartOptions getConfig(){
        return config;
    }

    /**
     * Implemented by the formatters in valueCallbacks. onGoalChanged hands each of them the goal
     * for the type it renders.
     */
    public interface ValueCallback{
        void onGoalChanged(double newGoal);
    }

    /**
     * Constructor for dataset charts
     * @param dataType The type of chart
     * @param dataSet A line dataset
     * @param currentTimeSetting The unit system
     * @param query Chart options
     * @param context An activity context
     */
    public FitChartBuilder(int dataType, LineDataSet dataSet, int currentTimeSetting, ChartOptions query, Context context){
        // Builds a single line chart from a ready data set. Nothing is read from Fit here, and the
        // bar side stays null.
        unitSystem = currentTimeSetting;
        config = query;
        primaryType = dataType;
        dataHolder = new DataSetHolder();
        dataHolder.lineData = dataSet;
        // The period comes from the options' column count, the same field that setRestingHeartRate
        // tests.
        periodType = config.columnCount;
        // dataSet must be non-null, since its formatter and maximum are read straight away.
        dataHolder.lineData.setValueFormatter(lineRenderers[primaryType]);
        lineDataSets = new ArrayList<>();
        lineDataSets.add(dataHolder.lineData);
        // primaryMax is taken from the set as given, with no unit conversion.
        primaryMax = dataHolder.lineData.getYMax();
        // The axis spans the two calendars of the options callback rather than an explicit start
        // and end.
        axisFormatter = new DateAxisFormatter(context, periodType, query.callback.firstCalendar.getTimeInMillis(),
                    query.callback.secondCalendar.getTimeInMillis(), query.rowCount, AppSettings.getWeekStart(context));
    }

    /**
     * Builds the datasets from a data set list
     * @param dataSets The data sets from which to build
     * @param dataType Unused
     * @param settings App settings
     * @return A holder with the line and bar data sets built from the data
     */
    private DataSetHolder buildFromDataSets(List<DataSet> dataSets, int dataType, AppSettings settings){
        ArrayList<com.github.mikephil.charting.data.BarEntry> barEntries = new ArrayList<>();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        float pureTotal = 0, extraTotal = 0, pureValue, extraValue;
        DataPoint point;
        DataSet set;
        Iterator<DataSet> it = dataSets.iterator();

        // Each raw point becomes its own entry at the axis index of its timestamp, so two points
        // on one index give two entries there.
        while(it.hasNext()){
            set = it.next();
            if (!set.isEmpty()){
                List<DataPoint> points = set.getDataPoints();
                Iterator<DataPoint> it2 = points.iterator();
                while(it2.hasNext()){
                    point = it2.next();
                    // A set whose type matches the primary name never reaches the secondary
                    // branch, so when both types are equal all points go to the line.
                    if (set.getDataType().getName().equals(fieldNames[primaryType])){
                        if (isFloatField[primaryType])
                            pureValue = point.getValue(fieldKeys[primaryType]).asFloat();
                        else
                            pureValue = point.getValue(fieldKeys[primaryType]).asInt();
                        // Distance is scaled for the unit system before it enters the total and
                        // the maximum.
                        if (primaryType == 5)
                            pureValue = pureValue * metricFactors[unitSystem];
                        lineEntries.add(new Entry(axisFormatter.indexOfTime(point.getTimestamp(TimeUnit.MILLISECONDS)), pureValue));
                        pureTotal += pureValue;
                        if (pureValue > primaryMax)
                            primaryMax = pureValue;
                    }
                    else if (set.getDataType().getName().equals(fieldNames[secondaryType])){
                        if (isFloatField[secondaryType])
                            extraValue = point.getValue(fieldKeys[secondaryType]).asFloat();
                        else
                            extraValue = point.getValue(fieldKeys[secondaryType]).asInt();
                        if (secondaryType == 5)
                            extraValue = extraValue * metricFactors[unitSystem];
                        barEntries.add(new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(point.getTimestamp(TimeUnit.MILLISECONDS)), extraValue));
                        extraTotal += extraValue;
                        if (extraValue > secondaryMax)
                            secondaryMax = extraValue;
                    }
                }
            }
        }
        // This path passes no extra or average line entries and no filter lists.
        return buildDataSets(lineEntries, barEntries, pureTotal, extraTotal, null, null, settings, null, null);
    }

    /**
     * Builds the datasets from a Google bucket list
     * @param buckets The buckets from which to build
     * @param settings App settings
     * @param query Chart options
     * @param period The period type
     * @param firstTime Unused
     * @param useTypeFilter True when the buckets belong to the secondary query
     * @return A holder with the data sets built from the buckets
     */
    private DataSetHolder buildFromBuckets(List<Bucket> buckets, AppSettings settings, ChartOptions query, int period, long firstTime, boolean useTypeFilter){
        // Each bucket is read set by set. For every data set, the points of the matching type are
        // summed into one value, which becomes one entry at the bucket's start index. When per-day
        // sleep mode is on, the sums are instead folded into running daily means and written once
        // per label.
        Iterator<Bucket> bucketIterator = buckets.iterator();
        Iterator<DataSet> setIterator;
        Iterator<DataPoint> pointIterator;
        DataSet set;
        DataPoint point;
        float pureValue, extraValue, averageValue, extraLineValue;
        ArrayList<com.github.mikephil.charting.data.BarEntry> barEntries = new ArrayList<>();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        ArrayList<Entry> extraLineEntries = new ArrayList<>();
        ArrayList<Entry> averageLineEntries = new ArrayList<>();
        Bucket bucket;
        int bucketCount;
        int listIndex = 0;
        float pureTotal = 0, extraTotal = 0;
        //Running sums, day counts and averages used when pure sleep is shown
        long extraSum = 0, extraCount = 0, extraAverage = 0, pureSum = 0, pureCount = 0, pureAverage = 0;
        // selectedIds become the hint names that filter the secondary side, and excludedIds become
        // the label names that filter the primary side.
        ArrayList<Integer> filterFrom = query.selectedIds, filterTo = query.excludedIds;
        if (filterFrom.size() == 1){ //A single sleep activity is expanded to the pure sleep activities
            if (Goals.FITNESS_ACTIVITIES[filterFrom.get(0)].equals("sleep"))
                filterFrom = Goals.getPureSleepActivities();
        }
        // Ids become activity name strings so they can be compared with bucket and point
        // activities.
        ArrayList<String> hintStrings = new ArrayList<>(filterFrom.size());
        for (int i = 0; i < filterFrom.size(); i++)
            hintStrings.add(i,Goals.FITNESS_ACTIVITIES[filterFrom.get(i)]);

        if (filterTo.size() == 1){ //A single sleep activity is expanded to the pure sleep activities
            if (Goals.FITNESS_ACTIVITIES[filterTo.get(0)].equals("sleep"))
                filterTo = Goals.getPureSleepActivities();
        }
        ArrayList<String> labelStrings = new ArrayList<>(filterTo.size());
        for (int i = 0; i < filterTo.size(); i++)
            labelStrings.add(i,Goals.FITNESS_ACTIVITIES[filterTo.get(i)]);

        // Per-day mode for the secondary side needs selected ids that Goals.isSleepActivityFromInt
        // accepts, secondary type 6, a period code of at least 4, and the primary pass
        // (useTypeFilter false).
        boolean hasHints = Goals.isSleepActivityFromInt(filterFrom) && (secondaryType == 6) && (period >= 4) && (!useTypeFilter);
        // The primary condition has no pass check of its own; showPureSleep below pairs it with
        // the secondary pass instead.
        boolean hasLabels = Goals.isSleepActivityFromInt(filterTo) && (primaryType == 6) && (period >= 4);
        // The mode is chosen per pass. The primary pass uses the hint condition and the secondary
        // pass uses the label condition.
        boolean showPureSleep = (hasHints && !useTypeFilter) || (hasLabels && useTypeFilter);
        Calendar handlerCal = null;
        // Offset added to bucket start times in per-day mode, shifting where a day begins before
        // it is compared with the next bucket.
        long timeOffset = settings.getMillisUntilNextReminder();
        int rowPeriod = HistoryFragment.monthSteps[query.rowCount];
        long startTime;
        // Both sides show activity duration on the primary pass. The same points then feed the
        // line through labels and the bars through hints.
        boolean combinedSleep = (primaryType == 6) && (secondaryType == 6) && (!useTypeFilter);
        // Each flag becomes true at the first bucket of type 3 whose matching name list is
        // non-empty, and stays true for the remaining buckets.
        boolean primarySegmentFilter = false, secondarySegmentFilter = false;
        String activity;

        bucketCount = buckets.size();
        while (bucketIterator.hasNext()){
            bucket = bucketIterator.next();
            startTime = bucket.getStartTime(TimeUnit.MILLISECONDS);
            bucket.getEndTime(TimeUnit.MILLISECONDS);
            // In per-day mode handlerCal is set once from the first bucket. After that it holds
            // the start of the current label for the day and month comparisons.
            if (showPureSleep){
                startTime += timeOffset;
                if (handlerCal == null){
                    handlerCal = Calendar.getInstance(); //We use a local variable here, so that we don't upset the calendar in CustomDateTimePicker
                    handlerCal.setTimeInMillis(startTime);
                }
            }

            if (bucket.getBucketType() == 3) { //Buckets of type 3 carry an activity: keep only the selected ones
                if (hintStrings.size() > 0)
                    secondarySegmentFilter = true;
                if (labelStrings.size() > 0)
                    primarySegmentFilter = true;
                activity = bucket.getActivity();
                // A bucket with no activity is kept. One whose activity is in neither list is
                // skipped, and that continue also skips the listIndex increment at the end of the
                // loop.
                if (activity != null){
                    boolean isContained = hintStrings.contains(activity);
                    if (!isContained)
                        isContained = labelStrings.contains(activity);
                    if (!isContained){
                        continue;
                    }
                }
            }
            else
                activity = null;
            // Per-bucket sums. pureValue gathers whichever side a set matches and is cleared after
            // each set.
            pureValue = 0;
            extraValue = 0;
            setIterator = bucket.getDataSets().iterator();
            while(setIterator.hasNext()){
                set = setIterator.next();
                if (!set.isEmpty()){
                    // The max and min sums are kept per set, and only types 7, 8 and 14 fill them.
                    averageValue = 0;
                    extraLineValue = 0;
                    pointIterator = set.getDataPoints().iterator();
                    while(pointIterator.hasNext()){
                        point = pointIterator.next();
                        String name = set.getDataType().getName();
                        float value;
                        if (name.equals(dataTypeNames[primaryType])){ //Primary value
                            if (primaryType == 6){ //Activity durations are filtered by the activity of each point
                                String pointActivity = point.getValue(Field.FIELD_ACTIVITY).asActivity();
                                // Labelled activity durations go to the line side: into pureSum in
                                // per-day mode, otherwise into pureValue.
                                if (labelStrings.contains(pointActivity)){
                                    if (hasLabels)
                                        pureSum += (long)point.getValue(fieldKeysStatic[primaryType]).asInt();
                                    else
                                        pureValue += (float)point.getValue(fieldKeysStatic[primaryType]).asInt();
                                }
                                // The rest of this block runs only in combined sleep mode, and
                                // only for points whose activity is also a hint. Such a point adds
                                // to the bar side through extraValue, or through extraSum in
                                // per-day mode. It never reaches the shared add below.
                                if (!combinedSleep || !hintStrings.contains(pointActivity))
                                    continue;
                                if (!showPureSleep){
                                    extraValue += (float)point.getValue(fieldKeysStatic[secondaryType]).asInt();
                                    continue;
                                }
                                extraSum += (long)point.getValue(fieldKeysStatic[secondaryType]).asInt();
                                continue;
                            }
                            // Without a segment filter every point counts. Types 7, 8 and 14 also
                            // sum the max field into averageValue and the min field into
                            // extraLineValue for the two extra lines.
                            if (!primarySegmentFilter){
                                if (isFloatField[primaryType]){
                                    if (primaryType == 7 || primaryType == 8 || primaryType == 14){
                                        averageValue += point.getValue(Field.FIELD_MAX).asFloat();
                                        extraLineValue += point.getValue(Field.FIELD_MIN).asFloat();
                                    }
                                    value = point.getValue(fieldKeysStatic[primaryType]).asFloat();
                                }
                                else
                                    value = point.getValue(fieldKeysStatic[primaryType]).asInt();
                            }
                            else{
                                // With a segment filter, a point counts only when its bucket's
                                // activity is one of the labels.
                                if ((activity == null) || !labelStrings.contains(activity))
                                    continue;
                                if (isFloatField[primaryType])
                                    value = point.getValue(fieldKeysStatic[primaryType]).asFloat();
                                else
                                    value = point.getValue(fieldKeysStatic[primaryType]).asInt();
                            }
                        }
                        else{
                            // Points of a set that matches neither type name are skipped one by
                            // one.
                            if (!set.getDataType().getName().equals(dataTypeNames[secondaryType]))
                                continue;
                            if (secondaryType != 6){
                                if (!secondarySegmentFilter){
                                    if (isFloatField[secondaryType])
                                        value = point.getValue(fieldKeysStatic[secondaryType]).asFloat();
                                    else
                                        value = point.getValue(fieldKeysStatic[secondaryType]).asInt();
                                }
                                else{
                                    if ((activity == null) || !hintStrings.contains(activity))
                                        continue;
                                    if (isFloatField[secondaryType])
                                        value = point.getValue(fieldKeysStatic[secondaryType]).asFloat();
                                    else
                                        value = point.getValue(fieldKeysStatic[secondaryType]).asInt();
                                }
                            }
                            else{
                                // Activity duration on the bar side is filtered per point by the
                                // point's own activity, not by the bucket's activity.
                                if (!hintStrings.contains(point.getValue(Field.FIELD_ACTIVITY).asActivity()))
                                    continue;
                                if (showPureSleep){
                                    extraSum += (long)point.getValue(fieldKeysStatic[secondaryType]).asInt();
                                    continue;
                                }
                                value = point.getValue(fieldKeysStatic[secondaryType]).asInt();
                            }
                        }
                        // A set matches only one side by name, so this sum belongs to that side.
                        pureValue += value;
                    }
                    // Outside per-day mode, each set's sum is written straight away: as a line
                    // entry if the set is of the primary type, and as a bar entry otherwise.
                    if (!showPureSleep){
                        if (set.getDataType().getName().equals(dataTypeNames[primaryType]) && (primaryType != 9)){ //Active hours are handled in buildFromDailyCounts
                            if (!primarySegmentFilter || ((activity != null) && labelStrings.contains(activity))){
                                if (primaryType == 5)
                                    pureValue = pureValue * metricFactors[unitSystem];
                                // A zero sum writes no entry, so indexes with nothing show gaps
                                // rather than zero points.
                                if (pureValue != 0){
                                    // With a segment filter, several activity buckets can start at
                                    // one x index, so a value at the same index as the last entry
                                    // is merged into it. For example walking 1200 and running 800
                                    // steps at index 3 give a single entry of 2000.
                                    if (primarySegmentFilter) {
                                        com.github.mikephil.charting.data.Entry oldLineEntry, newLineEntry;
                                        int lastBucket = axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS));
                                        int lastListIndex = lineEntries.size();
                                        if (lastListIndex > 0){
                                            lastListIndex--;
                                            oldLineEntry = lineEntries.get(lastListIndex);
                                            if (oldLineEntry.getX() == lastBucket){
                                                newLineEntry = new com.github.mikephil.charting.data.Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)),
                                                        oldLineEntry.getY() + pureValue);
                                                lineEntries.remove(lastListIndex);
                                            }
                                            else
                                                newLineEntry = new com.github.mikephil.charting.data.Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), pureValue);
                                        }
                                        else
                                            newLineEntry = new com.github.mikephil.charting.data.Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), pureValue);
                                        lineEntries.add(newLineEntry);
                                    }
                                    else
                                        lineEntries.add(new com.github.mikephil.charting.data.Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), pureValue));
                                    // The total and the maximum count this bucket's own value, not
                                    // the merged entry.
                                    pureTotal += pureValue;
                                    if (pureValue > primaryMax)
                                        primaryMax = pureValue;
                                    // The max and min lines get a point only when their sum is
                                    // positive.
                                    if (averageValue > 0)
                                        averageLineEntries.add(new Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), averageValue));
                                    if (extraLineValue > 0)
                                        extraLineEntries.add(new Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), extraLineValue));
                                }
                                // In combined sleep mode the bar value comes from this same
                                // primary set, so it is written here instead of in the secondary
                                // branch.
                                if (combinedSleep && (extraValue != 0)){
                                    barEntries.add(new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), extraValue));
                                    extraTotal += extraValue;
                                    if (extraValue > secondaryMax)
                                        secondaryMax = extraValue;
                                }
                            }
                        }
                        else{
                            // The secondary branch repeats the primary steps for bars, with hints
                            // in place of labels. Active hours (9) are again left to
                            // buildFromDailyCounts.
                            if (!set.getDataType().getName().equals(dataTypeNames[secondaryType]) || (secondaryType == 9))
                                continue;
                            if (!secondarySegmentFilter || ((activity != null) && hintStrings.contains(activity))){
                                if (secondaryType == 5)
                                    pureValue = pureValue * metricFactors[unitSystem];
                                if (pureValue != 0){
                                    if (secondarySegmentFilter){
                                        com.github.mikephil.charting.data.BarEntry newBarEntry;
                                        com.github.mikephil.charting.data.Entry oldBarEntry;
                                        int lastBucket = axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS));
                                        int lastListIndex = barEntries.size();
                                        if (lastListIndex > 0){
                                            lastListIndex--;
                                            oldBarEntry = barEntries.get(lastListIndex);
                                            if (oldBarEntry.getX() == lastBucket){
                                                newBarEntry = new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)),
                                                        oldBarEntry.getY() + pureValue);
                                                barEntries.remove(lastListIndex);
                                            }
                                            else
                                                newBarEntry = new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), pureValue);
                                        }
                                        else
                                            newBarEntry = new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), pureValue);
                                        barEntries.add(newBarEntry);
                                    }
                                    else
                                        barEntries.add(new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), pureValue));
                                    extraTotal += pureValue;
                                    if (pureValue > secondaryMax)
                                        secondaryMax = pureValue;
                                }
                            }
                        }
                        // Cleared so the next set starts from zero.
                        extraValue = 0;
                        pureValue = 0;
                    }
                }
                else{
                    String name = set.getDataType().getName();
                    // Empty sets are filled only for weight (8) and body fat (14).
                    if (name.equals(dataTypeNames[8]) || name.equals(dataTypeNames[14])){
                        if (((secondaryType == 8) && name.equals(dataTypeNames[8])) || ((secondaryType == 14) && name.equals(dataTypeNames[14]))){
                            //No data: repeat the last known value
                            float lastValue;
                            // The last bar value is repeated, or the initial value is used when no
                            // bar exists yet. For weight bars that is initialPrimaryValue, and for
                            // body fat it is initialSecondaryValue.
                            if (barEntries.size() > 0)
                                lastValue = barEntries.get(barEntries.size() - 1).getY();
                            else
                                lastValue = (secondaryType == 8)?initialPrimaryValue:initialSecondaryValue;
                            extraTotal += lastValue;
                            if (lastValue > secondaryMax)
                                secondaryMax = lastValue;
                            barEntries.add(new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), lastValue));
                        }
                        else if (((primaryType == 8) && name.equals(dataTypeNames[8])) || ((primaryType == 14) && name.equals(dataTypeNames[14]))){
                            //No data: only the first and last buckets get a value
                            float lastValue;
                            // On the line side only the first and last buckets are filled. The
                            // first gets the initial value and clears any max and min points added
                            // so far, and the last repeats the final line entry. For example seven
                            // buckets with empty weight sets at positions 0 and 6 get points at
                            // just those two indexes.
                            if ((listIndex == 0) || (listIndex == buckets.size() - 1)){
                                if (listIndex == 0){
                                    lastValue = (primaryType == 8)?initialPrimaryValue:initialSecondaryValue;
                                    averageLineEntries.clear();
                                    extraLineEntries.clear();
                                }
                                else if (listIndex == buckets.size() - 1){
                                    lastValue = lineEntries.get(lineEntries.size() - 1).getY();
                                }
                                else
                                    lastValue = 0;
                                pureTotal += lastValue;
                                if (lastValue > primaryMax)
                                    primaryMax = lastValue;

                                if (lastValue > primaryMax)
                                    primaryMax = lastValue;

                                // All three lines get the same point, so the max and min lines
                                // start and end on the main line.
                                lineEntries.add(new Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), lastValue));
                                averageLineEntries.add(new Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), lastValue));
                                extraLineEntries.add(new Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), lastValue));
                            }
                        }
                    }
                }
            }
            // Per-day mode closes a label when the next bucket lands on a new day (period 4),
            // starts the configured week (5), or falls in a new month (6). The last bucket always
            // closes a label.
            if (showPureSleep){
                boolean isEndOfLabel = false;
                Calendar calendarEnd = null;
                if ((listIndex < (bucketCount - 1))){
                    Bucket bucket2 = buckets.get(listIndex + 1);
                    calendarEnd = Calendar.getInstance();
                    // The next bucket is shifted by the same offset, so both sides of the
                    // comparison use shifted times.
                    calendarEnd.setTimeInMillis(bucket2.getStartTime(TimeUnit.MILLISECONDS) + timeOffset);
                    if (period == 4){
                        if (handlerCal.get(Calendar.DAY_OF_WEEK) != calendarEnd.get(Calendar.DAY_OF_WEEK)){
                            isEndOfLabel = true;
                        }

                    }
                    else if (period == 5){
                        Calendar firstStartCal = Calendar.getInstance();
                        firstStartCal.setTimeInMillis(startTime);
                        // The week start is the same preference "6" value that the main
                        // constructor gives to DateAxisFormatter. A label ends when the current
                        // bucket does not start on that day but the next bucket does.
                        if ((firstStartCal.get(Calendar.DAY_OF_WEEK) != settings.getIntSettingFromPrefs("6"))
                                && (calendarEnd.get(Calendar.DAY_OF_WEEK) == settings.getIntSettingFromPrefs("6"))){
                            isEndOfLabel = true;
                        }
                    }
                    else if (period == 6){
                        if (handlerCal.get(Calendar.MONTH) != calendarEnd.get(Calendar.MONTH)){
                            isEndOfLabel = true;
                        }
                    }
                }
                else{
                    isEndOfLabel = true;
                }

                //Running averages of the daily values
                if (extraSum != 0){
                    // A zero day reuses the running mean instead of lowering it. For example bar
                    // sums of 420, 480 and 0 on three days give 420, then (420 x 1 + 480) / 2 =
                    // 450, then 450 again, and 450 is written when the label ends. Integer
                    // division truncates.
                    extraCount++;
                    if (extraCount > 1){
                        extraAverage = ((extraAverage * (extraCount - 1)) + extraSum) / extraCount;
                        extraSum = extraAverage;
                    }
                }
                else
                    extraSum = extraAverage;
                if (pureSum != 0){
                    pureCount++;
                    if (pureCount > 1){
                        pureAverage = ((pureAverage * (pureCount - 1)) + pureSum) / pureCount;
                        pureSum = pureAverage;
                    }
                }
                else
                    pureSum = pureAverage;

                // Writes the label's running means at the index of the bucket that closes it,
                // merging with an entry already at that index.
                if (isEndOfLabel){
                    if (pureSum != 0) {
                        com.github.mikephil.charting.data.Entry newEntry;
                        int lastBucket = axisFormatter.indexOfTime(startTime);
                        int lastListIndex = lineEntries.size();
                        if (lastListIndex > 0){
                            lastListIndex--;
                            com.github.mikephil.charting.data.Entry oldPointEntry = lineEntries.get(lastListIndex);
                            if (oldPointEntry.getX() == lastBucket){
                                newEntry = new Entry(axisFormatter.indexOfTime(startTime), pureSum + oldPointEntry.getY());
                                lineEntries.remove(lastListIndex);
                            }
                            else
                                newEntry = new Entry(axisFormatter.indexOfTime(startTime), (float)pureSum);
                        }
                        else
                            newEntry = new Entry(axisFormatter.indexOfTime(startTime), (float)pureSum);

                        lineEntries.add(newEntry);
                        pureTotal += (float)pureSum;
                    }
                    if (extraSum != 0) {
                        com.github.mikephil.charting.data.BarEntry newEntry;
                        int lastBucket = axisFormatter.indexOfTime(startTime);
                        int lastListIndex = barEntries.size();
                        if (lastListIndex > 0){
                            lastListIndex--;
                            com.github.mikephil.charting.data.Entry oldBarEntry = barEntries.get(lastListIndex);
                            if (oldBarEntry.getX() == lastBucket){
                                newEntry = new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(startTime), extraSum + oldBarEntry.getY());
                                barEntries.remove(lastListIndex);
                            }
                            else
                                newEntry = new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(startTime), (float)extraSum);
                        }
                        else
                            newEntry = new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(startTime), (float)extraSum);
                        barEntries.add(newEntry);
                        float extraSumValue = extraSum;
                        extraTotal += extraSumValue;
                        if (extraSumValue > secondaryMax)
                            secondaryMax = extraSumValue;
                    }
                    // The next label's comparisons start from the next bucket.
                    if (calendarEnd != null)
                        handlerCal = calendarEnd;
                    // Counts restart so the next label averages only its own days.
                    extraSum = 0;
                    pureSum = 0;
                    extraCount = 0;
                    pureCount = 0;
                }
                // When no label ends, the running means carry into the next bucket; after a label
                // end they are zero.
                extraAverage = extraSum;
                pureAverage = pureSum;
                extraSum = 0;
                pureSum = 0;
            }
            listIndex++;
        }
        // excludedIds go in as the primary filter and selectedIds as the secondary one, matching
        // the label and hint split above.
        return buildDataSets(lineEntries, barEntries, pureTotal, extraTotal, extraLineEntries,
                averageLineEntries, settings, query.excludedIds, query.selectedIds);
    }

    /**
     * Adds one day to the running means. The primary mean uses selectedIds and the secondary mean
     * uses excludedIds. The stage sums are scaled by 1000, since segment durations are collected
     * in seconds. A day whose sum is not positive is skipped and not counted, so days of 25200000
     * and 28800000 give a mean of 27000000.
     */
    private void accumulateAverages(long startSleep, long endSleep, long pureSleep, long lightSleep, long deepSleep, long sleepActivity, boolean primary, boolean secondary){
        if (primary){
            long long_change = (sumActivityDurations(startSleep, endSleep, pureSleep, lightSleep, deepSleep, sleepActivity, config.selectedIds))*1000;
            if (long_change > 0){
                primaryCount++;
                primaryAverage = ((primaryAverage * (primaryCount - 1)) + long_change) / primaryCount;
            }
        }
        if (secondary){
            long long_change = (sumActivityDurations(startSleep, endSleep, pureSleep, lightSleep, deepSleep, sleepActivity, config.excludedIds))*1000;
            if (long_change > 0){
                secondaryCount++;
                secondaryAverage = ((secondaryAverage * (secondaryCount - 1)) + long_change) / secondaryCount;
            }
        }
    }

    /**
     * The primary mean lands in the bars and the secondary mean in the line, so each one raises
     * the maximum of the side it is drawn on. A zero mean writes nothing, and barIndex is the x
     * index of the section being closed.
     */
    private void flushAverages(int barIndex, ArrayList<BarEntry> barEntries, ArrayList<Entry> lineEntries){
        //When a labeled section finishes, flush accumulated averages as entries then reset
        if (primaryAverage > 0){
            barEntries.add(new BarEntry(barIndex, (float)primaryAverage));
            primaryTotal += primaryAverage;
            if (primaryAverage > secondaryMax)
                secondaryMax = primaryAverage;
        }
        if (secondaryAverage > 0){
            lineEntries.add(new Entry(barIndex, (float)secondaryAverage));
            secondaryTotal += secondaryAverage;
            if (secondaryAverage > primaryMax)
                primaryMax = (float)secondaryAverage;
        }

        primaryAverage = 0;
        secondaryAverage = 0;
        primaryCount = 0;
        secondaryCount = 0;
    }

    /**
     * Result of findSegment: the summed sleepTime of the sessions in one day, the end of that day,
     * and the index of the first later session (or -1).
     */
    public static class SegmentResult{
        public long totalDuration = 0;
        public long dayEnd = 0;
        public int nextIndex = 0;
    }

    /**
     * Mutates cal and uses its time zone. The returned end is inclusive, so any start after it
     * belongs to the next day.
     */
    public static long endOfDay(Calendar cal, long millis){
        //End of day is 23:59:59.999
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * Starting at listIndex, the first session's shifted start fixes dayEnd, and sleepTime is
     * summed for each following session that starts no later than dayEnd. For example sessions
     * starting at 13:00 and 23:00 on day one and at 22:00 on day two, read from index 0, sum the
     * first two and return nextIndex 2.
     */
    public static SegmentResult findSegment(ArrayList<FitDataHelper.SleepAggregate> sessions, int listIndex, long timeOffset, Context context){
        //Seek how much sleep we have, until it spills over into the next day
        SegmentResult result = new SegmentResult();
        Calendar testCal = Calendar.getInstance();
        int count = sessions.size();
        FitDataHelper.SleepAggregate aggregate;
        boolean lastItem;
        long aggregateStart;
        long dayEnd = 0;
        long totalDuration = 0;

        // The loop runs one step past the end, and that extra step stands for the end of the list
        // and stops the scan.
        for (;listIndex < count + 1; listIndex++){
            if (listIndex == count){
                lastItem = true;
                aggregate = null;
            }
            else{
                aggregate = sessions.get(listIndex);
                lastItem = false;
            }

            if (!lastItem){
                aggregateStart = aggregate.startTime + timeOffset;
                if (dayEnd == 0){
                    dayEnd = endOfDay(testCal, aggregateStart);
                    result.dayEnd = dayEnd;
                }
            }
            else
                aggregateStart = 0;

            if ((aggregateStart > dayEnd) || lastItem)
                break;
            totalDuration += aggregate.sleepTime;

        }
        // -1 means every session was consumed. Starting at count itself also returns -1, with
        // dayEnd 0.
        result.nextIndex = (listIndex == count)?-1:listIndex;
        result.totalDuration = totalDuration;
        return result;
    }

    /**
     * Groups exercise points by axis index. Type 13 sums repetitions, and type 12 sums resistance
     * times repetitions, converted with imperialFactors. The bar side follows query.pageSize
     * filtered by hints, and the line side follows query.pageIndex filtered by labels.
     */
    private DataSetHolder buildFromPoints(DataSetHolder holder, ArrayList<DataSet> dataSets, ChartOptions query){
        if ((dataSets == null) || (dataSets.size() == 0))
            return dataHolder;
        DataPoint point;
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        long startTime;
        long lastEnd = 0;
        float currentHRSum = 0, restingHRSum = 0, totalCurrentHRSum = 0, totalRestingHRSum = 0;
        // A null or empty hint or label list means no filter for that side.
        boolean hasHRFilter = query.hints != null;
        if (hasHRFilter)
            hasHRFilter = query.hints.size() > 0;
        boolean hasRHRValues = query.labels != null;
        if (hasRHRValues)
            hasRHRValues = query.labels.size() > 0;
        int currentHRCount = 0, restingHRCount = 0, totalCurrentHRCount = 0, totalRestingHRCount = 0;
        int lastBucket = 0;
        Iterator<DataSet> it = dataSets.iterator();
        DataSet set2;
        while (it.hasNext()){
            set2 = it.next();
            List<DataPoint> points = set2.getDataPoints();
            Iterator<DataPoint> it2 = points.iterator();
            while(it2.hasNext()){
                point = it2.next();
                startTime = point.getTimestamp(TimeUnit.MILLISECONDS);
                // The first point opens the first index and fixes its end time.
                if (lastEnd == 0){
                    lastBucket = axisFormatter.indexOfTime(startTime);
                    lastEnd = axisFormatter.endOf(lastBucket);

                }
                // A point at or after the current end closes that index, so grouping follows the
                // order in which the points arrive.
                if (startTime >= lastEnd){
                    if (query.pageSize == 13){
                        if (currentHRCount > 0){
                            barEntries.add(new BarEntry(lastBucket, (float)currentHRCount));
                        }
                    }
                    else if ((query.pageSize == 12) && (currentHRSum > 0)){
                        // The bar sum is converted as it is written, so each per-index value is in
                        // the unit of the current unit system.
                        barEntries.add(new BarEntry(lastBucket, currentHRSum * FitChartBuilder.imperialFactors[unitSystem]));
                    }
                    if (query.pageIndex == 13){
                        if (restingHRCount > 0){
                            lineEntries.add(new Entry(lastBucket, (float)restingHRCount));
                        }
                    }
                    else if ((query.pageIndex == 12) && (restingHRSum > 0)){
                        lineEntries.add(new Entry(lastBucket, FitChartBuilder.imperialFactors[unitSystem] * restingHRSum));
                    }
                    // The new index starts from this point. Counts and sums reset, while the
                    // running totals keep going.
                    lastBucket = axisFormatter.indexOfTime(startTime);
                    lastEnd = axisFormatter.endOf(lastBucket);
                    restingHRCount = 0;
                    currentHRCount = 0;
                    currentHRSum = 0;
                    restingHRSum = 0;
                }

                String label = point.getValue(Field.FIELD_EXERCISE).asString();
                int value = point.getValue(Field.FIELD_REPETITIONS).asInt();
                // For example 10 repetitions at resistance 50 add 10 to the count and 500 to the
                // sum.
                float sum = (point.getValue(Field.FIELD_RESISTANCE).asFloat()) * value;
                if (!hasHRFilter || (query.hints.contains(label))){
                    currentHRCount += value;
                    currentHRSum += sum;
                    totalCurrentHRCount += value;
                    totalCurrentHRSum += sum;
                }
                if (!hasRHRValues || (query.labels.contains(label))){
                    restingHRCount += value;
                    restingHRSum += sum;
                    totalRestingHRCount += value;
                    totalRestingHRSum += sum;
                }
            }
        }
        // Closes the last open index.
        if (query.pageSize == 13){
            if (currentHRCount > 0){
                barEntries.add(new BarEntry(lastBucket, (float)currentHRCount));
            }
        }
        else if ((query.pageSize == 12) && (currentHRSum > 0)){
            barEntries.add(new BarEntry(lastBucket, currentHRSum * FitChartBuilder.imperialFactors[unitSystem]));
        }
        if (query.pageIndex == 13){
            if (restingHRCount > 0){
                lineEntries.add(new Entry(lastBucket, (float)restingHRCount));
            }
        }
        else if ((query.pageIndex == 12) && (restingHRSum > 0)){
            lineEntries.add(new Entry(lastBucket, FitChartBuilder.imperialFactors[unitSystem] * restingHRSum));
        }

        // Adds to the caller's holder, replacing only the side that has entries.
        DataSetHolder result;
        if (holder == null)
            result = new DataSetHolder();
        else
            result = holder;
        String legendLabel;
        if (barEntries.size() > 0){
            legendLabel = chartTitles[query.pageSize] + unitLabelsLong[query.pageSize][unitSystem];
            if (query.pageSize == 13){
                // The average is per bar and uses integer division, so 95 repetitions over 4 bars
                // show 23.
                int subval = totalCurrentHRCount / barEntries.size();
                legendLabel += ", Avg: " + chartStyles[query.pageSize].getFormattedValue((float)(subval), null) + unitLabelsAbbrev[query.pageSize][unitSystem];
                legendLabel += ", Tot: " + chartStyles[query.pageSize].getFormattedValue((float)totalCurrentHRCount, null) + unitLabelsAbbrev[query.pageSize][unitSystem];
            }
            else if (query.pageSize == 12){
                // The average is cut to a whole number before it is formatted.
                legendLabel += ", Avg: " + chartStyles[query.pageSize].getFormattedValue((float)((int)(totalCurrentHRSum / barEntries.size())), null) + unitLabelsAbbrev[query.pageSize][unitSystem];
                legendLabel += ", Tot: " + chartStyles[query.pageSize].getFormattedValue(totalCurrentHRSum, null) + unitLabelsAbbrev[query.pageSize][unitSystem];
            }
            result.barData = new com.github.mikephil.charting.data.BarDataSet(barEntries, legendLabel);
            // The maximum comes from the set itself, replacing any value the bucket builders left.
            secondaryMax = result.barData.getYMax();
        }

        if (lineEntries.size() > 0){
            legendLabel = chartTitles[query.pageIndex] + unitLabelsLong[query.pageIndex][unitSystem];
            if (query.pageIndex == 13){
                int subval = totalRestingHRCount / lineEntries.size();
                legendLabel += ", Avg: " + chartStyles[query.pageIndex].getFormattedValue((float)(subval), null) + unitLabelsAbbrev[query.pageIndex][unitSystem];
                legendLabel += ", Tot: " + chartStyles[query.pageIndex].getFormattedValue((float)totalRestingHRCount, null) + unitLabelsAbbrev[query.pageIndex][unitSystem];
            }
            else if (query.pageIndex == 12){
                legendLabel += ", Avg: " + chartStyles[query.pageIndex].getFormattedValue((float)((int)(totalRestingHRSum / lineEntries.size())), null) + unitLabelsAbbrev[query.pageIndex][unitSystem];
                legendLabel += ", Tot: " + chartStyles[query.pageIndex].getFormattedValue(totalRestingHRSum, null) + unitLabelsAbbrev[query.pageIndex][unitSystem];
            }
            result.lineData = new LineDataSet(lineEntries, legendLabel);
            primaryMax = result.lineData.getYMax();
        }
        return result;
    }

    /**
     * Walks the sleep segment points day by day and folds in the sessions between them through
     * findSegment. Each day's durations feed the running averages, which are written as one entry
     * per axis index. A secondary query of 9 gives bars from selectedIds, and a primary query of 8
     * gives a line from excludedIds.
     */
    private DataSetHolder buildFromSessions(DataSetHolder holder, FitDataHelper.SleepDurationResult sleepResult,
                                            ChartOptions query, boolean getPureSleep, boolean getTypeFilter){
        // Totals and running means are reset because they are fields shared with earlier builds.
        primaryTotal = 0;
        secondaryTotal = 0;
        // Sessions are folded in only when id 80 is in the id list of the side being built.
        boolean showSleep = (getPureSleep && query.selectedIds.contains(80)) || (getTypeFilter && query.excludedIds.contains(80));
        // Returns the holder unchanged when there are neither segment data sets nor sessions.
        if ((sleepResult.dataSets == null) || (sleepResult.dataSets.size() == 0)){
            if ((sleepResult.aggregates == null) || (sleepResult.aggregates.size() == 0))
                return holder;
        }
        int dayCount, pointCount, listIndex;
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        Iterator<DataSet> it;
        long pauseTime;
        long dayThreshold, sleepEnd;
        long startSleep = 0, endSleep = 0, pureSleep = 0, lightSleep = 0, deepSleep = 0;
        // The same offset used in buildFromBuckets, read here through the app context.
        long timeOffset = AppSettings.getMillisUntilNextReminder(appContext);
        Calendar firstCalendar = Calendar.getInstance();
        primaryAverage = 0;
        secondaryAverage = 0;
        primaryCount = 0;
        secondaryCount = 0;
        sleepResult.aggregates.size();
        // sleepEnd starts as the end of the first session's day, or 0 when sessions are not used.
        if (showSleep)
            sleepEnd = findSegment(sleepResult.aggregates, 0, timeOffset, appContext).dayEnd;
        else
            sleepEnd = 0;
        dayThreshold = 0;
        // dayThreshold starts as the end of the day of the first segment point found in any data
        // set.
        if ((sleepResult.dataSets != null) && (sleepResult.dataSets.size() > 0)){
            it = sleepResult.dataSets.iterator(); //We need to find the end of the first day to meet the first sleep session, if any
            while(it.hasNext()){
                List<DataPoint> points = it.next().getDataPoints();
                if (points.size() > 0){
                    dayThreshold = endOfDay(firstCalendar, points.get(0).getStartTime(TimeUnit.MILLISECONDS) + timeOffset);
                    break;
                }
            }
        }
        int xIndex;
        int lastIndex;
        // The first x index belongs to whichever day ends first, and is -1 when there is neither.
        if ((dayThreshold != 0) && (sleepEnd != 0))
            lastIndex = axisFormatter.indexOfTime(Math.min(dayThreshold, sleepEnd));
        else if ((dayThreshold == 0) && (sleepEnd != 0))
            lastIndex = axisFormatter.indexOfTime(sleepEnd);
        else if ((dayThreshold != 0) && (sleepEnd == 0))
            lastIndex = axisFormatter.indexOfTime(dayThreshold);
        else
            lastIndex = -1;
        long computedSleepActivity;
        boolean hasSessionStart;
        SegmentResult segmentResult;
        // Sessions on days before the first segment day are consumed first, one day per
        // findSegment call. Each pass adds the previous day's total to the means before the index
        // moves on and the means are flushed.
        if (showSleep && (sleepEnd < dayThreshold)){
            computedSleepActivity = 0;
            listIndex = 0;
            while (true){
                segmentResult = findSegment(sleepResult.aggregates, listIndex, timeOffset, appContext);
                sleepEnd = segmentResult.dayEnd;
                xIndex = axisFormatter.indexOfTime(sleepEnd);
                accumulateAverages(0, 0, 0, 0, 0, computedSleepActivity, getPureSleep, getTypeFilter);
                if (xIndex > lastIndex) {
                    flushAverages(lastIndex, barEntries, lineEntries);
                    lastIndex = xIndex;
                }
                listIndex = segmentResult.nextIndex;
                computedSleepActivity = segmentResult.totalDuration;
                // This walk ends once a session day reaches the first segment day or the sessions
                // run out.
                if ((sleepEnd >= dayThreshold) || (listIndex == -1)){
                    hasSessionStart = true;
                    break;
                }
            }
        }
        else{
            computedSleepActivity = 0;
            hasSessionStart = false;
            listIndex = 0;
        }

        // Each data set is walked point by point with one point of look-ahead. The current point's
        // duration is added, then the next point is loaded and checked for a day change.
        dayCount = (sleepResult.dataSets != null)?sleepResult.dataSets.size():0;
        for (int i = 0; i < dayCount; i++){
            List<DataPoint> points = sleepResult.dataSets.get(i).getDataPoints();
            pointCount = points.size();
            int currentType;
            long currentStart;
            long currentEnd;
            if (pointCount > 0){
                DataPoint point = points.get(0);
                currentType = point.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt();
                currentStart = point.getStartTime(TimeUnit.SECONDS);
                currentEnd = point.getEndTime(TimeUnit.SECONDS);
                point.getStartTime(TimeUnit.MILLISECONDS);
            }
            else{
                currentStart = 0;
                currentEnd = 0;
                currentType = 0;
            }
            for (int j = 0; j < pointCount; j++){
                if (showSleep){
                    while ((sleepEnd < dayThreshold) && (listIndex != -1)){ //Check sessions that do not have sleep data points
                        segmentResult = findSegment(sleepResult.aggregates, listIndex, timeOffset, appContext);
                        listIndex = segmentResult.nextIndex;
                        computedSleepActivity = segmentResult.totalDuration;
                        sleepEnd = segmentResult.dayEnd;
                        // A session day that ends before the segment day is counted on its own.
                        // When it moves to a new index, the means are flushed, the stage sums are
                        // cleared and the while condition is tested again.
                        if (sleepEnd < dayThreshold){
                            xIndex = axisFormatter.indexOfTime(sleepEnd);
                            accumulateAverages(startSleep, endSleep, pureSleep, lightSleep, deepSleep, computedSleepActivity, getPureSleep, getTypeFilter);
                            if (xIndex > lastIndex) {
                                flushAverages(lastIndex, barEntries, lineEntries);
                                lastIndex = xIndex;
                                computedSleepActivity = 0;
                                startSleep = 0;
                                endSleep = 0;
                                pureSleep = 0;
                                lightSleep = 0;
                                deepSleep = 0;
                                hasSessionStart = false;
                                continue;
                            }
                        }
                        hasSessionStart = true;
                    }
                }

                // The same catch-up loop as before the day walk, run while sessions are still
                // behind the current segment day.
                if (showSleep && (sleepEnd < dayThreshold) && (listIndex != -1)){
                    while (true){
                        segmentResult = findSegment(sleepResult.aggregates, listIndex, timeOffset, appContext);
                        sleepEnd = segmentResult.dayEnd;
                        xIndex = axisFormatter.indexOfTime(sleepEnd);
                        accumulateAverages(startSleep, endSleep, pureSleep, lightSleep, deepSleep, computedSleepActivity, getPureSleep, getTypeFilter);
                        if (xIndex > lastIndex) {
                            flushAverages(lastIndex, barEntries, lineEntries);
                            lastIndex = xIndex;
                            startSleep = 0;
                            endSleep = 0;
                            pureSleep = 0;
                            lightSleep = 0;
                            deepSleep = 0;
                        }
                        listIndex = segmentResult.nextIndex;
                        computedSleepActivity = segmentResult.totalDuration;
                        if ((sleepEnd >= dayThreshold) || (listIndex == -1)){
                            hasSessionStart = true;
                            break;
                        }
                    }
                }

                // When the session day and the segment day end at the same time, that day's
                // session total is loaded once so it is counted together with the segment
                // durations.
                if ((sleepEnd == dayThreshold) && (listIndex != -1) && (!hasSessionStart)){
                    segmentResult = findSegment(sleepResult.aggregates, listIndex, timeOffset, appContext);
                    sleepEnd = segmentResult.dayEnd;
                    listIndex = segmentResult.nextIndex;
                    computedSleepActivity = segmentResult.totalDuration;
                    hasSessionStart = true;
                }

                // Durations are in seconds, from the start and end times read in seconds. Segment
                // type 1 goes to lightSleep, 3 to deepSleep, 4 to endSleep, 5 to startSleep and 6
                // to pureSleep, and other types add nothing.
                switch(currentType){ //Sleep segment type of the data point
                    case 1:{
                        lightSleep += currentEnd - currentStart;
                        break;
                    }
                    case 3:{
                        deepSleep += currentEnd - currentStart;
                        break;
                    }
                    case 4:{
                        endSleep += currentEnd - currentStart;
                        break;
                    }
                    case 5:{
                        startSleep += currentEnd - currentStart;
                        break;
                    }
                    case 6:{
                        pureSleep += currentEnd - currentStart;
                        break;
                    }
                }

                if (j + 1 < pointCount){
                    DataPoint nextPoint = points.get(j + 1);
                    currentType = nextPoint.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt();
                    currentStart = nextPoint.getStartTime(TimeUnit.SECONDS);
                    currentEnd = nextPoint.getEndTime(TimeUnit.SECONDS);
                    pauseTime = nextPoint.getStartTime(TimeUnit.MILLISECONDS) + timeOffset;
                    // The next point starts a new day, so the finished day joins the running
                    // means, which are flushed only when the x index moves on. With one index per
                    // week, days of 7 and 8 hours in the same week give one entry of 7.5 hours.
                    if (pauseTime > dayThreshold){
                        xIndex = axisFormatter.indexOfTime(pauseTime);
                        accumulateAverages(startSleep, endSleep, pureSleep, lightSleep, deepSleep, computedSleepActivity, getPureSleep, getTypeFilter);
                        if (xIndex > lastIndex)
                            flushAverages(lastIndex, barEntries, lineEntries);
                        // The day end and lastIndex advance even when no flush happened, so the
                        // means keep running across the days of one index.
                        dayThreshold = endOfDay(firstCalendar, pauseTime);
                        lastIndex = xIndex;
                        computedSleepActivity = 0;
                        startSleep = 0;
                        endSleep = 0;
                        pureSleep = 0;
                        lightSleep = 0;
                        deepSleep = 0;
                        hasSessionStart = false;
                    }
                }
            }
        }
        // Sessions left after the last segment are counted day by day until none remain. With no
        // segment data, this loop handles every session.
        if (showSleep && (listIndex != -1)){
            do {
                segmentResult = findSegment(sleepResult.aggregates, listIndex, timeOffset, appContext);
                sleepEnd = segmentResult.dayEnd;
                xIndex = axisFormatter.indexOfTime(sleepEnd);
                accumulateAverages(startSleep, endSleep, pureSleep, lightSleep, deepSleep, computedSleepActivity, getPureSleep, getTypeFilter);
                if (xIndex > lastIndex) {
                    flushAverages(lastIndex, barEntries, lineEntries);
                    lastIndex = xIndex;
                    startSleep = 0;
                    endSleep = 0;
                    pureSleep = 0;
                    lightSleep = 0;
                    deepSleep = 0;
                }
                listIndex = segmentResult.nextIndex;
                computedSleepActivity = segmentResult.totalDuration;
            } while (listIndex != -1); //Sessions that do not have sleep data points
        }
        // The last open day joins the means, and the final section is flushed.
        accumulateAverages(startSleep, endSleep, pureSleep, lightSleep, deepSleep, computedSleepActivity, getPureSleep, getTypeFilter);
        flushAverages(lastIndex, barEntries, lineEntries);

        DataSetHolder result;
        if (holder == null)
            result = new DataSetHolder();
        else
            result = holder;
        // The bar legend divides the flushed total by the bar count in long arithmetic before
        // formatting it.
        if (getPureSleep){
            String label = Goals.getActivityText(appContext, query.selectedIds, true);
            if (barEntries.size() > 0)
                label = label + ", Avg: " + chartStyles[secondaryType].getFormattedValue((float)(primaryTotal / barEntries.size()), null);

            // The set is created even with no entries, replacing any set an earlier builder put on
            // that side.
            result.barData = new com.github.mikephil.charting.data.BarDataSet(barEntries, label);
        }
        if (getTypeFilter){
            String label = Goals.getActivityText(appContext, query.excludedIds, true);
            if (lineEntries.size() > 0)
                label = label + ", Avg: " + chartStyles[primaryType].getFormattedValue((float)(secondaryTotal / lineEntries.size()), null);
            result.lineData = new LineDataSet(lineEntries, label);
        }
        return result;
    }

    /**
     * Counts days that reach a threshold. A bucket counts when its move minutes duration reaches
     * preference "14" or its step count reaches preference "15". The counts go to the bars when
     * the secondary type is 9, and otherwise to the line when the primary type is 9.
     */
    private DataSetHolder buildFromDailyCounts(DataSetHolder holder, List<Bucket> buckets, AppSettings settings,
                                               int selectedPeriod){
        ArrayList<com.github.mikephil.charting.data.BarEntry> barEntries = new ArrayList<>();
        ArrayList<Entry> lineEntries = new ArrayList<>();
        int bucketCount = buckets.size();
        float pureSum = 0, extraSum = 0, counter = 0;
        List<DataSet> sets;
        DataSet set;
        DataPoint point;
        Calendar calendar = null, nextCalendar;
        int dataTypeA_Count, dataTypeB_Count;


        for (int i =0; i < bucketCount; i++){
            dataTypeA_Count = 0;
            dataTypeB_Count = 0;
            Bucket bucket = buckets.get(i);
            sets = bucket.getDataSets();
            // calendar starts at the first bucket and marks the start of the current label.
            if (calendar == null){
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(bucket.getStartTime(TimeUnit.MILLISECONDS));
            }
            Iterator<DataSet> it = sets.iterator();
            while(it.hasNext()){
                set = it.next();
                if (!set.isEmpty()){
                    Iterator<DataPoint> pointIt = set.getDataPoints().iterator();
                    while(pointIt.hasNext()){
                        point = pointIt.next();
                        String field = set.getDataType().getName();
                        if (field.equals(dataTypeNames[2])){
                            if (point.getValue(fieldKeysStatic[2]).asInt() >= settings.getIntSettingFromPrefs("14")){
                                dataTypeA_Count = 1;
                            }
                        }
                        else if (field.equals(dataTypeNames[3])){
                            if (point.getValue(fieldKeysStatic[3]).asInt() >= settings.getIntSettingFromPrefs("15")){
                                dataTypeB_Count = 1;
                            }
                        }
                    }
                    // With period 3, each qualifying set writes an entry of 1 at its bucket's
                    // index, and the flags reset after every set.
                    if (selectedPeriod == 3){ //Day count final value
                        if ((dataTypeA_Count != 0) || (dataTypeB_Count != 0)){
                            if (secondaryType == 9){
                                barEntries.add(new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), (float)1));
                                extraSum += 1;
                                if (1 > secondaryMax)
                                    secondaryMax = 1;
                            }
                            else if (primaryType == 9){
                                lineEntries.add(new Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), (float)1));
                                pureSum += 1;
                                if (1 > primaryMax)
                                    primaryMax = 1;
                            }
                        }
                        dataTypeA_Count = 0;
                        dataTypeB_Count = 0;
                    }
                }
            }
            if (selectedPeriod == 3){
                continue;
            }
            // Other periods count a bucket once, even when both thresholds are met.
            if ((dataTypeA_Count != 0) || (dataTypeB_Count != 0)){
                counter++;
            }

            // Uses the same label-end rules as buildFromBuckets, but without the time offset. The
            // last bucket always ends a label.
            boolean isEndOfLabel = false;
            if (i < bucketCount - 1){
                Bucket bucket2 = buckets.get(i + 1);
                nextCalendar = Calendar.getInstance();
                nextCalendar.setTimeInMillis(bucket2.getStartTime(TimeUnit.MILLISECONDS));
                if (selectedPeriod == 4){
                    if (calendar.get(Calendar.DAY_OF_WEEK) != nextCalendar.get(Calendar.DAY_OF_WEEK)){
                        isEndOfLabel = true;
                    }

                }
                else if (selectedPeriod == 5){
                    Calendar firstStartCal = Calendar.getInstance();
                    firstStartCal.setTimeInMillis(bucket.getStartTime(TimeUnit.MILLISECONDS));
                    if ((firstStartCal.get(Calendar.DAY_OF_WEEK) != settings.getIntSettingFromPrefs("6"))
                            && (nextCalendar.get(Calendar.DAY_OF_WEEK) == settings.getIntSettingFromPrefs("6"))){
                        isEndOfLabel = true;
                    }
                }
                else if (selectedPeriod == 6){
                    if (calendar.get(Calendar.MONTH) != nextCalendar.get(Calendar.MONTH)){
                        isEndOfLabel = true;
                    }
                }
            }
            else{
                isEndOfLabel = true;
                nextCalendar = null;
            }
            // The count is written at the index of the bucket that ends the label, so a week with
            // 4 qualifying days gives one entry of 4.
            if (isEndOfLabel){
                if (counter != 0){
                    if (secondaryType == 9){
                        barEntries.add(new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), counter));
                        extraSum += (counter);
                        if (counter > secondaryMax)
                            secondaryMax = (counter);
                    }
                    else if (primaryType == 9){
                        lineEntries.add(new Entry(axisFormatter.indexOfTime(bucket.getStartTime(TimeUnit.MILLISECONDS)), counter));
                        pureSum += (counter);
                        if (counter > primaryMax)
                            primaryMax = (counter);
                    }
                }
                if (nextCalendar != null)
                    calendar = nextCalendar;
                // counter resets, and calendar has moved to the next bucket, so the next label
                // compares from there.
                counter = 0;
            }
        }

        DataSetHolder result;
        if (holder == null)
            result = new DataSetHolder();
        else
            result = holder;

        String label;
        // The legend Avg is the total per entry; with no entries the label is the title alone.
        if (secondaryType == 9){
            label = chartTitles[secondaryType];
            if (barEntries.size() > 0){
                label += ", Avg: " + lineStyle.getFormattedValue((float)(extraSum / barEntries.size()), null) + unitLabelsAbbrev[secondaryType][unitSystem];
                label += ", Tot: " + chartStyles[secondaryType].getFormattedValue((float)extraSum, null) + unitLabelsAbbrev[secondaryType][unitSystem];
            }
            // Only one side is written, and it replaces that side of the holder even when the list
            // is empty.
            result.barData = new com.github.mikephil.charting.data.BarDataSet(barEntries, label);
        }
        else{
            label = chartTitles[primaryType];
            if (lineEntries.size() > 0){
                label += ", Avg: " + lineStyle.getFormattedValue((float)(pureSum / lineEntries.size()), null) + unitLabelsAbbrev[primaryType][unitSystem];
                label += ", Tot: " + chartStyles[primaryType].getFormattedValue((float)pureSum, null) + unitLabelsAbbrev[primaryType][unitSystem];
            }
            result.lineData = new LineDataSet(lineEntries, label);
        }
        return result;
    }

    /**
     * Turns entry lists into the holder's sets and the two average limit lines. The line set is
     * created only when the primary average is above zero, and the bar set only when the secondary
     * average is.
     */
    private DataSetHolder buildDataSets(ArrayList<Entry> lineEntries, ArrayList<BarEntry> barEntries,
                                        float pureSum, float extraSum, ArrayList<Entry> extraLineEntries,
                                        ArrayList<Entry> averageLineEntries,
                                        AppSettings settings, ArrayList<Integer> filterTo, ArrayList<Integer> filterFrom){
        DataSetHolder sets = new DataSetHolder();
        long now = Calendar.getInstance().getTimeInMillis();

        //Number of x indexes up to now, used for the average line
        float primaryAverage, secondaryAverage;
        // currentxindex is the number of axis indexes up to now. It is all of them when the range
        // lies in the past, and otherwise the index of now plus one, so a 30-index month with
        // today at index 11 gives 12.
        int currentxindex = axisFormatter.getCount();
        if (currentxindex != 0){
            long lastDate = axisFormatter.timeAt(axisFormatter.getCount() - 1);
            currentxindex = axisFormatter.getCount();
            if (now < lastDate)
                currentxindex = axisFormatter.indexOfTime(now) + 1;
        }
        // With averaging per entry, 7 entries totalling 84000 give 12000. Averaged per elapsed
        // index over 12 indexes, the same total gives 7000.
        if (primaryAverageEnabled){
            if (lineEntries.size() <= 0)
                primaryAverage = 0;
            else
                primaryAverage = pureSum / lineEntries.size();
        }
        else{
            if (currentxindex == 0)
                primaryAverage = 0;
            else
                primaryAverage = pureSum / currentxindex;
        }

        if (primaryAverage > 0){
            primaryLimitLine = new LimitLine((float)primaryAverage, "Average: "
                    + chartStyles[primaryType].getFormattedValue((float)primaryAverage, null));
            // Limit line style: small text, dashed 13 on and 8 off, width 1, label at the top
            // left.
            primaryLimitLine.setTextSize(4f);
            primaryLimitLine.enableDashedLine(13f, 8f, 0f);
            primaryLimitLine.setLineWidth(1f);
            primaryLimitLine.setLabelPosition(com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.LEFT_TOP);
            // Activity duration is labelled by its activity names. Other types use the title,
            // followed by the activity names when filter ids exist.
            String label;
            if (primaryType == 6){
                label = Goals.getActivityText(appContext, filterTo, true);
            }
            else if (filterTo.size() == 0)
                label = chartTitles[primaryType];
            else {
                label = chartTitles[primaryType] + " " + Goals.getActivityText(appContext, filterTo, true);
            }

            // Weight is formatted by UnitFormatter with the unit index from preference "48".
            if (primaryType == 8)
                label += (", Avg: " + UnitFormatter.formatMeasure(primaryAverage, 8, AppSettings.getIntSetting("48", appContext)));
            else {
                label += (", Avg: " + chartStyles[primaryType].getFormattedValue((float) primaryAverage, null) + unitLabelsAbbrev[primaryType][unitSystem]);
                // Heart rate, weight and body fat show no total, as their values are read from the
                // average field.
                if ((primaryType != 7) && (primaryType != 8) && (primaryType != 14))
                    label += (", Tot: " + chartStyles[primaryType].getFormattedValue(pureSum, null) + unitLabelsAbbrev[primaryType][unitSystem]);
            }
            sets.lineData = new LineDataSet(lineEntries, label);
        }

        // The bar side follows the same rules, using the secondary type and filterFrom.
        if (secondaryAverageEnabled){
            if (barEntries.size() <= 0)
                secondaryAverage = 0;
            else
                secondaryAverage = extraSum / barEntries.size();
        }
        else{
            if (currentxindex == 0)
                secondaryAverage = 0;
            else
                secondaryAverage = extraSum / currentxindex;
        }

        if (secondaryAverage > 0){
            secondaryLimitLine = new LimitLine((float)secondaryAverage, "Average: "
                    + chartStyles[secondaryType].getFormattedValue((float)secondaryAverage, null));
            secondaryLimitLine.setTextSize(4f);
            secondaryLimitLine.enableDashedLine(13f, 8f, 0f);
            secondaryLimitLine.setLineWidth(1f);
            secondaryLimitLine.setLabelPosition(com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.LEFT_TOP);
            String label;
            if (secondaryType == 6){
                label = Goals.getActivityText(appContext, filterFrom, true);
            }
            else if (filterFrom.size() == 0)
                label = chartTitles[secondaryType];
            else {
                label = chartTitles[secondaryType] + " " + Goals.getActivityText(appContext, filterFrom, true);
            }
            if (secondaryType == 8)
                label += (", Avg: " + UnitFormatter.formatMeasure(secondaryAverage, 8, AppSettings.getIntSetting("48", appContext)));
            else {
                label += (", Avg: " + chartStyles[secondaryType].getFormattedValue((float) secondaryAverage, null) + unitLabelsAbbrev[secondaryType][unitSystem]);
                if ((secondaryType != 7) && (secondaryType != 8) && (secondaryType != 14))
                    label += (", Tot: " + chartStyles[secondaryType].getFormattedValue(extraSum, null) + unitLabelsAbbrev[secondaryType][unitSystem]);
            }
            sets.barData = new com.github.mikephil.charting.data.BarDataSet(barEntries, label);
        }
        // The extra line set is made for any non-null list, even an empty one, while the average
        // line set is made only for a non-empty list.
        if (extraLineEntries != null){
            if (extraLineEntries.size() > 0)
                sets.extraLineData =  new LineDataSet(extraLineEntries, null);
            sets.extraLineData =  new LineDataSet(extraLineEntries, null);
        }
        if ((averageLineEntries != null) && (averageLineEntries.size() > 0))
            sets.averageLineData =  new LineDataSet(averageLineEntries, null);
        return sets;
    }

    /**
     * Replaces one side with resting heart rate entries and records the type in config and in the
     * type field. Column count 4 gives one entry per rate, and counts above 4 average the rates
     * per x index. Any other count returns after the type change, leaving the data sets as they
     * were.
     */
    public void setRestingHeartRate(ArrayList<RestingHeartRate> rates, int type, boolean secondary){
        ArrayList<BarEntry> barEntries = null;
        ArrayList<Entry> lineEntries = null;
        String label;
        if (type == 10)
            label = "Resting heartrate";
        else
            label = "Rolling resting heartrate";
        if (secondary){
            config.pageSize = type;
            secondaryType = type;
        }
        else{
            config.pageIndex = type;
            primaryType = type;
        }
        if (secondary)
            barEntries = new ArrayList<>();
        else
            lineEntries = new ArrayList<>();

        if (config.columnCount == 4){
            int count = rates.size();
            for (int i = 0; i < count; i++){
                RestingHeartRate rate = rates.get(i);
                if (secondary)
                    barEntries.add(new com.github.mikephil.charting.data.BarEntry(axisFormatter.indexOfTime(rate.date), rate.bpm));
                else
                    lineEntries.add(new Entry(axisFormatter.indexOfTime(rate.date), rate.bpm));
            }
        }
        else if (config.columnCount > 4) {
            int count = rates.size();
            int lastDate = 0;
            float totalValue = 0;
            long itemsCount = 0;
            for (int i = 0; i < count; i++) {
                RestingHeartRate rate = rates.get(i);
                int newDate = axisFormatter.indexOfTime(rate.date);
                // Rates are grouped by consecutive x index, starting from index 0. For example
                // rates of 60 and 62 at index 0 and 58 at index 1 give entries (0, 61) and (1,
                // 58). A rate at a lower index than the current one joins the current group.
                if (newDate > lastDate) {
                    if (itemsCount > 0) {
                        float average = totalValue / itemsCount;
                        if (secondary)
                            barEntries.add(new BarEntry(lastDate, average));
                        else
                            lineEntries.add(new Entry(lastDate, average));
                    }
                    totalValue = rate.bpm;
                    itemsCount = 1;
                    lastDate = newDate;
                } else {
                    totalValue += rate.bpm;
                    itemsCount++;
                }
            }

            if (itemsCount > 0) {
                float average = totalValue / itemsCount;
                if (secondary)
                    barEntries.add(new com.github.mikephil.charting.data.BarEntry(lastDate, average));
                else
                    lineEntries.add(new Entry(lastDate, average));
            }
        }
        else
            return;
        // The chosen side's list is rebuilt with this set alone, dropping any average or extra
        // line that buildChartData added. The other side is left untouched.
        if (dataHolder == null)
            dataHolder = new DataSetHolder();
        if (secondary) {
            dataHolder.barData = new com.github.mikephil.charting.data.BarDataSet(barEntries, label);
            dataHolder.barData.setValueFormatter(lineStyle);
            barDataSets = new ArrayList<>();
            barDataSets.add(dataHolder.barData);
            secondaryMax = dataHolder.barData.getYMax();
        }
        else{
            dataHolder.lineData = new LineDataSet(lineEntries, label);
            dataHolder.lineData.setValueFormatter(lineStyle);
            lineDataSets = new ArrayList<>();
            lineDataSets.add(dataHolder.lineData);
            primaryMax = dataHolder.lineData.getYMax();
        }
    }

    /**
     * Sets goals for use with the chart
     * @param secondaryGoal A value of -1 leaves the goal unchanged
     * @param primaryGoal A value of -1 leaves the goal unchanged
     */
    public void setGoals(double secondaryGoal, double primaryGoal){
        // Each goal is pushed to the formatter of its side's current type.
        if (secondaryGoal != -1d){
            this.secondaryGoal = secondaryGoal;
            valueCallbacks[secondaryType].onGoalChanged(secondaryGoal);
        }
        if (primaryGoal != -1d){
            this.primaryGoal = primaryGoal;
            valueCallbacks[primaryType].onGoalChanged(primaryGoal);
        }
    }

    /**
     * Constructor for sleep sessions (sleep per day)
     */
     public FitChartBuilder(Context context, int period, int rowIndex, TripleCalendar timeRange,
                            AppSettings appSettings, ArrayList<Goals> goals,
                            ArrayList<GoalsViewModel.SleepSession> sleepSessions){
        // An empty session list leaves the builder as the no-argument constructor would, with
        // every list null.
        if (sleepSessions.size() == 0)
            return;
        unitSystem = appSettings.getIntSettingFromPrefs("1");
        // The options are built here, with the bar side showing type 6 and the line side showing
        // nothing.
        ChartOptions.Builder optionsBuilder = new ChartOptions.Builder(timeRange);
        optionsBuilder.setColumnCount(period);
        optionsBuilder.setRowCount(rowIndex);
        optionsBuilder.setPageIndex(0);
        optionsBuilder.setPageSize(6);
        config = optionsBuilder.build();
        appContext = context;

        primaryType = 0;
        secondaryType = 6;

        periodType = period;
        primaryAverageEnabled = showAverageLine[primaryType];
        secondaryAverageEnabled = showAverageLine[secondaryType];
        axisFormatter = new DateAxisFormatter(context, period, timeRange.firstCalendar.getTimeInMillis(), timeRange.secondCalendar.getTimeInMillis(), rowIndex, appSettings.getIntSettingFromPrefs("6"));
        dataHolder = buildSleepData(period, rowIndex, appSettings, sleepSessions);

        ArrayList<Integer> fromIds = Goals.getSleepActivity();
        // The ids from Goals.getSleepActivity serve as both id lists when no sleep goal is found.
        updateSleepGoal(goals, appSettings, fromIds, fromIds);
        // updateSleepGoal does not notify the formatter on its sleep goal path, so the goal is
        // pushed here.
        valueCallbacks[secondaryType].onGoalChanged(secondaryGoal);
        dataHolder.barData.setValueFormatter(lineRenderers[secondaryType]);
        barDataSets = new ArrayList<>();
        barDataSets.add(dataHolder.barData);
        lineDataSets = null;
        dataHolder.lineData = null;
    }

    /**
     * Walks the sessions from last to first and sums in-bed time per x index, turning seconds into
     * milliseconds. Sessions merge only while they are consecutive in that walk, and the final
     * group is written when i reaches 0. For example in-bed times of 7 h and 1 h at index 2, then
     * 6 h at index 3, give entries (2, 8 h) and (3, 6 h).
     */
    private DataSetHolder buildSleepData(int period, int rowIndex, AppSettings appSettings, ArrayList<GoalsViewModel.SleepSession> sleepSessions){
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        int xIndex, lastIndex = -1;
        long secondValueLong = 0, session, sleepSum = 0;
        GoalsViewModel.SleepSession sleepSession;
        long timeOffset = appSettings.getMillisUntilNextReminder();

        for (int i = sleepSessions.size() - 1; i >= 0; i--){
            sleepSession = sleepSessions.get(i);
            // Each session is placed by its start shifted by the same offset as in the bucket
            // paths.
            xIndex = axisFormatter.indexOfTime(sleepSession.session.getStartTime(TimeUnit.MILLISECONDS) + timeOffset);
            session = sleepSession.inBedSeconds * 1000;
            if (lastIndex != -1){
                if (lastIndex == xIndex)
                    secondValueLong += session;
                else{
                    barEntries.add(new BarEntry(lastIndex,(float)secondValueLong));
                    sleepSum += secondValueLong;
                    if (secondValueLong > secondaryMax)
                        secondaryMax = secondValueLong;
                    lastIndex = xIndex;
                    secondValueLong = session;
                }
            }
            else {
                lastIndex = xIndex;
                secondValueLong = session;
            }
            if (i == 0){
                barEntries.add(new BarEntry(lastIndex, (float)secondValueLong));
                sleepSum += secondValueLong;
                if (secondValueLong > secondaryMax)
                    secondaryMax = secondValueLong;
            }
        }

        float sleepAvg;
        // The average is per bar, and the limit line appears only when it is positive.
        if (barEntries.size() > 0)
            sleepAvg = (float)sleepSum / (float)barEntries.size();
        else
            sleepAvg = 0;

        if (sleepAvg > 0){
            secondaryLimitLine = new LimitLine((float)sleepAvg, "Average: "
                    + chartStyles[secondaryType].getFormattedValue((float) sleepAvg, null));
            secondaryLimitLine.setTextSize(4f);
            secondaryLimitLine.enableDashedLine(13f, 8f, 0f);
            secondaryLimitLine.setLineWidth(1f);
            secondaryLimitLine.setLabelPosition(com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.LEFT_TOP);
        }
        DataSetHolder dataSetHolder = new DataSetHolder();
        // The set is labelled with the first entry of SleepViewModel.SLEEP_STAGE_NAMES.
        dataSetHolder.barData = new com.github.mikephil.charting.data.BarDataSet(barEntries, SleepViewModel.SLEEP_STAGE_NAMES[0]);
        return dataSetHolder;
     }

    /**
     * Returns the goal value for a chart type scaled to the period, or -1 when no goal matches.
     * Every goal is checked, and a later goal that sets a value overwrites an earlier one, so the
     * last such goal in the list wins.
     */
    public static double findGoalValue(List<Goals> goals, int period, int primaryQuery, AppSettings settings, ArrayList<Integer> fromList,
                                       ArrayList<String> toList)
    {
        double result = -1;
        if (goals == null)
            return result;
        int count = goals.size();
        Goals goal;
        Goals.MetricObjective metricObjective;
        Goals.DurationObjective durationObjective;
        Goals.TargetObjective targetObjective;
        // Metric goal values are read in the unit system from preference "1".
        int currentLengthTime = settings.getIntSettingFromPrefs("1");
        for (int i = 0; i < count; i++) {
            goal = goals.get(i);
            int objectiveType = goal.getObjectiveType();
            double goalValue;
            switch (objectiveType) {
                case 1: { //Metric objective
                    metricObjective = goal.getMetricObjective();
                    if (metricObjective != null){
                        if (metricObjective.getDataTypeIndex() != primaryQuery) //metricObjective.getDataTypeIndex() returns the data type
                            break;
                        // Except for types 12 and 13 and the types listed in noFilterValues, a
                        // goal's activity list must hold the same ids as fromList and be as long.
                        // A null fromList matches only goals with no activities.
                        if ((primaryQuery != 13) && (primaryQuery != 12)){
                            if (!FitDataHelper.containsValue(primaryQuery, HistoryFragment.noFilterValues)){
                                ArrayList<Integer> eval = goal.getActivityType();
                                boolean valid;
                                valid = ((fromList != null) && fromList.containsAll(eval) && (fromList.size() == eval.size()))
                                        || ((fromList == null) && (eval.size() == 0));
                                if (!valid)
                                    break;
                            }
                        }
                        else{
                            // Types 12 and 13 compare the goal's exercise names with toList in the
                            // same way.
                            ArrayList<String> eval = goal.getExerciseTypes();
                            boolean valid;
                            valid = ((toList != null) && toList.containsAll(eval) && (toList.size() == eval.size()))
                                    || ((toList == null) && (eval.size() == 0));
                            if (!valid)
                                break;
                        }

                        goalValue = metricObjective.getgoalValue(currentLengthTime);

                        // Recurrence 1 is multiplied by 30, 7 or 1 for periods 6, 5 and 4.
                        // Recurrence 2 is divided by 7 and multiplied by 30, kept as is, or
                        // divided by 7. Recurrence 3 is kept as is, divided by 30 and multiplied
                        // by 7, or divided by 30. For example a recurrence 1 goal of 10000 at
                        // period 5 gives 70000. Recurrence 0 and other periods leave the result
                        // unchanged.
                        switch (goal.getRecurrence()){
                            case 0:{ //None
                                break;
                            }
                            case 1:{
                                switch (period){
                                    case 6:{ //Month
                                        result = goalValue * 30;
                                        break;
                                    }
                                    case 5:{ //Week
                                        result = goalValue * 7;
                                        break;
                                    }
                                    case 4:{ //Day
                                        result = goalValue;
                                        break;
                                    }
                                }
                                break;
                            }
                            case 2:{
                                switch (period){
                                    case 6:{ //Month
                                        result = (goalValue / 7) * 30;
                                        break;
                                    }
                                    case 5:{ //Week
                                        result = goalValue;
                                        break;
                                    }
                                    case 4:{ //Day
                                        result = (goalValue / (double) 7);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 3:{
                                switch (period){
                                    case 6:{ //Month
                                        result = goalValue;
                                        break;
                                    }
                                    case 5:{ //Week
                                        result = (goalValue / 30) * 7;
                                        break;
                                    }
                                    case 4:{ //Day
                                        result = goalValue / (double)30;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                // Duration goals apply only to type 6, and need the goal's activities to include
                // every id in fromList. The value is in milliseconds.
                case 2:{ //Duration objective
                    durationObjective = goal.getDurationObjective();
                    if (durationObjective != null){
                        ArrayList<Integer> eval = goal.getActivityType();
                        // When Goals.isSleepActivityFromInt accepts fromList, every scaling below
                        // is skipped and the goal applies to each period as it stands.
                        boolean sleepCheck = Goals.isSleepActivityFromInt(fromList);
                        if (primaryQuery == 6){
                            boolean valid = eval.containsAll(fromList);
                            if (valid){
                                goalValue = durationObjective.getDuration(TimeUnit.MILLISECONDS);

                                switch (goal.getRecurrence()){
                                    case 0:{ //None
                                        break;
                                    }
                                    case 1:{
                                        switch (period){
                                            case 6:{ //Month
                                                if (!sleepCheck)
                                                    result = goalValue * 30;
                                                else
                                                    result = goalValue;
                                                break;
                                            }
                                            case 5:{ //Week
                                                if (!sleepCheck)
                                                    result = goalValue * 7;
                                                else
                                                    result = goalValue;
                                                break;
                                            }
                                            case 4:{ //Day
                                                result = goalValue;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    case 2:{
                                        switch (period){
                                            case 6:{ //Month
                                                if (!sleepCheck)
                                                    result = (goalValue / 7) * 30;
                                                else
                                                    result = goalValue;
                                                break;
                                            }
                                            case 5:{ //Week
                                                result = goalValue;
                                                break;
                                            }
                                            case 4:{ //Day
                                                if (!sleepCheck)
                                                    result = goalValue / 7;
                                                else
                                                    result = goalValue;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    case 3:{
                                        switch (period){
                                            case 6:{ //Month
                                                result = goalValue;
                                                break;
                                            }
                                            case 5:{ //Week
                                                if (!sleepCheck)
                                                    result = (goalValue / 30) * 7;
                                                else
                                                    result = goalValue;
                                                break;
                                            }
                                            case 4:{ //Day
                                                if (!sleepCheck)
                                                    result = goalValue / 30;
                                                else
                                                    result = goalValue;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Target goals match on data type alone and are not scaled.
                case 4:{ //Target objective
                    targetObjective = goal.getTargetObjective();
                    if (targetObjective != null)
                        if (targetObjective.getDataTypeIndex() == primaryQuery)
                            result = targetObjective.getgoalValue(0);
                    break;
                }
            }
        }
        return result;

    }

    /**
     * When Goals.getSleepGoalIndex finds a goal, its duration in milliseconds becomes the
     * secondary goal directly. Without one, the normal lookup runs with no hint or label lists.
     */
    public void updateSleepGoal(ArrayList<Goals> goalList, AppSettings settings,
                                ArrayList<Integer> secondaryList, ArrayList<Integer> primaryList){
        int index = Goals.getSleepGoalIndex(goalList);
        if (index != -1){
            Goals goal = goalList.get(index);
            Goals.DurationObjective durationObjective = goal.getDurationObjective();
            if (durationObjective != null)
                secondaryGoal = durationObjective.getDuration(TimeUnit.MILLISECONDS);
        }
        else
            updateGoals(goalList, settings, secondaryList, primaryList, null, null);
    }

    /**
     * Does nothing when goals is null, leaving both goals unchanged. Only the bar formatter is
     * notified here, and only when a bar set exists.
     */
    public void updateGoals(List<Goals> goals, AppSettings appSettings, ArrayList<Integer> secondaryIds,
                            ArrayList<Integer> primaryIds, ArrayList<String> secondaryHints,
                            ArrayList<String> primaryLabels){
            if (goals == null)
                return;
            secondaryGoal = findGoalValue(goals, periodType, secondaryType, appSettings,
                    secondaryIds, secondaryHints);
            primaryGoal = findGoalValue(goals, periodType, primaryType, appSettings,
                    primaryIds, primaryLabels);
            if ((secondaryGoal != -1) && (dataHolder.barData != null))
                valueCallbacks[secondaryType].onGoalChanged(secondaryGoal);
    }

    /**
     * Holds up to four sets from one build: the main line, the bars, and the two lines that
     * buildFromBuckets fills for types 7, 8 and 14 (averageLineData from the max field,
     * extraLineData from the min field).
     */
    private class DataSetHolder{
        LineDataSet lineData = null;
        com.github.mikephil.charting.data.BarDataSet barData = null;
        LineDataSet averageLineData = null;
        LineDataSet extraLineData = null;

    }

    public com.github.mikephil.charting.data.BarDataSet getBarData(){
        return (dataHolder != null) ? dataHolder.barData : null;
    }

    /**
     * Types 8 and 15 share one CheckmarkValueFormatter, whose unit index is refreshed from
     * preference "48" on every call. Other types return their chartStyles slot, so type must be
     * within 0 to 15.
     */
    public ValueFormatter getRenderer(int type, Context context){
        if ((type == 8) || (type == 15)){
            int unitSystem = AppSettings.getIntSetting("48", context);
            if (cachedRenderer == null)
                cachedRenderer = new CheckmarkValueFormatter(unitSystem);
            else
                cachedRenderer.setUnitIndex(unitSystem);
            return cachedRenderer;
        }
        else
            return chartStyles[type];
    }
}
