// Stand-in for the Wear data layer's DataEvent (the served client never completes under
// Robolectric): a plain stand-in for one change delivered to a WearableListenerService.
package com.google.android.gms.wearable;

public interface DataEvent {

    int TYPE_CHANGED = 1;

    int getType();

    DataItem getDataItem();
}
