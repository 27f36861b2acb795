package net.garredex.fitbrowser;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.dashboard.DashboardEntry;
import net.garredex.fitbrowser.dashboard.GoalEntry;
import net.garredex.fitbrowser.dashboard.MultiGoalEntry;
import net.garredex.fitbrowser.dashboard.WeightEntry;
import net.garredex.fitbrowser.goals.Goals;
import net.garredex.fitbrowser.widget.FitBrowserWidget;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static net.garredex.fitbrowser.TestSupport.idle;
import static net.garredex.fitbrowser.TestSupport.insert;
import static net.garredex.fitbrowser.TestSupport.insertSample;
import static net.garredex.fitbrowser.TestSupport.insertWorkout;
import static net.garredex.fitbrowser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10-17: goals and the dashboard, driven from FitBrowser's start through the FAB menu, the
 * goal dialogs and the dashboard cards, on data in the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoalsJobsTest {

    @Rule
    public final TestRule clock = TestSupport.localHour(22);

    private FitBrowser browser;

    @Before
    public void returningUser() {
        // metric units, Monday as first day of the week, the full dashboard
        AppSettings settings = TestSupport.returningUser();
        settings.putIntSetting("1", 0, true);
        settings.putIntSetting("48", 0, true);
        settings.putIntSetting("6", java.util.Calendar.MONDAY, true);
        settings.putBooleanSetting("36", true, true);
    }

    private FitBrowser start() {
        browser = Robolectric.buildActivity(FitBrowser.class).setup().get();
        idle();
        return browser;
    }

    private DashboardFragment dashboard() {
        return (DashboardFragment) browser.getSupportFragmentManager().findFragmentByTag(FitBrowser.fragmentTags[5]);
    }

    private ArrayList<Goals> goals() {
        return browser.goalsViewModel.getGoals().getValue();
    }

    private void fab(int option) {
        browser.findViewById(R.id.fabmain).performClick();
        browser.findViewById(option).performClick();
        idle();
    }

    private View dialogView(String tag) {
        DialogFragment dialog = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no " + tag + " among " + browser.getSupportFragmentManager().getFragments()
                + ", last dialog " + ShadowDialog.getLatestDialog(), dialog);
        return dialog.getView();
    }

    /** Clicks position in the list of the dialog shown last (single or multi choice). */
    private static AlertDialog pick(int... positions) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int position : positions) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        idle();
        return dialog;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void save(View dialogView, int toolbarId) {
        Toolbar toolbar = dialogView.findViewById(toolbarId);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void type(View root, int id, String text) {
        ((TextInputEditText) root.findViewById(id)).setText(text);
    }

    private void waitForProgress(Goals goal) {
        waitFor(() -> !goal.isNeedProgressUpdate());
        idle();
    }

    private int entryIndexOf(Goals goal) {
        ArrayList<DashboardEntry> entries = dashboard().entries;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) instanceof GoalEntry && ((GoalEntry) entries.get(i)).getGoal().ID == goal.ID) {
                return i;
            }
        }
        return -1;
    }

    private View card(int position) {
        RecyclerView list = dashboard().rootView.findViewById(R.id.dashboardlistview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** Today at 21:00, an hour or so before now (the clock is at 22:xx). */
    private static long recent() {
        return TestSupport.at(0, 21, 0);
    }

    private static String storedGoals() {
        SharedPreferences prefs = TestSupport.context().getSharedPreferences("fitbrowsergoals", 0);
        return prefs.getString("goallist", "");
    }

    /** Metric goal through its dialog: Steps, 8000, daily, red. */
    private Goals createStepGoal() {
        fab(R.id.fab3LL);
        View view = dialogView(MetricGoalDialog.TAG);
        click(view, R.id.activity2);
        pick(2);
        type(view, R.id.activity1, "8000");
        click(view, R.id.activity3);
        pick(0);
        click(view, R.id.colorTextInput);
        pick(1);
        save(view, R.id.toolbar);
        return goals().get(goals().size() - 1);
    }

    /** Frequency goal through its dialog: yoga, twice a week. */
    private Goals createYogaGoal() {
        return createWeeklyFrequencyGoal("2", "yoga", 6);
    }

    /** Frequency goal through its dialog: times a week of one activity, in the color at that position. */
    private Goals createWeeklyFrequencyGoal(String times, String activity, int color) {
        fab(R.id.fab2LL);
        View view = dialogView(FrequencyGoalDialog.TAG);
        type(view, R.id.frequency_TextInput, times);
        click(view, R.id.activityTextInput2);
        ok(pick(Goals.getActivityType(activity)));
        click(view, R.id.timePeriodTextView3);
        pick(1);
        click(view, R.id.colorTextInput3);
        pick(color);
        save(view, R.id.toolbar3);
        return goals().get(goals().size() - 1);
    }

    // Job 10: a metric goal made in its dialog is stored and shown on the dashboard with today's
    // steps from Fit as its progress; a daily goal has one period per day, newest first, each the
    // steps between two midnights.
    @Test
    public void job10_metricGoalDialogCreatesGoalWithProgress() {
        long t = recent();
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 6500, t, t + 60000);
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 3000, TestSupport.at(-1, 9, 0), TestSupport.at(-1, 10, 0));
        start();
        Goals goal = createStepGoal();

        assertEquals(Goals.OBJECTIVE_TYPE_METRIC, goal.getObjectiveType());
        assertEquals(8000.0, goal.getMetricObjective().getgoalValue(0), 0.001);
        assertEquals(1, goal.getRecurrence());
        assertEquals(1, goal.getColorIndex());
        assertTrue(storedGoals(), storedGoals().contains("\"goalValue\":8000.0"));

        waitForProgress(goal);
        Goals.MetricGoalProgress today = goal.getMetricGoalProgressList().get(0);
        assertEquals(6500f, today.getCurrentValue(0), 0.01f);
        // Period bounds are built with set(), which keeps the clock's milliseconds.
        assertEquals(TestSupport.at(0, 0, 0), today.startTime / 1000 * 1000);
        assertEquals(TestSupport.at(1, 0, 0), today.endTime / 1000 * 1000);
        assertEquals(3000f, goal.getMetricGoalProgressList().get(1).getCurrentValue(0), 0.01f);
        assertEquals(0f, goal.getMetricGoalProgressList().get(2).getCurrentValue(0), 0.01f);
        int entry = entryIndexOf(goal);
        assertTrue(entry >= 0);
        View card = card(entry);
        assertEquals("6500", ((TextView) card.findViewById(R.id.firstValueTextView)).getText().toString());
        assertEquals(goal.getDescription(0, true, browser), ((TextView) card.findViewById(R.id.header_title)).getText().toString());
    }

    // Job 11: a duration goal (30 min of running a day) through its dialog gets today's running
    // time as progress; the sleep goal (hh:mm from the time picker) is stored as the sleep goal.
    @Test
    public void job11_durationAndSleepGoals() {
        long t = recent();
        insertWorkout("running", t, t + TimeUnit.MINUTES.toMillis(20));
        start();
        fab(R.id.fab1LL);
        View view = dialogView(DurationGoalDialog.TAG);
        click(view, R.id.activityTextInput);
        ok(pick(Goals.getActivityType("running")));
        type(view, R.id.duration_TextInput, "30");
        click(view, R.id.timePeriodTextView2);
        pick(0);
        click(view, R.id.colorTextInput2);
        pick(3);
        save(view, R.id.toolbar2);
        Goals goal = goals().get(goals().size() - 1);
        assertEquals(Goals.OBJECTIVE_TYPE_DURATION, goal.getObjectiveType());
        assertEquals(30, goal.getDurationObjective().getDuration(TimeUnit.MINUTES));
        assertEquals("Running 30m a day", goal.getDescription(0, true, browser));
        waitForProgress(goal);
        assertEquals(TimeUnit.MINUTES.toMillis(20), goal.getDurationGoalProgressList().get(0).currentDuration);

        fab(R.id.fab4LL);
        View sleep = dialogView(DurationGoalDialog.TAG);
        click(sleep, R.id.duration_TextInput);
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        click(sleep, R.id.colorTextInput2);
        pick(4);
        save(sleep, R.id.toolbar2);
        int sleepIndex = Goals.getSleepGoalIndex(goals());
        assertTrue(sleepIndex >= 0);
        Goals sleepGoal = goals().get(sleepIndex);
        assertTrue(sleepGoal.isSleepGoal());
        assertEquals(450, sleepGoal.getDurationObjective().getDuration(TimeUnit.MINUTES));
        // the sleep goal has no goal card of its own
        assertEquals(-1, entryIndexOf(sleepGoal));
    }

    // Job 12: a frequency goal (3 runs a week) counts this week's running sessions.
    @Test
    public void job12_frequencyGoalCountsSessions() {
        long t = recent();
        insertWorkout("running", t - TimeUnit.MINUTES.toMillis(1), t);
        insertWorkout("walking", t, t + 60000);
        start();
        Goals goal = createWeeklyFrequencyGoal("3", "running", 5);
        assertEquals(Goals.OBJECTIVE_TYPE_FREQUENCY, goal.getObjectiveType());
        assertEquals(2, goal.getRecurrence());
        assertEquals("Running 3 times a week", goal.getDescription(0, true, browser));
        waitForProgress(goal);
        int total = 0;
        for (Goals.FrequencyGoalProgress progress : goal.getFrequencyGoalProgressList()) {
            total += progress.currentFrequency;
        }
        assertEquals(1, total);
        Goals.FrequencyGoalProgress week = goal.getFrequencyGoalProgressList().get(0);
        assertTrue(week.startTime <= System.currentTimeMillis() && System.currentTimeMillis() < week.endTime);
        assertEquals("1 times", goal.getProgressString(0, browser));
    }

    // Job 13: the weight goal dialog starts from the current weight, lowers the target for "Lose
    // weight", saves the weight goal, and edits it again from the weight card's menu.
    @Test
    public void job13_weightGoalCreateAndEdit() {
        insertSample(TestSupport.TRACKER, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT, 80f, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        start();
        fab(R.id.fab5LL);
        View view = dialogView(WeightGoalDialog.TAG);
        waitFor(() -> ((TextView) view.findViewById(R.id.plannedStartValueTextView)).getText().length() > 0);
        assertEquals("80kg", ((TextView) view.findViewById(R.id.plannedStartValueTextView)).getText().toString().replace(" ", ""));
        click(view, R.id.objective_textInputValue);
        pick(Goals.TARGET_LOOSE);
        assertEquals("79", ((TextView) view.findViewById(R.id.amount_textInputValue)).getText().toString().replaceAll("[^0-9.]", ""));
        click(view, R.id.colorTextInput);
        pick(2);
        save(view, R.id.toolbar);
        int index = Goals.getWeightGoalIndex(goals());
        Goals goal = goals().get(index);
        assertTrue(goal.isWeightGoal());
        assertEquals(79.0, goal.getTargetObjective().getgoalValue(0), 0.001);
        assertEquals(Goals.TARGET_LOOSE, goal.getTargetObjective().getObjective());
        assertEquals(80f, goal.getTargetObjective().getValueAtStartTime(0), 0.001f);
        waitForProgress(goal);
        assertEquals(80f, goal.getTargetGoalProgress().getCurrentValue(0), 0.001f);
        // pounds: the stored kilograms times the weight factor of unit 1
        assertEquals(80f * 2.20462f, goal.getTargetGoalProgress().getCurrentValue(1), 0.01f);

        // edit from the weight card's menu: objective "Maintain weight" targets the current weight
        PopupMenu menu = new PopupMenu(browser, browser.findViewById(R.id.fabmain));
        menu.inflate(R.menu.goal_weight_menu);
        new WeightGoalMenuListener(dashboard(), goal, index).onMenuItemClick(menu.getMenu().findItem(R.id.item_overflow_edit));
        idle();
        View edit = dialogView(WeightGoalDialog.TAG);
        assertEquals("Lose weight", ((TextView) edit.findViewById(R.id.objective_textInputValue)).getText().toString());
        click(edit, R.id.objective_textInputValue);
        pick(Goals.TARGET_MAINTAIN);
        save(edit, R.id.toolbar);
        Goals edited = goals().get(Goals.getWeightGoalIndex(goals()));
        assertEquals(Goals.TARGET_MAINTAIN, edited.getTargetObjective().getObjective());
        assertEquals(80.0, edited.getTargetObjective().getgoalValue(0), 0.001);
        assertEquals(1, countWeightGoals());
    }

    private int countWeightGoals() {
        int n = 0;
        for (Goals goal : goals()) {
            if (goal.isWeightGoal()) n++;
        }
        return n;
    }

    // Job 14: a goal card's menu edits the goal in its dialog and deletes it; both persist, and a
    // home-screen widget that showed the deleted goal is reset.
    @Test
    public void job14_editAndDeleteFromCardMenu() {
        start();
        Goals goal = createStepGoal();
        AppWidgetManager widgets = AppWidgetManager.getInstance(browser);
        int widget = shadowOf(widgets).createWidget(FitBrowserWidget.class, R.layout.fit_browser_widget);
        // what the widget's configure screen stores for the goal it shows
        SharedPreferences widgetGoals = browser.getSharedPreferences(FitBrowserWidget.class.getName(), 0);
        widgetGoals.edit().putLong("appwidget_" + widget, goal.ID).commit();
        int goalIndex = goals().indexOf(goal);
        int entry = entryIndexOf(goal);
        PopupMenu menu = new PopupMenu(browser, browser.findViewById(R.id.fabmain));
        menu.inflate(R.menu.goal_list_item_menu);

        new GoalItemMenuListener(dashboard(), goalIndex, goal, entry).onMenuItemClick(menu.getMenu().findItem(R.id.item_overflow_edit));
        idle();
        View view = dialogView(MetricGoalDialog.TAG);
        assertEquals("8000", ((TextView) view.findViewById(R.id.activity1)).getText().toString());
        assertEquals("Steps", ((TextView) view.findViewById(R.id.activity2)).getText().toString());
        type(view, R.id.activity1, "12000");
        save(view, R.id.toolbar);
        assertEquals(goal.ID, goals().get(goalIndex).ID);
        assertEquals(12000.0, goals().get(goalIndex).getMetricObjective().getgoalValue(0), 0.001);
        assertTrue(storedGoals().contains("\"goalValue\":12000.0"));

        new GoalItemMenuListener(dashboard(), goalIndex, goal, entry).onMenuItemClick(menu.getMenu().findItem(R.id.item_overflow_delete));
        idle();
        assertEquals(0, goals().size());
        assertEquals(-1, entryIndexOf(goal));
        assertEquals(0, GoalsViewModel.loadGoals(browser, false).size());
        assertEquals(0, widgetGoals.getLong("appwidget_" + widget, -1));
    }

    // Job 15: dragging a goal card reorders the goals and the cards, and both orders persist; the
    // ring's menu hides a goal from the multi-goal rings.
    @Test
    public void job15_reorderAndChooseRingGoals() {
        start();
        Goals steps = createStepGoal();
        createYogaGoal();
        Goals yoga = goals().get(1);
        int from = entryIndexOf(yoga);
        int to = entryIndexOf(steps);
        assertEquals(from - 1, to);

        // what ItemTouchHelper reports for a drag of the yoga card above the steps card
        RecyclerView list = dashboard().rootView.findViewById(R.id.dashboardlistview);
        card(from);
        dashboard().adapter.onItemMoved(from, to);
        dashboard().adapter.onItemCleared(list.findViewHolderForAdapterPosition(to));
        idle();
        assertEquals(yoga.ID, goals().get(0).ID);
        assertEquals(to, entryIndexOf(yoga));
        assertEquals(yoga.ID, GoalsViewModel.loadGoals(browser, false).get(0).ID);
        assertTrue(TestSupport.context().getSharedPreferences("dashboardfile", 0).getString("dashboardkey", "").contains("GoalEntry"));

        // the multi-goal ring menu: uncheck the step goal
        PopupMenu menu = new PopupMenu(browser, list);
        menu.inflate(R.menu.multigoal_list_item_menu);
        new GoalsVisibilityMenuListener(dashboard()).onMenuItemClick(menu.getMenu().findItem(R.id.item_overflow_edit));
        idle();
        ok(pick(1));
        assertEquals(1, dashboard().selectedGoalIds.size());
        assertEquals(Long.valueOf(steps.ID), dashboard().selectedGoalIds.get(0));
        assertEquals(dashboard().selectedGoalIds, DashboardFragment.loadSelectedGoalIds(browser));
    }

    // Job 16: progress from Fit shows on the dashboard: the goal card and the multi-goal ring
    // count ("1/2" reached); the goals come back from their JSON after a restart.
    @Test
    public void job16_progressOnDashboardAndPersistence() {
        long t = recent();
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 9000, t, t + 60000);
        start();
        Goals steps = createStepGoal();
        createYogaGoal();
        waitForProgress(steps);
        waitForProgress(goals().get(1));

        int multi = -1;
        for (int i = 0; i < dashboard().entries.size(); i++) {
            if (dashboard().entries.get(i) instanceof MultiGoalEntry) multi = i;
        }
        assertEquals(0, multi);
        View ring = card(multi);
        assertEquals("1/2", ((TextView) ring.findViewById(R.id.goalProgressTextView)).getText().toString());
        assertEquals("9000", ((TextView) card(entryIndexOf(steps)).findViewById(R.id.firstValueTextView)).getText().toString());

        // a new start reads the goals back from their JSON in the preferences
        browser.finish();
        start();
        assertEquals(2, goals().size());
        assertEquals(steps.ID, goals().get(0).ID);
        assertEquals(8000.0, goals().get(0).getMetricObjective().getgoalValue(0), 0.001);
        assertTrue(entryIndexOf(goals().get(1)) > 0);
    }

    // Job 16: a stored layout whose cards were all removed, with no goals, still opens; the
    // weight card is added to the empty list.
    @Test
    public void job16_emptyStoredLayoutOpens() {
        TestSupport.context().getSharedPreferences("dashboardfile", 0).edit().putString("dashboardkey", "[]").commit();
        start();
        assertEquals(1, dashboard().entries.size());
        assertTrue(dashboard().entries.get(0) instanceof WeightEntry);
    }

    // Job 17: a goal card opens the goal history with the goal's data as bars; weekly resolution
    // is free, monthly asks for premium.
    @Test
    public void job17_goalHistory() {
        long t = recent();
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 4200, t, t + 60000);
        start();
        Goals goal = createStepGoal();
        waitForProgress(goal);
        int entry = entryIndexOf(goal);
        card(entry).findViewById(R.id.goalcardview).performClick();
        idle();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(GoalHistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("resolution", 0));
        assertEquals(3, intent.getIntExtra("barchart_type", 0));

        GoalHistoryActivity history = Robolectric.buildActivity(GoalHistoryActivity.class, intent).setup().get();
        GoalHistoryFragment fragment = (GoalHistoryFragment) history.getSupportFragmentManager().findFragmentByTag("goalhistfrag");
        waitFor(() -> fragment.chartData != null && fragment.chartData.getBarData() != null);
        com.github.mikephil.charting.data.BarDataSet bars = fragment.chartData.getBarData();
        assertEquals(4200f, bars.getEntryForIndex(bars.getEntryCount() - 1).getY(), 0f);
        assertEquals(goal.getDescription(0, false, browser),
                ((TextView) history.findViewById(R.id.goalHistTitleTextview)).getText().toString());

        history.findViewById(R.id.weekly).performClick();
        idle();
        assertEquals(5, fragment.resolution);
        // The monthly button's listener checks the previous button again from inside the check;
        // under Robolectric's legacy graphics each outline rebuild of those buttons then costs
        // seconds (java.awt Path.op). Their outlines only shape shadows, so they are left out.
        for (int button : new int[]{R.id.daily, R.id.weekly, R.id.monthly})
            history.findViewById(button).setOutlineProvider(null);
        history.findViewById(R.id.monthly).performClick();
        idle();
        assertEquals(5, fragment.resolution);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
