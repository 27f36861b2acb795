/*
 * Dashboard row showing one split as three preformatted strings, distance, pace and time, with an
 * emphasized style for rows that should stand out. The static hasPaceData check decides whether
 * split rows apply at all: the stats need a non-empty splitTimes list and no exercises. Binding
 * only copies the strings and applies one of two text styles.
 */
package net.garredex.fitbrowser.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.WorkoutStats;
import net.garredex.fitbrowser.dashboard.DashboardEntry;

public class PaceRowEntry extends DashboardEntry{
    private String distance;
    private String pace;
    private String time;
    /**
     * Picks the bold, minor-colour style in bindViewHolder; set once by the constructor.
     */
    boolean emphasized = false;

    public PaceRowEntry(Context context, DashboardAdapter adapter, String distance, String pace, String time, boolean emphasize){
        super(adapter, "PaceRowEntry", context);
        this.distance = distance;
        this.pace = pace;
        this.time = time;
        this.emphasized = emphasize;
    }

    /**
     * False for null stats, a null or empty splitTimes list, or a non-empty exercises list; a null
     * exercises list counts as having none.
     */
    public static boolean hasPaceData(WorkoutStats stats){
        return (stats != null && stats.splitTimes != null && stats.splitTimes.size() != 0 &&
                (stats.exercises == null || stats.exercises.size() <= 0));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_pace_row;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // get references to views
        PaceRowViewHolder vh = (PaceRowViewHolder)holder;

        // Both branches set colour and typeface on all three views, because a recycled holder may
        // still carry the other style. Emphasis adds bold to each view's current typeface; the
        // plain branch passes a null typeface with NORMAL, returning to the default face.
        if(emphasized){
            vh.distanceView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            vh.distanceView.setTypeface(vh.distanceView.getTypeface(), Typeface.BOLD);
            vh.paceView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            vh.paceView.setTypeface(vh.paceView.getTypeface(), Typeface.BOLD);
            vh.timeView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            vh.timeView.setTypeface(vh.timeView.getTypeface(), Typeface.BOLD);
        }
        else{
            vh.distanceView.setTextColor(ContextCompat.getColor(context, R.color.activity_header_text_color));
            vh.distanceView.setTypeface(null, Typeface.NORMAL);
            vh.paceView.setTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));
            vh.paceView.setTypeface(null, Typeface.NORMAL);
            vh.timeView.setTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));
            vh.timeView.setTypeface(null, Typeface.NORMAL);
        }

        vh.distanceView.setText(distance);
        vh.paceView.setText(pace);
        vh.timeView.setText(time);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated without attaching to the parent; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(), parent, false);
        return new PaceRowViewHolder(view);
    }

    public static class PaceRowViewHolder extends RecyclerView.ViewHolder {
        TextView distanceView;
        TextView paceView;
        TextView timeView;

        public PaceRowViewHolder(View view) {
            super(view);
            distanceView = view.findViewById(R.id.distanceTextView);
            paceView = view.findViewById(R.id.paceTextView);
            timeView = view.findViewById(R.id.timeTextView);
        }
    }
}
