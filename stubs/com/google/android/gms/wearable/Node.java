// Stand-in for the Wear data layer's Node (the watch is a device, absent here): a plain stand-in
// for a watch that a run has connected through WearableStandIn.
package com.google.android.gms.wearable;

public interface Node {

    String getId();

    String getDisplayName();
}
