package net.garredex.fitbrowser;

import android.view.View;

// Calendar listener of an activity list row that reports no page date to the adapter's callbacks.

class CalendarPageListener implements MyCalendarView.PageClearedListener {
    final ActivityListAdapter.CalendarViewHolder row;
    final View view;

    CalendarPageListener(final ActivityListAdapter.CalendarViewHolder cr, final View v) {
        row = cr;
        view = v;
    }

    /**
     * The view's tag must hold an ActivityListAdapter. The callbacks receive null instead of a
     * page date.
     */
    @Override
    public void onPageCleared() {
        // Notify the callbacks without a page date.
        ((ActivityListAdapter)view.getTag()).callbacks.onDisabledMonth(null);
    }
}
