/*
 * Builds the header row of a workout in a dashboard list, showing its title, date and time range
 * and activity icon. The constructor copies everything from the workout record up front, so
 * binding only writes stored values to the views. The record's reservedCount serves as the index
 * into both the activity name table and the icon table.
 */
package net.garredex.fitbrowser.activity;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.WorkoutStats;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.dashboard.DashboardEntry;
import net.garredex.fitbrowser.goals.Goals;

public class HeaderEntry extends DashboardEntry {

    private String title = null;
    private int activityType = 0;
    private long startTime;
    private long endTime;

    /**
     * The record and its session must be non-null. An empty or missing session name falls back to
     * the activity name at index reservedCount.
     */
    public HeaderEntry(Context context, DashboardAdapter adapter, WorkoutStats record){
        super(adapter, "HeaderEntry", context);
        title = record.session.getName();
        if ( title == null || title.length() == 0 ) {
            title = Goals.FITNESS_ACTIVITIES_TEXT[record.reservedCount];
        }
        activityType = record.reservedCount;
        // Session bounds in milliseconds, the unit DateUtils.formatDateRange expects.
        startTime = record.session.getStartTime(TimeUnit.MILLISECONDS);
        endTime = record.session.getEndTime(TimeUnit.MILLISECONDS);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        HeaderEntry.HeaderViewHolder headerViewHolder = (HeaderEntry.HeaderViewHolder) holder;
        headerViewHolder.titleView.setText(title);
        // Abbreviated weekday, date and time of the start and end, shown as one range.
        headerViewHolder.dateView.setText(
                DateUtils.formatDateRange(context, startTime, endTime,
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME));
        headerViewHolder.iconView.setImageResource(Goals.ACTIVITY_ICON[activityType]);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(getLayoutId(), parent, false);
        HeaderEntry.HeaderViewHolder viewHolder = new HeaderEntry.HeaderViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_header;
    }



    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView iconView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.activityHeaderTextview);
            dateView = itemView.findViewById(R.id.activityDateTextview);
            iconView = itemView.findViewById(R.id.activityIcon);
        }
    }
}
