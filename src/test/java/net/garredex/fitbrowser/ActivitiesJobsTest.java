/*
 * Robolectric tests that write workouts, samples and settings through TestSupport, start
 * FitBrowser on a chosen tab, and then drive the activities list, a workout's detail popup and the
 * active-hours tab by clicking views, menu items and dialog buttons. Loads finish asynchronously,
 * so each step waits on fragment fields with waitFor or calls idle before it asserts.
 * RecyclerViews are measured and laid out by hand so that their rows get bound. Helpers walk the
 * view tree to find calendar day cells, the line chart row and every text.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.EventDay;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import net.garredex.fitbrowser.activity.LineChartEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static net.garredex.fitbrowser.TestSupport.MINUTE;
import static net.garredex.fitbrowser.TestSupport.idle;
import static net.garredex.fitbrowser.TestSupport.insert;
import static net.garredex.fitbrowser.TestSupport.insertSamples;
import static net.garredex.fitbrowser.TestSupport.insertSession;
import static net.garredex.fitbrowser.TestSupport.midnight;
import static net.garredex.fitbrowser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 27-29: the activities tab, a workout's detail and the active-hours tab, from the app's
 * start, on workouts written into the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivitiesJobsTest {

    /** Every test runs at 22:xx local time, so that the day's active hours lie in the past. */
    @Rule
    public final TestRule clock = TestSupport.localHour(22);

    /** Tab 6 (activities) is in the dashboard layout's navigation, tab 2 in the classic one. */
    private static FitBrowser startOnTab(int tab) {
        // All edits are committed together before the activity is built, so FitBrowser reads the
        // start tab and layout settings during setup.
        AppSettings settings = TestSupport.returningUser();
        settings.putIntSetting(AppSettings.TAB_TO_START, tab, false);
        // The boolean follows the tab: true for 6 and false for 2, the only tabs these tests pass.
        settings.putBooleanSetting("36", tab == 6, false);
        settings.putIntSetting("1", 0, false);
        settings.commitEdits();
        // setup drives the activity through create, start and resume, so the start tab's fragment
        // is attached when this returns.
        return Robolectric.buildActivity(FitBrowser.class).setup().get();
    }

    // Job 27: the month calendar gets one event per workout day, and the day list shows today's
    // workouts with their stats.
    @Test
    public void job27_activitiesTabShowsCalendarAndDayList() {
        TestSupport.returningUser();
        // Today at 08:00 local time; under the 22:xx clock both workouts are already over.
        long start = midnight(0).getTimeInMillis() + 8 * 60 * MINUTE;
        long end = start + 40 * MINUTE;
        insertSession("run1", "Morning run", "running", start, end);
        // Steps and move minutes cover exactly the run's span; the run's card asserts 1234 steps
        // and 25 min below.
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1234, start, end);
        insert(DataType.TYPE_MOVE_MINUTES, Field.FIELD_DURATION, 25, start, end);
        // 09:00 to 09:30 on the same day, so both sessions fall into the single calendar event
        // asserted below.
        insertSession("walk1", "", "walking", start + 60 * MINUTE, start + 90 * MINUTE);

        FitBrowser browser = startOnTab(6);
        ActivitiesFragment fragment = (ActivitiesFragment) browser.getSupportFragmentManager()
                .findFragmentByTag(FitBrowser.fragmentTags[6]);
        assertNotNull(fragment);
        // Both lists are assigned by the asynchronous load; checking for null keeps the asserts
        // from running before it finishes.
        waitFor(() -> fragment.activities != null && fragment.activityCharts != null);
        assertEquals(2, fragment.activities.size());
        // Both workouts fall on one day: one calendar event, on today.
        assertEquals(1, fragment.activityCharts.size());
        EventDay event = fragment.activityCharts.get(0);
        assertEquals(midnight(0).get(Calendar.DAY_OF_YEAR), event.getCalendar().get(Calendar.DAY_OF_YEAR));

        RecyclerView list = fragment.getView().findViewById(R.id.activitieslistview);
        layout(list);
        // Four adapter items, with the calendar at position 0 and the two workout cards at
        // positions 1 and 2.
        assertEquals(4, list.getAdapter().getItemCount());
        MyCalendarView calendar = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.calendarView);
        assertEquals(midnight(0).get(Calendar.MONTH), calendar.getCurrentPageDate().get(Calendar.MONTH));
        View card = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Morning run", ((TextView) card.findViewById(R.id.header_title)).getText().toString());
        assertEquals("1234 steps", ((TextView) card.findViewById(R.id.stepsTextView)).getText().toString());
        assertEquals("25 min", ((TextView) card.findViewById(R.id.moveMinTextView)).getText().toString());
        // A workout without a name shows its activity.
        View second = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Walking", ((TextView) second.findViewById(R.id.header_title)).getText().toString());

        // The month picker: a month before the previous one needs premium (a prompt, no load);
        // the previous month (in January, the current one) loads that month's events.
        pickMonth(browser, 2000, Calendar.JANUARY);
        // The premium notice is the newest dialog; contains is used so that any text around the
        // sentence doesn't matter.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Premium version required to view older than previous months history."));
        // picked moves back one month unless today is in January. For example, a day in March
        // gives February of the same year.
        Calendar picked = midnight(0);
        if (picked.get(Calendar.MONTH) != Calendar.JANUARY)
            picked.add(Calendar.MONTH, -1);
        // Keeps the current list reference, so the wait below sees a newly assigned list object
        // and not just the same list changed in place.
        ArrayList<EventDay> shown = fragment.activityCharts;
        pickMonth(browser, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH));
        // The range switches before the load; the picked month's events replace the shown list.
        waitFor(() -> fragment.secondaryDataset.thirdCalendar.get(Calendar.MONTH) == picked.get(Calendar.MONTH)
                && fragment.activityCharts != shown);
        // idle lets pending main-thread work run, and layout then rebinds the calendar row before
        // its page is read.
        idle();
        layout(list);
        calendar = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.calendarView);
        assertEquals(picked.get(Calendar.MONTH), calendar.getCurrentPageDate().get(Calendar.MONTH));
    }

    /**
     * Opens the month picker from the options menu, sets both wheels and confirms, then idles so
     * the choice is handled.
     */
    private static void pickMonth(FitBrowser browser, int year, int month) {
        shadowOf(browser).clickMenuItem(R.id.action_select_month);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker yearPicker = picker.findViewById(R.id.picker_year);
        // The year wheel's minimum is lowered first, so that setting 2000 isn't moved into the
        // picker's own range.
        yearPicker.setMinValue(2000);
        yearPicker.setValue(year);
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(month);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A 30-minute run from 18:00 two days ago: heart rate every 30 s (100, then 140, then 170
     * bpm), 200 m and a speed sample every minute, 4000 steps, 30 move minutes, 45 heart points
     * and 350 kcal.
     */
    static long insertRun() {
        // 18:00 two days ago, a day that the calendar has to be clicked to open.
        long start = midnight(-2).getTimeInMillis() + 18 * 60 * MINUTE;
        long end = start + 30 * MINUTE;
        insertSession("run2", "Evening run", "running", start, end);
        long[] hrTimes = new long[59];
        float[] hr = new float[59];
        for (int i = 0; i < 59; i++) {
            hrTimes[i] = start + (i + 1) * 30000L;
            // Indices 0-19 read 100, 20-39 read 140 and 40-58 read 170. The average of the 59
            // samples is (2000 + 2800 + 3230) / 59 = 136.1, the figure the export checks.
            hr[i] = i < 20 ? 100 : i < 40 ? 140 : 170;
        }
        insertSamples(DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM, hrTimes, hr);
        long[] minutes = new long[30];
        float[] metres = new float[30];
        float[] speeds = new float[30];
        for (int i = 0; i < 30; i++) {
            minutes[i] = start + (i + 1) * MINUTE;
            // Thirty one-minute intervals of 200 m make 6 km in 30 minutes: 300 s per km and six
            // 05:00 splits. 3.33 m/s is about 12 km/h.
            metres[i] = 200;
            speeds[i] = 3.33f;
        }
        for (int i = 0; i < 30; i++)
            insert(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, metres[i], minutes[i] - 1, minutes[i]);
        insertSamples(DataType.TYPE_SPEED, Field.FIELD_SPEED, minutes, speeds);
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 4000, start, end);
        insert(DataType.TYPE_MOVE_MINUTES, Field.FIELD_DURATION, 30, start, end);
        insert(DataType.TYPE_HEART_POINTS, Field.FIELD_INTENSITY, 45f, start, end);
        insert(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, 350f, start, end);
        return start;
    }

    /** Picks the day in the activities tab's calendar and lays out its one-workout list. */
    private static RecyclerView openDayWithOneWorkout(FitBrowser browser, Calendar day) {
        ActivitiesFragment fragment = (ActivitiesFragment) browser.getSupportFragmentManager()
                .findFragmentByTag(FitBrowser.fragmentTags[6]);
        // The first load must finish before the calendar can be clicked; otherwise the day click
        // could race with it.
        waitFor(() -> fragment.activities != null && fragment.activityCharts != null);
        RecyclerView list = fragment.getView().findViewById(R.id.activitieslistview);
        layout(list);
        // Clicking the day reloads the list for that day alone; the wait below expects exactly one
        // workout there.
        clickCalendarDay(list, day);
        waitFor(() -> fragment.activities != null && fragment.activities.size() == 1);
        layout(list);
        return list;
    }

    /** Lays the list out so that its rows are bound. */
    private static void layout(View view) {
        // 1080 x 6000 px EXACTLY specs leave room to lay out and bind every row of these short
        // lists.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    /** Clicks the day in the month calendar (any page that shows it). */
    private static void clickCalendarDay(RecyclerView list, Calendar date) {
        View calendarRow = list.getLayoutManager().findViewByPosition(0);
        ArrayList<GridView> grids = new ArrayList<>();
        findGrids(calendarRow, grids);
        for (GridView grid : grids) {
            // Adapter items are Dates, matched by year and day of year, so the day is found on
            // whichever page shows it.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Calendar c = Calendar.getInstance();
                c.setTime((Date) grid.getAdapter().getItem(i));
                if (c.get(Calendar.YEAR) == date.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                    // getChildAt takes an index among the visible children, hence the subtraction
                    // of the first visible position; the adapter position is passed as both
                    // position and id.
                    grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                    return;
                }
            }
        }
        // Reached only when no grid shows the day, which fails the test.
        throw new AssertionError("day not shown");
    }

    private static void findGrids(View view, ArrayList<GridView> grids) {
        // Depth-first: GridViews are collected, and the search goes down into every other
        // ViewGroup.
        if (view instanceof GridView)
            grids.add((GridView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                findGrids(((ViewGroup) view).getChildAt(i), grids);
    }

    // Job 28: a day picked in the calendar lists its workout; the workout's card opens its
    // detail with summary, zones, splits and charts; the zone editor saves zones; the export
    // writes the CSV and shares it.
    @Test
    public void job28_workoutDetailZonesAndExport() throws Exception {
        TestSupport.returningUser();
        long start = insertRun();
        FitBrowser browser = startOnTab(6);
        RecyclerView list = openDayWithOneWorkout(browser, midnight(-2));
        View card = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Evening run", ((TextView) card.findViewById(R.id.header_title)).getText().toString());
        // The card opens the popup activity. The intent's fragToStart value is the same number
        // that serves below as the tag of the popup's fragment.
        card.findViewById(R.id.activitycardview).performClick();
        Intent detail = shadowOf(browser).getNextStartedActivity();
        assertEquals(FitCompanionPopupActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2523, detail.getIntExtra("fragToStart", -1));

        // Robolectric only records started intents, so the popup is built from the recorded one
        // here.
        FitCompanionPopupActivity popup = Robolectric.buildActivity(FitCompanionPopupActivity.class, detail).setup().get();
        FitBrowserHost host = (FitBrowserHost) popup.getSupportFragmentManager().findFragmentByTag("2523");
        waitFor(() -> host.workout != null);
        WorkoutStats w = host.workout;
        // These values follow from insertRun: 4000 steps, 6 km, 300 s per km and six splits.
        assertEquals(4000, w.stepCount);
        assertEquals(6f, w.getDistance(), 0.001f);
        assertEquals(300, w.getPace());
        assertEquals(6, w.splitTimes.size());
        assertEquals(6, w.zoneDataSets.size());
        RecyclerView rows = host.getView().findViewById(R.id.activityDetailRecyclerView);
        layout(rows);
        ArrayList<String> texts = new ArrayList<>();
        // Every TextView in the bound rows is gathered, so the asserts don't depend on which row
        // holds a text.
        collectTexts(rows, texts);
        assertTrue(texts.toString(), texts.contains("Evening run"));
        assertTrue(texts.toString(), texts.contains("6 km"));
        assertTrue(texts.toString(), texts.contains("05:00 /km"));
        assertTrue(texts.toString(), texts.contains("Splits"));
        assertTrue(texts.toString(), texts.contains("12 km/h"));

        // Zone editor: age 20 gives zone starts 100, 120, 140, 160, 180 and a maximum of 200, so
        // the 170 bpm stretch moves from "Maximum" to "Threshold" in the open workout.
        assertEquals(540f, w.zoneDataSets.get(5).getEntryForIndex(0).getY(), 0.1f);
        // The chip opens GoalsDialog as a child fragment of the host; after idle it is found by
        // its TAG.
        rows.findViewById(R.id.hrZonesChip).performClick();
        idle();
        GoalsDialog zones = (GoalsDialog) host.getChildFragmentManager().findFragmentByTag(GoalsDialog.TAG);
        assertNotNull(zones);
        zones.getView().findViewById(R.id.zonesAgeValueTextView).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberpicker)).setValue(20);
        // The positive button applies the picked age; the settings are checked only after the
        // toolbar's save action below.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Toolbar toolbar = zones.getView().findViewById(R.id.zonesToolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        // After saving, the popup's settings hold 20, 100, 180 and 200: the age and the values
        // from the comment above.
        assertEquals(20, AppSettings.getIntSetting("43", popup));
        assertEquals(100, AppSettings.getIntSetting("38", popup));
        assertEquals(180, AppSettings.getIntSetting("42", popup));
        assertEquals(200, AppSettings.getIntSetting("44", popup));
        // Saving makes the host load the workout again into a new object, detected by reference
        // against the stats read before.
        waitFor(() -> host.workout != w);
        layout(rows);
        BarData zoneRow = ((HorizontalBarChart) rows.findViewById(R.id.heartrate_zones_bar_chart)).getData();
        // The same stretch, 540, now sits in data set 4 and data set 5 is empty, matching the
        // comment above.
        assertEquals(0f, zoneRow.getDataSetByIndex(5).getEntryForIndex(0).getY(), 0.1f);
        assertEquals(540f, zoneRow.getDataSetByIndex(4).getEntryForIndex(0).getY(), 0.1f);

        // Export: the CSV holds the summary and the splits, and is offered to share. Its numbers
        // keep the decimal point in a locale that writes a decimal comma.
        Locale locale = Locale.getDefault();
        // The German locale writes decimal commas, so the CSV checks below would show any number
        // formatted by locale. The old default is restored in finally, even when the wait fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            shadowOf(popup).clickMenuItem(R.id.action_export);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // peekNextStartedActivity leaves the intent in place for getNextStartedActivity below.
            waitFor(() -> shadowOf(popup).peekNextStartedActivity() != null);
        } finally {
            Locale.setDefault(locale);
        }
        Intent share = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The export is read from the app's external files directory as export.csv.
        String csv = new String(Files.readAllBytes(new File(popup.getExternalFilesDir(null), "export.csv").toPath()));
        assertTrue(csv, csv.startsWith("Name,Evening run"));
        assertTrue(csv, csv.contains("Steps,4000"));
        assertTrue(csv, csv.contains("Distance  km,6.0"));
        assertTrue(csv, csv.contains("Heart rate zone,Percent in zone"));
        assertTrue(csv, csv.contains("\nThreshold,30.0") && csv.contains("\nMaximum,0.0\n"));
        // In split rows the third column grows to 30:00 on the last of six 05:00 splits.
        assertTrue(csv, csv.contains("\n1,05:00,05:00\n"));
        assertTrue(csv, csv.contains(",05:00,30:00\n"));
        assertTrue(csv, csv.contains("Time,Heart rate (bpm)\n00:30,100\n"));
        // 0.2 at 01:00 matches the 200 m covered in the first minute.
        assertTrue(csv, csv.contains("Average heart rate,136.1\n") && csv.contains("\n01:00,0.2\n"));
    }

    // Job 28, a workout with heart rate alone: toggling its chip rebinds the chart row, and the
    // new holder still hides the speed and distance chips that have no series behind them.
    @Test
    public void job28_rebindKeepsChipsWithoutDataHidden() {
        TestSupport.returningUser();
        long start = midnight(-2).getTimeInMillis() + 18 * 60 * MINUTE;
        insertSession("walk1", "Evening walk", "walking", start, start + 30 * MINUTE);
        long[] hrTimes = new long[10];
        float[] hr = new float[10];
        for (int i = 0; i < 10; i++) {
            // Ten samples, one a minute at 100 to 109 bpm; no distance or speed data is written
            // for this walk.
            hrTimes[i] = start + (i + 1) * MINUTE;
            hr[i] = 100 + i;
        }
        insertSamples(DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM, hrTimes, hr);
        FitBrowser browser = startOnTab(6);
        RecyclerView list = openDayWithOneWorkout(browser, midnight(-2));
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.activitycardview).performClick();
        Intent detail = shadowOf(browser).getNextStartedActivity();
        FitCompanionPopupActivity popup = Robolectric.buildActivity(FitCompanionPopupActivity.class, detail).setup().get();
        FitBrowserHost host = (FitBrowserHost) popup.getSupportFragmentManager().findFragmentByTag("2523");
        waitFor(() -> host.workout != null);
        RecyclerView rows = host.getView().findViewById(R.id.activityDetailRecyclerView);
        layout(rows);
        View row = lineChartRow(rows);
        assertEquals(View.GONE, row.findViewById(R.id.speedChip).getVisibility());
        // Toggling the chip makes the adapter bind the chart row again, so it is found afresh
        // below.
        row.findViewById(R.id.hrChip).performClick();
        idle();
        layout(rows);
        View rebound = lineChartRow(rows);
        assertEquals(View.VISIBLE, rebound.findViewById(R.id.hrChip).getVisibility());
        // Both chips stay hidden after the rebind because this workout has no speed or distance
        // series.
        assertEquals(View.GONE, rebound.findViewById(R.id.speedChip).getVisibility());
        assertEquals(View.GONE, rebound.findViewById(R.id.distanceChip).getVisibility());
    }

    /** The row that the workout's line chart entry is bound to now. */
    private static View lineChartRow(RecyclerView rows) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Rows not laid out give a null holder, which fails instanceof, so the caller lays out
            // rows before this search.
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder instanceof LineChartEntry.LineChartViewHolder)
                return holder.itemView;
        }
        throw new AssertionError("no line chart row");
    }

    // Job 29: the active-hours tab marks each hour of today whose steps or move minutes reach their
    // threshold (250 steps, 3 minutes), counts those inside the active window (here 12 to 18), and
    // finds the longest sedentary stretch of the window (2-minute buckets under 6 steps).
    @Test
    public void job29_activeHoursTab() {
        AppSettings settings = TestSupport.returningUser();
        settings.putIntSetting("16", 12, true);
        settings.putIntSetting("17", 18, true);
        long day = midnight(0).getTimeInMillis();
        long hour = 60 * MINUTE;
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 300, day + 8 * hour, day + 8 * hour + 10 * MINUTE);
        // 250 steps meets the steps threshold exactly, so 12:00 counts.
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 250, day + 12 * hour, day + 12 * hour + 10 * MINUTE);
        insert(DataType.TYPE_MOVE_MINUTES, Field.FIELD_DURATION, 3, day + 13 * hour, day + 13 * hour + 3 * MINUTE);
        // 249 steps misses the threshold by one, so 14:00 is missed.
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 249, day + 14 * hour, day + 14 * hour + 10 * MINUTE);
        // 2 move minutes is under the threshold of 3, so 15:00 is missed.
        insert(DataType.TYPE_MOVE_MINUTES, Field.FIELD_DURATION, 2, day + 15 * hour, day + 15 * hour + 2 * MINUTE);
        // 12 steps within one 2-minute bucket reach 6, which splits the sedentary time at
        // 16:30-16:32.
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 12, day + 16 * hour + 30 * MINUTE, day + 16 * hour + 32 * MINUTE);

        // Tab 2 with the boolean setting false, the classic layout in which the active-hours tab
        // is tab 2.
        FitBrowser browser = startOnTab(2);
        MoveReminderFragment fragment = (MoveReminderFragment) browser.getSupportFragmentManager()
                .findFragmentByTag(FitBrowser.fragmentTags[2]);
        View root = fragment.getView();
        // The daily and the weekly progress bars are both gone only once both loads have finished.
        waitFor(() -> root.findViewById(R.id.move_rem_progressbar).getVisibility() == View.GONE
                && root.findViewById(R.id.weekly_progressbar).getVisibility() == View.GONE);

        // 12:00 and 13:00 count; 08:00 is active but outside the window.
        assertEquals("2", ((TextView) root.findViewById(R.id.daily_goalResultTextView)).getText().toString());
        // 6 hours is the 12-to-18 window's length.
        assertEquals(" of 6 hours", ((TextView) root.findViewById(R.id.daily_goalTextView)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.weekly_goalTextView)).getText().toString().contains(" of 6 hrs avg"));
        int achieved = browser.getResources().getColor(R.color.goal_achieved_color);
        int missed = browser.getResources().getColor(R.color.goal_not_achieved_color);
        int future = browser.getResources().getColor(R.color.transp_color);
        // One colour per hour of the day, indexed 0 to 23. Hour 23 is still ahead of the 22:xx
        // clock and gets the future colour.
        Integer[] colors = fragment.dailyBubbleData.getColors().toArray(new Integer[0]);
        // 08:00 is coloured achieved even though the window leaves it out of the count.
        assertEquals(achieved, (int) colors[8]);
        assertEquals(achieved, (int) colors[12]);
        assertEquals(achieved, (int) colors[13]);
        assertEquals(missed, (int) colors[14]);
        assertEquals(missed, (int) colors[15]);
        assertEquals(missed, (int) colors[16]);
        assertEquals(future, (int) colors[23]);
        // The steps chart colours each hour's bar by the steps threshold alone.
        assertEquals(achieved, fragment.stepsBarData.getColor(1));
        assertEquals(missed, fragment.stepsBarData.getColor(2));
        // Stretches under 6 steps a bucket: 12:10-14:00, 14:10-16:30 and 16:32-18:00.
        assertEquals("2hr 20min", ((TextView) root.findViewById(R.id.sedentaryTimeSpanTextView)).getText().toString());
    }

    /**
     * Depth-first walk that adds each TextView's text and goes down into every other ViewGroup.
     */
    private static void collectTexts(View view, ArrayList<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
