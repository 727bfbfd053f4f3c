/*
 * Stand-in for the Play Billing library's BillingFlowParams, which no registry here serves: what a
 * purchase flow is asked to buy. There is no store to buy from, so nothing of it is kept.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String skuType) {
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
