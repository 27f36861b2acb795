// Stand-in for the Wear data layer's WearableListenerService (the served client never completes
// under Robolectric and the watch is a device): a plain stand-in. There is no binder; the data and
// capability changes that a run delivers through WearableStandIn are handed to each of the app's
// declared services of this kind (onDataChanged / onCapabilityChanged).
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives an instance made by WearableStandIn's dispatcher the application as its context. */
    void attachForDelivery(Context base) {
        attachBaseContext(base);
    }
}
