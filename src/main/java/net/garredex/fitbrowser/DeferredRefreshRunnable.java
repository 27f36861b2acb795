/*
 * Tells the billing manager's listener that billing is ready and then queries purchases, in that
 * order.
 */
package net.garredex.fitbrowser;

class DeferredRefreshRunnable implements Runnable {
    final BillingManager billingManager;

    DeferredRefreshRunnable(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void run() {
        this.billingManager.listener.onBillingReady();
        this.billingManager.queryPurchases();
    }
}
