package net.garredex.fitbrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.dashboard.DashboardEntry;
import net.garredex.fitbrowser.dashboard.GoalEntry;
import net.garredex.fitbrowser.dashboard.MultiGoalEntry;
import net.garredex.fitbrowser.goals.Goals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10-17: goals and the dashboard, driven from FitBrowser's start through the FAB menu, the
 * goal dialogs and the dashboard cards, on data in the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoalsJobsTest {

    private FitBrowser browser;

    @Before
    public void returningUser() {
        // metric units, Monday as first day of the week, the full dashboard
        AppSettings settings = ShellTestSupport.returningUser();
        settings.putIntSetting("1", 0, true);
        settings.putIntSetting("48", 0, true);
        settings.putIntSetting("6", java.util.Calendar.MONDAY, true);
        settings.putBooleanSetting("36", true, true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
        assertNotNull(dialog);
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
        GoalsTestSupport.waitFor(() -> !goal.isNeedProgressUpdate());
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

    private static String storedGoals() {
        SharedPreferences prefs = GoalsTestSupport.context().getSharedPreferences("fitbrowsergoals", 0);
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

    // Job 10: a metric goal made in its dialog is stored and shown on the dashboard with today's
    // steps from Fit as its progress.
    @Test
    public void job10_metricGoalDialogCreatesGoalWithProgress() {
        GoalsTestSupport.steps(6500, GoalsTestSupport.at(0, 0, 5), GoalsTestSupport.at(0, 0, 30));
        start();
        Goals goal = createStepGoal();

        assertEquals(Goals.OBJECTIVE_TYPE_METRIC, goal.getObjectiveType());
        assertEquals(8000.0, goal.getMetricObjective().getgoalValue(0), 0.001);
        assertEquals(1, goal.getRecurrence());
        assertEquals(1, goal.getColorIndex());
        assertTrue(storedGoals().contains("\"goalValue\":8000.0"));

        waitForProgress(goal);
        assertEquals(6500f, goal.getMetricGoalProgressList().get(0).getCurrentValue(0), 0.01f);
        int entry = entryIndexOf(goal);
        assertTrue(entry >= 0);
        View card = card(entry);
        assertEquals("6500", ((TextView) card.findViewById(R.id.firstValueTextView)).getText().toString());
        assertEquals(goal.getDescription(0, true, browser), ((TextView) card.findViewById(R.id.header_title)).getText().toString());
    }
}
