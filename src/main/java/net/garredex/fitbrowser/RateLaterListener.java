/*
 * On "later", resets the app launch tracker's launch and active-day counters to 0, saves both
 * under settings keys "536" and "535", and logs a RateLaterClicked event, so both counts begin
 * again from zero.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

class RateLaterListener implements DialogInterface.OnClickListener {
    final AppLaunchTracker owner;
    final Context context;

    RateLaterListener(AppLaunchTracker mainActivity, Context context) {
        this.owner = mainActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.launchesSinceRate = 0;
        owner.daysActive = 0;
        owner.settings.putIntSetting(
                "536", owner.launchesSinceRate, true);
        owner.settings.putIntSetting(
                "535", owner.daysActive, true);
        FitBrowserApplication.logEvent(context, "RateLaterClicked", (Bundle) null);
    }
}
