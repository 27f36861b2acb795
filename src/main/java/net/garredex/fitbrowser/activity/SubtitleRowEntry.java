/*
 * Dashboard row showing one subtitle string, fixed by the constructor and written into the row's
 * text view on each bind.
 */
package net.garredex.fitbrowser.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.dashboard.DashboardEntry;

public class SubtitleRowEntry extends DashboardEntry{

    private String subtitle;

    public SubtitleRowEntry(Context context, DashboardAdapter adapter, String subtitle){
        super(adapter, "SubtitleRowEntry", context);
        this.subtitle = subtitle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_subtitle_row;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // get references to views
        SubtitleRowViewHolder vh = (SubtitleRowViewHolder)holder;
        // Only the text is set on bind, so a recycled holder shows this entry's subtitle.
        vh.subtitleView.setText(subtitle);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated without attaching to the parent, because RecyclerView adds the view to the list
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(), parent, false);
        return new SubtitleRowViewHolder(view);
    }

    public static class SubtitleRowViewHolder extends RecyclerView.ViewHolder {
        TextView subtitleView;

        public SubtitleRowViewHolder(View view) {
            super(view);
            subtitleView = view.findViewById(R.id.subTitleTextView);
        }
    }
}
