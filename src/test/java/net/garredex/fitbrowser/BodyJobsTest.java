package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import net.garredex.fitbrowser.goals.Goals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static net.garredex.fitbrowser.TestSupport.HOUR;
import static net.garredex.fitbrowser.TestSupport.at;
import static net.garredex.fitbrowser.TestSupport.idle;
import static net.garredex.fitbrowser.TestSupport.insertHeartRate;
import static net.garredex.fitbrowser.TestSupport.insertSample;
import static net.garredex.fitbrowser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 21-26: the weight screen, the weight entries, the sleep list, detail and statistics, and
 * the heart rate screen, each driven through the app's screens on data in the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BodyJobsTest {

    @Rule
    public final TestRule clock = TestSupport.localHour(12);

    private static final String APP = "net.garredex.fitbrowser";

    /** The popup the dashboard's weight card opens: 7, the weight screen. */
    private static FitCompanionPopupActivity popup(int fragment, String title) {
        Intent intent = new Intent(TestSupport.context(), FitCompanionPopupActivity.class);
        intent.putExtra("fragTitle", title);
        intent.putExtra("fragToStart", fragment);
        intent.putExtra("trans_name", "");
        FitCompanionPopupActivity activity = Robolectric.buildActivity(FitCompanionPopupActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment shown(androidx.fragment.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The app's start on its stored tab (3 sleep, 4 heart rate), as the user left it. */
    private static FitBrowser startOnTab(int navigationItem) {
        new AppSettings(TestSupport.context()).putIntSetting("TAB_TO_START", navigationItem == R.id.navigation_sleep ? 3 : 4, true);
        FitBrowser browser = Robolectric.buildActivity(FitBrowser.class).setup().get();
        idle();
        BottomNavigationView navigation = browser.findViewById(R.id.navigation);
        navigation.setSelectedItemId(navigationItem);
        idle();
        return browser;
    }

    /** Days ago at 08:00; today a minute past midnight, so it lies in the current month. */
    private static long weightAt(int daysAgo) {
        return daysAgo == 0 ? at(0, 0, 0) + 60_000L : at(-daysAgo, 0, 0) + 8 * HOUR;
    }

    private static List<DataPoint> stored(DataType type, long from, long to) {
        DataReadResponse response = Fitness.getHistoryClient(TestSupport.context(), TestSupport.account())
                .readData(new DataReadRequest.Builder().read(type).setTimeRange(from, to, TimeUnit.MILLISECONDS).build()).getResult();
        return response.getDataSet(type).getDataPoints();
    }

    private static void pick(int first, int second) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberpicker1)).setValue(first);
        ((NumberPicker) dialog.findViewById(R.id.numberpicker2)).setValue(second);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The last weight today, the others on the days before, and 84 kg six weeks ago. */
    private static void saveWeights(float... kilos) {
        insertSample(APP, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT, 84f, weightAt(42));
        for (int i = 0; i < kilos.length; i++) {
            insertSample(APP, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT, kilos[i], weightAt(kilos.length - 1 - i));
            insertSample(APP, DataType.TYPE_BODY_FAT_PERCENTAGE, Field.FIELD_PERCENTAGE, 25f, weightAt(kilos.length - 1 - i));
        }
    }

    private static boolean hasLimit(List<LimitLine> lines, float value) {
        for (LimitLine line : lines)
            if (Math.abs(line.getLimit() - value) < 0.05f)
                return true;
        return false;
    }

    /** Week start on tomorrow's weekday, so the current week ends today. */
    private static AppSettings weekEndingToday() {
        AppSettings settings = TestSupport.returningUser();
        settings.putBooleanSetting("36", false, true);
        settings.putIntSetting("6", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1, true);
        return settings;
    }

    // Job 21: the weight screen charts the stored weights, shows the change over the period, the
    // goal panel and plan line of a saved weight goal; the BMI chip turns the weight axis into BMI
    // bands for the stored height (18.5, 25 and 30 at 1.80 m), and the lean mass chip charts
    // weight less body fat (80 kg at 25 % is 60 kg).
    @Test
    public void job21_weightScreenChartsWeightWithGoalPanel() {
        TestSupport.returningUser();
        AppSettings.setTextScale(1.80f, TestSupport.context());
        float[] kilos = {82f, 81.5f, 81f, 80.5f, 80f};
        saveWeights(kilos);
        Goals.TargetObjective objective = new Goals.TargetObjective(8, 75, 0, 0, at(-20, 0, 0), at(40, 0, 0));
        objective.setValueAtStartTime(83f);
        ArrayList<Goals> goals = new ArrayList<>();
        goals.add(new Goals(objective, 0, true));
        GoalsViewModel.saveGoals(goals, TestSupport.context(), false);

        // From the app's start: the dashboard's weight card opens the weight screen.
        FitBrowser browser = Robolectric.buildActivity(FitBrowser.class).setup().get();
        idle();
        DashboardFragment dashboard = (DashboardFragment) browser.getSupportFragmentManager().findFragmentByTag(FitBrowser.fragmentTags[5]);
        int card = -1;
        for (int i = 0; i < dashboard.entries.size(); i++)
            if ("WeightEntry".equals(dashboard.entries.get(i).type))
                card = i;
        RecyclerView cards = dashboard.rootView.findViewById(R.id.dashboardlistview);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 20000);
        cards.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.weightcardview).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(7, intent.getIntExtra("fragToStart", -1));
        FitCompanionPopupActivity activity = Robolectric.buildActivity(FitCompanionPopupActivity.class, intent).setup().get();
        WeightFragment weight = (WeightFragment) shown(activity);
        waitFor(() -> weight.weightData != null);

        LineDataSet line = weight.weightData.getPrimaryLineDataSet();
        assertNotNull(line);
        assertEquals(80f, line.getEntryForIndex(line.getEntryCount() - 1).getY(), 0.01f);
        assertEquals(View.VISIBLE, weight.rootView.findViewById(R.id.group1).getVisibility());
        String change = ((TextView) weight.rootView.findViewById(R.id.iconTextView1)).getText().toString();
        assertTrue(change, change.startsWith(activity.getString(R.string.lost)));
        assertEquals(View.VISIBLE, weight.rootView.findViewById(R.id.goalGroup).getVisibility());
        assertTrue(((TextView) weight.rootView.findViewById(R.id.goal_name)).getText().length() > 0);
        // The plan line runs from the start weight toward the goal.
        ChartDataView chart = weight.rootView.findViewById(R.id.chartData);
        assertNotNull(chart.getLineData().getDataSetByLabel(activity.getString(R.string.planned_weight), false));

        assertEquals(View.VISIBLE, weight.rootView.findViewById(R.id.bmiChip).getVisibility());
        ((Chip) weight.rootView.findViewById(R.id.bmiChip)).setChecked(true);
        idle();
        assertTrue(weight.bmiChecked);
        List<LimitLine> bands = chart.getAxisRight().getLimitLines();
        float square = 1.80f * 1.80f;
        assertTrue(hasLimit(bands, 18.5f * square));
        assertTrue(hasLimit(bands, 25f * square));
        assertTrue(hasLimit(bands, 30f * square));

        ((ChipGroup) weight.rootView.findViewById(R.id.chartTypeChipGroup)).check(R.id.leanMassChip);
        waitFor(() -> weight.weightData != null && weight.weightData.getPrimaryType() == 15);
        assertFalse(weight.bmiChecked);
        LineDataSet lean = weight.weightData.getPrimaryLineDataSet();
        for (int i = 0; i < lean.getEntryCount(); i++) {
            float y = lean.getEntryForIndex(i).getY();
            boolean leanOfAWeight = false;
            for (float kg : kilos)
                leanOfAWeight |= Math.abs(y - 0.75f * kg) < 0.01f;
            assertTrue(String.valueOf(y), leanOfAWeight);
        }
        assertEquals(60f, lean.getEntryForIndex(lean.getEntryCount() - 1).getY(), 0.01f);
    }

    // Job 22: the entries screen lists the stored readings (only the app's own can be changed), and
    // a weight is added, edited and deleted through the dialog, written to Fit each time.
    @Test
    public void job22_weightEntriesAddEditDelete() {
        // Weights in kilograms.
        weekEndingToday().putIntSetting("48", 0, true);
        insertSample(APP, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT, 81f, weightAt(3));
        insertSample(TestSupport.TRACKER, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT, 80f, weightAt(2));

        // The weight screen's edit item opens the entries screen.
        FitCompanionPopupActivity weightScreen = popup(7, "Weight");
        shadowOf(weightScreen).clickMenuItem(R.id.action_edit);
        idle();
        Intent edit = shadowOf(weightScreen).getNextStartedActivity();
        assertEquals(8, edit.getIntExtra("fragToStart", -1));
        FitCompanionPopupActivity activity = Robolectric.buildActivity(FitCompanionPopupActivity.class, edit).setup().get();
        idle();
        ModifyWeightFragment entries = (ModifyWeightFragment) shown(activity);
        waitFor(() -> entries.weights != null && entries.adapter.getItemCount() == 2);
        RecyclerView list = activity.findViewById(R.id.weightlistview);

        // Add 79.5 kg with 22 % body fat.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        idle();
        AddWeightDialogFragment dialog = (AddWeightDialogFragment) entries.getChildFragmentManager().findFragmentByTag(AddWeightDialogFragment.TAG);
        assertNotNull(dialog);
        dialog.weightInput.performClick();
        pick(79, 5);
        dialog.bodyFatInput.performClick();
        pick(22, 0);
        long addedAt = dialog.calendar.getTimeInMillis();
        ((Toolbar) dialog.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> entries.weights != null && entries.weights.size() == 3);
        List<DataPoint> weights = stored(DataType.TYPE_WEIGHT, addedAt - HOUR, addedAt + HOUR);
        assertEquals(1, weights.size());
        assertEquals(79.5f, weights.get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0.01f);
        assertEquals(22f, stored(DataType.TYPE_BODY_FAT_PERCENTAGE, addedAt - HOUR, addedAt + HOUR).get(0)
                .getValue(Field.FIELD_PERCENTAGE).asFloat(), 0.01f);

        // The other app's reading cannot be changed here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < entries.weights.size(); i++)
            assertEquals(!TestSupport.TRACKER.equals(entries.weights.get(i).getSource()),
                    list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.constraintLayout).isEnabled());

        // Edit it to 78 kg.
        int row = rowOf(entries, 79.5f);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.constraintLayout).performClick();
        idle();
        AddWeightDialogFragment editDialog = (AddWeightDialogFragment) entries.getChildFragmentManager().findFragmentByTag(AddWeightDialogFragment.TAG);
        editDialog.weightInput.performClick();
        pick(78, 0);
        ((Toolbar) editDialog.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> stored(DataType.TYPE_WEIGHT, addedAt - HOUR, addedAt + HOUR).get(0)
                .getValue(Field.FIELD_WEIGHT).asFloat() == 78f);

        // Delete it after the confirmation.
        waitFor(() -> entries.weights.size() == 3 && rowOf(entries, 78f) >= 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(rowOf(entries, 78f)).itemView.findViewById(R.id.constraintLayout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored(DataType.TYPE_WEIGHT, addedAt - HOUR, addedAt + HOUR).isEmpty());
        waitFor(() -> entries.weights.size() == 2);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("refresh_needed", false));

        // Back on the weight screen the chart is loaded again.
        WeightFragment weight = (WeightFragment) shown(weightScreen);
        waitFor(() -> weight.weightData != null);
        FitChartBuilder before = weight.weightData;
        shadowOf(weightScreen).receiveResult(edit, Activity.RESULT_OK, result);
        waitFor(() -> weight.weightData != before);
    }

    private static int rowOf(ModifyWeightFragment entries, float kilos) {
        for (int i = 0; i < entries.weights.size(); i++)
            if (Math.abs(entries.weights.get(i).getWeight() - kilos) < 0.01f)
                return i;
        return -1;
    }

    /**
     * Three nights of 8 hours (22:30 to 06:30) in the week that ends today, sleep days starting at
     * 20:00: light, 90 min deep, 60 min REM, 10/20/30 min awake (last night first), light. A sleep
     * goal of 455 minutes in bed.
     */
    private static void sleepWeek() {
        AppSettings settings = weekEndingToday();
        settings.putIntSetting(AppSettings.REMINDER_INTERVAL, 39, true);
        for (int night = 1; night <= 3; night++) {
            long start = at(-night, 0, 0) - 90 * 60_000L;
            int light = 120 + 30 * night;
            int awake = 10 * night;
            TestSupport.insertSleep("night-" + night, start, start + 480 * 60_000L, new int[][]{
                    {4, 0, light}, {5, light, light + 90}, {6, light + 90, light + 150}, {1, light + 150, light + 150 + awake},
                    {4, light + 150 + awake, 480}});
        }
        ArrayList<Goals> goals = new ArrayList<>();
        goals.add(new Goals(Goals.converFromRecurranceNames(0), null, null,
                new Goals.DurationObjective(455, TimeUnit.MINUTES), Goals.getSleepActivity(), null, 0, true));
        GoalsViewModel.saveGoals(goals, TestSupport.context(), false);
    }

    private static SleepFragment sleepList(FitBrowser browser) {
        SleepFragment sleep = (SleepFragment) browser.getSupportFragmentManager().findFragmentByTag(FitBrowser.fragmentTags[3]);
        waitFor(() -> sleep.sleepData != null && sleep.sleepSummary != null);
        RecyclerView list = browser.findViewById(R.id.sleeplistview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return sleep;
    }

    /** Taps the view with that id in the sleep list's row at that position; checks and starts the screen it opens. */
    private static <A extends Activity> A openFromSleepList(int position, int viewId, Class<A> screen) {
        FitBrowser browser = startOnTab(R.id.navigation_sleep);
        sleepList(browser);
        RecyclerView list = browser.findViewById(R.id.sleeplistview);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // Job 23: the sleep tab lists the week's sessions built from their sleep segments, with the
    // time asleep, the stages bar and the goal star, under the weekly chart.
    @Test
    public void job23_sleepListShowsTheWeeksSessions() {
        sleepWeek();
        FitBrowser browser = startOnTab(R.id.navigation_sleep);
        SleepFragment sleep = sleepList(browser);

        assertEquals(3, sleep.sleepData.size());
        assertEquals(4, sleep.adapter.getItemCount());
        assertEquals(View.GONE, browser.findViewById(R.id.noSleepTextview).getVisibility());
        assertNotNull(sleep.sleepSummary.getBarDataSets());
        RecyclerView list = browser.findViewById(R.id.sleeplistview);
        // Newest night first: 470, 460 and 450 minutes in bed; the star marks more than 455.
        String[] hours = {"7", "7", "7"};
        String[] minutes = {"50", "40", "30"};
        int[] stars = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            GoalsViewModel.SleepSession session = sleep.sleepData.get(i);
            assertEquals("night-" + (i + 1), session.session.getIdentifier());
            assertEquals(1, session.deepSegments.size());
            assertEquals(90 * 60, session.deepSeconds);
            assertEquals(60 * 60, session.remSeconds);
            assertEquals(10 * 60 * (i + 1), session.awakeSeconds);
            View row = list.findViewHolderForAdapterPosition(i + 1).itemView;
            assertEquals(hours[i], ((TextView) row.findViewById(R.id.sleepTimeHourValueTextView)).getText().toString());
            assertEquals(minutes[i], ((TextView) row.findViewById(R.id.sleepTimeMinValueTextView)).getText().toString());
            assertEquals(stars[i], row.findViewById(R.id.sleep_gold_star).getVisibility());
        }
    }

    // Job 24: a tapped session opens its detail: hypnogram, stage bars and the time asleep.
    @Test
    public void job24_sleepDetailShowsStagesOfTheSession() {
        sleepWeek();
        SleepDetailActivity detail = openFromSleepList(1, R.id.sleepcardview, SleepDetailActivity.class);
        SleepDetailFragment fragment = (SleepDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("sleepfrag");
        waitFor(() -> fragment.sleepData != null);
        assertEquals("night-1", fragment.sleepData.session.getIdentifier());
        assertEquals(90 * 60, fragment.sleepData.deepSeconds);
        assertEquals(60 * 60, fragment.sleepData.remSeconds);
        assertEquals(10 * 60, fragment.sleepData.awakeSeconds);
        assertEquals(320 * 60, fragment.sleepData.lightSeconds);
        assertEquals("7", ((TextView) detail.findViewById(R.id.sleepTimeHourValueTextView)).getText().toString());
        assertEquals("50", ((TextView) detail.findViewById(R.id.sleepTimeMinValueTextView)).getText().toString());
        com.github.mikephil.charting.charts.LineChart hypnogram = detail.findViewById(R.id.sleepstages_line_chart);
        assertEquals(6, hypnogram.getLineData().getDataSetCount());
        com.github.mikephil.charting.charts.HorizontalBarChart bars = detail.findViewById(R.id.sleepstages_bar_chart);
        // Awake, REM, light, deep and the empty fifth position.
        assertEquals(5, bars.getBarData().getDataSetCount());
    }

    // Job 25: the statistics screen charts the sleep of the period with the stage chips and the
    // goal line.
    @Test
    public void job25_sleepStatisticsChartsThePeriod() {
        sleepWeek();
        SleepStatisticsActivity stats = openFromSleepList(0, R.id.fullScreenButton, SleepStatisticsActivity.class);
        SleepStatisticsFragment fragment = (SleepStatisticsFragment) stats.getSupportFragmentManager().findFragmentByTag("sleepstatfrag");
        waitFor(() -> fragment.sleepData != null);
        // Time asleep per day: a bar for each of the three nights.
        assertNotNull(fragment.sleepData.getBarDataSets());
        assertEquals(3, fragment.sleepData.getBarDataSets().get(0).getEntryCount());
        assertTrue(((Chip) stats.findViewById(R.id.chip_sleep)).isChecked());
        assertEquals(455 * 60_000d, fragment.sleepGoal, 1);

        // Deep sleep only.
        ((ChipGroup) stats.findViewById(R.id.sleepchipGroup)).check(R.id.chip_sleep_deep);
        waitFor(() -> fragment.sleepData != null && fragment.sleepData.getConfig().selectedIds.contains(82));
    }

    // Job 26: the heart rate tab charts the day's heart rate; for a day it shows the daily resting
    // rate (lowest still three hours) and the rolling one (the Hampel-filtered last seven days),
    // computed from the stored heart rate and written back to Fit.
    @Test
    public void job26_heartRateShowsAverageAndRestingRates() throws Exception {
        TestSupport.returningUser().putBooleanSetting("36", false, true);
        // Days 1 to 8 ago: 00:00-04:00 at 50 + day % 3 bpm, then 72 bpm.
        for (int day = 1; day <= 8; day++) {
            long start = at(-day, 0, 0);
            insertHeartRate(start, start + 4 * HOUR, 50 + day % 3);
            insertHeartRate(start + 4 * HOUR, start + 24 * HOUR, 72);
        }
        insertHeartRate(at(0, 0, 0), System.currentTimeMillis() - 60_000L, 72);
        FitBrowser browser = startOnTab(R.id.navigation_hr);
        HeartRateFragment hr = (HeartRateFragment) browser.getSupportFragmentManager().findFragmentByTag(FitBrowser.fragmentTags[4]);
        waitFor(() -> hr.heartRateData != null && hr.restingHeartRateData != null && !hr.isRestingLoading());
        assertNotNull(hr.heartRateData.getPrimaryLineDataSet());

        // The day before.
        browser.findViewById(R.id.dateBackButton).performClick();
        waitFor(() -> hr.restingHeartRateData != null && !hr.isRestingLoading());
        assertEquals(at(-1, 0, 0), hr.dateRange.firstCalendar.getTimeInMillis(), 999);
        String daily = ((TextView) browser.findViewById(R.id.daily_restingHeartRateTextviewValue)).getText().toString();
        String rolling = ((TextView) browser.findViewById(R.id.rolling_restingHeartRateTextviewValue)).getText().toString();
        assertEquals("51", daily);
        // (51 + 52 + 50 + 51 + 52 + 50 + 51) / 7
        assertEquals("51", rolling);
        // Written back: the day's resting rate is now in Fit under the app's own data type.
        TripleCalendar day = hr.dateRange;
        HeartRateRepository.HeartRateResult stored = TestSupport.inBackground(() -> new HeartRateRepository(TestSupport.context())
                .loadHeartRates(day, true, false, false, null, new FitDataHelper.ErrorState()));
        assertEquals(51f, stored.samples.get(0).bpm, 0.01f);
    }
}
