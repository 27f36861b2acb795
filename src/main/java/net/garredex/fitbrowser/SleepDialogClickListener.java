/*
 * Handles any button press on a dialog by asking the held SleepStatisticsActivity to finish with
 * its result.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class SleepDialogClickListener implements DialogInterface.OnClickListener {
    final SleepStatisticsActivity activity;

    SleepDialogClickListener(SleepStatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.finishWithResult();
    }
}
