/*
 * Stores each TripleCalendar it receives as the fragment's primaryDataset, replacing the previous
 * one; nothing else is refreshed.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class StartDateObserver implements Observer<TripleCalendar> {

    final ActivitiesFragment owner;

    StartDateObserver(ActivitiesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(TripleCalendar tripleCalendar) {
        owner.primaryDataset = tripleCalendar;
    }
}
