/*
 * Completion callback for a capability lookup: on success it stores the capable nodes on the wear
 * sync helper and refreshes its state; on failure nothing is stored or refreshed.
 */
package net.garredex.fitbrowser;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityInfo;

class NodeInfoListener implements OnCompleteListener<CapabilityInfo> {
    final WearSyncHelper host;
    NodeInfoListener(WearSyncHelper h) { host = h; }

    @Override public void onComplete(Task<CapabilityInfo> task) {
        if (task.isSuccessful()) {
            CapabilityInfo info = task.getResult();
            host.nodeId = info.getNodes();
            host.refreshState();
        }
    }
}
