// Stand-in for the Wear data layer's CapabilityInfo (the watch is a device, absent here): a plain
// stand-in naming a capability and the connected watches that advertise it.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {

    String getName();

    Set<Node> getNodes();
}
