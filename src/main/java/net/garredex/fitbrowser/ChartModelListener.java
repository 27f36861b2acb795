package net.garredex.fitbrowser;

/**
 * Routes sleep stats results into the shared GoalsViewModel's chartState, read through getChartState().
 */
class ChartModelListener implements FitDataHelper.ResultCallback {
    final GoalsViewModel viewModel;

    ChartModelListener(GoalsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResult(FitDataHelper.SleepStatsResult result) {
        this.viewModel.chartState.setValue(result);
    }
}
