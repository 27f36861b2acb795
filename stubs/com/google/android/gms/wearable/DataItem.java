// Stand-in for the Wear data layer's DataItem (the served client never completes under
// Robolectric): a plain stand-in for a stored item, its wear://<node><path> Uri and its bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {

    Uri getUri();

    byte[] getData();
}
