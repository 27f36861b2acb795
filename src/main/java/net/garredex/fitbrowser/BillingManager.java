package net.garredex.fitbrowser;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play Billing client for the app's in-app purchase. The listener hears when the
 * service is ready and which purchases the user owns. Where the billing service is unavailable
 * (no Play Store) setup never reaches OK, so no purchase is ever reported and premium stays
 * locked.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onBillingReady();
        void onPurchasesFetched(List<Purchase> purchases);
    }

    final Activity activity;
    final BillingListener listener;
    private final BillingClient billingClient;

    /**
     * Set by BillingSetupListener: true only while the service is connected.
     */
    boolean isServiceConnected = false;
    /**
     * The response code of the last setup attempt; -1 until the first answer.
     */
    int billingClientResponseCode = -1;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // Once connected the listener is told billing is ready and the owned purchases are read.
        startServiceConnection(new DeferredRefreshRunnable(this));
    }

    private void startServiceConnection(Runnable onConnected) {
        billingClient.startConnection(new BillingSetupListener(this, onConnected));
    }

    /**
     * Runs request now when connected, otherwise after a new connection reaches OK.
     */
    private void executeServiceRequest(Runnable request) {
        if (isServiceConnected) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    public int getLastResponseCode() {
        return billingClientResponseCode;
    }

    /**
     * Reads the owned in-app purchases and hands them to the listener when the answer is OK.
     */
    public void queryPurchases() {
        executeServiceRequest(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onPurchasesFetched(purchases);
            }
        }));
    }

    /**
     * Looks the product up and opens Play's purchase screen for it. The result arrives in
     * onPurchasesUpdated.
     */
    public void launchPurchaseFlow(String sku, String skuType) {
        executeServiceRequest(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(skuType).build();
            billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    SkuDetails details = skuDetailsList.get(0);
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
                }
            });
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesFetched(purchases);
        }
    }
}
