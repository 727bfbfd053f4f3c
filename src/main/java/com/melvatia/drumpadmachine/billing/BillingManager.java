/*
 * Contract for the billing layer. Callers start queries and purchases through the void methods,
 * and the results arrive later through the observable streams rather than as return values.
 */
package com.melvatia.drumpadmachine.billing;

import android.app.Activity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public interface BillingManager {
    void launchPurchaseFlow(Activity activity, String skuName, List<String>skuDetails, String accpuntId);

    void queryInAppHistory();

    void queryPurchases();

    void querySubsDetails();

    Observable<Integer> observePremiumState();

    Observable observePurchases();

    Observable<List> observeSkuDetails();

    Observable<Integer> observeBillingState();

    int getPurchaseCount();

    List getPurchases();

}
