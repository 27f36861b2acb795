package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.dashboard.Sleep7Entry;
import net.garredex.fitbrowser.dashboard.SleepEntry;

/**
 * One sleep result feeds both the daily sleep entry and the seven-day entry. Each is updated only
 * when present.
 */
class SleepDataObserver implements Observer<FitChartBuilder> {
    final DashboardFragment dashboard;

    SleepDataObserver(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onChanged(FitChartBuilder data) {
        DashboardFragment fragment = this.dashboard;
        fragment.sleepData = data;
        int index = DashboardFragment.access$1700(fragment, "SleepEntry");
        if (index != -1) {
            SleepEntry entry = (SleepEntry) this.dashboard.dashboardEntries.get(index);
            entry.updateData(this.dashboard.sleepData, this.dashboard.sleepDetails, index);
        }
        // The seven-day entry gets only sleepData, not sleepDetails.
        int weekIndex = DashboardFragment.access$1700(this.dashboard, "Sleep7Entry");
        if (weekIndex != -1) {
            ((Sleep7Entry) this.dashboard.dashboardEntries.get(weekIndex)).updateData(this.dashboard.sleepData, weekIndex);
        }
    }
}
