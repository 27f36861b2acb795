/*
 * Stores each TripleCalendar it receives as the fragment's secondaryDataset; SeriesListObserver
 * passes this field to the adapter on its next update.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class EndDateObserver implements Observer<TripleCalendar> {

    final ActivitiesFragment owner;

    EndDateObserver(ActivitiesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(TripleCalendar tripleCalendar) {
        owner.secondaryDataset = tripleCalendar;
    }
}
