/*
 * Success callback for a wearable data-item write that receives the item and takes no action.
 */
package net.garredex.fitbrowser;

import com.google.android.gms.tasks.OnSuccessListener;

final class EmptySuccessListener implements OnSuccessListener<com.google.android.gms.wearable.DataItem> {
    @Override public void onSuccess(com.google.android.gms.wearable.DataItem v) { /* success — ignored */ }
}
