package com.melvatia.drumpadmachine.billing;

import android.app.Activity;

import b.b.p;

import java.util.ArrayList;
import java.util.List;

public interface BillingManager {
    void launchPurchaseFlow(Activity activity, String skuName, ArrayList<String>skuDetails, String accpuntId);

    void queryInAppHistory();

    void queryPurchases();

    void querySubsDetails();

    p<Integer> observePremiumState();

    p observePurchases();

    p observeSkuDetails();

    p<Integer> observeBillingState();

    int getPurchaseCount();

    List getPurchases();

}
