/*
 * Keeps a record of reachable wearable nodes and pulls settings and goals sent from them.
 * Capability changes for one named capability are reconciled against a node-id set kept in private
 * shared preferences, and a goals sync is started for every id not already stored. Each changed
 * data event is handed to handleGoalData, which acts only on one fixed path and imports settings
 * before goals.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Listens for capability and data changes from wearable nodes.
 */
public class DataLayerListenerService extends WearableListenerService {

    /**
     * Tracks the connected wear nodes.
     */
    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
            super.onCapabilityChanged(capabilityInfo);
            String linkedNodeName = capabilityInfo.getName();
            Set<Node> newNodes = capabilityInfo.getNodes();
            // A capability without a name leaves the stored node set untouched.
            if( linkedNodeName != null ) {
                SharedPreferences prefs = this.getSharedPreferences( "node_shared_pref_file", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Any other capability name falls through with the editor opened but nothing
                // written.
                if( linkedNodeName.compareTo( "fitbrowser_wear_support" ) == 0 ) {
                        if( newNodes != null && newNodes.size() > 0) {
                            Set<String> storedNodes = prefs.getStringSet("node_set_key", null);
                            // Work on a copy; the set returned by the preferences must not be modified.
                            Set<String> knownNodes = storedNodes == null ? new HashSet<String>() : new HashSet<>(storedNodes);
                            // First pass: every non-null id not yet stored starts its own goals
                            // sync and is added, so two new watches trigger two syncs.
                            for( Node curNode: newNodes ) {
                                String curNodeId = curNode.getId();
                                if( curNodeId != null ) {
                                    boolean bFound = false;
                                    for( String curKnown: knownNodes ) {
                                        if( curKnown.compareTo(curNodeId) == 0)
                                            bFound = true;
                                    }
                                    if( !bFound) {
                                        GoalsViewModel.syncGoals(this, true );
                                        knownNodes.add(curNodeId);
                                    }
                                }
                            }
                            // Second pass drops stored ids that are no longer reachable, removing
                            // through the iterator while walking the set. Example: stored {A,B}
                            // and reachable {B,C} give {A,B,C} after the first pass and {B,C}
                            // here.
                            for( Iterator<String> knownIter = knownNodes.iterator(); knownIter.hasNext(); ) {
                                String curKnown = knownIter.next();
                                boolean bFound = false;
                                for( Node curNode: newNodes ) {
                                    String curNodeId = curNode.getId();
                                    if( curNodeId != null && curNodeId.compareTo(curKnown) == 0)
                                        bFound = true;
                                }
                                if( !bFound )
                                    knownIter.remove();
                            }
                            editor.putStringSet("node_set_key", knownNodes );
                            editor.apply();
                        } else {
                            // With no reachable nodes the stored set is cleared, so every node
                            // that shows up later counts as new and triggers a sync.
                            editor.remove("node_set_key");
                            editor.apply();
                        }
                }
            }

    }

    /**
     * Handles changed data items.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (Iterator<DataEvent> iterator = dataEvents.iterator(); iterator.hasNext();) {
            DataEvent event = iterator.next();
            // Type 1 is DataEvent.TYPE_CHANGED, so deleted items are skipped.
            if (event.getType() == 1) {
                handleGoalData(event.getDataItem(), this);
            }
        }
    }

    /**
     * Ingest Data on this event.
     * @param incoming The data item.
     * @param con Context for dispatching.
     */
    public static void handleGoalData( final DataItem incoming, Context con ) {
        DataItem event = incoming;
        String path = event.getUri().getPath();
        // Items on any other path are ignored; the match is exact, so a path with an extra suffix
        // does not qualify.
        if( path.compareTo("/example/fitbrowser/goalwear_data_36") == 0) {
            DataMapItem item = DataMapItem.fromDataItem(event);
            final DataMap map = item.getDataMap();
            String remoteKey = map.getString("11", "");
            // When the key sent with the item matches this device's stored key, nothing is
            // imported; otherwise settings are imported first and goals follow only if the map
            // carries goal JSON.
            if( !AppSettings.matchesStoredDeviceKey(remoteKey, con)) {
                AppSettings.importFromWearable( map, con );
                String goalJson = map.getString("JSON_GOAL_KEY", (String)null);
                if (goalJson != null) {
                    GoalsViewModel.importGoals(con, goalJson);
                }
            }
        }
    }

}
