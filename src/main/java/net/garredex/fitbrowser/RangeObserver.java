/*
 * Keeps the heart-rate fragment's dateRange equal to the latest observed range, which
 * PageStateObserver reads when requesting resting values.
 */
package net.garredex.fitbrowser;

class RangeObserver implements androidx.lifecycle.Observer<TripleCalendar> {
    final HeartRateFragment owner;
    RangeObserver(HeartRateFragment tc) {
        this.owner = tc;
    }

    @Override
    public void onChanged(TripleCalendar data_new) {
        owner.dateRange = data_new;
    }
}
