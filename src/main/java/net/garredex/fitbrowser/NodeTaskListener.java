/*
 * Receives the result of a Wear capability lookup; on success it stores the capable nodes on the
 * WearSyncHelper and then sends the settings, while a failed lookup does nothing.
 */
package net.garredex.fitbrowser;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityInfo;

class NodeTaskListener implements OnCompleteListener<CapabilityInfo> {
    final WearSyncHelper owner;

    NodeTaskListener(WearSyncHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<CapabilityInfo> task) {
        if (task.isSuccessful()) {
            CapabilityInfo node = task.getResult();
            // nodeId is set before sendSettings runs.
            this.owner.nodeId = node.getNodes();
            this.owner.sendSettings();
        }
    }
}
