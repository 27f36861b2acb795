package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import net.garredex.fitbrowser.dashboard.SleepEntry;

/**
 * Keeps the dashboard's sleep sessions current and passes them to the sleep entry when it is
 * shown.
 */
class SleepEntryObserver implements Observer<ArrayList<GoalsViewModel.SleepSession>> {
    final DashboardFragment dashboard;

    SleepEntryObserver(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onChanged(ArrayList<GoalsViewModel.SleepSession> sessions) {
        dashboard.sleepOverviewList = sessions;
        int index = dashboard.findEntryIndexByType("SleepEntry");
        if (index != -1) {
            SleepEntry entry = (SleepEntry) dashboard.entries.get(index);
            entry.updateData(dashboard.sleepData, dashboard.sleepOverviewList, index);
        }
    }
}
