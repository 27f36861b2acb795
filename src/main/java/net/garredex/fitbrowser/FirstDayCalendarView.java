package net.garredex.fitbrowser;

import android.content.Context;

import c.c.a.c.j;
import c.c.a.c.k;

import java.util.Calendar;

/**
 * Calendar view whose week starts on the day chosen in the app settings.
 */
public class FirstDayCalendarView extends j
{
    private Calendar calendar;

    public FirstDayCalendarView(Context context)
    {
        super(context);

        int firstDay = AppSettings.getWeekStart(context);
        calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(firstDay);
        k.a(calendar);
    }

    /**
     * Returns the same Calendar instance on every call, so changes a caller makes to it affect
     * this view.
     */
    @Override
    public Calendar k()
    {
        return calendar;
    }
}
