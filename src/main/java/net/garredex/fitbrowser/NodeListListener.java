/*
 * Completion callback for a node query: the node list is stored only on success, but the helper's
 * state is refreshed either way, so a failure refreshes with the nodes stored before.
 */
package net.garredex.fitbrowser;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

class NodeListListener implements OnCompleteListener<List<com.google.android.gms.wearable.Node>> {
    final WearSyncHelper host;
    NodeListListener(WearSyncHelper h) { host = h; }

    @Override public void onComplete(Task<List<com.google.android.gms.wearable.Node>> task) {
        if (task.isSuccessful()) {
            host.nodes = task.getResult();
        }
        host.refreshState();
    }
}
