/*
 * Dashboard row showing a title, a value string and an icon, all fixed at construction and copied
 * into the row's views on every bind.
 */
package net.garredex.fitbrowser.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.dashboard.DashboardEntry;

public class SummaryRowEntry extends DashboardEntry {
    private String title = null;
    private String value;
    /**
     * Drawable resource id for the icon; a value of 0 leaves the image view with no drawable when
     * bound.
     */
    private int iconRes = 0;

    public SummaryRowEntry(Context context, DashboardAdapter adapter, String title, String value, int iconRes){
        super(adapter, "SummaryRowEntry", context);
        this.title = title;
        this.value = value;
        this.iconRes = iconRes;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_summary_row;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // get references to views
        SummaryRowViewHolder vh = (SummaryRowViewHolder) holder;

        // All three views are set on every bind, so a recycled holder never keeps another entry's
        // title, value or icon.
        vh.descView.setText(title);
        vh.valueView.setText(value);
        vh.iconView.setImageResource(iconRes);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(), parent, false);
        return new SummaryRowViewHolder(view);
    }

    /**
     * Caches the three views, looked up once when the holder is created, so binding needs no
     * lookups.
     */
    public static class SummaryRowViewHolder extends RecyclerView.ViewHolder {
        TextView descView;
        TextView valueView;
        ImageView iconView;

        public SummaryRowViewHolder(View view) {
            super(view);
            descView = view.findViewById(R.id.activityDescTextView);
            valueView = view.findViewById(R.id.activityValueTextView);
            iconView = view.findViewById(R.id.activityIcon);
        }
    }
}
