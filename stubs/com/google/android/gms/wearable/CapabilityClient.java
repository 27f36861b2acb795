// Stand-in for the Wear data layer's CapabilityClient (the served client never completes under
// Robolectric and the watch is a device): a plain stand-in answering from the capabilities of the
// watches a run has connected through WearableStandIn (none by default).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CapabilityClient {

    /** Only the nodes that are connected now. */
    public static final int FILTER_REACHABLE = 1;

    private final WearableStore store;

    CapabilityClient(WearableStore store) {
        this.store = store;
    }

    /**
     * The watches that advertise the capability. Nodes are known here only while connected, so
     * every node found is reachable.
     */
    public Task<CapabilityInfo> getCapability(String name, int nodeFilter) {
        return Tasks.forResult(store.getCapability(name));
    }
}
