package net.garredex.fitbrowser;

import android.view.View;

/**
 * Closes the statistics screen with finishAfterTransition so its exit transition can play.
 */
class SleepStatisticsCloseListener implements View.OnClickListener {
    final SleepStatisticsActivity activity;

    SleepStatisticsCloseListener(SleepStatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAfterTransition();
    }
}
