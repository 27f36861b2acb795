/*
 * Receives the billing client's connection callbacks and mirrors them into the owning
 * BillingManager. A successful setup marks the service connected and runs the optional follow-up
 * action. Every setup result's response code is then stored.
 */
package net.garredex.fitbrowser;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener {
    final BillingManager billingManager;
    final Runnable onConnected;

    BillingSetupListener(BillingManager billingManager, Runnable onConnected) {
        this.billingManager = billingManager;
        this.onConnected = onConnected;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // Response code 0 is the billing library's OK code; any other code leaves the connection
        // flag untouched and skips onConnected.
        if (responseCode == 0) {
            this.billingManager.isServiceConnected = true;
            Runnable onConnected = this.onConnected;
            if (onConnected != null) {
                onConnected.run();
            }
        }
        // Recorded for success and failure alike, and only after onConnected has run.
        this.billingManager.billingClientResponseCode = responseCode;
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.billingManager.isServiceConnected = false;
    }
}
