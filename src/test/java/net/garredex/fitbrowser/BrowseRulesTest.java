package net.garredex.fitbrowser;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import static net.garredex.fitbrowser.BrowseTestSupport.at;
import static net.garredex.fitbrowser.BrowseTestSupport.insert;
import static net.garredex.fitbrowser.BrowseTestSupport.insertSegment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The range, bucket and unit rules the browse charts rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowseRulesTest {

    private static Calendar day(int year, int month, int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth, hour, 0, 0);
        return c;
    }

    private static void assertRange(TripleCalendar range, Calendar start, Calendar end) {
        assertEquals(start.getTimeInMillis(), range.firstCalendar.getTimeInMillis());
        assertEquals(end.getTimeInMillis(), range.secondCalendar.getTimeInMillis());
    }

    private static Calendar endOfDay(int year, int month, int dayOfMonth) {
        Calendar c = day(year, month, dayOfMonth, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c;
    }

    @Test
    public void rangesCoverWholeDaysWeeksAndMonths() {
        Calendar wednesday = day(2024, Calendar.MAY, 15, 14);
        // a week with Monday first: Monday 00:00:00 to Sunday 23:59:59
        assertRange(FitDataHelper.buildRange(wednesday, 4, 1, Calendar.MONDAY),
                day(2024, Calendar.MAY, 13, 0), endOfDay(2024, Calendar.MAY, 19));
        // a day, and three calendar months counting the current one
        assertRange(FitDataHelper.buildRange(wednesday, 4, 0, Calendar.MONDAY),
                day(2024, Calendar.MAY, 15, 0), endOfDay(2024, Calendar.MAY, 15));
        assertRange(FitDataHelper.buildRange(wednesday, 4, 3, Calendar.MONDAY),
                day(2024, Calendar.MARCH, 1, 0), endOfDay(2024, Calendar.MAY, 31));
        // offsets: 7 days ending on the reference day, 3 whole months ending with its month
        assertRange(FitDataHelper.buildRangeWithOffset(wednesday, 4, 6, Calendar.MONDAY, 7),
                day(2024, Calendar.MAY, 9, 0), endOfDay(2024, Calendar.MAY, 15));
        assertRange(FitDataHelper.buildRangeWithOffset(wednesday, 4, 8, Calendar.MONDAY, 3),
                day(2024, Calendar.MARCH, 1, 0), endOfDay(2024, Calendar.MAY, 31));
        // weekly axis: February 2024 (Thursday to Thursday) widens to whole weeks
        assertRange(FitDataHelper.buildRange(day(2024, Calendar.FEBRUARY, 10, 9), 5, 2, Calendar.MONDAY),
                day(2024, Calendar.JANUARY, 29, 0), endOfDay(2024, Calendar.MARCH, 3));
        // the reference day is the caller's own calendar
        assertEquals(wednesday, FitDataHelper.buildRange(wednesday, 4, 1, Calendar.MONDAY).thirdCalendar);
    }

    @Test
    public void axisMapsTimesToBuckets() {
        DateAxisFormatter days = new DateAxisFormatter(ShellTestSupport.context(), 4,
                day(2024, Calendar.MAY, 13, 0).getTimeInMillis(), endOfDay(2024, Calendar.MAY, 19).getTimeInMillis(), 1, Calendar.MONDAY);
        assertEquals(7, days.getCount());
        assertEquals(2, days.indexOfTime(day(2024, Calendar.MAY, 15, 18).getTimeInMillis()));
        assertEquals(day(2024, Calendar.MAY, 15, 0).getTimeInMillis(), days.timeAt(2));
        assertEquals(day(2024, Calendar.MAY, 16, 0).getTimeInMillis(), days.endOf(2));

        DateAxisFormatter hours = new DateAxisFormatter(ShellTestSupport.context(), 3,
                day(2024, Calendar.MAY, 15, 0).getTimeInMillis(), endOfDay(2024, Calendar.MAY, 15).getTimeInMillis(), 0, Calendar.MONDAY);
        assertEquals(24, hours.getCount());
        assertEquals(10, hours.indexOfTime(day(2024, Calendar.MAY, 15, 10).getTimeInMillis() + 45 * 60000L));

        // three-month span by months: one bucket per calendar month, each as long as its month
        DateAxisFormatter months = new DateAxisFormatter(ShellTestSupport.context(), 6,
                day(2024, Calendar.MARCH, 1, 0).getTimeInMillis(), endOfDay(2024, Calendar.MAY, 31).getTimeInMillis(), 3, Calendar.MONDAY);
        assertEquals(3, months.getCount());
        assertEquals(day(2024, Calendar.APRIL, 1, 0).getTimeInMillis(), months.timeAt(1));
        assertEquals(day(2024, Calendar.JUNE, 1, 0).getTimeInMillis(), months.endOf(2));
        assertEquals(1, months.indexOfTime(day(2024, Calendar.APRIL, 30, 12).getTimeInMillis()));
    }

    /** Runs the app's blocking chart load off the main thread, as its tasks do. */
    private static FitChartBuilder load(ChartOptions options, TripleCalendar range) throws Exception {
        AtomicReference<FitChartBuilder> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(FitDataHelper.loadChartData(ShellTestSupport.context(), options, range,
                BrowseTestSupport.account(), new AppSettings(ShellTestSupport.context()), null, null, null, new FitDataHelper.ErrorState())));
        thread.start();
        thread.join(30000);
        return result.get();
    }

    private static float y(FitChartBuilder chart, boolean bars, float x) {
        com.github.mikephil.charting.interfaces.datasets.IDataSet<?> set = bars ? chart.getBarData() : chart.getPrimaryLineDataSet();
        for (int i = 0; i < set.getEntryCount(); i++)
            if (set.getEntryForIndex(i).getX() == x)
                return set.getEntryForIndex(i).getY();
        return 0f;
    }

    @Test
    public void bucketsSumPointsPerIntervalAndFilterByActivity() throws Exception {
        AppSettings settings = ShellTestSupport.returningUser();
        settings.putIntSetting("1", 0, true);
        Calendar monday = BrowseTestSupport.previousWeekStart(Calendar.MONDAY);
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 400, at(monday, 1, 10, 10), at(monday, 1, 10, 20));
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 600, at(monday, 1, 10, 40), at(monday, 1, 10, 50));
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 900, at(monday, 3, 7, 0), at(monday, 3, 7, 30));
        insert(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, 2500f, at(monday, 3, 7, 0), at(monday, 3, 7, 30));
        insertSegment("running", at(monday, 3, 7, 0), at(monday, 3, 7, 30));
        insertSegment("walking", at(monday, 3, 12, 0), at(monday, 3, 12, 20));
        TripleCalendar weekRange = FitDataHelper.buildRange((Calendar) monday.clone(), 4, 1, Calendar.MONDAY);

        // daily buckets: steps summed per day, distance in km on the line
        ChartOptions.Builder daily = new ChartOptions.Builder(weekRange);
        daily.setPageSize(3);
        daily.setPageIndex(5);
        daily.setColumnCount(4);
        daily.setRowCount(1);
        FitChartBuilder byDay = load(daily.build(), weekRange);
        assertNotNull(byDay);
        assertEquals(1000f, y(byDay, true, 1f), 0f);
        assertEquals(900f, y(byDay, true, 3f), 0f);
        assertEquals(2.5f, y(byDay, false, 3f), 0.001f);
        assertEquals(" km", FitChartBuilder.unitLabelsShort[byDay.getPrimaryType()][byDay.getUnitSystem()]);

        // hourly buckets over one day: the two morning points share the 10:00 bucket
        TripleCalendar dayRange = FitDataHelper.buildRange((Calendar) monday.clone(), 3, 0, Calendar.MONDAY);
        dayRange.firstCalendar.add(Calendar.DATE, 1);
        dayRange.secondCalendar.add(Calendar.DATE, 1);
        ChartOptions.Builder hourly = new ChartOptions.Builder(dayRange);
        hourly.setPageSize(3);
        hourly.setPageIndex(0);
        hourly.setColumnCount(3);
        hourly.setRowCount(0);
        FitChartBuilder byHour = load(hourly.build(), dayRange);
        assertEquals(1000f, y(byHour, true, 10f), 0f);
        assertNull(byHour.getLineDataSets());

        // activity duration with a "running" filter counts only the running segment
        ArrayList<Integer> running = new ArrayList<>();
        running.add(net.garredex.fitbrowser.goals.Goals.getActivityType("running"));
        ChartOptions.Builder filtered = new ChartOptions.Builder(weekRange);
        filtered.setPageSize(6);
        filtered.setPageIndex(0);
        filtered.setColumnCount(4);
        filtered.setRowCount(1);
        filtered.setSelectedIds(running);
        FitChartBuilder byActivity = load(filtered.build(), weekRange);
        assertEquals(30 * 60000f, y(byActivity, true, 3f), 0f);

        // steps with a "running" filter count only the steps taken while running
        ChartOptions.Builder filteredSteps = new ChartOptions.Builder(weekRange);
        filteredSteps.setPageSize(3);
        filteredSteps.setPageIndex(0);
        filteredSteps.setColumnCount(4);
        filteredSteps.setRowCount(1);
        filteredSteps.setSelectedIds(running);
        FitChartBuilder stepsRunning = load(filteredSteps.build(), weekRange);
        assertEquals(900f, y(stepsRunning, true, 3f), 0f);
        assertEquals(0f, y(stepsRunning, true, 1f), 0f);
    }

    @Test
    public void unitsConvertWeightAndLength() {
        assertEquals("70 kg", UnitFormatter.formatMeasure(70, 8, 0));
        assertEquals("154.3 lb", UnitFormatter.formatMeasure(70, 8, 1));
        assertEquals("11 st 0.3 lb", UnitFormatter.formatMeasure(70, 8, 2));
        assertEquals("11/0.3", UnitFormatter.formatMeasureWithFlags(70, 8, 2, 2));
        assertEquals("22.5 %", UnitFormatter.formatMeasure(22.46, 14, 0));
        assertEquals("180 cm", UnitFormatter.formatMeasureWithFlags(1.8, 18, 0, 1));
        assertEquals("5 ft 11 in", UnitFormatter.formatMeasure(1.8, 18, 1));
        assertEquals(70.0, UnitFormatter.toKilograms(UnitFormatter.toStonePounds(70)), 1e-9);
        // km and miles for distance, kg and lb for resistance
        assertEquals(3.107f, 5000 * FitChartBuilder.metricFactors[1], 0.001f);
        assertEquals(44.09f, 20 * FitChartBuilder.imperialFactors[1], 0.01f);
    }
}
