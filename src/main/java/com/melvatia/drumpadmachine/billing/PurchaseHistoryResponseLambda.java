/*
 * Stateless singleton whose method serves as the purchase-history callback, forwarding the code
 * and list to DefaultBillingManager's logging through its public static bridge.
 */
package com.melvatia.drumpadmachine.billing;

import java.util.List;

public final class PurchaseHistoryResponseLambda  {
    public static final PurchaseHistoryResponseLambda INSTANCE = new PurchaseHistoryResponseLambda();

    public final void onPurchaseHistoryResponse(int responseCode, List purchasesList) {
        DefaultBillingManager.lambdaLogSubsHistory(responseCode, purchasesList);
    }

    private PurchaseHistoryResponseLambda() {
    }
}
