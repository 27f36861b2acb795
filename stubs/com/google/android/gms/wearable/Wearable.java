// Stand-in for the Wear data layer's Wearable entry point (the served client never completes
// under Robolectric and the watch is a device): a plain stand-in handing out clients that work on
// this phone's own store (WearableStore); watches exist only when a run adds them (WearableStandIn).
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient(new WearableStore(context));
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(new WearableStore(context));
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(new WearableStore(context));
    }
}
