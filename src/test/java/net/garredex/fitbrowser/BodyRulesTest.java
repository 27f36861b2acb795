package net.garredex.fitbrowser;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import com.github.mikephil.charting.data.BarEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static net.garredex.fitbrowser.TestSupport.insert;
import static net.garredex.fitbrowser.TestSupport.insertHeartRate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The body screens' rules: the Hampel filter, the daily resting heart rate from still hours, the
 * sleep stages of a session with gaps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BodyRulesTest {

    /** Days of 24 hours, and the view model's loads finished before the next test. */
    @Rule
    public final TestRule clock = TestSupport.localHour(12);

    private static RestingHeartRate rate(float bpm) {
        RestingHeartRate r = new RestingHeartRate();
        r.bpm = bpm;
        return r;
    }

    private static float[] run(HampelFilter filter, float... values) {
        float[] out = new float[values.length];
        for (int i = 0; i < values.length; i++)
            out[i] = filter.filter(rate(values[i]));
        return out;
    }

    // The plain window mean: a zero sample keeps its slot but not a place in the mean, and the
    // oldest sample leaves once the window is full.
    @Test
    public void hampelWithoutFilteringIsTheWindowMean() {
        float[] out = run(new HampelFilter(3, false), 60, 0, 66, 72, 90);
        assertEquals(60f, out[1], 0.001f);
        assertEquals(63f, out[2], 0.001f);
        assertEquals(69f, out[3], 0.001f);
        assertEquals(76f, out[4], 0.001f);
    }

    // With six or more samples a high outlier is swapped for the second largest sample, a low one
    // for the second smallest; identical samples are never replaced.
    @Test
    public void hampelReplacesOutliers() {
        float[] high = run(new HampelFilter(7, true), 60, 62, 61, 63, 62, 61, 95);
        assertEquals((60 + 62 + 61 + 63 + 62 + 61 + 63) / 7f, high[6], 0.001f);
        float[] low = run(new HampelFilter(7, true), 60, 62, 61, 63, 62, 61, 30);
        assertEquals((60 + 62 + 61 + 63 + 62 + 61 + 60) / 7f, low[6], 0.001f);
        // A new largest or smallest sample keeps the one it displaces as the second.
        float[] rising = run(new HampelFilter(7, true), 95, 60, 62, 61, 63, 62, 61);
        assertEquals((60 + 62 + 61 + 63 + 62 + 61 + 63) / 7f, rising[6], 0.001f);
        float[] falling = run(new HampelFilter(7, true), 30, 60, 62, 61, 63, 62, 61);
        assertEquals((60 + 62 + 61 + 63 + 62 + 61 + 60) / 7f, falling[6], 0.001f);
        float[] flat = run(new HampelFilter(7, true), 60, 60, 60, 60, 60, 60, 60);
        assertEquals(60f, flat[6], 0.001f);
        // Five samples are too few to call 95 an outlier.
        float[] few = run(new HampelFilter(7, true), 60, 62, 61, 63, 95);
        assertEquals((60 + 62 + 61 + 63 + 95) / 5f, few[4], 0.001f);
    }

    // The daily resting rate is the lowest three-hour (36 five-minute buckets) mean of heart rate
    // in still buckets; buckets with 8 steps or more are left out.
    @Test
    public void restingHeartRateIsLowestStillThreeHours() throws Exception {
        TestSupport.returningUser();
        long day = TestSupport.at(-3, 0, 0);
        long hour = 3_600_000L;
        insertHeartRate(day, day + 2 * hour, 70);
        insertHeartRate(day + 2 * hour, day + 5 * hour + hour / 2, 48);
        insertHeartRate(day + 5 * hour + hour / 2, day + 9 * hour, 72);
        insertHeartRate(day + 9 * hour, day + 13 * hour, 30);
        for (long t = day + 9 * hour; t < day + 13 * hour; t += 5 * TestSupport.MINUTE)
            insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 100, t, t + 5 * TestSupport.MINUTE);
        insertHeartRate(day + 13 * hour, day + 24 * hour, 75);

        TripleCalendar range = new TripleCalendar();
        range.firstCalendar = Calendar.getInstance();
        range.firstCalendar.setTimeInMillis(day);
        range.secondCalendar = Calendar.getInstance();
        range.secondCalendar.setTimeInMillis(day + 24 * hour - 1000);
        range.thirdCalendar = range.firstCalendar;
        HeartRateRepository repository = new HeartRateRepository(TestSupport.context());
        HeartRateRepository.HeartRateResult computed = TestSupport.inBackground(
                () -> repository.loadHeartRates(range, false, false, false, null, new FitDataHelper.ErrorState()));
        assertEquals(1, computed.samples.size());
        assertEquals(48f, computed.samples.get(0).bpm, 0.01f);
        assertEquals(day, computed.samples.get(0).date);
    }

    // Sleep stages from the v2 segment codes: totals in seconds, the stage bars counting down from
    // 5 (awake, REM, light, deep, plain sleep), the stage lines in hypnogram order, and the gaps
    // between segments filled as plain sleep.
    @Test
    public void sleepStagesFromSegments() {
        TestSupport.returningUser();
        long start = TestSupport.at(-2, 0, 0) - 2 * 3_600_000L;
        // 8 hours: 30 light, 60 deep, gap 30, 120 light, 30 awake, 90 REM, 120 light.
        TestSupport.insertSleep("night-1", start, start + 480 * 60_000L, new int[][]{
                {4, 0, 30}, {5, 30, 90}, {4, 120, 240}, {1, 240, 270}, {6, 270, 360}, {4, 360, 480}});

        SleepViewModel model = new SleepViewModel((android.app.Application) TestSupport.context());
        model.loadSleepData(TestSupport.account(), "night-1", start - 1000, start + 480 * 60_000L + 1000);
        TestSupport.waitFor(() -> model.getSleepData().getValue() != null);
        SleepViewModel.SleepData data = model.getSleepData().getValue();

        assertEquals(270 * 60, data.lightSeconds);
        assertEquals(60 * 60, data.deepSeconds);
        assertEquals(90 * 60, data.remSeconds);
        assertEquals(30 * 60, data.awakeSeconds);
        // The session length less the staged time: the 30 minute gap.
        assertEquals(30 * 60, data.unknownSeconds);

        String[] labels = {"Awake", "REM sleep", "Light sleep", "Deep sleep", "Uncat Sleep"};
        int[] stages = {4, 3, 2, 1, 0};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], data.stageSegments.get(i).getLabel());
            BarEntry entry = data.stageSegments.get(i).getEntryForIndex(0);
            assertEquals(5 - i, entry.getX(), 0.001f);
            assertEquals(stages[i], entry.getData());
        }
        String[] lines = {"Uncat Sleep", "Deep sleep", "Light sleep", "REM sleep", "Awake"};
        for (int i = 0; i < lines.length; i++)
            assertEquals(lines[i], data.chartSets.get(i).getLabel());
        // The gap from minute 90 to 120 is drawn as plain sleep at height 1.
        assertEquals(4, data.chartSets.get(0).getEntryCount());
        assertEquals(90 * 60f, data.chartSets.get(0).getEntryForIndex(0).getX(), 0.001f);
        assertEquals(1f, data.chartSets.get(0).getEntryForIndex(1).getY(), 0.001f);

        // Stage bar labels: name, duration and share of the session.
        SleepPieValueFormatter formatter = new SleepPieValueFormatter(480 * 60, true);
        String deep = formatter.getBarLabel(data.stageSegments.get(3).getEntryForIndex(0));
        assertTrue(deep, deep.startsWith("Deep sleep\n"));
        assertTrue(deep, deep.endsWith("(12.5%)"));
        assertEquals("", formatter.getBarLabel(new BarEntry(0, 0, 1)));

        // An uncategorized sleep segment is unstaged time, counted once: 60 - 20 light = 40.
        long next = start + 24 * 3_600_000L;
        TestSupport.insertSleep("night-2", next, next + 60 * 60_000L, new int[][]{{4, 0, 20}, {2, 20, 60}});
        SleepViewModel second = new SleepViewModel((android.app.Application) TestSupport.context());
        second.loadSleepData(TestSupport.account(), "night-2", next - 1000, next + 60 * 60_000L + 1000);
        TestSupport.waitFor(() -> second.getSleepData().getValue() != null);
        assertEquals(40 * 60, second.getSleepData().getValue().unknownSeconds);
    }
}
