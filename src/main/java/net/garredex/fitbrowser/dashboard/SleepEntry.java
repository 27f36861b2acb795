/*
 * Shows a dashboard card for last night's sleep: the time range, the in-bed hours and minutes, an
 * overview graphic and a gold star when the goal is beaten. Only the first session in
 * sleepDataOverviewSessions is used. It counts only if it starts at or after todayMillisec, a
 * cutoff recomputed in the constructor and in updateData. getSleepGoalAchieved compares that
 * session with the goal held by the FitChartBuilder. Card clicks are forwarded to the adapter
 * through the entry stored as the card's tag.
 */
package net.garredex.fitbrowser.dashboard;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.SleepDataOverviewView;

public class SleepEntry extends DashboardEntry {

    private static final boolean DEBUG=false;


    public static final String TYPE = "SleepEntry";

    /**
     * Sessions from the view model; a non-null list sets dataLoaded, even when it is empty.
     */
    ArrayList<GoalsViewModel.SleepSession> sleepDataOverviewSessions;


    FitChartBuilder sleepChartDataContainer;

    /**
     * Start of the window a session must start in to be shown; see getTodayMillisec.
     */
    long todayMillisec=0;

    public SleepEntry(Context context, FitChartBuilder sleepChartDataContainer,
                      ArrayList<GoalsViewModel.SleepSession> sleepDataOverviewSessions, DashboardAdapter dashboardAdapter)
    {
        super(dashboardAdapter,TYPE,context);
        this.sleepChartDataContainer = sleepChartDataContainer;
        this.sleepDataOverviewSessions = sleepDataOverviewSessions;

        if (sleepDataOverviewSessions != null) dataLoaded=true;

        todayMillisec = getTodayMillisec();

    }


    /**
     * Starts from local midnight today and subtracts the value AppSettings returns. For example, a
     * return of 7,200,000 moves the cutoff back two hours, so a session that started at 23:00 the
     * day before still counts.
     */
    private long getTodayMillisec() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        long todayMillisec = calendar.getTimeInMillis();

