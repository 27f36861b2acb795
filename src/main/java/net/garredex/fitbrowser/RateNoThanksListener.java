/*
 * On "no thanks", sets the same two tracker counters to -1 rather than the 0 used by the later
 * handler, saves them under the same keys and logs a NoThanksClicked event. -1 is what separates a
 * declined prompt from a postponed one.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

class RateNoThanksListener implements DialogInterface.OnClickListener {
    final AppLaunchTracker owner;
    final Context context;

    RateNoThanksListener(AppLaunchTracker mainActivity, Context context) {
        this.owner = mainActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.launchesSinceRate = -1;
        owner.daysActive = -1;
        owner.settings.putIntSetting(
                "536", owner.launchesSinceRate, true);
        owner.settings.putIntSetting(
                "535", owner.daysActive, true);
        FitBrowserApplication.logEvent(context, "NoThanksClicked", (Bundle) null);
    }
}
