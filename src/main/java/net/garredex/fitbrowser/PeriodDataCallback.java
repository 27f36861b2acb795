package net.garredex.fitbrowser;

/**
 * Feeds week summary loads into the view model. On cancel, null is passed instead of data.
 */
class PeriodDataCallback implements FitDataHelper.LoadListener {
    final GoalsViewModel viewModel;

    PeriodDataCallback(GoalsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onLoaded(FitChartBuilder data) {
        this.viewModel.weekSummary.b(data);
        // The loader reference is dropped after a successful load. Cancelling keeps it.
        this.viewModel.weekSummaryLoader = null;
    }

    @Override
    public void onCancelled2() {
        ((androidx.lifecycle.s) this.viewModel.weekSummary).b((Object) null);
    }
}
