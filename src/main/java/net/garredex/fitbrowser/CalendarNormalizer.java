/*
 * A stream mapping function that passes a Calendar to MyCalendarView.normalizeDay and returns that
 * same Calendar object; one shared INSTANCE serves every caller.
 */
package net.garredex.fitbrowser;

import com.annimon.stream.function.Function;

import java.util.Calendar;

public final class CalendarNormalizer implements Function {
    public static final CalendarNormalizer INSTANCE = new CalendarNormalizer();

    private CalendarNormalizer() {
    }

    @Override
    public final Object apply(Object o) {
        Calendar calendar = (Calendar) o;
        MyCalendarView.normalizeDay(calendar);
        return calendar;
    }
}
