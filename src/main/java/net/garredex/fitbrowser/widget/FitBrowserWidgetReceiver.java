/*
 * Broadcast receiver that, for any broadcast it gets, restarts widget updates by calling
 * FitBrowserWidgetService.startUpdate.
 */
package net.garredex.fitbrowser.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FitBrowserWidgetReceiver extends BroadcastReceiver {
    public FitBrowserWidgetReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
// Restart the widget updates
        FitBrowserWidgetService.startUpdate(context);
    }
}
