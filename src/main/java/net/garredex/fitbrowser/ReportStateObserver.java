/*
 * Applies newly loaded sleep data to the fragment: stores it, clears loadPending and hides
 * progress. It then rebuilds the bar chart, dates, heart rate, sleep time and chips. The sleep
 * chart and data visibility are set up only for non-null data, and null data shows the no-data
 * view after all the other updates.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class ReportStateObserver implements Observer<SleepViewModel.SleepData> {

    final SleepDetailFragment owner;

    ReportStateObserver(SleepDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(SleepViewModel.SleepData sleepData) {
        owner.sleepData = sleepData;
        owner.loadPending = false;
        owner.showProgress(false);
        if (owner.sleepData!=null) {
            owner.setupSleepChart();
            owner.applyDataVisibility();
        }
        owner.setupBarChart();
        owner.updateSleepDates();
        owner.updateHeartRate();
        owner.updateSleepTime();
        owner.setupChips();
        if (owner.sleepData==null) owner.showNoData(true);
    }
}
