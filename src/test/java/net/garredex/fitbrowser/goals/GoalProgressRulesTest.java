package net.garredex.fitbrowser.goals;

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

/**
 * The progress rules of Goals.updateProgress, computed from data in the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoalProgressRulesTest {

    @Before
    public void signIn() {
        ShellTestSupport.returningUser();
    }

    private static long midnight(int dayOffset) {
        return GoalsTestSupport.at(dayOffset, 0, 0);
    }

    // A daily step goal: one entry per day, newest first, each the day's steps and bounded by
    // midnights.
    @Test
    public void dailyMetricGoalHasOnePeriodPerDay() {
        GoalsTestSupport.steps(5000, GoalsTestSupport.at(0, 0, 10), GoalsTestSupport.at(0, 0, 40));
        GoalsTestSupport.steps(3000, GoalsTestSupport.at(-1, 9, 0), GoalsTestSupport.at(-1, 10, 0));
        Goals goal = new Goals(1, null, new Goals.MetricObjective(2, 10000, 0), null,
                new ArrayList<Integer>(), new ArrayList<String>(), 0, false);

        GoalsTestSupport.updateProgress(goal, Calendar.getInstance(), 7);

        assertEquals(7, goal.getMetricGoalProgressList().size());
        Goals.MetricGoalProgress today = goal.getMetricGoalProgressList().get(0);
        assertEquals(5000f, today.getCurrentValue(0), 0.01f);
        assertEquals(midnight(0), today.startTime);
        assertEquals(midnight(1), today.endTime);
        assertEquals(3000f, goal.getMetricGoalProgressList().get(1).getCurrentValue(0), 0.01f);
        assertEquals(midnight(-1), goal.getMetricGoalProgressList().get(1).startTime);
        assertEquals(0f, goal.getMetricGoalProgressList().get(2).getCurrentValue(0), 0.01f);
        assertEquals(false, goal.isNeedProgressUpdate());
    }
}
