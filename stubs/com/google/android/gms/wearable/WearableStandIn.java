// Run-side controls of the Wear data layer stand-in (the watch is a device, absent here): a plain
// stand-in, not a library class. A run (or test) connects watches and lets a watch put data
// items; the app's declared WearableListenerService subclasses then get the changes
// (onCapabilityChanged / onDataChanged), each on a fresh instance, on the calling thread, as the
// data layer would deliver them. Without these calls no watch is connected.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.Collections;

public final class WearableStandIn {

    private WearableStandIn() {
    }

    /** Connects a watch advertising the given capabilities and delivers the capability changes. */
    public static Node addNode(Context context, String nodeId, String displayName, String... capabilities) {
        WearableStore store = new WearableStore(context);
        store.putNode(nodeId, displayName, capabilities);
        for (String capability : capabilities) {
            deliverCapability(context, store.getCapability(capability));
        }
        return new WearableStore.StoredNode(nodeId, displayName);
    }

    /** Stores a data item put by the watch nodeId at path and delivers it as changed. */
    public static DataItem putRemoteDataItem(Context context, String nodeId, String path, DataMap dataMap) {
        DataItem item = new WearableStore(context).putItem(nodeId, path, dataMap.toByteArray());
        final DataEventBuffer events = new DataEventBuffer(
                Collections.<DataEvent>singletonList(new WearableStore.ChangedEvent(item)));
        deliver(context, new Delivery() {
            @Override
            public void to(WearableListenerService service) {
                service.onDataChanged(events);
            }
        });
        return item;
    }

    private static void deliverCapability(Context context, final CapabilityInfo info) {
        deliver(context, new Delivery() {
            @Override
            public void to(WearableListenerService service) {
                service.onCapabilityChanged(info);
            }
        });
    }

    private interface Delivery {
        void to(WearableListenerService service);
    }

    /** Hands the change to a fresh instance of every WearableListenerService the app declares. */
    private static void deliver(Context context, Delivery delivery) {
        Context app = context.getApplicationContext();
        PackageInfo info;
        try {
            info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (info.services == null) {
            return;
        }
        for (ServiceInfo serviceInfo : info.services) {
            Class<?> type;
            try {
                type = Class.forName(serviceInfo.name, true, app.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (!WearableListenerService.class.isAssignableFrom(type)) {
                continue;
            }
            WearableListenerService service;
            try {
                service = (WearableListenerService) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            service.attachForDelivery(app);
            service.onCreate();
            delivery.to(service);
            service.onDestroy();
        }
    }
}
