/*
 * Feeds a RecyclerView whose first row is a month calendar, whose middle rows are workout cards
 * and whose last row is a footer that shows a spinner or an empty message. The calendar and
 * workout data come in separately: updateMonth swaps the calendar's event markers and
 * updateActivities swaps the workout list, and each sends targeted change notifications so only
 * the affected rows redraw. Two flags, needsInitialSelection and needsMonthSync, make the calendar
 * row take the chosen day and month once instead of on every rebind. buildEvents turns a workout
 * list into per-day calendar markers with stacked activity icons, tinted with the colour passed to
 * the latest constructor.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.EventDay;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Adapter positions are 0 for the calendar, 1..n for the n workouts and n+1 for the footer, so a
 * workout's list index is always its position minus one.
 */
public class ActivityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<WorkoutStats> activities;
    ArrayList<EventDay> events;
    /**
     * Workout count as of the last constructor or updateActivities call; updateActivities reads it
     * as the old size before replacing it.
     */
    int itemCount = 0;
    ActivityListAdapter.ActivityListener callbacks = null;
    /**
     * Prints at most one decimal and drops trailing zeros, e.g. 3.0 prints "3" and 3.46 prints
     * "3.5".
     */
    DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    /**
     * Prints at most two decimals, e.g. 12.006 prints "12.01" and 1.5 prints "1.5".
     */
    DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");
    /**
     * Static, so every adapter instance and the static buildEvents share the colour set by the
     * most recent constructor.
     */
    private static int tintColor;
    List<EventDay> eventList = new ArrayList<EventDay>();

    /**
     * Supplied by the host; isPastLimited decides whether the calendar gets a lower date bound
     * when it is bound.
     */
    public interface ActivityListener {
        void onItemClick(View view, int position);
        void onDisabledMonth(Calendar calendar);
        void onPreviousMonth(Calendar calendar);
        void onForwardMonth(Calendar calendar);
        boolean isPastLimited();
    }

    /**
     * Month the calendar page should show; applied on the next calendar bind only while
     * needsMonthSync is set.
     */
    TripleCalendar month = null;
    TripleCalendar selectedDay = null;
    boolean loading = false;
    /**
     * Set by the constructor and cleared after the first calendar bind, so the selected day is
     * pushed into the calendar view only once.
     */
    boolean needsInitialSelection = true;
    /**
     * Set by the constructor and by updateMonth, cleared on every calendar bind, so a recycled
     * calendar row does not jump back to this month once the user has paged away.
     */
    boolean needsMonthSync = true;
    /**
     * Holds the same Calendar object as the last month's thirdCalendar, not a copy; updateMonth
     * compares against it to choose between a full refresh and a calendar-only refresh.
     */
    Calendar lastMonth = Calendar.getInstance();
    NumberFormat integerFormat = NumberFormat.getIntegerInstance();

    public static class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView titleView;
        TextView dateView;
        TextView durationView;
        ImageView iconView;
        TextView pointsView;
        TextView stepsView;
        TextView moveMinView;
        TextView distanceView;
        TextView speedView;
        ImageView distanceIconView;
        ImageView speedIconView;
        MaterialCardView cardView;
        ProgressBar progressBar;
        /**
         * Caches every child view once, so binding never has to search the card layout again.
         */
        public ActivityViewHolder(View v){
            super(v);
            titleView = (TextView)v.findViewById(R.id.header_title);
            progressBar = (ProgressBar)v.findViewById(R.id.progressbar);

            dateView = (TextView) v.findViewById(R.id.activity_dateTextView);
            durationView = (TextView)v.findViewById(R.id.activityDurationTextView);
            pointsView = (TextView)v.findViewById(R.id.heartPointsTextView);
            stepsView = (TextView)v.findViewById(R.id.stepsTextView);
            moveMinView = (TextView)v.findViewById(R.id.moveMinTextView);
            distanceView = (TextView)v.findViewById(R.id.distanceTextView);
            speedView = (TextView)v.findViewById(R.id.speedTextView);
            iconView = (ImageView)v.findViewById(R.id.activityIcon);
            distanceIconView = (ImageView)v.findViewById(R.id.distanceIcon);
            speedIconView = (ImageView)v.findViewById(R.id.speedIcon);
            cardView = (MaterialCardView)v.findViewById(R.id.activitycardview);
            // onClick reads the listener from the card's tag, which onBindViewHolder sets on each
            // bind.
            cardView.setOnClickListener((View.OnClickListener) this);
        }
        @Override
        public void onClick(View view){
            // Subtracts one for the calendar row, so the index passed on matches the activities
            // list; a removed holder reports a negative position and is ignored.
            int pos = this.getAdapterPosition() - 1;
            ActivityListener callbacks = (ActivityListener) view.getTag();
            if (pos>=0){
                if (callbacks!=null){
                    callbacks.onItemClick(view,pos);
                }
            }
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView emptyText;
        ProgressBar progressBar;
        public FooterViewHolder(View v){
            super(v);
            emptyText = (TextView) v.findViewById(R.id.noActivitiesTextview);
            progressBar = (ProgressBar)v.findViewById(R.id.progressbar);
        }
    }

    /**
     * The page and day listeners are each given this holder and its root view.
     */
    public static class CalendarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyCalendarView calendarView;
        MaterialCardView cardView;
        public CalendarViewHolder(View v){
            super(v);
            calendarView = (MyCalendarView) v.findViewById(R.id.calendarView);
            cardView = (MaterialCardView)v.findViewById(R.id.activitycardview);
            calendarView.setScrollCompleteBeforeNotifyListeners(true);
            calendarView.setOnPreviousPageChangeListener(new DatePageSyncCallback(this,v));
            calendarView.setOnDisabledCalendarPageChangeListener(new CalendarPageListener(this,v));
            calendarView.setOnForwardPageChangeListener(new CalendarPageChangeListener(this,v));
            // Set listener for date selected on calendar view
            calendarView.setOnDayClickListener(new CalendarSelectListener(this,v));
        }
        @Override
        public void onClick(View view) {
            int pos = this.getAdapterPosition();
        }
    }

    /**
     * Starts in the loading state, so the footer shows its spinner until the first
     * updateActivities call.
     */
    public ActivityListAdapter(ArrayList<WorkoutStats> activities, ArrayList<EventDay> events,
                               TripleCalendar month, TripleCalendar selectedDay, ActivityListAdapter.ActivityListener activityListenerCallbacks, Context context, int resolvedColor) {
        tintColor = resolvedColor;
        this.activities = activities;
        // A null list counts as zero workouts.
        this.itemCount = activities != null ? activities.size() : 0;
        this.events = events;
        callbacks = activityListenerCallbacks;

        this.context = context;
        loading = true;

        this.month = month;
        this.selectedDay = selectedDay;
        needsInitialSelection = true;
        needsMonthSync = true;
    }

    /**
     * Clears loading, so the footer switches from the spinner to the empty text or hides.
     */
    public void updateActivities(ArrayList<WorkoutStats> items, TripleCalendar selectedDay) {
        loading = false;
        activities = items;
        this.selectedDay = selectedDay;
        int newItems = items != null ? items.size() : 0;
        int oldItems = itemCount;
        // oldItems must be read before itemCount changes, because the dispatcher needs both sizes
        // to work out which rows were inserted, removed or changed.
        UpdateDispatcher dispatcher = new UpdateDispatcher(oldItems, newItems);
        dispatcher.dispatchUpdates(ActivityListAdapter.this);

        // Updated only after the notifications are sent, so the next call sees this size as its
        // old size.
        if (items != null)
            itemCount = items.size();
        else
            itemCount = 0;
    }

    /**
     * Turns a change from oldSize to newSize workouts into RecyclerView range notifications,
     * offset by one for the calendar row.
     */
    static private class UpdateDispatcher {
        int oldSize = 0;
        int newSize = 0;
        public UpdateDispatcher(int oldSize, int newSize) {
            this.oldSize = oldSize;
            this.newSize = newSize;
        }

        /**
         * Example: 3 to 5 workouts notifies the old footer at 4, changes rows 1–3 and inserts 2
         * rows at 4; 5 to 2 notifies row 6, removes 3 rows at 3 and changes rows 1–2.
         */
        public void dispatchUpdates(ActivityListAdapter adapter) {
            // oldSize + 1 is where the footer sat before the update, since row 0 is the calendar.
            adapter.notifyItemChanged(oldSize + 1); // update footer
            // Equal sizes of zero fall through to the else branch, where neither size comparison
            // holds, so only the footer is notified.
            if (oldSize == newSize && oldSize > 0)
                adapter.notifyItemRangeChanged(1, oldSize); // update all activities
            else {
                if (newSize > oldSize) {
                    if (oldSize == 0) {
                        adapter.notifyItemRangeInserted(1,newSize);
                    }
                    else {
                        adapter.notifyItemRangeChanged(1, oldSize); // update all current activities
                        adapter.notifyItemRangeInserted(oldSize + 1, newSize - oldSize); // add the new ones
                    }
                }
                else if (newSize < oldSize) {
                    if (newSize == 0) {
                        adapter.notifyItemRangeRemoved(1, oldSize);
                    }
                    else {
                        adapter.notifyItemRangeRemoved(newSize + 1, oldSize - newSize); // remove the old ones
                        adapter.notifyItemRangeChanged(1, newSize); // update the remaining activities
                    }
                }
            }
        }
    }

    /**
     * A newMonth with a null thirdCalendar would throw at the comparison; lastMonth starts as the
     * current time, so it is non-null until a null thirdCalendar is stored.
     */
    public void updateMonth(ArrayList<EventDay> eventList, TripleCalendar newMonth) {
        this.month = newMonth;
        needsMonthSync = true;
        this.events= eventList;

        if (lastMonth!=null) {
            if (newMonth.thirdCalendar.get(Calendar.MONTH)==lastMonth.get(Calendar.MONTH) && newMonth.thirdCalendar.get(Calendar.YEAR)==lastMonth.get(Calendar.YEAR)) {
                // same month as before: refresh all items
                notifyDataSetChanged();
            } else {
                // month changed: refresh the calendar item
                notifyItemChanged(0);
            }
        } else {
            notifyDataSetChanged();
        }
        // Stores a reference to newMonth's calendar, so later changes made to that object also
        // change what the next call compares against.
        lastMonth = newMonth.thirdCalendar;
    }

    /**
     * Sets loading before the full refresh, so every workout card and the footer rebind with their
     * spinners showing.
     */
    public void onLoadStarted() {
        loading = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always at least 2, because the calendar and footer rows exist even with no workouts or a
        // null list.
        return activities != null ? activities.size() + 2 : 2;
    }

    /**
     * Returns null for a null list, not an empty one, and callers that keep the result get no
     * markers set on the calendar.
     */
    public static ArrayList<EventDay> buildEvents(Context context, ArrayList<WorkoutStats> activities) {
        if (activities == null)
            return null;

        ArrayList<EventDay> eventList = new ArrayList<EventDay>();
        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        Drawable icon;
        // Distinct reservedCount values of the workouts in the day being collected, in the order
        // first seen.
        ArrayList<Integer> activityIdxs = new ArrayList<Integer>();
        int day = -1;
        int actDay;
        int len = activities.size();
        for (int i = 0; i < len; i++) {
            WorkoutStats activity = activities.get(i);
            long s = activity.startTime;
            cal.setTimeInMillis(s);
            actDay = cal.get(Calendar.DAY_OF_YEAR);
            // Only workouts next to each other in the list are grouped, by day of year. For
            // example run and walk on Monday, another run on Monday, then a bike ride on Tuesday
            // gives a Monday marker with [run, walk] and a Tuesday marker with [bike].
            if (actDay != day) {
                // day is -1 only before the first workout, when there is no previous day to emit
                // yet.
                if (day != -1) {
                    icon = buildIconStack(context, activityIdxs);
                    icon.setTint(tintColor);
                    Calendar newEventCal = Calendar.getInstance();
                    // calendar is reused for the next day, so each EventDay gets its own copy of
                    // the day's first start time.
                    newEventCal.setTimeInMillis(calendar.getTimeInMillis());
                    eventList.add(new EventDay(newEventCal, icon));

                    activityIdxs.clear();
                }
                calendar.setTimeInMillis(s);
                day = actDay;
            }

            if (!activityIdxs.contains(activity.reservedCount))
                activityIdxs.add(activity.reservedCount);
        }

        // Emits the last day's marker, which the loop leaves open because no later day change
        // follows it.
        if (activityIdxs.size() > 0) {
            icon = buildIconStack(context, activityIdxs);
            icon.setTint(tintColor);
            Calendar newEventCal = Calendar.getInstance();
            newEventCal.setTimeInMillis(calendar.getTimeInMillis());
            eventList.add(new EventDay(newEventCal, icon));
        }
        return eventList;
    }

    /**
     * Rebinds every row when the list becomes visible with calendar events already loaded; nothing
     * happens while events is still null.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible && events != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v;
        RecyclerView.ViewHolder holder;
        // The numbers match getItemViewType: 0 for the calendar, 1 for a workout, and any other
        // value for the footer.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.db_activity_item, parent, false);
            holder = new ActivityViewHolder(v);
        } else if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.db_activity_calendar_item, parent, false);
            holder = new CalendarViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_footer, parent, false);
            holder = new FooterViewHolder(v);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With no workouts, position 1 is the last row and so maps to the footer.
        if (position == 0)
            return 0;
        else if (position == getItemCount()-1)
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderv, int position){


        if (holderv instanceof ActivityViewHolder) {

            ActivityViewHolder holder = (ActivityViewHolder) holderv;

            // Each card shows a spinner while a reload is in progress, over the data from before
            // the reload.
            if (loading)
                holder.progressBar.setVisibility(View.VISIBLE);
            else {
                holder.progressBar.setVisibility(View.GONE);
            }

            boolean usedCrossfitLayout = false;
            int realPos = position-1;
            Context context = holder.dateView.getContext();
            // Passes the listener to ActivityViewHolder.onClick through the card's tag, because
            // that holder class is static and has no reference to the adapter.
            holder.cardView.setTag(callbacks);
            WorkoutStats w = activities.get(realPos);
            // Uses the adapter position as the shared-element transition name, so each visible
            // card has a different name.
            ViewCompat.setTransitionName(holder.cardView,String.valueOf(holder.getAdapterPosition()));
            String activityTitle = w.session.getName();
            // reservedCount is used as an index into the Goals text and icon tables, so it must
            // lie within their bounds.
            if (activityTitle == null || activityTitle.length() == 0) {
                activityTitle = Goals.FITNESS_ACTIVITIES_TEXT[w.reservedCount];
            }

            holder.titleView.setText(activityTitle);
            holder.moveMinView.setText(String.valueOf(w.totalDuration) + " min");
            holder.pointsView.setText(String.valueOf((int)w.heartPoints) + " pts");

            holder.stepsView.setText(String.valueOf(w.stepCount) + " steps");

            ArrayList<WorkoutStats.ExerciseEntry> exerciseTotals = w.exerciseTotals;
            // A last exercise entry named with the total string switches the card to repetition
            // and weight totals in place of distance and speed.
            if (exerciseTotals!=null) {
                if (exerciseTotals.size()>0) {
                    WorkoutStats.ExerciseEntry totalsEntry = exerciseTotals.get(exerciseTotals.size() - 1);
                    if (totalsEntry.name.equals(context.getString(R.string.total))) {
                        usedCrossfitLayout = true;
                        int reps = totalsEntry.repCount;
                        // Converts averageValue with the factor for the workout's unit system,
                        // then truncates to a whole number.
                        int weightLifted = (int)(totalsEntry.averageValue * FitChartBuilder.imperialFactors[w.unitIndex]);
                        holder.distanceView.setText(String.valueOf(reps) + FitChartBuilder.unitLabelsShort[13][w.unitIndex]);
                        holder.speedView.setText(integerFormat.format(weightLifted) + FitChartBuilder.unitLabelsShort[12][w.unitIndex]);
                        holder.distanceIconView.setImageResource(R.drawable.ic_crossfit_white_fill);
                        holder.speedIconView.setImageResource(R.drawable.ic_crossfit_white_fill);

                    }
                }
            }
            // Any workout without such a totals entry, including one with a null or empty list,
            // gets distance and speed.
            if (!usedCrossfitLayout) {
                holder.distanceView.setText(twoDecimalFormat.format(w.getDistance())+
                        FitChartBuilder.unitLabelsShort[5][w.unitIndex]);
                holder.speedView.setText(oneDecimalFormat.format(w.getAverageSpeed())+
                        FitChartBuilder.unitLabelsShort[16][w.unitIndex]);
                holder.distanceIconView.setImageResource(R.drawable.ic_distance);
                holder.speedIconView.setImageResource(R.drawable.ic_baseline_speed_24);
            }
            holder.iconView.setImageResource(Goals.ACTIVITY_ICON[w.reservedCount]);

            String date = DateUtils.formatDateRange(context, w.session.getStartTime(TimeUnit.MILLISECONDS), w.session.getEndTime(TimeUnit.MILLISECONDS),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
            holder.dateView.setText(date);
            // Duration comes from the session's start and end times, not from totalDuration, which
            // is shown as minutes above.
            holder.durationView.setText(Goals.elapsedTime(w.session.getEndTime(TimeUnit.MILLISECONDS) - w.session.getStartTime(TimeUnit.MILLISECONDS), true));
        }
        else if (holderv instanceof CalendarViewHolder) {
            CalendarViewHolder holder = (CalendarViewHolder) holderv;
            // Tags the calendar card with this adapter, not with the listener that workout cards
            // carry.
            holder.cardView.setTag(this);
            Context context = holder.calendarView.getContext();

            try {
                // Caps the calendar at 23:59:59.999 today, so no future day can be chosen.
                Calendar maxDate = Calendar.getInstance();
                maxDate.set(Calendar.HOUR_OF_DAY, 23);
                maxDate.set(Calendar.MINUTE, 59);
                maxDate.set(Calendar.SECOND, 59);
                maxDate.set(Calendar.MILLISECOND, 999);
                holder.calendarView.setMaximumDate(maxDate);

                if (!callbacks.isPastLimited()) {
                    // Example: on 31 March, subtracting one month gives 28 or 29 February, and
                    // setting day 1 gives 1 February at midnight; the whole previous month stays
                    // reachable.
                    Calendar minDate = Calendar.getInstance();
                    minDate.add(Calendar.MONTH, -1);

                    minDate.set(Calendar.DAY_OF_MONTH,1);
                    com.applandeo.materialcalendarview.utils.DateUtils.setMidnight(minDate);
                    holder.calendarView.setMinimumDate(minDate);
                }
                else
                    holder.calendarView.setMinimumDate(null);

                // Restore the chosen day on the first bind
                if (needsInitialSelection) {
                    holder.calendarView.selectDate(selectedDay.thirdCalendar, false);
                    needsInitialSelection = false;
                }

                if (needsMonthSync) {
                    // The page is moved only when its month or year differs, so a rebind for the
                    // same month does not reset the view.
                    if (holder.calendarView.getCurrentPageDate().get(Calendar.MONTH) != month.thirdCalendar.get(Calendar.MONTH)
                            || holder.calendarView.getCurrentPageDate().get(Calendar.YEAR) != month.thirdCalendar.get(Calendar.YEAR)) {
                        holder.calendarView.setMonth(month.thirdCalendar);
                    }
                }
                // reset
                needsMonthSync = false;

                if (events != null) {
                    holder.calendarView.setEvents(events);
                }
            } catch (Exception e) {
            }
        }
        else if (holderv instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) holderv;
            // A count of 2 means no workout rows, just the calendar and footer.
            if (getItemCount() == 2) {
                if (loading) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.emptyText.setVisibility(View.GONE);
                }
                else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.emptyText.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.emptyText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    private static Drawable getActivityIcon(Context context, int activityIdx) {
        return ContextCompat.getDrawable(context, Goals.ACTIVITY_ICON[activityIdx]);
    }

    /**
     * The LayerDrawable grows to twice an icon's width, and with three or more icons to twice its
     * height, so icons stay at their own size in a 1×2 or 2×2 grid; only the first four indices
     * are drawn.
     */
    private static Drawable buildIconStack(Context context, ArrayList<Integer> activityIdxs) {
        int len = activityIdxs.size();
        // buildEvents calls this only with a non-empty list, so the null branch is not reached
        // from there.
        if (len == 0)
            return null;
        else if (len == 1)
            return getActivityIcon(context, activityIdxs.get(0));
        else if (len == 2) {
            Drawable d0 = getActivityIcon(context, activityIdxs.get(0));
            Drawable d1 = getActivityIcon(context, activityIdxs.get(1));
            LayerDrawable ld = new LayerDrawable(new Drawable[]{d0,d1});

            // Two icons sit side by side: layer 0 gives up a right margin as wide as d0, and layer
            // 1 starts after d0's width.
            ld.setLayerInset(0, 0, 0, d0.getIntrinsicWidth(), 0);
            ld.setLayerInset(1, d0.getIntrinsicWidth(), 0, 0, 0);

            return ld;
        }
        else if (len == 3) {
            Drawable d0 = getActivityIcon(context, activityIdxs.get(0));
            Drawable d1 = getActivityIcon(context, activityIdxs.get(1));
            Drawable d2 = getActivityIcon(context, activityIdxs.get(2));
            LayerDrawable ld = new LayerDrawable(new Drawable[]{d0,d1,d2});

            // Three icons fill the top-left, top-right and bottom-left cells of a 2×2 grid, with
            // the insets taken from the neighbouring icons' sizes.
            ld.setLayerInset(0, 0, 0, d1.getIntrinsicWidth(), d2.getIntrinsicHeight());
            ld.setLayerInset(1, d0.getIntrinsicWidth(), 0, 0, d2.getIntrinsicHeight());
            ld.setLayerInset(2, 0, d0.getIntrinsicHeight(), d1.getIntrinsicWidth(), 0);

            return ld;
        }
        else {
            Drawable d0 = getActivityIcon(context, activityIdxs.get(0));
            Drawable d1 = getActivityIcon(context, activityIdxs.get(1));
            Drawable d2 = getActivityIcon(context, activityIdxs.get(2));
            Drawable d3 = getActivityIcon(context, activityIdxs.get(3));
            LayerDrawable ld = new LayerDrawable(new Drawable[]{d0,d1,d2,d3});

            ld.setLayerInset(0, 0, 0, d1.getIntrinsicWidth(), d2.getIntrinsicHeight());
            ld.setLayerInset(1, d0.getIntrinsicWidth(), 0, 0, d2.getIntrinsicHeight());
            ld.setLayerInset(2, 0, d0.getIntrinsicHeight(), d1.getIntrinsicWidth(), 0);
            // The fourth icon fills the bottom-right cell.
            ld.setLayerInset(3, d2.getIntrinsicWidth(), d1.getIntrinsicHeight(), 0, 0);

            return ld;
        }
    }
}
