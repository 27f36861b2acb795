package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

/**
 * Shows a newly loaded sleep statistics chart with the sleep goal line and hides the progress bars.
 */
class SleepChartObserver implements Observer<FitChartBuilder> {
    final SleepStatisticsFragment owner;

    SleepChartObserver(SleepStatisticsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(FitChartBuilder data) {
        owner.sleepData = data;
        owner.requestPending = false;
        owner.setDetermining(false);
        owner.setProgressVisible(false);
        if (owner.sleepData != null) {
            owner.sleepData.setGoals(owner.sleepGoal, -1);
        }
        owner.updateChart();
    }
}
