/*
 * Receives each new FitChartBuilder, hands it to the owning GoalHistoryFragment, clears its
 * loading state and progress bar, then redraws its chart.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class ChartViewModelObserver implements Observer<FitChartBuilder> {
	final GoalHistoryFragment owner;

	ChartViewModelObserver(GoalHistoryFragment goalHistoryFragment) {
		this.owner = goalHistoryFragment;
	}

	@Override
	public void onChanged(FitChartBuilder chartData1) {
		// The data is stored before updateChart runs, so the redraw uses this value and not the
		// previous one.
		owner.chartData = chartData1;
		owner.isLoading = false;
		owner.setLoading(false);
		owner.setProgressBarVisible(false);
		owner.updateChart();
	}
}
