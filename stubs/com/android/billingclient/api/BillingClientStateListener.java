/*
 * Stand-in for the Play Billing library's BillingClientStateListener, which no registry here
 * serves: told when the (stand-in) billing service is set up.
 */
package com.android.billingclient.api;

/**
 * Unlike the real listener, lacks onBillingServiceDisconnected.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);
}
