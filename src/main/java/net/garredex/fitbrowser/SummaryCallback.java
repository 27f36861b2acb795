package net.garredex.fitbrowser;

/**
 * Forwards summary loading to the view model's daily summary. A cancelled load publishes null.
 */
class SummaryCallback implements FitDataHelper.LoadListener {
  final GoalHistoryViewModel owner;

  SummaryCallback(GoalHistoryViewModel owner) {
    this.owner = owner;
  }

  @Override
  public void onCancelled2() {
    ((androidx.lifecycle.s)this.owner.dailySummary).b( (Object)null);
  }

  @Override
  public void onLoaded(ChartDataContainer data) {
    this.owner.dailySummary.b(data);
    // task is cleared only on a completed load, not on cancel.
    this.owner.task = null;
  }
}
