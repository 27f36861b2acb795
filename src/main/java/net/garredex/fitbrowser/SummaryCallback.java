/*
 * Delivers a loaded daily summary to the view model's dailySummary LiveData and sets null on
 * cancellation; a finished load also clears the task reference.
 */
package net.garredex.fitbrowser;

class SummaryCallback implements FitDataHelper.LoadListener {
  final GoalsViewModel owner;

  SummaryCallback(GoalsViewModel owner) {
    this.owner = owner;
  }

  @Override
  public void onLoadCancelled() {
    ((androidx.lifecycle.MutableLiveData)this.owner.dailySummary).setValue( (Object)null);
  }

  @Override
  public void onLoaded(FitChartBuilder data) {
    this.owner.dailySummary.setValue(data);
    this.owner.task = null;
  }
}
