/*
 * Copies the view model's selected date into the sleep fragment's selectedDate field each time it
 * changes.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class ViewModelFieldObserver implements Observer<TripleCalendar>
{
    final SleepFragment owner;

    ViewModelFieldObserver(SleepFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onChanged(final TripleCalendar selected_date)
    {
        owner.selectedDate = selected_date;
    }
}
