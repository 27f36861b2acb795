/*
 * Receives a new chart builder from LiveData and stores it on the HistoryFragment, then turns off
 * its loading and progress indicators. When the builder is non-null it reapplies the current
 * goals, settings lists and exercise selections before the chart is redrawn.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class ChartStateObserver implements Observer<FitChartBuilder> {
    final HistoryFragment owner;

    ChartStateObserver(HistoryFragment historyFragment) {
        owner = historyFragment;
    }

    @Override
    public void onChanged(FitChartBuilder chartBuilder) {
        // Update the UI with the new chartBuilder data
        owner.chartData = chartBuilder;
        owner.setLoadingState(false);
        owner.setProgressVisible(false);
        if (owner.chartData != null) {
            AppSettings settings = owner.host.getHelper();
            owner.chartData.updateGoals(owner.goals, settings, settings.getIntListSetting("31"), settings.getIntListSetting("32"), owner.leftExercises, owner.rightExercises );
        }
        // Runs even when chartBuilder is null, so drawChart receives the null value.
        owner.drawChart(chartBuilder);
    }
}
