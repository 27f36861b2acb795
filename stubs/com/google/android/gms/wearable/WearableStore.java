// Storage of the Wear data layer stand-in (the served client never completes under Robolectric
// and the watch is a device): a plain stand-in, not a library class. Keeps this phone's local
// node id, the data items (wear://<node><path> -> DataMap bytes) and the watches a run has
// connected, all in this app's SharedPreferences, so they outlive the process and a fresh
// install starts empty.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

final class WearableStore {

    private static final String PREFS = "gms_wearable_stand_in";
    private static final String KEY_LOCAL_NODE = "local_node_id";
    private static final String ITEM = "item:";
    private static final String NODE = "node:";

    private final SharedPreferences prefs;

    WearableStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** This phone's node id, made once per install. */
    String getLocalNodeId() {
        String id = prefs.getString(KEY_LOCAL_NODE, null);
        if (id == null) {
            // In this stub, the local node id is a random hex string kept in preferences until the
            // app data is cleared; on a device, Google Play services assigns it.
            id = Integer.toHexString(new Random().nextInt() & 0x7fffffff);
            prefs.edit().putString(KEY_LOCAL_NODE, id).commit();
        }
        return id;
    }

    DataItem putItem(String nodeId, String path, byte[] data) {
        Uri uri = new Uri.Builder().scheme("wear").authority(nodeId).path(path).build();
        // The item is only written to this app's preferences and is not synced to any other node,
        // unlike the Wear data layer, which delivers data items to the connected nodes.
        prefs.edit().putString(ITEM + uri, new String(data, StandardCharsets.UTF_8)).commit();
        return new StoredItem(uri, data);
    }

    /** Items whose path equals the Uri's path, from its host's node ("*" or none: every node). */
    List<DataItem> getItems(Uri query) {
        String host = query.getHost();
        boolean anyNode = host == null || host.isEmpty() || host.equals("*");
        List<DataItem> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (!entry.getKey().startsWith(ITEM)) {
                continue;
            }
            Uri uri = Uri.parse(entry.getKey().substring(ITEM.length()));
            if ((anyNode || host.equals(uri.getHost())) && uri.getPath().equals(query.getPath())) {
                items.add(new StoredItem(uri, ((String) entry.getValue()).getBytes(StandardCharsets.UTF_8)));
            }
        }
        return items;
    }

    /**
     * In this stub, connected nodes and their capabilities exist only once this method writes
     * them; on a device, the Wear data layer discovers nodes and their capabilities itself.
     */
    void putNode(String id, String displayName, String... capabilities) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", displayName);
            json.put("caps", new JSONArray(Arrays.asList(capabilities)));
            prefs.edit().putString(NODE + id, json.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The capabilities the node advertises; empty when it is not connected. */
    Set<String> getCapabilities(String id) {
        Set<String> caps = new LinkedHashSet<>();
        String stored = prefs.getString(NODE + id, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONObject(stored).getJSONArray("caps");
                for (int i = 0; i < array.length(); i++) {
                    caps.add(array.getString(i));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return caps;
    }

    List<Node> getNodes() {
        List<Node> nodes = new ArrayList<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (entry.getKey().startsWith(NODE)) {
                try {
                    String name = new JSONObject((String) entry.getValue()).getString("name");
                    nodes.add(new StoredNode(entry.getKey().substring(NODE.length()), name));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return nodes;
    }

    /** The connected nodes that advertise the capability. */
    CapabilityInfo getCapability(String name) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (Node node : getNodes()) {
            if (getCapabilities(node.getId()).contains(name)) {
                nodes.add(node);
            }
        }
        return new StoredCapability(name, nodes);
    }

    static final class StoredItem implements DataItem {
        private final Uri uri;
        private final byte[] data;

        StoredItem(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }

    static final class StoredNode implements Node {
        private final String id;
        private final String displayName;

        StoredNode(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StoredNode && ((StoredNode) o).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    static final class StoredCapability implements CapabilityInfo {
        private final String name;
        private final Set<Node> nodes;

        StoredCapability(String name, Set<Node> nodes) {
            this.name = name;
            this.nodes = Collections.unmodifiableSet(nodes);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Set<Node> getNodes() {
            return nodes;
        }
    }

    static final class ChangedEvent implements DataEvent {
        private final DataItem item;

        ChangedEvent(DataItem item) {
            this.item = item;
        }

        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }
    }
}
