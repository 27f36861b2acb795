// Stand-in for the Wear data layer's DataClient (the served client never completes under
// Robolectric and the watch is a device): a plain stand-in. Data items put here are kept in this
// phone's store (WearableStore, SharedPreferences) under wear://<local node><path> and are read
// back by Uri, together with the items that watches added by a run have put.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DataClient {

    private final WearableStore store;

    DataClient(WearableStore store) {
        this.store = store;
    }

    /** Stores the item as this phone's and completes with it. */
    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.<DataItem>forResult(store.putItem(store.getLocalNodeId(), request.getUri().getPath(), request.getData()));
    }

    /**
     * The items whose path equals the Uri's path; a host of "*" (or none) matches every node,
     * another host only that node's items.
     */
    public Task<DataItemBuffer> getDataItems(Uri uri) {
        return Tasks.forResult(new DataItemBuffer(store.getItems(uri)));
    }
}
