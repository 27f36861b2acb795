package net.garredex.fitbrowser;

import com.google.android.gms.tasks.b_2;
import com.google.android.gms.tasks.e;
import com.google.android.gms.wearable.c_2;

class NodeInfoListener implements b_2<c_2> {
    final NumberParser host;
    NodeInfoListener(NumberParser h) { host = h; }

    @Override public void a(e<c_2> task) {
        // On failure nodeName and the labels are left unchanged.
        if (task.e()) {
            c_2 info = task.b();
            host.nodeName = info.g();
            host.updateLabels();
        }
    }
}
