/*
 * Stores each new weight chart on the dashboard fragment and, when a WeightEntry card is present,
 * updates it at its position with the chart and the fragment's current weight goal.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.dashboard.WeightEntry;

class WeightDataObserver implements Observer<FitChartBuilder> {
    final DashboardFragment dashboard;

    WeightDataObserver(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onChanged(FitChartBuilder data) {
        DashboardFragment fragment = this.dashboard;
        fragment.weightData = data;
        int index = fragment.findEntryIndexByType("WeightEntry");
        if (index != -1) {
            WeightEntry entry = (WeightEntry) this.dashboard.entries.get(index);
            entry.updateData(this.dashboard.weightData, index, false, this.dashboard.getWeightGoal());
        }
    }
}
