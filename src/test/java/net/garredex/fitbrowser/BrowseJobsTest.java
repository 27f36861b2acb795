package net.garredex.fitbrowser;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import static net.garredex.fitbrowser.TestSupport.at;
import static net.garredex.fitbrowser.TestSupport.insert;
import static net.garredex.fitbrowser.TestSupport.insertSegment;
import static net.garredex.fitbrowser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18-20: the browse tab from the app's start, on data written into the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowseJobsTest {

    /** A zone without daylight saving, so every day of the week has 24 hourly buckets. */
    @Rule
    public final TestRule clock = TestSupport.localHour(12);

    private Calendar week;

    /**
     * A returning user on the browse tab (daily intervals over a week, metric units), with steps
     * and distance written for the previous week: 1000 steps on its first day, 1000 + 2000 steps
     * and 1500 m on its third.
     */
    private HistoryFragment startOnBrowseTab() {
        AppSettings settings = TestSupport.returningUser();
        settings.putIntSetting(AppSettings.TAB_TO_START, 0, false);
        settings.putIntSetting("1", 0, false);
        settings.putIntSetting("4", 4, false);
        settings.putIntSetting("5", 1, false);
        settings.commitEdits();
        // Midnight of the first day of the previous week, by the app's week start.
        week = TestSupport.midnight(0);
        week.setFirstDayOfWeek(settings.getIntSettingFromPrefs("6"));
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        week.add(Calendar.DATE, -7);
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1000, at(week, 0, 10, 0), at(week, 0, 10, 30));
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1000, at(week, 2, 9, 0), at(week, 2, 9, 20));
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 2000, at(week, 2, 18, 0), at(week, 2, 18, 40));
        insert(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, 1500f, at(week, 2, 18, 0), at(week, 2, 18, 40));
        insertSegment("walking", at(week, 2, 9, 0), at(week, 2, 9, 20));
        insertSegment("running", at(week, 2, 18, 0), at(week, 2, 18, 40));

        FitBrowser browser = Robolectric.buildActivity(FitBrowser.class).setup().get();
        HistoryFragment history = (HistoryFragment) browser.getSupportFragmentManager()
                .findFragmentByTag(FitBrowser.fragmentTags[0]);
        assertNotNull(history);
        waitFor(() -> history.viewModel.task == null);
        return history;
    }

    private static CombinedChart chart(HistoryFragment history) {
        return history.rootView.findViewById(R.id.hrchart);
    }

    /** Clicks a field of the browse screen and picks an item of the dialog it opens. */
    private static void choose(HistoryFragment history, int fieldId, int item) {
        history.rootView.findViewById(fieldId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(null, item, item);
        waitFor(() -> history.viewModel.task == null);
    }

    private static float y(IDataSet<? extends Entry> set, float x) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == x)
                return set.getEntryForIndex(i).getY();
        }
        return 0f;
    }

    private static float sum(IDataSet<? extends Entry> set) {
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++)
            total += set.getEntryForIndex(i).getY();
        return total;
    }

    /** Steps as bars and distance as the line, stepped back to the previous week. */
    private HistoryFragment browsePreviousWeek() {
        HistoryFragment history = startOnBrowseTab();
        choose(history, R.id.barTextInput, 3);
        choose(history, R.id.lineTextInput, 5);
        history.rootView.findViewById(R.id.previousDateTextView).performClick();
        waitFor(() -> chart(history).getBarData() != null && sum(chart(history).getBarData().getDataSetByIndex(0)) == 4000f);
        return history;
    }

    // Job 18: browse a metric: bar and line metric, previous/next period, span and resolution.
    @Test
    public void job18_browseMetricsByPeriod() {
        HistoryFragment history = browsePreviousWeek();
        CombinedChart chart = chart(history);
        assertEquals("Steps", ((TextView) history.rootView.findViewById(R.id.barTextInput)).getText().toString());
        assertEquals(1000f, y(chart.getBarData().getDataSetByIndex(0), 0f), 0f);
        assertEquals(3000f, y(chart.getBarData().getDataSetByIndex(0), 2f), 0f);
        IDataSet<? extends Entry> distance = history.chartData.getPrimaryLineDataSet();
        assertEquals(1.5f, y(distance, 2f), 0.001f);
        assertEquals(week.getTimeInMillis(), history.viewModel.getSelectedRange().getValue().firstCalendar.getTimeInMillis());
        // The legend carries the week's total and its average per day.
        String label = chart.getBarData().getDataSetByIndex(0).getLabel();
        assertTrue(label, label.contains("Avg: 571 steps") && label.contains("Tot: 4000 steps"));

        // A daily goal of 2000 steps puts a goal line on the bar axis and a check mark on the bar
        // that reaches it.
        history.viewModel.saveMetricGoal(2, 2000, 0, 0, false, 0, 0, new ArrayList<>(), new ArrayList<>());
        waitFor(() -> !chart(history).getAxisLeft().getLimitLines().isEmpty());
        LimitLine goal = chart(history).getAxisLeft().getLimitLines().get(0);
        assertEquals(2000f, goal.getLimit(), 0f);
        assertEquals("Goal: ", goal.getLabel());
        ValueFormatter values = chart(history).getBarData().getDataSetByIndex(0).getValueFormatter();
        assertEquals("\u2713", values.getFormattedValue(3000f));
        assertEquals("", values.getFormattedValue(1000f));

        // Activity duration as bars, filtered to running: the activity picker opens from the bar
        // metric dialog, and only the 40 running minutes count.
        history.rootView.findViewById(R.id.barTextInput).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        int running = net.garredex.fitbrowser.goals.Goals.getActivityType("running");
        picker.getListView().performItemClick(null, running, running);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.viewModel.task == null && chart(history).getBarData() != null
                && y(chart(history).getBarData().getDataSetByIndex(0), 2f) == 40 * 60000f);
        assertEquals(40 * 60000f, sum(chart(history).getBarData().getDataSetByIndex(0)), 0f);
        assertEquals(running, (int) history.host.getHelper().getIntListSetting("31").get(0));
        // Back to steps, still filtered to running: only the 2000 steps taken while running count,
        // and the unfiltered distance line (a read of its own) stays beside them.
        choose(history, R.id.barTextInput, 3);
        waitFor(() -> chart(history).getBarData() != null && sum(chart(history).getBarData().getDataSetByIndex(0)) == 2000f);
        assertEquals(1.5f, y(history.chartData.getPrimaryLineDataSet(), 2f), 0.001f);
        // The running filter is cleared in the left filter's dialog.
        history.rootView.findViewById(R.id.leftFilterTextInput).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        filter.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.viewModel.task == null && chart(history).getBarData() != null
                && sum(chart(history).getBarData().getDataSetByIndex(0)) == 4000f);
        assertTrue(history.host.getHelper().getIntListSetting("31").isEmpty());

        // Resting heart rate as bars: the distance line keeps its own type and unit.
        choose(history, R.id.barTextInput, 10);
        waitFor(() -> history.chartData != null && history.chartData.getSecondaryType() == 10);
        assertEquals(5, history.chartData.getPrimaryType());
        assertEquals(" km", history.chartData.getPrimaryUnitLabel());
        choose(history, R.id.barTextInput, 3);

        // Hourly intervals over the same week: each step point lands in its own hour.
        choose(history, R.id.resolutionTextInput, 3);
        waitFor(() -> chart(history).getBarData() != null && y(chart(history).getBarData().getDataSetByIndex(0), 2 * 24 + 18) > 0f);
        IDataSet<? extends Entry> hourly = chart(history).getBarData().getDataSetByIndex(0);
        assertEquals(1000f, y(hourly, 10f), 0f);
        assertEquals(1000f, y(hourly, 2 * 24 + 9), 0f);
        assertEquals(2000f, y(hourly, 2 * 24 + 18), 0f);
        assertEquals("Hourly intervals", ((TextView) history.rootView.findViewById(R.id.resolutionTextInput)).getText().toString());

        // Next goes back to the current week, where nothing was recorded.
        history.rootView.findViewById(R.id.nextDateTextView).performClick();
        waitFor(() -> history.viewModel.task == null && history.viewModel.getSelectedRange().getValue().firstCalendar.getTimeInMillis() > week.getTimeInMillis());
        waitFor(() -> chart(history).getBarData() == null || sum(chart(history).getBarData().getDataSetByIndex(0)) == 0f);
        assertNotNull(history.chartData);

        // A month span is premium: the prompt appears and the span stays a week.
        choose(history, R.id.timeSpanTextInput, 2);
        assertEquals(1, history.host.getHelper().getIntSettingFromPrefs("5"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Picking a date freely is premium as well: the prompt shows instead of the date picker.
        history.rootView.findViewById(R.id.dateTextView).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(prompt instanceof android.app.DatePickerDialog);
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("change date freely"));
    }

    // Job 19: a tap on a bar shows its value and unit in the marker.
    @Test
    public void job19_tapShowsMarker() {
        HistoryFragment history = browsePreviousWeek();
        CombinedChart chart = chart(history);
        MPPointD px = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(2f, 3000f);
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) px.x, (float) px.y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) px.x, (float) px.y, 0));
        assertNotNull(chart.getHighlighted());
        String text = ((TextView) history.marker.findViewById(R.id.tvContent)).getText().toString();
        assertTrue(text, text.startsWith("3000 steps\n"));
        assertEquals(text.substring("3000 steps\n".length()), chart.getXAxis().getValueFormatter() instanceof DateAxisFormatter
                ? ((DateAxisFormatter) chart.getXAxis().getValueFormatter()).format(2f) : null);
    }

    // Job 20: export is premium: the unpaid app shows the prompt and shares nothing.
    @Test
    public void job20_exportShowsPremiumPrompt() {
        HistoryFragment history = browsePreviousWeek();
        history.rootView.findViewById(R.id.exportDataButton).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        TextView message = prompt.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("premium feature"));
        assertNull(shadowOf(history.getActivity()).getNextStartedActivity());
        assertFalse(new File(history.getActivity().getExternalFilesDir(null), "export.csv").exists());
    }
}
