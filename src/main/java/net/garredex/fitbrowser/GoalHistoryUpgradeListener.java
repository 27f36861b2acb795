/*
 * Dialog click handler that ends GoalHistoryActivity through finishWithResult, whichever button
 * index was pressed.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class GoalHistoryUpgradeListener implements DialogInterface.OnClickListener {
    final GoalHistoryActivity activity;

    GoalHistoryUpgradeListener(GoalHistoryActivity goalHistoryActivity) {
        activity = goalHistoryActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finishWithResult();
    }
}
