// Stand-in for the Wear data layer's NodeClient (the served client never completes under
// Robolectric and the watch is a device): a plain stand-in listing the watches a run has
// connected through WearableStandIn (none by default).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {

    private final WearableStore store;

    NodeClient(WearableStore store) {
        this.store = store;
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(store.getNodes());
    }
}
