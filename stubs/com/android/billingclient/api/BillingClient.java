/*
 * Stand-in for the Play Billing library's BillingClient (com.android.billingclient.api), which no
 * registry here serves. There is no store behind it: setup succeeds, the user owns nothing, and a
 * purchase flow ends without a purchase (ITEM_UNAVAILABLE). Only a test's own call to
 * addTestPurchase makes a purchase appear, and only addTestSkuDetails gives product details to
 * show. Results are delivered on the main thread, as the library does. Only the members the app's
 * store.BillingClient calls are here.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /**
     * Response codes.
     */
    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    /**
     * Product types.
     */
    public interface SkuType {
        String SUBS = "subs";
    }

    /**
     * Static, so every client sees them, and kept for the life of the process: nothing here
     * removes an entry.
     */
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the real builder needs one, and its build() throws
     * IllegalArgumentException without it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    /**
     * The purchases the user owns of the given type: none, unless a test added some.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        // skuType is ignored, so every added purchase comes back, whereas the real client returns
        // only purchases of the asked type.
        synchronized (testPurchases) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(testPurchases));
        }
    }

    /**
     * The details of the asked products that a test added; none otherwise.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        synchronized (testSkuDetails) {
            for (SkuDetails item : testSkuDetails) {
                if (params.getSkusList().contains(item.getSku()) && item.getType().equals(params.getSkuType())) {
                    details.add(item);
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED,
                ready ? details : null));
    }

    /**
     * The purchases ever made: those a test added.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final Purchase.PurchasesResult result = queryPurchases(skuType);
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result.getResponseCode(), result.getPurchasesList()));
    }

    /**
     * There is no store to buy from: the flow ends at once, and the listener is told that the item
     * is unavailable.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int response = ready ? BillingResponse.ITEM_UNAVAILABLE : BillingResponse.SERVICE_DISCONNECTED;
        mainHandler.post(() -> listener.onPurchasesUpdated(response, null));
        return response;
    }

    /**
     * For tests only: the user owns this purchase from now on (queryPurchases returns it).
     */
    public static void addTestPurchase(Purchase purchase) {
        synchronized (testPurchases) {
            testPurchases.add(purchase);
        }
    }

    /**
     * For tests only: the store offers this product from now on (querySkuDetailsAsync returns it).
     */
    public static void addTestSkuDetails(SkuDetails details) {
        synchronized (testSkuDetails) {
            testSkuDetails.add(details);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
