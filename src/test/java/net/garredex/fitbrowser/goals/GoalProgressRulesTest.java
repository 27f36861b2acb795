package net.garredex.fitbrowser.goals;

import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.GoalsTestSupport;
import net.garredex.fitbrowser.ShellTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The progress rules of Goals.updateProgress (periods, recurrence, sleep, active hours,
 * frequency counting, target goals), computed from data in the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoalProgressRulesTest {

    private AppSettings settings;

    @Before
    public void signIn() {
        settings = ShellTestSupport.returningUser();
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

    // Daily goal: one entry per day, newest first, each the day's steps between two midnights.
    @Test
    public void dailyMetricGoalHasOnePeriodPerDay() {
        GoalsTestSupport.steps(5000, GoalsTestSupport.at(0, 0, 10), GoalsTestSupport.at(0, 0, 40));
        GoalsTestSupport.steps(3000, GoalsTestSupport.at(-1, 9, 0), GoalsTestSupport.at(-1, 10, 0));
        Goals goal = stepGoal(1);

        GoalsTestSupport.updateProgress(goal, Calendar.getInstance(), 7);

        assertEquals(7, goal.getMetricGoalProgressList().size());
        Goals.MetricGoalProgress today = goal.getMetricGoalProgressList().get(0);
        assertEquals(5000f, today.getCurrentValue(0), 0.01f);
        assertSecond(GoalsTestSupport.at(0, 0, 0), today.startTime);
        assertSecond(GoalsTestSupport.at(1, 0, 0), today.endTime);
        assertEquals(3000f, goal.getMetricGoalProgressList().get(1).getCurrentValue(0), 0.01f);
        assertSecond(GoalsTestSupport.at(-1, 0, 0), goal.getMetricGoalProgressList().get(1).startTime);
        assertEquals(0f, goal.getMetricGoalProgressList().get(2).getCurrentValue(0), 0.01f);
        assertFalse(goal.isNeedProgressUpdate());
    }

    // Weekly goal: weeks start on the day set in "6" (Monday here); each entry sums its week.
    @Test
    public void weeklyMetricGoalSumsWeeksFromTheWeekStart() {
        // Wed 2025-06-11; its week is Mon 9 .. Sun 15 June
        GoalsTestSupport.steps(1000, time(2025, Calendar.JUNE, 9, 9, 0), time(2025, Calendar.JUNE, 9, 10, 0));
        GoalsTestSupport.steps(2000, time(2025, Calendar.JUNE, 14, 9, 0), time(2025, Calendar.JUNE, 14, 10, 0));
        GoalsTestSupport.steps(500, time(2025, Calendar.JUNE, 3, 9, 0), time(2025, Calendar.JUNE, 3, 10, 0));
        Goals goal = stepGoal(2);

        GoalsTestSupport.updateProgress(goal, day(2025, Calendar.JUNE, 11, 12, 0), 7);

        Goals.MetricGoalProgress week = goal.getMetricGoalProgressList().get(0);
        assertEquals(3000f, week.getCurrentValue(0), 0.01f);
        assertSecond(time(2025, Calendar.JUNE, 9, 0, 0), week.startTime);
        assertSecond(time(2025, Calendar.JUNE, 16, 0, 0), week.endTime);
        Goals.MetricGoalProgress before = goal.getMetricGoalProgressList().get(1);
        assertEquals(500f, before.getCurrentValue(0), 0.01f);
        assertSecond(time(2025, Calendar.JUNE, 2, 0, 0), before.startTime);
    }

    // Monthly goal: calendar months; stepping back from the 31st lands in the shorter month before.
    @Test
    public void monthlyMetricGoalUsesCalendarMonths() {
        GoalsTestSupport.steps(1000, time(2025, Calendar.JULY, 3, 9, 0), time(2025, Calendar.JULY, 3, 10, 0));
        GoalsTestSupport.steps(700, time(2025, Calendar.JUNE, 30, 9, 0), time(2025, Calendar.JUNE, 30, 10, 0));
        GoalsTestSupport.steps(300, time(2025, Calendar.JUNE, 1, 9, 0), time(2025, Calendar.JUNE, 1, 10, 0));
        Goals goal = stepGoal(3);

        GoalsTestSupport.updateProgress(goal, day(2025, Calendar.JULY, 31, 12, 0), 3);

        Goals.MetricGoalProgress july = goal.getMetricGoalProgressList().get(0);
        assertEquals(1000f, july.getCurrentValue(0), 0.01f);
        assertSecond(time(2025, Calendar.JULY, 1, 0, 0), july.startTime);
        assertSecond(time(2025, Calendar.AUGUST, 1, 0, 0), july.endTime);
        Goals.MetricGoalProgress june = goal.getMetricGoalProgressList().get(1);
        assertEquals(1000f, june.getCurrentValue(0), 0.01f);
        assertSecond(time(2025, Calendar.JUNE, 1, 0, 0), june.startTime);
        assertSecond(time(2025, Calendar.JULY, 1, 0, 0), june.endTime);
    }

    // Frequency goal in session mode ("29" = 1): each session of a goal activity counts once.
    @Test
    public void frequencyGoalCountsSessionsOfItsActivities() {
        GoalsTestSupport.workout("running", time(2025, Calendar.JUNE, 9, 7, 0), time(2025, Calendar.JUNE, 9, 7, 30));
        GoalsTestSupport.workout("running", time(2025, Calendar.JUNE, 12, 7, 0), time(2025, Calendar.JUNE, 12, 7, 45));
        GoalsTestSupport.workout("walking", time(2025, Calendar.JUNE, 13, 7, 0), time(2025, Calendar.JUNE, 13, 8, 0));
        Goals goal = new Goals(2, new Goals.FrequencyObjective(3), null, null, activities("running"), null, 0, false);

        GoalsTestSupport.updateProgress(goal, day(2025, Calendar.JUNE, 11, 12, 0), 2);

        assertEquals(2, goal.getFrequencyGoalProgressList().size());
        assertEquals(2, goal.getFrequencyGoalProgressList().get(0).currentFrequency);
        assertEquals(0, goal.getFrequencyGoalProgressList().get(1).currentFrequency);
    }

    // Frequency goal in segment mode ("29" = 0): segments closer than the gap in "30" (minutes)
    // count as one occurrence.
    @Test
    public void frequencyGoalJoinsCloseSegments() {
        settings.putIntSetting("29", 0, true);
        settings.putIntSetting("28", 5, true);
        settings.putIntSetting("30", 5, true);
        GoalsTestSupport.segment("running", time(2025, Calendar.JUNE, 10, 10, 0), time(2025, Calendar.JUNE, 10, 10, 20));
        GoalsTestSupport.segment("running", time(2025, Calendar.JUNE, 10, 10, 22), time(2025, Calendar.JUNE, 10, 10, 40));
        GoalsTestSupport.segment("running", time(2025, Calendar.JUNE, 10, 11, 0), time(2025, Calendar.JUNE, 10, 11, 30));
        Goals goal = new Goals(1, new Goals.FrequencyObjective(3), null, null, activities("running"), null, 0, false);

        GoalsTestSupport.updateProgress(goal, day(2025, Calendar.JUNE, 10, 20, 0), 1);

        assertEquals(2, goal.getFrequencyGoalProgressList().get(0).currentFrequency);
    }

    // Sleep duration goal (the sleep goal): a night is counted on the day it ends, sleep stages
    // included and awake time left out.
    @Test
    public void sleepGoalCountsTheNightOnItsMorning() {
        long start = time(2025, Calendar.JUNE, 9, 23, 0);
        long end = time(2025, Calendar.JUNE, 10, 6, 30);
        GoalsTestSupport.session("sleep", start, end);
        GoalsTestSupport.sleepStage(4, start, time(2025, Calendar.JUNE, 10, 2, 0));
        GoalsTestSupport.sleepStage(5, time(2025, Calendar.JUNE, 10, 2, 0), time(2025, Calendar.JUNE, 10, 4, 0));
        GoalsTestSupport.sleepStage(1, time(2025, Calendar.JUNE, 10, 4, 0), time(2025, Calendar.JUNE, 10, 4, 30));
        GoalsTestSupport.sleepStage(6, time(2025, Calendar.JUNE, 10, 4, 30), end);
        Goals goal = new Goals(1, null, null, new Goals.DurationObjective(480, TimeUnit.MINUTES),
                Goals.getSleepActivity(), null, 0, true);

        GoalsTestSupport.updateProgress(goal, day(2025, Calendar.JUNE, 11, 12, 0), 3);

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
    public void activeHoursGoalCountsHoursOverTheThreshold() {
        GoalsTestSupport.steps(300, time(2025, Calendar.JUNE, 10, 10, 5), time(2025, Calendar.JUNE, 10, 10, 40));
        GoalsTestSupport.steps(100, time(2025, Calendar.JUNE, 10, 11, 5), time(2025, Calendar.JUNE, 10, 11, 40));
        GoalsTestSupport.steps(500, time(2025, Calendar.JUNE, 10, 14, 5), time(2025, Calendar.JUNE, 10, 14, 40));
        GoalsTestSupport.steps(900, time(2025, Calendar.JUNE, 10, 6, 5), time(2025, Calendar.JUNE, 10, 6, 40));
        Goals goal = new Goals(1, null, new Goals.MetricObjective(Goals.ACTIVE_HOURS_INDEX, 8, 0), null,
                new ArrayList<Integer>(), new ArrayList<String>(), 0, false);

        GoalsTestSupport.updateProgress(goal, day(2025, Calendar.JUNE, 10, 20, 0), 2);

        // 06:00 (900), 10:00 (300) and 14:00 (500) reach 250 steps, 11:00 (100) does not
        assertEquals(3f, goal.getMetricGoalProgressList().get(0).getCurrentValue(0), 0f);
        assertEquals(0f, goal.getMetricGoalProgressList().get(1).getCurrentValue(0), 0f);
        assertEquals(" active hours", goal.getMetricGoalProgressList().get(0).units);
    }

    // Weight goal: the latest weight is the current value; the weight at the plan start is kept
    // on the objective.
    @Test
    public void weightGoalTracksLatestWeightFromPlanStart() {
        long planStart = GoalsTestSupport.at(-5, 8, 0);
        GoalsTestSupport.weight(80f, planStart);
        GoalsTestSupport.weight(78.5f, GoalsTestSupport.at(-1, 8, 0));
        Goals goal = new Goals(new Goals.TargetObjective(8, 70, Goals.TARGET_LOOSE, 0, planStart, 0), 0, true);

        GoalsTestSupport.updateProgress(goal, Calendar.getInstance(), 7);

        assertEquals(78.5f, goal.getTargetGoalProgress().getCurrentValue(0), 0.001f);
        assertEquals(80f, goal.getTargetObjective().getValueAtStartTime(0), 0.001f);
        // pounds: the stored kilograms times the weight factor of unit 1
        assertEquals(78.5f * 2.20462f, goal.getTargetGoalProgress().getCurrentValue(1), 0.01f);
    }
}
