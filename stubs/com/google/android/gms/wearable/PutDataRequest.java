// Stand-in for the Wear data layer's PutDataRequest (the served client never completes under
// Robolectric): a plain stand-in for an item to put: its wear:<path> Uri and its bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {

    private final Uri uri;
    private final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.uri = new Uri.Builder().scheme("wear").path(path).build();
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Asks for delivery without the usual batching delay. This phone's store writes every put at
     * once, so the flag changes nothing here.
     */
    public PutDataRequest setUrgent() {
        return this;
    }
}
