/*
 * Closes the sleep detail activity on click with finishAfterTransition, so any shared-element
 * return transition runs before it finishes.
 */
package net.garredex.fitbrowser;

import android.view.View;

class SleepDetailCloseListener implements View.OnClickListener {

    final SleepDetailActivity activity;

    SleepDetailCloseListener(SleepDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAfterTransition();
    }
}
