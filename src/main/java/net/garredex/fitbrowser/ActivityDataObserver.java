/*
 * Observer that hands each new sleep chart builder to SleepStatisticsFragment, ends its loading
 * state and redraws.
 */
package net.garredex.fitbrowser;

class ActivityDataObserver implements androidx.lifecycle.Observer<FitChartBuilder> {

    final SleepStatisticsFragment owner;

    ActivityDataObserver(SleepStatisticsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(FitChartBuilder sleepChart) {
        owner.sleepData = sleepChart;

        owner.requestPending = false;
        owner.setProgressVisible(false);
        owner.setDetermining(false);

        // Goals are applied only to non-null data, but updateChart runs either way, so it must
        // accept a null sleepData.
        if (owner.sleepData != null) {
            owner.sleepData.setGoals(owner.sleepGoal, -1.0);
        }

        owner.updateChart();
    }
}
