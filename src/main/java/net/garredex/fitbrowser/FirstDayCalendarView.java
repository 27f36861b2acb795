package net.garredex.fitbrowser;

import android.content.Context;

import com.applandeo.materialcalendarview.utils.DateUtils;

import java.util.Calendar;

/**
 * Calendar view whose week starts on the day chosen in the app settings.
 * The served CalendarProperties is final, so this keeps the first page's month for
 * MyCalendarView, which hands the same week start to the served view.
 */
public class FirstDayCalendarView
{
    private Calendar calendar;

    public FirstDayCalendarView(Context context)
    {
        int firstDay = AppSettings.getWeekStart(context);
        calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(firstDay);
        DateUtils.setMidnight(calendar);
    }

    /**
     * Returns the same Calendar instance on every call, so changes a caller makes to it affect
     * this view.
     */
    public Calendar getFirstPageCalendarDate()
    {
        return calendar;
    }
}
