package net.garredex.fitbrowser;

import com.google.android.gms.tasks.d;

/**
 * The success result is discarded; nothing changes on completion.
 */
final class EmptySuccessListener implements d<com.google.android.gms.wearable.k> {
    @Override public void a(com.google.android.gms.wearable.k v) { /* success — ignored */ }
}
