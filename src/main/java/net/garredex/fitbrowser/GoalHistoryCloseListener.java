/*
 * Closes the goal history activity on click with finishAfterTransition, so any shared-element
 * return transition runs before it finishes.
 */
package net.garredex.fitbrowser;

import android.view.View;

class GoalHistoryCloseListener implements View.OnClickListener {

    final GoalHistoryActivity activity;

    GoalHistoryCloseListener(GoalHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAfterTransition();
    }
}
