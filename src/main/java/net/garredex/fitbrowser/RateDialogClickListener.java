/*
 * Handles the rate button: it opens the store page, sets both the launch counter and the days
 * counter to -2, writes them under keys 536 and 535, and logs a RateClicked event.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

class RateDialogClickListener implements DialogInterface.OnClickListener {
    final AppLaunchTracker helper;
    final Context context;

    RateDialogClickListener(AppLaunchTracker tracker, Context context) {
        this.helper = tracker;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        this.helper.openPlayStore(this.context);
        this.helper.launchesSinceRate = -2;
        this.helper.daysActive = -2;
        // The fields are set first and then persisted from those fields, so the tracker and the
        // stored settings hold the same -2.
        this.helper.settings.putIntSetting("536", this.helper.launchesSinceRate, true);
        this.helper.settings.putIntSetting("535", this.helper.daysActive, true);
        FitBrowserApplication.logEvent(this.context, "RateClicked", (Bundle) null);
    }
}
