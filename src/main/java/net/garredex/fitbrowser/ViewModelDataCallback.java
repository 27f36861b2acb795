/*
 * Writes loaded chart data into the view model's activitySummary, or null there when the load is
 * cancelled; unlike PeriodDataCallback it touches no task field.
 */
package net.garredex.fitbrowser;

class ViewModelDataCallback implements FitDataHelper.LoadListener {
    final GoalsViewModel viewModel;

    ViewModelDataCallback(GoalsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onLoaded(FitChartBuilder data) {
        this.viewModel.activitySummary.setValue(data);
    }

    @Override
    public void onLoadCancelled() {
        ((androidx.lifecycle.MutableLiveData) this.viewModel.activitySummary).setValue((Object) null);
    }
}
