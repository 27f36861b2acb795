package net.garredex.fitbrowser;

import c.b.a.a.b_2;

import java.util.Calendar;

/**
 * Stateless and shared through INSTANCE. It passes the Calendar to MyCalendarView.access$1400 and
 * returns the same object.
 */
public final class CalendarNormalizer implements b_2 {
    public static final CalendarNormalizer INSTANCE = new CalendarNormalizer();

    private CalendarNormalizer() {
    }

    @Override
    public final Object apply(Object o) {
        Calendar calendar = (Calendar) o;
        MyCalendarView.access$1400(calendar);
        return calendar;
    }
}
