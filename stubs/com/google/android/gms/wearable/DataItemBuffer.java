// Stand-in for the Wear data layer's DataItemBuffer (the served client never completes under
// Robolectric): a plain stand-in holding the items a DataClient read found.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Iterable<DataItem> {

    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = new ArrayList<>(items);
    }

    /** The read's status: the store read on this phone always succeeds. */
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }

    /** Frees the buffer; its items are no longer read through it. */
    public void release() {
        items.clear();
    }
}