        return todayMillisec-AppSettings.getMillisUntilNextReminder(context);

    }

    /**
     * Holds the views of one inflated sleep card, looked up once per inflation.
     */
    public static class SleepItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SleepDataOverviewView sleepDataOverview;
        TextView 	range;
        TextView 	hrsleptVal;
        TextView minsleptVal;
        TextView hrsleptText;
        TextView minsleptText;
        TextView moreIndicator;
        ImageView goldStarImageView;

        ProgressBar progressBar;
        MaterialCardView materialCardView;


        public SleepItemHolder(View itemView)
        {
            super(itemView);

            sleepDataOverview = itemView.findViewById(R.id.sleep_data_overview);
            range = itemView.findViewById(R.id.sleepRangeTextView);
            hrsleptVal = itemView.findViewById(R.id.sleepTimeHourValueTextView);
            minsleptVal = itemView.findViewById(R.id.sleepTimeMinValueTextView);

            hrsleptText = itemView.findViewById(R.id.sleepTimeHourTextView);
            minsleptText = itemView.findViewById(R.id.sleepTimeMinTextView);
            moreIndicator = itemView.findViewById(R.id.moreindicator);
            goldStarImageView = itemView.findViewById(R.id.sleep_gold_star);

            progressBar = itemView.findViewById(R.id.progressbar);

            materialCardView = itemView.findViewById(R.id.sleepcardview);
            materialCardView.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            int position=getAdapterPosition();
            // The tag is set only in the session branch of bindViewHolder; a null tag drops the
            // click.
            DashboardEntry e = (SleepEntry)v.getTag();
            if (e != null) {
                DashboardAdapter adapter = e.dashboardAdapter;
                if (adapter != null)
                    adapter.notifyItemClick(v,position);
            }
        }


    }
    // public method to update my data
    public void updateData(FitChartBuilder sleepChartDataContainer, ArrayList<GoalsViewModel.SleepSession> sleepDataOverviewSessions, int position)
    {
        this.sleepChartDataContainer = sleepChartDataContainer;
        this.sleepDataOverviewSessions = sleepDataOverviewSessions;
        if (sleepDataOverviewSessions != null) dataLoaded=true;
        todayMillisec = getTodayMillisec();
        // The cutoff is recomputed here, so a day change is noticed when new data arrives.
        notifyItemChanged(position);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.db_sleep_item;
    }



    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {

        SleepItemHolder holder = (SleepItemHolder)viewHolder;

        GoalsViewModel.SleepSession sleepSession=null;
        boolean nodata = true;

        // nodata stays true for a null or empty list, or when the first session started before the
        // cutoff.
        if (sleepDataOverviewSessions != null && sleepDataOverviewSessions.size() != 0) {
            sleepSession = sleepDataOverviewSessions.get(0);
            long dataStartMillisec = sleepSession.session.getStartTime(TimeUnit.MILLISECONDS);
            if (dataStartMillisec >= todayMillisec) {
                nodata = false;
            }
        }
        // Before data arrives, all texts are blanked and the overview and labels are hidden.
        if (!dataLoaded)
        {
            holder.goldStarImageView.setVisibility(View.GONE);
            holder.hrsleptVal.setText("");
            holder.minsleptVal.setText("");
            holder.range.setText("");
            holder.sleepDataOverview.setVisibility(View.GONE);
            holder.hrsleptText.setVisibility(View.GONE);
            holder.minsleptText.setVisibility(View.GONE);
            holder.moreIndicator.setVisibility(View.GONE);
        }
        else if (nodata && dataLoaded) { // probably means it got no data

            holder.progressBar.setVisibility(View.GONE);
            holder.goldStarImageView.setVisibility(View.GONE);
            holder.hrsleptVal.setText("");
            holder.minsleptVal.setText("");
            holder.range.setText("");
            holder.sleepDataOverview.setVisibility(View.GONE);
            holder.hrsleptText.setVisibility(View.VISIBLE);
            holder.hrsleptText.setText(R.string.nodata);
            holder.minsleptText.setVisibility(View.GONE);
            holder.moreIndicator.setVisibility(View.GONE);

        }
        else {
            holder.progressBar.setVisibility(View.GONE);

            holder.sleepDataOverview.setVisibility(View.VISIBLE);
            holder.hrsleptText.setVisibility(View.VISIBLE);
            holder.minsleptText.setVisibility(View.VISIBLE);
            holder.moreIndicator.setVisibility(View.VISIBLE);
            holder.hrsleptText.setText(R.string.hrshort);
            Context context = holder.range.getContext();
            holder.	materialCardView.setTag(this);
            // The session identifier serves as the shared-element transition name for the card.
            ViewCompat.setTransitionName(holder.materialCardView,sleepSession.session.getIdentifier());

            holder.sleepDataOverview.setSleepDataOverviewData(sleepSession);

            // Both ends are formatted as clock times only, e.g. "11:05 PM-6:40 AM", with no date.
            String range1 = DateUtils.formatDateTime(context, sleepSession.session.getStartTime(TimeUnit.MILLISECONDS),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
            String range2 = DateUtils.formatDateTime(context, sleepSession.session.getEndTime(TimeUnit.MILLISECONDS),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);

            holder.range.setText(range1+'-'+range2);


            // The figure shown is the time in bed, and hours wrap at 24. For example, 27,900 s
            // shows 7 hr 45 min.
            long min = (sleepSession.inBedSeconds / 60) % 60;
            long hr = (sleepSession.inBedSeconds / 3600) % 24;

            holder.hrsleptVal.setText(String.valueOf(hr));
            holder.minsleptVal.setText(String.valueOf(min));

            if (getSleepGoalAchieved()) {
                holder.goldStarImageView.setVisibility(View.VISIBLE);
            }
            else {
                holder.goldStarImageView.setVisibility(View.GONE);
            }

        }


    }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Inflates the same layout that getLayoutId reports.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.db_sleep_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new SleepItemHolder(view);
            return viewHolder;
}


    /**
     * True only when a goal above zero exists and the first session's in-bed time, converted to
     * milliseconds, is strictly greater than it. For example, a goal of 28,800,000 and 28,800 s in
     * bed is not enough.
     */
    public boolean getSleepGoalAchieved()
    {
        boolean achieved=false;

        if (sleepChartDataContainer!= null && sleepDataOverviewSessions!=null && sleepDataOverviewSessions.size() > 0)
        {
            GoalsViewModel.SleepSession sleepSession = sleepDataOverviewSessions.get(0);

            double sleepGoal = sleepChartDataContainer.secondaryGoal;

            if (sleepGoal > 0)
            {
                long slept = sleepSession.inBedSeconds * 1000L;

                if (slept>sleepGoal) achieved = true;

            }
        }

        return achieved;
    }
    /**
     * Returns the first session whatever its start time, or null when the list is null or empty.
     */
    public GoalsViewModel.SleepSession getSleepOverviewData()
    {
        if (sleepDataOverviewSessions!=null && sleepDataOverviewSessions.size() > 0)
            return sleepDataOverviewSessions.get(0);
        else
            return null;
    }
}
