/*
 * Click handler for a DurationGoalDialog: any click dismisses it, ignoring the clicked view and
 * reading no input fields.
 */
package net.garredex.fitbrowser;

import android.view.View;

/**
 * Only closes the duration goal dialog.
 */
class DurationGoalCloseListener implements View.OnClickListener {
    final DurationGoalDialog dialog;
    DurationGoalCloseListener(DurationGoalDialog f) {
        dialog = f;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
