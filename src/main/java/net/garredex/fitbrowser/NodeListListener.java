package net.garredex.fitbrowser;

import com.google.android.gms.tasks.b_2;
import com.google.android.gms.tasks.e;

import java.util.List;

class NodeListListener implements b_2<List<com.google.android.gms.wearable.r>> {
    final NumberParser host;
    NodeListListener(NumberParser h) { host = h; }

    @Override public void a(e<List<com.google.android.gms.wearable.r>> task) {
        // On failure the previous nodeList is kept, but labels refresh either way.
        if (task.e()) {
            host.nodeList = task.b();
        }
        host.updateLabels();
    }
}
