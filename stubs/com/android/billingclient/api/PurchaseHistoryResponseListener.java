/*
 * Stand-in for the Play Billing library's PurchaseHistoryResponseListener, which no registry here
 * serves: told the answer to a purchase-history query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
