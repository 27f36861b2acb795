/*
 * Observes heart-rate chart data. Each new value is stored on the dashboard fragment and, when a
 * HeartRateEntry card is on the dashboard, pushed into it at its position together with the day
 * data.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.dashboard.HeartRateEntry;

class HeartRateDataObserver implements Observer<FitChartBuilder> {
    final DashboardFragment dashboard;

    HeartRateDataObserver(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onChanged(FitChartBuilder data) {
        DashboardFragment fragment = this.dashboard;
        fragment.heartRateData = data;
        // position of the named entry on the dashboard, -1 if it isn't shown
        int index = fragment.findEntryIndexByType("HeartRateEntry");
        // With no such card the data is still kept on the fragment.
        if (index != -1) {
            HeartRateEntry entry = (HeartRateEntry) this.dashboard.entries.get(index);
            entry.updateData(this.dashboard.heartRateData, this.dashboard.dayData, index, false);
        }
    }
}
