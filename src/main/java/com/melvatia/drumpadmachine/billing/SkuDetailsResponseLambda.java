/*
 * Callback holder bound to one DefaultBillingManager. A new one is made for each sku-details
 * query, and it forwards each response through the static bridge to that manager.
 */
package com.melvatia.drumpadmachine.billing;

import java.util.List;

public final class SkuDetailsResponseLambda {
    private final DefaultBillingManager manager;

    public SkuDetailsResponseLambda(DefaultBillingManager manager) {
        this.manager = manager;
    }

    public final void onSkuDetailsResponse(int responseCode, List skuDetailsList) {
        DefaultBillingManager.lambdaOnSkuDetailsReceived(manager, responseCode, skuDetailsList);
    }
}
