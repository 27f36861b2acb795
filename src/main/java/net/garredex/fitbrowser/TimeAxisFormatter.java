/*
 * Turns chart x values, counted in seconds from a base time in milliseconds, into axis, marker and
 * range labels. In elapsedOnly mode the raw value is shown as elapsed seconds. In elapsed mode the
 * clock time is shown with seconds. Otherwise an abbreviated time of day is shown.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.AxisBase;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeAxisFormatter extends ValueFormatter implements ChartMarkerView.AxisFormatter {
    long baseTime = 0;
    boolean elapsed = false;
    boolean elapsedOnly = false;

    Context context;
    /**
     * The "MMM" pattern is always replaced, because the short constructor delegates to the full
     * one, which picks a 24-hour or 12-hour pattern with seconds from the device setting.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    public TimeAxisFormatter(long baseTime, Context context) {
        this(baseTime, context, false, false);
    }

    @Override
    public String format(float value) {
        // For example, value 90.5 with base time B gives B + 90500 ms; in elapsedOnly mode the
        // value is truncated to 90 and shown as 01:30.
        long l = baseTime + ((long) (value * 1000));

        if (elapsedOnly) {
            return DateUtils.formatElapsedTime((long)value);

        }
        if (elapsed) {
            return timeFormat.format(l);
        }

        return DateUtils.formatDateTime(context, l, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
    }

    /**
     * Uses the same three cases as format, for axis labels.
     */
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        long l = baseTime + ((long) (value * 1000));

        if (elapsedOnly) {
            return DateUtils.formatElapsedTime((long)value);
        }
        if (elapsed) {
            return timeFormat.format(l);
        }

        return DateUtils.formatDateTime(context, l, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
    }

    /**
     * Works like format but has no elapsed branch, so the timeFormat pattern is never used here.
     */
    public String formatPlainTime(float value) {
        long l = baseTime + ((long) (value * 1000));

        if (elapsedOnly) {
            return DateUtils.formatElapsedTime((long)value);
        }
        return DateUtils.formatDateTime(context, l, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
    }

    public TimeAxisFormatter(long baseTime, Context context, boolean elapsed, boolean elapsedOnly) {
        this.baseTime = baseTime;
        this.context = context;
        this.elapsed = elapsed;
        this.elapsedOnly = elapsedOnly;

        if (DateFormat.is24HourFormat(context)) {
            timeFormat = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("h:mm:ss aa", Locale.getDefault());
        }
    }

    /**
     * start and end are seconds from baseTime; both are converted to milliseconds and formatted as
     * times joined by a hyphen.
     */
    public String rangeLabel(long start, long end) {
        return formatDateRange(context, start*1000 + baseTime, end*1000 + baseTime);
    }

    public static String formatDateRange(Context c, long startMillis, long endMillis) {
        return DateUtils.formatDateTime(c, startMillis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME) + "-"
                + DateUtils.formatDateTime(c, endMillis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
    }
}
