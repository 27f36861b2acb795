package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

/**
 * Keeps the sleep statistics fragment's selected range current. Nothing is redrawn here.
 */
class SleepRangeObserver implements Observer<TripleCalendar> {
    final SleepStatisticsFragment owner;

    SleepRangeObserver(SleepStatisticsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(TripleCalendar range) {
        owner.sleepHistory = range;
    }
}
