/*
 * Wraps the billing library's client behind one app-side class. The constructor registers this
 * object as the purchases listener. setListener then stores the app listener and starts the
 * connection, and onBillingSetupFinished records the setup code before it calls startSetup.
 * queryPurchases runs only after a successful setup, while the sku, history and purchase-flow
 * calls go straight to the library without that check.
 */
package com.melvatia.drumpadmachine.store;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.melvatia.drumpadmachine.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's connection to the billing service. It connects once a listener is set, tells the
 * listener when setup has finished (the result is then getStartupResponse()), and reports owned
 * subscriptions and purchase results through onPurchasesUpdated.
 */
public class BillingClient implements BillingClientStateListener, PurchasesUpdatedListener {

    private static final String TAG = "BillingClient";

    public interface BillingListener {

        /**
         * Setup has finished; getStartupResponse() holds its response code.
         */
        void startSetup();

        /**
         * @param responseCode the billing response code, 0 when the query or purchase succeeded
         * @param purchases    the purchases owned or just made, or null
         */
        void onPurchasesUpdated(int responseCode, List purchases);
    }

    public interface SkuDetailsListener {

        /**
         * @param responseCode   the billing response code, 0 when the query succeeded
         * @param skuDetailsList the details of the products asked for, or null
         */
        void onSkuDetailsResponse(int responseCode, List skuDetailsList);
    }

    public interface PurchaseHistoryListener {

        /**
         * @param responseCode  the billing response code, 0 when the query succeeded
         * @param purchasesList the purchases the user has made, or null
         */
        void onPurchaseHistoryResponse(int responseCode, List purchasesList);
    }

    /**
     * The library's client, named in full because this class has the same simple name.
     */
    private final com.android.billingclient.api.BillingClient client;

    /**
     * Null until setListener is called; every callback checks for null, so results that arrive
     * before then are dropped.
     */
    private BillingListener listener;

    /**
     * volatile because the setup callback writes it and callers of getStartupResponse or
     * queryPurchases read it; it keeps the disconnected code until that callback runs.
     */
    private volatile int startupResponse = com.android.billingclient.api.BillingClient.BillingResponse.SERVICE_DISCONNECTED;

    public BillingClient(Context context) {
        client = com.android.billingclient.api.BillingClient.newBuilder(context).setListener(this).build();
    }

    /**
     * Sets the listener and connects to the billing service.
     */
    public void setListener(BillingListener listener) {
        this.listener = listener;
        // The connection is started only here, after the listener is stored, so the setup callback
        // can reach the listener.
        client.startConnection(this);
    }

    /**
     * The response code of the service setup: -1 until setup has finished, 0 when it succeeded.
     */
    public int getStartupResponse() {
        return startupResponse;
    }

    /**
     * Asks for the subscriptions the user owns; the answer goes to onPurchasesUpdated. Before
     * setup has succeeded nothing is asked: setup itself leads to this query.
     */
    public void queryPurchases() {
        if (startupResponse != com.android.billingclient.api.BillingClient.BillingResponse.OK) {
            Logger2.debug(TAG, "Billing service not set up, purchases not queried");
            return;
        }
        // Only subscriptions are queried, and synchronously; the code and list are forwarded to
        // the same listener method that purchase flows use.
        Purchase.PurchasesResult result = client.queryPurchases(com.android.billingclient.api.BillingClient.SkuType.SUBS);
        if (listener != null) {
            listener.onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
        }
    }

    /**
     * Asks for the details (price, currency) of the skus of one product type ("subs").
     */
    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        // listener::onSkuDetailsResponse is evaluated here, so a null listener throws
        // NullPointerException at once rather than when the answer arrives.
        client.querySkuDetailsAsync(params, listener::onSkuDetailsResponse);
    }

    /**
     * Asks for the purchases of one product type the user has ever made.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryListener listener) {
        // The history answer goes only to the given listener, never to the BillingListener.
        client.queryPurchaseHistoryAsync(skuType, listener::onPurchaseHistoryResponse);
    }

    /**
     * Starts buying the sku; the result goes to onPurchasesUpdated.
     *
     * @param oldSkus the skus the new subscription replaces
     * @param skuType the product type of the sku ("subs")
     */
    public void launchPurchaseFlow(Activity activity, String sku, List<String> oldSkus, String skuType) {
        // The old skus are copied into a new ArrayList, and a null list is passed on as null.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .setOldSkus(oldSkus == null ? null : new ArrayList<>(oldSkus))
                .build();
        // The returned code is only logged; the purchase outcome arrives later through
        // onPurchasesUpdated.
        int response = client.launchBillingFlow(activity, params);
        Logger2.debug(TAG, String.format("Purchase flow for %s launched with response %s", sku, response));
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // Stored before startSetup is called, so a listener that calls queryPurchases from
        // startSetup already passes its OK check.
        startupResponse = responseCode;
        if (listener != null) {
            listener.startSetup();
        }
    }

    /**
     * Receives purchase-flow results from the library and passes them on unchanged; with no
     * listener set they are lost.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(responseCode, purchases);
        }
    }
}
