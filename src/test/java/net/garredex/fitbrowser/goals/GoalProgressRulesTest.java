package net.garredex.fitbrowser.goals;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.FitDataHelper;
import net.garredex.fitbrowser.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static net.garredex.fitbrowser.TestSupport.insert;
import static net.garredex.fitbrowser.TestSupport.insertSegment;
import static net.garredex.fitbrowser.TestSupport.insertSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The progress rules of Goals.updateProgress that the goal job tests do not reach: weekly and
 * monthly periods, frequency counted from joined segments, sleep nights, active hours; computed
 * from data in the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoalProgressRulesTest {

    private AppSettings settings;

    @Before
    public void signIn() {
        settings = TestSupport.returningUser();
        settings.putIntSetting("1", 0, true);
        settings.putIntSetting("6", Calendar.MONDAY, true);
    }

    private static Calendar day(int year, int month, int dayOfMonth, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth, hour, minute, 0);
        return c;
    }

    private static long time(int year, int month, int dayOfMonth, int hour, int minute) {
        return day(year, month, dayOfMonth, hour, minute).getTimeInMillis();
    }

    /** Period bounds are built with set(), which keeps the clock's milliseconds: compare whole seconds. */
    private static void assertSecond(long expected, long actual) {
        assertEquals(expected, actual / 1000 * 1000);
    }

    /** Steps from 9:00 to 10:00 on a day of 2025. */
    private static void insertMorningSteps(int steps, int month, int dayOfMonth) {
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, steps, time(2025, month, dayOfMonth, 9, 0), time(2025, month, dayOfMonth, 10, 0));
    }

    private static void assertPeriod(float steps, long start, long end, Goals.MetricGoalProgress period) {
        assertEquals(steps, period.getCurrentValue(0), 0.01f);
        assertSecond(start, period.startTime);
        assertSecond(end, period.endTime);
    }

    /**
     * Runs Goals.updateProgress as the app's goal update does (FitDataHelper.updateGoalProgress),
     * off the main thread, because the Fit reads wait on their tasks.
     */
    private void updateProgress(Goals goal, Calendar now, int periods) throws Exception {
        goal.setNeedProgressUpdate(true);
        ArrayList<Goals> list = new ArrayList<>();
        list.add(goal);
        TestSupport.inBackground(() -> {
            FitDataHelper.updateGoalProgress(list, periods, settings, now, TestSupport.account(), TestSupport.context(),
                    new FitDataHelper.ErrorState());
            return null;
        });
        assertFalse(goal.isNeedProgressUpdate());
    }

    private static Goals stepGoal(int recurrence) {
        return new Goals(recurrence, null, new Goals.MetricObjective(2, 10000, 0), null,
                new ArrayList<Integer>(), new ArrayList<String>(), 0, false);
    }

    private static ArrayList<Integer> activities(String... names) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String name : names) {
            list.add(Goals.getActivityType(name));
        }
        return list;
    }

    // Weekly goal: weeks start on the day set in "6" (Monday here); each entry sums its week.
    @Test
    public void weeklyMetricGoalSumsWeeksFromTheWeekStart() throws Exception {
        // Wed 2025-06-11; its week is Mon 9 .. Sun 15 June
        insertMorningSteps(1000, Calendar.JUNE, 9);
        insertMorningSteps(2000, Calendar.JUNE, 14);
        insertMorningSteps(500, Calendar.JUNE, 3);
        Goals goal = stepGoal(2);

        updateProgress(goal, day(2025, Calendar.JUNE, 11, 12, 0), 7);

        assertPeriod(3000f, time(2025, Calendar.JUNE, 9, 0, 0), time(2025, Calendar.JUNE, 16, 0, 0), goal.getMetricGoalProgressList().get(0));
        Goals.MetricGoalProgress before = goal.getMetricGoalProgressList().get(1);
        assertEquals(500f, before.getCurrentValue(0), 0.01f);
        assertSecond(time(2025, Calendar.JUNE, 2, 0, 0), before.startTime);
    }

    // Monthly goal: calendar months; stepping back from the 31st lands in the shorter month before.
    @Test
    public void monthlyMetricGoalUsesCalendarMonths() throws Exception {
        insertMorningSteps(1000, Calendar.JULY, 3);
        insertMorningSteps(700, Calendar.JUNE, 30);
        insertMorningSteps(300, Calendar.JUNE, 1);
        Goals goal = stepGoal(3);

        updateProgress(goal, day(2025, Calendar.JULY, 31, 12, 0), 3);

        assertPeriod(1000f, time(2025, Calendar.JULY, 1, 0, 0), time(2025, Calendar.AUGUST, 1, 0, 0), goal.getMetricGoalProgressList().get(0));
        assertPeriod(1000f, time(2025, Calendar.JUNE, 1, 0, 0), time(2025, Calendar.JULY, 1, 0, 0), goal.getMetricGoalProgressList().get(1));
    }

    // Frequency goal in segment mode ("29" = 0): segments closer than the gap in "30" (minutes)
    // count as one occurrence.
    @Test
    public void frequencyGoalJoinsCloseSegments() throws Exception {
        settings.putIntSetting("29", 0, true);
        settings.putIntSetting("28", 5, true);
        settings.putIntSetting("30", 5, true);
        insertSegment("running", time(2025, Calendar.JUNE, 10, 10, 0), time(2025, Calendar.JUNE, 10, 10, 20));
        insertSegment("running", time(2025, Calendar.JUNE, 10, 10, 22), time(2025, Calendar.JUNE, 10, 10, 40));
        insertSegment("running", time(2025, Calendar.JUNE, 10, 11, 0), time(2025, Calendar.JUNE, 10, 11, 30));
        Goals goal = new Goals(1, new Goals.FrequencyObjective(3), null, null, activities("running"), null, 0, false);

        updateProgress(goal, day(2025, Calendar.JUNE, 10, 20, 0), 1);

        assertEquals(2, goal.getFrequencyGoalProgressList().get(0).currentFrequency);
    }

    // Sleep duration goal (the sleep goal): a night is counted on the day it ends, sleep stages
    // included and awake time left out.
    @Test
    public void sleepGoalCountsTheNightOnItsMorning() throws Exception {
        long start = time(2025, Calendar.JUNE, 9, 23, 0);
        long end = time(2025, Calendar.JUNE, 10, 6, 30);
        insertSession("night", "Night", "sleep", start, end);
        insert(DataType.TYPE_SLEEP_SEGMENT, Field.FIELD_SLEEP_SEGMENT_TYPE, 4, start, time(2025, Calendar.JUNE, 10, 2, 0));
        insert(DataType.TYPE_SLEEP_SEGMENT, Field.FIELD_SLEEP_SEGMENT_TYPE, 5, time(2025, Calendar.JUNE, 10, 2, 0), time(2025, Calendar.JUNE, 10, 4, 0));
        insert(DataType.TYPE_SLEEP_SEGMENT, Field.FIELD_SLEEP_SEGMENT_TYPE, 1, time(2025, Calendar.JUNE, 10, 4, 0), time(2025, Calendar.JUNE, 10, 4, 30));
        insert(DataType.TYPE_SLEEP_SEGMENT, Field.FIELD_SLEEP_SEGMENT_TYPE, 6, time(2025, Calendar.JUNE, 10, 4, 30), end);
        Goals goal = new Goals(1, null, null, new Goals.DurationObjective(480, TimeUnit.MINUTES),
                Goals.getSleepActivity(), null, 0, true);

        updateProgress(goal, day(2025, Calendar.JUNE, 11, 12, 0), 3);

        // 7.5 h in bed less 30 min awake, on 10 June (entry 1 from the 11th)
        assertEquals(0, goal.getDurationGoalProgressList().get(0).currentDuration);
        assertEquals(TimeUnit.HOURS.toMillis(7), goal.getDurationGoalProgressList().get(1).currentDuration);
        assertEquals(0, goal.getDurationGoalProgressList().get(2).currentDuration);
        assertSecond(time(2025, Calendar.JUNE, 10, 0, 0), goal.getDurationGoalProgressList().get(1).startTime);
        assertEquals("7h ", Goals.elapsedTime(goal.getDurationGoalProgressList().get(1).currentDuration));
    }

    // Active hours goal (metric "Active hours"): every hour with at least "14" move minutes or
    // "15" steps (250 by default) counts once, whatever the active-hours window.
    @Test
    public void activeHoursGoalCountsHoursOverTheThreshold() throws Exception {
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 300, time(2025, Calendar.JUNE, 10, 10, 5), time(2025, Calendar.JUNE, 10, 10, 40));
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 100, time(2025, Calendar.JUNE, 10, 11, 5), time(2025, Calendar.JUNE, 10, 11, 40));
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 500, time(2025, Calendar.JUNE, 10, 14, 5), time(2025, Calendar.JUNE, 10, 14, 40));
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 900, time(2025, Calendar.JUNE, 10, 6, 5), time(2025, Calendar.JUNE, 10, 6, 40));
        Goals goal = new Goals(1, null, new Goals.MetricObjective(Goals.ACTIVE_HOURS_INDEX, 8, 0), null,
                new ArrayList<Integer>(), new ArrayList<String>(), 0, false);

        updateProgress(goal, day(2025, Calendar.JUNE, 10, 20, 0), 2);

        // 06:00 (900), 10:00 (300) and 14:00 (500) reach 250 steps, 11:00 (100) does not
        assertEquals(3f, goal.getMetricGoalProgressList().get(0).getCurrentValue(0), 0f);
        assertEquals(0f, goal.getMetricGoalProgressList().get(1).getCurrentValue(0), 0f);
        assertEquals(" active hours", goal.getMetricGoalProgressList().get(0).units);
    }
}
