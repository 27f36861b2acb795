package net.garredex.fitbrowser;

/**
 * Feeds activity summary loads into the view model. On cancel, null is passed instead of data.
 */
class ViewModelDataCallback implements FitDataHelper.LoadListener {
    final GoalsViewModel viewModel;

    ViewModelDataCallback(GoalsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onLoaded(FitChartBuilder data) {
        this.viewModel.activitySummary.b(data);
    }

    @Override
    public void onCancelled2() {
        ((androidx.lifecycle.s) this.viewModel.activitySummary).b((Object) null);
    }
}
