package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

// Observer for the list of sleep sessions.
// Passes the sessions to the adapter and shows the 'no sleep' view when the adapter is missing or empty.

class ChartDataListObserver implements Observer<ArrayList<GoalsViewModel.SleepSession>> {

    final SleepFragment fragment;
    ChartDataListObserver(final SleepFragment f) {
        fragment = f;
    }

    // Update the list view.
    @Override
    public void onChanged(ArrayList<GoalsViewModel.SleepSession> sleepInfo) {
        // Process latest set of sleep chart data.
        fragment.sleepData = sleepInfo;
        // sleepData is kept even when there is no adapter to receive it.
        if ( fragment.adapter != null ) {
            fragment.adapter.setSleepData(fragment.sleepData);
        }
        // The progress indicator is hidden on every update, including an empty one.
        fragment.setProgressVisible(false);
        // A missing adapter counts as empty, so the 'no sleep' view shows until an adapter holds
        // sessions.
        if ( fragment.adapter == null  || fragment.adapter.getItemCount() == 0 ) {
            fragment.setNoSleepVisible(true);
        }
        else {
            fragment.setNoSleepVisible(false);
        }
    }
}
