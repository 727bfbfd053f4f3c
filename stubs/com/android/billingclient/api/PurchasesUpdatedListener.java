/*
 * Stand-in for the Play Billing library's PurchasesUpdatedListener, which no registry here serves:
 * told the result of a purchase flow.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
