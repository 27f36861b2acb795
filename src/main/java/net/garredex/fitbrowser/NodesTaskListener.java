/*
 * Handles the connected-node lookup for the wear sync helper: a successful result replaces the
 * helper's node list, a failed one keeps the previous list, and refreshState runs in both cases.
 */
package net.garredex.fitbrowser;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

class NodesTaskListener implements OnCompleteListener<List<com.google.android.gms.wearable.Node>> {
    final WearSyncHelper owner;

    NodesTaskListener(WearSyncHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<List<com.google.android.gms.wearable.Node>> task) {
        if (task.isSuccessful()) {
            this.owner.nodes = task.getResult();
        }

        this.owner.refreshState();
    }
}
