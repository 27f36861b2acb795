/*
 * Handles a tap on a calendar day: taps on days up to now are passed to the adapter's
 * onPreviousMonth callback, and later days are dropped.
 */
package net.garredex.fitbrowser;

import android.view.View;

import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.util.Calendar;

class CalendarSelectListener implements OnDayClickListener
{
    final ActivityListAdapter.CalendarViewHolder pageHolder;
    final View view;

    CalendarSelectListener(ActivityListAdapter.CalendarViewHolder pageHolder, View view)
    {
        this.pageHolder = pageHolder;
        this.view = view;
    }

    @Override
    public void onDayClick(EventDay day)
    {
        Calendar calendar = day.getCalendar();

        // days after the current time are ignored
        long currentTime = System.currentTimeMillis() / 86400;
        long selectedTime = calendar.getTimeInMillis() / 86400;

        if (selectedTime <= currentTime)
        {
            // As in the page-change listener, the adapter comes from the view's tag, so the tag
            // must be set before any tap.
            ActivityListAdapter adapter = (ActivityListAdapter) view.getTag();

            adapter.callbacks.onPreviousMonth(calendar);
        }
    }
}
