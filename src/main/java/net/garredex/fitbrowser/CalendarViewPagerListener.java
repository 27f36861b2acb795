/*
 * Watches the calendar's month ViewPager and tells MyCalendarView when a new month page is
 * selected. A page index becomes a month by adding that many months to the calendar's first page
 * date. When the view's scrollCompleteBeforeNotify flag is set and a swipe is still moving, the
 * selection is stored and applied through applyPage once the pager reports the idle state, value
 * 0. Disabled months are only shown, through showPage, and are never passed to handlePageChange.
 */
package net.garredex.fitbrowser;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

class CalendarViewPagerListener implements ViewPager.OnPageChangeListener {

    final MyCalendarView calendarView;

    // Controls whether or not to notify the listeners of the page change
    // until after the scroll is completed
    private int scrollState;
    /**
     * Only the latest deferred page is kept, so several selections during one swipe lead to a
     * single applyPage call.
     */
    private boolean pendingUpdate;
    private int pendingPage;

    CalendarViewPagerListener(MyCalendarView calendarView) {
        this.calendarView = calendarView;
        scrollState = 0;
        pendingUpdate = false;
        pendingPage = 0;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // Settling to idle applies the stored page once, then clears the flag so a later idle does
        // not repeat it.
        if (scrollState==0) {
            if (pendingUpdate) {
                calendarView.applyPage(pendingPage);
                pendingUpdate = false;
            }
        }
    }

    @Override public void onPageSelected(int i) {
        // Cloned so adding months does not change the calendar's own first page date; for example,
        // a first page of January 2020 and i = 14 give March 2021.
        Calendar cal = (Calendar) calendarView.properties.getFirstPageCalendarDate().clone();
        cal.add(Calendar.MONTH, i);
        boolean isDisabledDate = calendarView.isDisabledPage(cal, i);
        if (!isDisabledDate) {
            boolean shouldScroll;
            if (calendarView.scrollCompleteBeforeNotify) {
                if (scrollState != 0) {
                    shouldScroll = false;
                    pendingUpdate = true;
                    pendingPage = i;
                } else {
                    shouldScroll = true;
                    // Clears any page stored by an earlier swipe, since this selection replaces
                    // it.
                    pendingUpdate = false;
                }
            } else {
                shouldScroll = true;
            }
            calendarView.handlePageChange(cal, i, shouldScroll);
        } else {
            calendarView.showPage(i);
        }
    }
}
