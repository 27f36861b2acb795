/*
 * Delivers loaded chart data into the view model's weekSummary and clears its task field; a
 * cancelled load sets weekSummary to null instead and leaves task as it is.
 */
package net.garredex.fitbrowser;

class PeriodDataCallback implements FitDataHelper.LoadListener {
    final GoalsViewModel viewModel;

    PeriodDataCallback(GoalsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onLoaded(FitChartBuilder data) {
        this.viewModel.weekSummary.setValue(data);
        this.viewModel.task = null;
    }

    @Override
    public void onLoadCancelled() {
        ((androidx.lifecycle.MutableLiveData) this.viewModel.weekSummary).setValue((Object) null);
    }
}
