package net.garredex.fitbrowser;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.c_2;

/**
 * Records the node id from the finished task, then sends the settings to it.
 */
class NodeTaskListener implements OnCompleteListener<c_2> {
    final WearSyncHelper owner;

    NodeTaskListener(WearSyncHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<c_2> task) {
        // Settings are sent only when this check passes; otherwise nodeId keeps its old value.
        if (task.e()) {
            c_2 node = task.b();
            this.owner.nodeId = node.g();
            this.owner.sendSettings();
        }
    }
}
