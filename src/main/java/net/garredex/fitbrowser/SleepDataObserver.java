/*
 * Stores each new sleep chart on the dashboard fragment and refreshes whichever sleep cards are
 * present: the SleepEntry card with the chart and sleepOverviewList, and the Sleep7Entry card with
 * the chart alone.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.dashboard.Sleep7Entry;
import net.garredex.fitbrowser.dashboard.SleepEntry;

class SleepDataObserver implements Observer<FitChartBuilder> {
    final DashboardFragment dashboard;

    SleepDataObserver(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onChanged(FitChartBuilder data) {
        DashboardFragment fragment = this.dashboard;
        fragment.sleepData = data;
        int index = fragment.findEntryIndexByType("SleepEntry");
        if (index != -1) {
            SleepEntry entry = (SleepEntry) this.dashboard.entries.get(index);
            entry.updateData(this.dashboard.sleepData, this.dashboard.sleepOverviewList, index);
        }
        // Both lookups run independently, so either card, both or neither may be updated.
        int weekIndex = this.dashboard.findEntryIndexByType("Sleep7Entry");
        if (weekIndex != -1) {
            ((Sleep7Entry) this.dashboard.entries.get(weekIndex)).updateData(this.dashboard.sleepData, weekIndex);
        }
    }
}
