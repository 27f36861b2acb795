/*
 * Forwards each new TripleCalendar date range to HistoryFragment so it can refresh its date-range
 * text.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class DateRangeObserver implements Observer<TripleCalendar> {
	final HistoryFragment owner;

	DateRangeObserver(HistoryFragment historyFragment) {
		this.owner = historyFragment;
	}

	@Override
	public void onChanged(TripleCalendar newRange) {
		owner.updateDateRangeText(newRange);
	}
}
