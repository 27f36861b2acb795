/*
 * Tests the date-range builders, the chart axis buckets and the unit conversions through their
 * public results. Each test builds Calendars at exact local times and compares instants in
 * milliseconds.
 */
package net.garredex.fitbrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The range, axis and unit rules the browse charts rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowseRulesTest {

    /**
     * clear() zeroes every field, milliseconds included, so two calls with the same arguments give
     * the same instant. Month is the zero-based Calendar constant.
     */
    private static Calendar day(int year, int month, int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth, hour, 0, 0);
        return c;
    }

    /**
     * Compares millisecond instants rather than using Calendar.equals, which also compares
     * settings such as time zone and leniency.
     */
    private static void assertRange(TripleCalendar range, Calendar start, Calendar end) {
        assertEquals(start.getTimeInMillis(), range.firstCalendar.getTimeInMillis());
        assertEquals(end.getTimeInMillis(), range.secondCalendar.getTimeInMillis());
    }

    /**
     * The last second of the day, 23:59:59.000. Range ends must match this exactly, so a builder
     * ending at .999 would fail.
     */
    private static Calendar endOfDay(int year, int month, int dayOfMonth) {
        Calendar c = day(year, month, dayOfMonth, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c;
    }

    @Test
    public void rangesCoverWholeDaysWeeksAndMonths() {
        // 15 May 2024 is a Wednesday, so a Monday-first week around it runs from the 13th to the
        // 19th.
        Calendar wednesday = day(2024, Calendar.MAY, 15, 14);
        // a week with Monday first: Monday 00:00:00 to Sunday 23:59:59
        assertRange(FitDataHelper.buildRange(wednesday, 4, 1, Calendar.MONDAY),
                day(2024, Calendar.MAY, 13, 0), endOfDay(2024, Calendar.MAY, 19));
        // a day, and three calendar months counting the current one
        assertRange(FitDataHelper.buildRange(wednesday, 4, 0, Calendar.MONDAY),
                day(2024, Calendar.MAY, 15, 0), endOfDay(2024, Calendar.MAY, 15));
        // Three months counting May reach back to 1 March, and the range ends at the end of May
        // rather than on the reference day.
        assertRange(FitDataHelper.buildRange(wednesday, 4, 3, Calendar.MONDAY),
                day(2024, Calendar.MARCH, 1, 0), endOfDay(2024, Calendar.MAY, 31));
        // offsets: 7 days ending on the reference day, 3 whole months ending with its month
        assertRange(FitDataHelper.buildRangeWithOffset(wednesday, 4, 6, Calendar.MONDAY, 7),
                day(2024, Calendar.MAY, 9, 0), endOfDay(2024, Calendar.MAY, 15));
        // An offset of 3 here yields the same span as the three-month range above.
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
        DateAxisFormatter days = new DateAxisFormatter(TestSupport.context(), 4,
                day(2024, Calendar.MAY, 13, 0).getTimeInMillis(), endOfDay(2024, Calendar.MAY, 19).getTimeInMillis(), 1, Calendar.MONDAY);
        // Seven daily buckets from Monday 13 May. An 18:00 time on the 15th lands in bucket 2
        // (13→0, 14→1, 15→2). endOf(2) is the next midnight, so a bucket's end is exclusive.
        assertEquals(7, days.getCount());
        assertEquals(2, days.indexOfTime(day(2024, Calendar.MAY, 15, 18).getTimeInMillis()));
        assertEquals(day(2024, Calendar.MAY, 15, 0).getTimeInMillis(), days.timeAt(2));
        assertEquals(day(2024, Calendar.MAY, 16, 0).getTimeInMillis(), days.endOf(2));

        DateAxisFormatter hours = new DateAxisFormatter(TestSupport.context(), 3,
                day(2024, Calendar.MAY, 15, 0).getTimeInMillis(), endOfDay(2024, Calendar.MAY, 15).getTimeInMillis(), 0, Calendar.MONDAY);
        assertEquals(24, hours.getCount());
        // 10:45 floors into hour bucket 10, not 11.
        assertEquals(10, hours.indexOfTime(day(2024, Calendar.MAY, 15, 10).getTimeInMillis() + 45 * 60000L));

        // three-month span by months: one bucket per calendar month, each as long as its month
        DateAxisFormatter months = new DateAxisFormatter(TestSupport.context(), 6,
                day(2024, Calendar.MARCH, 1, 0).getTimeInMillis(), endOfDay(2024, Calendar.MAY, 31).getTimeInMillis(), 3, Calendar.MONDAY);
        // The buckets follow real month lengths: April 30 at noon is still bucket 1, and the last
        // bucket ends on 1 June.
        assertEquals(3, months.getCount());
        assertEquals(day(2024, Calendar.APRIL, 1, 0).getTimeInMillis(), months.timeAt(1));
        assertEquals(day(2024, Calendar.JUNE, 1, 0).getTimeInMillis(), months.endOf(2));
        assertEquals(1, months.indexOfTime(day(2024, Calendar.APRIL, 30, 12).getTimeInMillis()));
    }

    @Test
    public void unitsConvertWeightAndLength() {
        assertEquals("70 kg", UnitFormatter.formatMeasure(70, 8, 0));
        assertEquals("154.3 lb", UnitFormatter.formatMeasure(70, 8, 1));
        // 70 kg is about 154.32 lb; 11 stone is 154 lb, which leaves 0.3 lb.
        assertEquals("11 st 0.3 lb", UnitFormatter.formatMeasure(70, 8, 2));
        assertEquals("11/0.3", UnitFormatter.formatMeasureWithFlags(70, 8, 2, 2));
        assertEquals("22.5 %", UnitFormatter.formatMeasure(22.46, 14, 0));
        assertEquals("180 cm", UnitFormatter.formatMeasureWithFlags(1.8, 18, 0, 1));
        // 1.8 m is about 70.87 in, which is 5 ft 10.87 in, rounded to 11 in.
        assertEquals("5 ft 11 in", UnitFormatter.formatMeasure(1.8, 18, 1));
        // 71.65 in: the inches round up to a whole foot.
        assertEquals("6 ft", UnitFormatter.formatMeasure(1.82, 18, 1));
        // Converting to stone and pounds and back returns the same kilograms within 1e-9.
        assertEquals(70.0, UnitFormatter.toKilograms(UnitFormatter.toStonePounds(70)), 1e-9);
        // km and miles for distance, kg and lb for resistance
        assertEquals(3.107f, 5000 * FitChartBuilder.metricFactors[1], 0.001f);
        // 20 times the factor gives about 44.09, so factor 1 converts kilograms to pounds (about
        // 2.2046 per kilogram).
        assertEquals(44.09f, 20 * FitChartBuilder.imperialFactors[1], 0.01f);
    }
}
