/*
 * Observer that copies each new TripleCalendar span into SleepStatisticsFragment.sleepHistory
 * without triggering a redraw.
 */
package net.garredex.fitbrowser;

class SelectedSpanObserver implements androidx.lifecycle.Observer<TripleCalendar> {

    final SleepStatisticsFragment owner;

    SelectedSpanObserver(SleepStatisticsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(TripleCalendar updatedSpan) {
        owner.sleepHistory = updatedSpan;
    }
}
