package net.garredex.fitbrowser;

import android.view.View;

// Click listener for the 'cancel' button on the 'still loading' snack bar.

class SnackbarCancelListener implements View.OnClickListener {
    final GoalHistoryFragment fragment;

    SnackbarCancelListener(GoalHistoryFragment f) {
        fragment = f;
    }

    /**
     * Does nothing when the fragment has no view model, which happens when its onCreate ran
     * without an activity.
     */
    @Override
    public void onClick(View v) {
        // Request a task cancel.
        if ( fragment.viewModel != null ) {
            fragment.viewModel.cancelTask();
        }
    }
}
