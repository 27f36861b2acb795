package net.garredex.fitbrowser.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import net.garredex.fitbrowser.FitBrowser;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.TestSupport;
import net.garredex.fitbrowser.goals.Goals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static net.garredex.fitbrowser.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 30-32: configuring both home-screen widgets and their background refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetJobsTest {

    @Rule
    public final TestRule clock = TestSupport.localHour(12);

    private Context context;
    private AppWidgetManager manager;
    private Goals goal;

    @Before
    public void setUp() {
        context = TestSupport.context();
        TestSupport.returningUser();
        manager = AppWidgetManager.getInstance(context);
        // A daily goal of 10,000 steps (metric "Steps").
        goal = new Goals(1, null, new Goals.MetricObjective(2, 10000, 0), null, new ArrayList<>(), new ArrayList<>(), 0, false);
        GoalsViewModel.saveGoals(new ArrayList<>(Collections.singletonList(goal)), context, false);
    }

    private int createWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        int id = shadowOf(manager).createWidget(provider, layout);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        manager.updateAppWidgetOptions(id, size);
        return id;
    }

    /** The widget's configure screen, started as the launcher starts it, with the first goal picked. */
    private static <A extends Activity> A configureWithFirstGoal(Class<A> screen, int id) {
        Intent intent = new Intent(TestSupport.context(), screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(R.id.goalTextInput).performClick();
        clickListItem(0);
        return activity;
    }

    private static void clickListItem(int position) {
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void save(Activity activity, Toolbar.OnMenuItemClickListener listener) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar3);
        listener.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_save));
        idle();
    }

    private static boolean hasBitmap(View widget, int imageId) {
        ImageView image = widget.findViewById(imageId);
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    // Job 30: the single-goal widget stores the picked goal, draws its ring and opens the app.
    @Test
    public void job30_singleGoalWidget() {
        int id = createWidget(FitBrowserWidget.class, R.layout.fit_browser_widget);
        FitBrowserWidgetConfigureActivity activity = configureWithFirstGoal(FitBrowserWidgetConfigureActivity.class, id);
        save(activity, activity.menuListener);

        assertEquals(goal.ID, FitBrowserWidgetConfigureActivity.getWidgetGoalId(context, id));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        View widget = shadowOf(manager).getViewFor(id);
        assertTrue(hasBitmap(widget, R.id.circleImageView));
        assertEquals(goal.getDescription(0, false, context), ((TextView) widget.findViewById(R.id.circleWidget_textview1)).getText().toString());

        widget.findViewById(R.id.widgetLayout).performClick();
        Intent opened = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(FitBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("TAB_TO_START", -1));
    }

    // Job 31: the multi-goal widget stores its goals, background and opacity and draws them.
    @Test
    public void job31_multiGoalWidget() {
        int id = createWidget(FitBrowserWidgetMultiple.class, R.layout.multiple_widget);
        FitBrowserWidgetMultConfigActivity activity = configureWithFirstGoal(FitBrowserWidgetMultConfigActivity.class, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.white_radioButton).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(191);
        assertEquals("75%", ((TextView) activity.findViewById(R.id.seekBar2TextView)).getText().toString());
        save(activity, activity.menuItemClickListener);

        assertEquals(Collections.singletonList(goal.ID), FitBrowserWidgetMultConfigActivity.getSelectedGoalIds(context, id));
        assertEquals(Color.WHITE, FitBrowserWidgetMultConfigActivity.getBackgroundColor(context, id));
        assertEquals(64, FitBrowserWidgetMultConfigActivity.getBackgroundTransparency(context, id));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(hasBitmap(shadowOf(manager).getViewFor(id), R.id.goalimage));
    }

    // Job 32: the refresh service recomputes progress from Fit, redraws and sets the 10-minute
    // alarm, whose receiver queues the next refresh.
    @Test
    public void job32_refreshServiceAndAlarm() throws Exception {
        long now = System.currentTimeMillis();
        TestSupport.insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 5000, now - TestSupport.MINUTE, now);

        int single = createWidget(FitBrowserWidget.class, R.layout.fit_browser_widget);
        FitBrowserWidgetConfigureActivity.saveWidgetGoalId(context, single, goal.ID);

        // JobIntentService runs its work off the main thread, where Fit's tasks may be awaited.
        FitBrowserWidgetService service = Robolectric.buildService(FitBrowserWidgetService.class).create().get();
        TestSupport.inBackground(() -> {
            service.onHandleWork(new Intent());
            return null;
        });
        idle();

        Goals refreshed = GoalsViewModel.readGoals(context).get(0);
        assertEquals(5000f, refreshed.getMetricGoalProgressList().get(0).getCurrentValue(0), 0.5f);
        assertTrue(hasBitmap(shadowOf(manager).getViewFor(single), R.id.circleImageView));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime > SystemClock.elapsedRealtime() + 9 * 60 * 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FitBrowserWidgetReceiver.class.getName(), fired.getComponent().getClassName());

        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        new FitBrowserWidgetReceiver().onReceive(context, fired);
        assertNotNull(jobs.getPendingJob(8321));
    }
}
