package net.garredex.fitbrowser;

import android.view.View;

import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;

// Calendar callback of an activity list row: reports the current page date.

class DatePageSyncCallback implements OnCalendarPageChangeListener {
    final ActivityListAdapter.CalendarViewHolder row;
    final View view;

    DatePageSyncCallback(final ActivityListAdapter.CalendarViewHolder cr, final View v) {
        row = cr;
        view = v;
    }

    @Override
    public void onChange() {
        // The view's tag must hold an ActivityListAdapter when a page change arrives, or this cast
        // fails.
        final ActivityListAdapter parent = (ActivityListAdapter)view.getTag();
        // Remember the current calendar page.
        parent.lastMonth = row.calendarView.getCurrentPageDate();
        // Notify the callbacks of the current page date.
        parent.callbacks.onDisabledMonth(row.calendarView.getCurrentPageDate());
    }
}
