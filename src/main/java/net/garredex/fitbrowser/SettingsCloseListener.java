package net.garredex.fitbrowser;

import android.view.View;

/**
 * Toolbar navigation of the settings screen: closes it with the result set so far.
 */
class SettingsCloseListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsCloseListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAfterTransition();
    }
}
