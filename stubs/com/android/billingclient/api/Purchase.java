/*
 * Stand-in for the Play Billing library's Purchase, which no registry here serves: a purchase the
 * user owns. No store creates one; only a test does (BillingClient.addTestPurchase), and nothing
 * reads its JSON or signature.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    /**
     * Keeps nothing; the real one parses the JSON, throwing JSONException on bad input.
     */
    public Purchase(String originalJson, String signature) {
    }

    /**
     * The answer to BillingClient.queryPurchases.
     */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
