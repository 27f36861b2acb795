/*
 * On click, asks the owning fragment's view model to cancel its task, and skips this when the view
 * model is null.
 */
package net.garredex.fitbrowser;

import android.view.View;

class SleepGoalSaveListener implements View.OnClickListener {
    final HistoryFragment owner;

    SleepGoalSaveListener(HistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.viewModel != null) {
            owner.viewModel.cancelTask();
        }
    }
}
