package net.garredex.fitbrowser;

import com.google.android.gms.tasks.b_2;
import com.google.android.gms.tasks.e;

import java.util.List;

class NodesTaskListener implements b_2<List<com.google.android.gms.wearable.r>> {
    final WearSyncHelper owner;

    NodesTaskListener(WearSyncHelper owner) {
        this.owner = owner;
    }

    @Override
    public void a(e<List<com.google.android.gms.wearable.r>> task) {
        // The node list is replaced only when task.e() holds. refreshState runs in both cases,
        // using the previous list on the other path.
        if (task.e()) {
            this.owner.nodes = task.b();
        }

        this.owner.refreshState();
    }
}
