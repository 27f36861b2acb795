package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.dashboard.ActiveHoursEntry;

/**
 * Keeps the dashboard's active-hours result current and passes it to the active-hours entry when
 * it is shown.
 */
class ActiveHoursObserver implements Observer<FitDataHelper.SleepStatsResult> {
    final DashboardFragment dashboard;

    ActiveHoursObserver(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onChanged(FitDataHelper.SleepStatsResult result) {
        dashboard.activeHoursData = result;
        int index = dashboard.findEntryIndexByType("ActiveHoursEntry");
        if (index != -1) {
            ActiveHoursEntry entry = (ActiveHoursEntry) dashboard.entries.get(index);
            entry.updateData(dashboard.activeHoursData, dashboard.activity.getHelper(), index);
        }
    }
}
