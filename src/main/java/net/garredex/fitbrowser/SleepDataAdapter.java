/*
 * Feeds a sleep RecyclerView with one chart header at position 0 followed by one card per sleep
 * session, so adapter position p shows session p - 1. Nothing is shown until a summary is set,
 * even if sessions exist. The header draws the summary chart and its average. Each card shows the
 * date, the time range, the in-bed duration, and a star when the session beats the summary's
 * secondary goal. Taps reach the host's callbacks through the listener that binding stores as the
 * clicked view's tag.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Adapter for getting the data for the sleep recyclerview.
 */
public class SleepDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
  /**
   * View type for session cards; the header uses type 0 and only ever sits at position 0.
   */
  private static final int TYPE_ITEM = 1;
  private static final int TYPE_HEADER = 0;

  /**
   * Sessions in display order; null counts as zero cards.
   */
  ArrayList<GoalsViewModel.SleepSession> sleepData;
  /**
   * Supplies the header chart, the average line and the star threshold; while it is null the list
   * has no rows at all.
   */
  FitChartBuilder summary;
  /**
   * Handed to the clickable views as their tag during binding; clicks do nothing while it is null.
   */
  SleepItemListener listener = null;

  /**
   * Listener used to coordinate actions with the host.
   */
  public interface SleepItemListener {
    /**
     * gold is true when the card's star was visible at the time of the tap.
     */
    void onItemClick(View v, int position, boolean gold);
    /**
     * Receives the header's card view, not the button that was pressed.
     */
    void onFullScreenClick(View v);
  }

  /**
   * Cache and optimize getting the views.
   */
  public static class SleepHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView averageValue;
    TextView averageLabel;
    ChartDataView chartData;
    MaterialCardView card;
    MaterialButton fullScreenButton;

    public SleepHeaderViewHolder(View itemView) {
      super(itemView);
      chartData = itemView.findViewById(R.id.chartData);
      card = itemView.findViewById(R.id.sleepcardview);
      averageValue = itemView.findViewById(R.id.averageValueTextView);
      averageLabel = itemView.findViewById(R.id.averageTextView);
      fullScreenButton = itemView.findViewById(R.id.fullScreenButton);
      // The listener is read from the button's tag at click time, so clicks do nothing until
      // binding has set it.
      fullScreenButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // NO_POSITION means the holder is not bound to an item, and the click is then dropped.
      int position = getAdapterPosition();
      SleepItemListener eventListener = (SleepItemListener) v.getTag();
      if (position != RecyclerView.NO_POSITION && eventListener != null) {
        eventListener.onFullScreenClick(card);
      }
    }
  }

  /**
   * Cache and optimize getting the views.
   */
  public static class SleepViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    SleepDataOverviewView overview;
    TextView headerText;
    TextView rangeText;
    ImageView goldStar;
    TextView hourValue;
    TextView minValue;
    MaterialCardView card;

    public SleepViewHolder(View itemView) {
      super(itemView);
      overview = itemView.findViewById(R.id.sleep_data_overview);
      headerText = itemView.findViewById(R.id.sleepHeaderTextView);
      rangeText = itemView.findViewById(R.id.sleepRangeTextView);
      hourValue = itemView.findViewById(R.id.sleepTimeHourValueTextView);
      minValue = itemView.findViewById(R.id.sleepTimeMinValueTextView);
      goldStar = itemView.findViewById(R.id.sleep_gold_star);
      card = itemView.findViewById(R.id.sleepcardview);
      // The whole card is the click target; its listener comes from the tag set during binding.
      card.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // Skips the header to get a session index; e.g. adapter position 3 is session 2. The check
      // below uses the raw position, so NO_POSITION is caught before the shifted value could be
      // used.
      int position = getAdapterPosition() - 1;
      SleepItemListener eventListener = (SleepItemListener) v.getTag();
      if (getAdapterPosition() != RecyclerView.NO_POSITION 
          && eventListener != null) {
        // Passing the star's visibility tells the host whether the session met the goal without
        // computing it again.
        eventListener.onItemClick(v, position, goldStar.getVisibility() == View.VISIBLE);
      }
    }
  }


  /**
   * Constructor.
   * @param sleepList the data.
   * @param sleepSummary the aggregated data.
   * @param listener the interaction managet.
   */
  public SleepDataAdapter(
      ArrayList<GoalsViewModel.SleepSession> sleepList, FitChartBuilder sleepSummary, SleepItemListener listener) {
    this.sleepData = sleepList;
    this.summary = sleepSummary;
    this.listener = listener;
  }

  /**
   * Set the current data with these values.
   *
   * @param sleepList the sleep sessions.
   */
  public void setSleepData(ArrayList<GoalsViewModel.SleepSession> sleepList) {
    // Stores the given list itself and redraws every row, since the number of cards may change.
    this.sleepData = sleepList;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any type other than TYPE_ITEM gets the header layout.
    if (viewType == TYPE_ITEM) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.list_sleep_item, parent, false);
      return new SleepViewHolder(itemView);
    }
    View itemView = LayoutInflater.from(parent.getContext()).inflate(
      R.layout.list_sleep_item_header, parent, false);
    return new SleepHeaderViewHolder(itemView);
  }

  /**
   * Update the summary with these values.
   *
   * @param sleepSummary the aggregated data.
   */
  public void setSummary(FitChartBuilder sleepSummary) {
    this.summary = sleepSummary;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // A null session list counts as empty, so with a summary the count is 1 and only the header
    // shows.
    int size = sleepData != null ? sleepData.size() : 0;
    // Nothing is shown until the summary for the header is available.
    if (summary != null) {
      return 1 + size;
    } else {
      return 0;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Card rows read sleepData at position - 1 to match the header offset.
    if (holder instanceof SleepViewHolder) {
      SleepViewHolder viewHolder = (SleepViewHolder) holder;
      Context context = viewHolder.headerText.getContext();

      // Set on every bind because holders are recycled across positions.
      viewHolder.card.setTag(listener);
      GoalsViewModel.SleepSession dataIndex = sleepData.get(position - 1);

      // Gives the card a transition name unique to its session, for a shared-element transition.
      ViewCompat.setTransitionName(viewHolder.card, dataIndex.session.getIdentifier());
      viewHolder.overview.setSleepDataOverviewData(dataIndex);

      // The heading is the abbreviated weekday and date of the session's end.
      viewHolder.headerText.setText(DateUtils.formatDateTime(context,
              dataIndex.session.getEndTime(TimeUnit.MILLISECONDS), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_WEEKDAY));
      int timeFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME;
      String startTime = DateUtils.formatDateTime(
              context, dataIndex.session.getStartTime(TimeUnit.MILLISECONDS), timeFlags);
      String endTime = DateUtils.formatDateTime(
          context, dataIndex.session.getEndTime(TimeUnit.MILLISECONDS), timeFlags);
      viewHolder.rangeText.setText(startTime + "-" + endTime);

      // Set the duration.
      long hourTime = dataIndex.inBedSeconds / 60 % 60;
      // hourTime holds the minutes past the hour and minTime holds the whole hours wrapped at 24,
      // and they go to the minute and hour views respectively; e.g. 27000 s gives 450 % 60 = 30
      // minutes and 7 hours.
      long minTime = dataIndex.inBedSeconds / 3600 % 24;
      viewHolder.hourValue.setText(String.valueOf(minTime));
      viewHolder.minValue.setText(String.valueOf(hourTime));

      // Set the star.
      int visibility = View.GONE;
      // inBedSeconds * 1000 is in milliseconds, so the comparison treats secondaryGoal as
      // milliseconds; e.g. 8 h in bed is 28,800,000, which beats a 7 h goal of 25,200,000. A goal
      // of zero or less never shows a star.
      if (summary != null 
          && summary.secondaryGoal > 0
          && dataIndex.inBedSeconds * 1000 > summary.secondaryGoal) {
        visibility = View.VISIBLE;
      }
      // Set in both cases so that a recycled holder never keeps an old star.
      viewHolder.goldStar.setVisibility(visibility);
    } else {
      // Any holder that isn't a card is the header, which only occurs at position 0.
      SleepHeaderViewHolder headerViewHolder = (SleepHeaderViewHolder) holder;
      // Limit the interaction
      headerViewHolder.chartData.setZoomAllowed(false);
      headerViewHolder.chartData.setChartDataContainer(summary);
      headerViewHolder.chartData.setNoDataText("No data for this week.");
      // An angle of zero keeps the x-axis labels horizontal.
      headerViewHolder.chartData.getXAxis().setLabelRotationAngle(0);

      // Set the full screen click listener.
      headerViewHolder.fullScreenButton.setTag(listener);
      // Hide the average if no data is available.
      if (summary == null || summary.getBarDataSets() == null || summary.getBarDataSets().size() <= 0 
          || summary.secondaryLimitLine == null) {
        // With no bar data set or no secondary limit line there is no average, so the value and
        // the label are hidden together.
        headerViewHolder.averageValue.setVisibility(View.GONE);
        headerViewHolder.averageLabel.setVisibility(View.GONE);
      } else {
        // The secondary limit line's position is taken as the average and truncated to a long
        // before formatting.
        long averageSleep = (long)summary.secondaryLimitLine.getLimit();
        // Made visible again because a recycled header may have hidden them.
        headerViewHolder.averageValue.setVisibility(View.VISIBLE);
        headerViewHolder.averageLabel.setVisibility(View.VISIBLE);
        headerViewHolder.averageValue.setText(Goals.elapsedTime(
            averageSleep, 2, false));
      }
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Only position 0 is the header; every other position is a session card.
    return position == 0 ? TYPE_HEADER : TYPE_ITEM;
  }
}
