package net.garredex.fitbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.CalendarWeekDay;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.applandeo.materialcalendarview.utils.CalendarProperties;
import com.applandeo.materialcalendarview.utils.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The activities tab's month calendar: the served Applandeo CalendarView, with the week start of
 * the app settings. It reports month changes itself, so that they can wait until a swipe has
 * settled, and tells a listener when a swipe reaches a month before the minimum date. The served
 * view keeps the header, the day grid, the events and the date limits (it scrolls back from a
 * month outside them).
 */
public class MyCalendarView extends FrameLayout {

    /**
     * Told when a swipe lands on a month before the minimum date.
     */
    public interface PageClearedListener {
        void onPageCleared();
    }

    final CalendarView calendarView;
    /**
     * Page 0's month. Page i shows the month i months after it, as in the served view, which puts
     * the shown month on page CalendarProperties.FIRST_VISIBLE_PAGE whenever it jumps to a date.
     */
    final FirstDayCalendarView properties;
    boolean scrollCompleteBeforeNotify = false;

    private int currentPage = CalendarProperties.FIRST_VISIBLE_PAGE;
    private Calendar minimumDate = null;
    private Calendar maximumDate = null;
    private OnCalendarPageChangeListener previousPageListener = null;
    private OnCalendarPageChangeListener forwardPageListener = null;
    private PageClearedListener disabledPageListener = null;

    public MyCalendarView(Context context) {
        this(context, null);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        properties = new FirstDayCalendarView(context);
        properties.getFirstPageCalendarDate().add(Calendar.MONTH, -CalendarProperties.FIRST_VISIBLE_PAGE);

        calendarView = new CalendarView(context);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int firstDay = properties.getFirstPageCalendarDate().getFirstDayOfWeek();
        for (CalendarWeekDay weekDay : CalendarWeekDay.values()) {
            if (weekDay.getValue() == firstDay)
                calendarView.setFirstDayOfWeek(weekDay);
        }
        ViewPager pager = calendarView.findViewById(com.applandeo.materialcalendarview.R.id.calendarViewPager);
        pager.addOnPageChangeListener(new CalendarViewPagerListener(this));
    }

    /**
     * Used by CalendarNormalizer: the day at 00:00:00.000.
     */
    static void normalizeDay(Calendar calendar) {
        DateUtils.setMidnight(calendar);
    }

    private Calendar pageMonth(int position) {
        Calendar month = (Calendar) properties.getFirstPageCalendarDate().clone();
        month.add(Calendar.MONTH, position);
        return month;
    }

    public void setScrollCompleteBeforeNotifyListeners(boolean waitForScroll) {
        scrollCompleteBeforeNotify = waitForScroll;
    }

    public void setOnPreviousPageChangeListener(OnCalendarPageChangeListener listener) {
        previousPageListener = listener;
    }

    public void setOnForwardPageChangeListener(OnCalendarPageChangeListener listener) {
        forwardPageListener = listener;
    }

    public void setOnDisabledCalendarPageChangeListener(PageClearedListener listener) {
        disabledPageListener = listener;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        calendarView.setOnDayClickListener(listener);
    }

    public void setMaximumDate(Calendar maximum) {
        maximumDate = maximum;
        calendarView.setMaximumDate(maximum);
    }

    /**
     * null means no minimum. The served view takes no null, so it then gets page 0's month, the
     * earliest it can show.
     */
    public void setMinimumDate(Calendar minimum) {
        minimumDate = minimum;
        calendarView.setMinimumDate(minimum != null ? minimum : pageMonth(0));
    }

    public void setEvents(List<EventDay> events) {
        calendarView.setEvents(events);
    }

    public Calendar getCurrentPageDate() {
        return calendarView.getCurrentPageDate();
    }

    /**
     * Marks the day as the selected one; with showPage set, also shows its month.
     */
    public void selectDate(Calendar day, boolean showPage) throws OutOfDateRangeException {
        Calendar selected = (Calendar) CalendarNormalizer.INSTANCE.apply(day.clone());
        calendarView.setSelectedDates(Collections.singletonList(selected));
        if (showPage)
            setMonth(day);
    }

    /**
     * Shows the month of the given date without telling the page listeners. Throws when the date
     * lies outside the minimum and maximum dates.
     */
    public void setMonth(Calendar month) throws OutOfDateRangeException {
        Calendar day = (Calendar) CalendarNormalizer.INSTANCE.apply(month.clone());
        Calendar firstPage = properties.getFirstPageCalendarDate();
        long previousFirstPage = firstPage.getTimeInMillis();
        firstPage.setTime(day.getTime());
        firstPage.add(Calendar.MONTH, -CalendarProperties.FIRST_VISIBLE_PAGE);
        int previousPage = currentPage;
        currentPage = CalendarProperties.FIRST_VISIBLE_PAGE;
        try {
            calendarView.setDate(day);
        } catch (OutOfDateRangeException e) {
            firstPage.setTimeInMillis(previousFirstPage);
            currentPage = previousPage;
            throw e;
        }
    }

    /**
     * True when the month lies before the minimum date or after the maximum date.
     */
    boolean isDisabledPage(Calendar month, int position) {
        return DateUtils.isMonthBefore(minimumDate, month) || DateUtils.isMonthAfter(maximumDate, month);
    }

    /**
     * A disabled page: the served view scrolls back by itself, and a month before the minimum date
     * is reported to the disabled page listener.
     */
    void showPage(int position) {
        if (disabledPageListener != null && DateUtils.isMonthBefore(minimumDate, pageMonth(position)))
            disabledPageListener.onPageCleared();
    }

    /**
     * A page change waiting for the scroll to stop.
     */
    void applyPage(int position) {
        handlePageChange(pageMonth(position), position, true);
    }

    /**
     * With notifyNow, tells the forward or previous listener when the page moved, and remembers
     * the page. Otherwise the change waits for applyPage.
     */
    void handlePageChange(Calendar month, int position, boolean notifyNow) {
        if (!notifyNow)
            return;
        int previousPage = currentPage;
        currentPage = position;
        if (position > previousPage && forwardPageListener != null)
            forwardPageListener.onChange();
        else if (position < previousPage && previousPageListener != null)
            previousPageListener.onChange();
    }
}
