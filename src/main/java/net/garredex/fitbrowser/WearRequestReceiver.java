/*
 * Receives the outcome of a Play Store request sent to a Wear device and shows it as a toast on
 * the helper's activity: code 0 gives a short success message, code 1 a long failure message.
 */
package net.garredex.fitbrowser;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

class WearRequestReceiver extends ResultReceiver {
    final WearSyncHelper wearSyncHelper;

    WearRequestReceiver(WearSyncHelper wearSyncHelper, Handler handler) {
        super(handler);
        this.wearSyncHelper = wearSyncHelper;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == 0) {
            // The third toast argument 0 is Toast.LENGTH_SHORT and 1 LENGTH_LONG; any other result
            // code shows nothing.
            Toast.makeText(this.wearSyncHelper.getActivity(), "Play Store Request to Wear device successful.", 0).show();
        } else if (resultCode == 1) {
            Toast.makeText(this.wearSyncHelper.getActivity(),
                    "Play Store Request Failed. Wear device(s) may not support Play Store,  that is, the Wear device may be version 1.0.",
                    1).show();
        }
    }
}
