/*
 * Maps chart x indices to time buckets and formats them as axis labels and interval text. The
 * constructor truncates the start and end to a bucket boundary for the given unit, records DST
 * offsets at both ends and computes count; for unit 6 it also stores every month start. timeAt,
 * endOf and indexOfTime convert between an index and a bucket's start or end. The three label
 * methods call them, then pick a date format from unit, subUnit and dayFormatEnabled. Units 4 to 6
 * step by calendar days, weeks or months, and the others step by a fixed resolutionMillis.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.text.format.DateUtils;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.AxisBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public class DateAxisFormatter extends ValueFormatter implements IAxisValueFormatter, ChartMarkerView.AxisFormatter {

    private Context context;
    private int unit;
    private long startMillis, endMillis;
    private DateFormat monthFormat = null;
    private DateFormat dayFormat = null;
    private ZonedDateTime startDate = null;
    private long[] monthStarts = null;
    private int subUnit;
    /**
     * Scratch calendar shared by timeAt, endOf and format; each use starts with setTimeInMillis,
     * so no state carries over between calls.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * DST offsets in milliseconds at the range start and end. For units 0 to 2 and 6 they stay 0,
     * so the DST adjustment in format never fires for those units.
     */
    private long startOffset = 0, endOffset = 0;
    /**
     * Default zone captured at construction; it places startDate and the times that indexOfTime
     * compares against it.
     */
    ZoneId zone = ZoneId.systemDefault();
    private int weekStart;
    /**
     * Number of buckets on the axis, read back through getCount.
     */
    private int count;
    boolean dayFormatEnabled = false;

    public DateAxisFormatter(Context context, int unit, long startDate, long endDate,
                             int subUnit, int weekStart) {
        this.context = context;
        this.unit = unit;
        this.subUnit = subUnit;
        this.weekStart = weekStart;
        // Units 0 to 2 only drop seconds and milliseconds, so each end falls on a whole minute.
        if (unit == 0 || unit == 1 || unit == 2) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.startMillis = calendar.getTimeInMillis();
            calendar.setTimeInMillis(endDate);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.endMillis = calendar.getTimeInMillis();
            // The count includes both ends. If resolutionMillis[unit] were 5 minutes, a range of
            // 10:00 to 10:20 gives 20 / 5 + 1 = 5 buckets.
            count = (int) ((endMillis - startMillis) / HistoryFragment.resolutionMillis[unit]) + 1;
        } else if (unit == 3) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.startMillis = calendar.getTimeInMillis();
            // The DST offset at each end lets count stay in wall-clock terms when the range
            // crosses a DST change.
            startOffset = calendar.get(Calendar.DST_OFFSET);
            calendar.setTimeInMillis(endDate);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.endMillis = calendar.getTimeInMillis();
            endOffset = calendar.get(Calendar.DST_OFFSET);
            // If DST starts between 00:00 and 05:00 wall-clock, only 4 real hours pass. Adding
            // endOffset - startOffset (one hour) restores 5 hours before dividing.
            count = (int) ((endMillis - startMillis + (endOffset - startOffset)) / HistoryFragment.resolutionMillis[unit]) + 1;
        } else if (unit == 5) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            // Setting DAY_OF_WEEK moves each end to the weekStart day of the week that contains
            // it, as the Calendar's locale defines weeks, before truncating to midnight.
            calendar.set(Calendar.DAY_OF_WEEK, weekStart);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.startMillis = calendar.getTimeInMillis();
            startOffset = calendar.get(Calendar.DST_OFFSET);
            calendar.setTimeInMillis(endDate);
            calendar.set(Calendar.DAY_OF_WEEK, weekStart);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.endMillis = calendar.getTimeInMillis();
            endOffset = calendar.get(Calendar.DST_OFFSET);
            count = (int) ((endMillis - startMillis + (endOffset - startOffset)) / HistoryFragment.resolutionMillis[unit]) + 1;
            // startDate is set only for units 4 to 6, the only branches of indexOfTime that read
            // it.
            this.startDate = Instant.ofEpochMilli(startMillis).atZone(zone);
            // dayFormat exists only for unit 5, matching the unit == 5 check wherever it is used.
            dayFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
        } else if (unit == 4) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.startMillis = calendar.getTimeInMillis();
            startOffset = calendar.get(Calendar.DST_OFFSET);
            calendar.setTimeInMillis(endDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.endMillis = calendar.getTimeInMillis();
            endOffset = calendar.get(Calendar.DST_OFFSET);
            count = (int) ((endMillis - startMillis + (endOffset - startOffset)) / HistoryFragment.resolutionMillis[unit]) + 1;
            this.startDate = Instant.ofEpochMilli(startMillis).atZone(zone);
        } else if (unit == 6) {
            // For months, count comes from monthSteps[subUnit] rather than from endDate. endMillis
            // is derived from count, so endDate is not used in this branch.
            this.count = HistoryFragment.monthSteps[subUnit];
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            long requestStart = calendar.getTimeInMillis();
            // Truncates to local midnight on the first of the start month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.startMillis = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, count);
            this.endMillis = calendar.getTimeInMillis();
            monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            this.startDate = Instant.ofEpochMilli(this.startMillis).atZone(zone);

            // months differ in length, so every month start is stored
            monthStarts = new long[count];
            Calendar firstOfMonth = Calendar.getInstance();
            firstOfMonth.setTimeInMillis(startMillis);
            // Starting mid-month with count 3 stores the first of that month and of the next two.
            // endMillis, computed above, is the first of the third month after the start month.
            for (int i=0; i<count; i++) {
                monthStarts[i] = firstOfMonth.getTimeInMillis();
                firstOfMonth.add(Calendar.MONTH, 1);
                long monthEnd = firstOfMonth.getTimeInMillis();
            }
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The float x value is truncated toward zero, so every position within a bucket maps to
        // that bucket's index.
        long timestamp = timeAt((int)value);

        String formattedDate;
        // Units below 4 show a time of day. Unit 4 with subUnit 0 or 1 shows a weekday, unit 6
        // with subUnit 2 or more a month name, and unit 5 with dayFormatEnabled month and day.
        // Everything else shows an abbreviated date.
        if (unit < 4) {
            formattedDate = DateUtils.formatDateTime(context, timestamp,
                    DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_SHOW_TIME);
        } else if (unit == 4 && (subUnit == 1 || subUnit == 0)) {
            formattedDate = DateUtils.formatDateTime(context, timestamp,
                    DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (unit == 6 && subUnit>=2) {
            formattedDate = monthFormat.format(timestamp);
        } else if (unit == 5 && dayFormatEnabled) {
            formattedDate = dayFormat.format(timestamp);
        } else {
            formattedDate = DateUtils.formatDateTime(context, timestamp,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
        }

        return formattedDate;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        long timestamp = timeAt((int)value);

        String formattedDate;
        if (unit < 4) {
            formattedDate = DateUtils.formatDateTime(context, timestamp,
                    DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_SHOW_TIME);
        } else if (unit == 4 && (subUnit == 1 || subUnit == 0)) {
            formattedDate = DateUtils.formatDateTime(context, timestamp,
                    DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (unit == 6 && subUnit >= 2) {
            formattedDate = monthFormat.format(timestamp);
        } else if (unit == 5 && dayFormatEnabled) {
            formattedDate = dayFormat.format(timestamp);
        } else {
            formattedDate = DateUtils.formatDateTime(context, timestamp,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_NO_YEAR);
        }

        return formattedDate;
    }

    @Override
    public String format(float value) {
        // Builds the text for a whole bucket, from timeAt to the exclusive endOf.
        long startTime = timeAt((int)value);
        long endTime = endOf((int)value);
        // check for daylight savings
        calendar.setTimeInMillis(endTime);
        int endOffset = calendar.get(Calendar.DST_OFFSET);
        boolean endOn = endOffset != 0;
        // If DST began inside the range and the bucket end is in DST, endTime is pulled back by
        // the end offset. If DST ended inside the range and the bucket end is in standard time,
        // startTime moves forward by the start offset. When both range ends share an offset,
        // neither branch applies.
        if (this.endOffset > startOffset && endOn) {
            endTime -= this.endOffset;
        } else if (this.startOffset > this.endOffset && !endOn) {
            startTime += this.startOffset;
        }

        String formattedInterval;
        // Unit 0 shows only the start time, units 1 to 3 a time range and unit 4 one day with its
        // weekday. The rest show a month name, a day range or a date range with weekdays.
        if (unit == 0) {
            formattedInterval = DateUtils.formatDateTime(context, startTime,
                    DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_SHOW_TIME);
        } else if (unit == 3 || unit == 1 || unit == 2) {
            formattedInterval = DateUtils.formatDateRange(context, startTime, endTime,
                    DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_SHOW_TIME);
        } else if (unit == 4) {
            formattedInterval = DateUtils.formatDateTime(context, startTime,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (unit == 6 && subUnit>=2) {
            formattedInterval = monthFormat.format(startTime);
        } else if (unit == 5 && dayFormatEnabled) {
            // endTime is the next week's start, so taking off 1 ms prints the last day inside the
            // week.
            formattedInterval = dayFormat.format(startTime) + " - " + dayFormat.format(endTime - 1);
        } else
            formattedInterval = DateUtils.formatDateRange(context, startTime, endTime,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);

        return formattedInterval;
    }

    public long timeAt(int index) {
        if (unit == 4) {
            // Calendar.add keeps local midnight across DST changes, where a fixed number of
            // milliseconds per day would drift by an hour.
            calendar.setTimeInMillis(startMillis);
            calendar.add(Calendar.DATE, index);
            return calendar.getTimeInMillis();
        } else if (unit == 5) {
            calendar.setTimeInMillis(startMillis);
            calendar.add(Calendar.WEEK_OF_YEAR, index);
            return calendar.getTimeInMillis();
        } else if (unit == 6) {
            // Indices past the stored months return 0, the epoch, while a negative index still
            // throws ArrayIndexOutOfBoundsException.
            if (index < monthStarts.length)
                return monthStarts[index];
            else
                return 0L;
        } else
            return startMillis + index*HistoryFragment.resolutionMillis[unit];
    }

    public void setDayFormatEnabled(boolean dayFormatEnabled) {
        this.dayFormatEnabled = dayFormatEnabled;
    }

    /**
     * Inverse of timeAt. Times before startMillis give 0, and for units 0 to 3 so do times more
     * than one bucket past endMillis.
     */
    public int indexOfTime(long time) {
        if (unit == 4) {
            if (time < startMillis)
                return 0;
            ZonedDateTime zoned = Instant.ofEpochMilli(time).atZone(zone);
            // ChronoUnit.between counts whole calendar days in the zone, so a 23- or 25-hour DST
            // day still advances the index by one, and a time partway into a day rounds down.
            return (int) ChronoUnit.DAYS.between(startDate, zoned);
        } else if (unit == 5) {
            if (time < startMillis)
                return 0;
            ZonedDateTime zoned = Instant.ofEpochMilli(time).atZone(zone);
            return (int) ChronoUnit.WEEKS.between(startDate, zoned);
        } else if (unit == 6) {
            if (time < startMillis)
                return 0;
            ZonedDateTime zoned = Instant.ofEpochMilli(time).atZone(zone);
            int index = (int) ChronoUnit.MONTHS.between(startDate, zoned);
            if (index<0)
                index=0;
            return index;
        }

        if (time < startMillis)
            return 0;
        if (time > endMillis + HistoryFragment.resolutionMillis[unit])
            return 0;
        // Integer division floors. With a 5-minute resolution, a time 12 minutes after startMillis
        // gives index 2.
        return (int) ((time - startMillis) /
                HistoryFragment.resolutionMillis[unit]);
    }

    /**
     * Exclusive end of a bucket, equal to the next bucket's start; format relies on this to build
     * ranges.
     */
    public long endOf(int index) {
        if (unit == 4) {
            calendar.setTimeInMillis(startMillis);
            calendar.add(Calendar.DATE, index+1);
            return calendar.getTimeInMillis();
        } else if (unit == 5) {
            calendar.setTimeInMillis(startMillis);
            calendar.add(Calendar.WEEK_OF_YEAR, index+1);
            return calendar.getTimeInMillis();
        } else if (unit == 6) {
            // The last stored month, and any index beyond it, ends at endMillis.
            if (index < monthStarts.length-1) {
                return monthStarts[index+1];
            } else
                return endMillis;
        }

        return startMillis + (index+1)*HistoryFragment.resolutionMillis[unit];
    }

    public int getCount() {
        return count;
    }
}
