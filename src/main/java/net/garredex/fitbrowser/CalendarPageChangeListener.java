/*
 * Reacts to the calendar showing a new month by storing that month on the adapter and passing it
 * to the adapter's onForwardMonth callback.
 */
package net.garredex.fitbrowser;

import android.view.View;

import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;

class CalendarPageChangeListener implements OnCalendarPageChangeListener
{
    final ActivityListAdapter.CalendarViewHolder pageHolder;
    final View view;

    CalendarPageChangeListener(ActivityListAdapter.CalendarViewHolder pageHolder, View view)
    {
        this.pageHolder = pageHolder;
        this.view = view;
    }

    @Override
    public void onChange()
    {
        // The adapter is found through the view's tag, so the tag must already hold the
        // ActivityListAdapter when the page changes.
        ActivityListAdapter adapter = (ActivityListAdapter) view.getTag();

        adapter.lastMonth = pageHolder.calendarView.getCurrentPageDate();
        adapter.callbacks.onForwardMonth(pageHolder.calendarView.getCurrentPageDate());

    }
}
