/*
 * Receives heart-rate results for the dashboard and stores them on the fragment; when the
 * heart-rate entry is in the list, it pushes the stored data into that entry.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.dashboard.HeartRateEntry;

class HeartRateObserver implements Observer<HeartRateRepository.HeartRateResult> {
    final DashboardFragment owner;

    HeartRateObserver(DashboardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(HeartRateRepository.HeartRateResult result) {
        // Stored before the lookup, so dayData is updated even when no heart-rate entry is shown.
        this.owner.dayData = result;
        // Position of the heart rate entry in the dashboard list, -1 if not shown
        int index = this.owner.findEntryIndexByType("HeartRateEntry");
        if (index != -1) {
            HeartRateEntry entry = (HeartRateEntry)this.owner.entries.get(index);
            entry.updateData(this.owner.heartRateData, this.owner.dayData, index, true);
        }

    }
}
