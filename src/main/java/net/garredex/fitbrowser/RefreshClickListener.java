/*
 * Click handler that asks its DurationGoalDialog to show the sleep duration picker, whichever view
 * was clicked.
 */
package net.garredex.fitbrowser;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final DurationGoalDialog owner;

    RefreshClickListener(DurationGoalDialog sleepGoalDialog) {
        owner = sleepGoalDialog;
    }

    @Override
    public void onClick(View view) {
        owner.showSleepDurationPicker();
    }
}
