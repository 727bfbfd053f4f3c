/*
 * Bridges the store BillingClient to reactive streams and to the session settings. The constructor
 * registers this object as the client's listener and seeds premium state 0. startSetup then reads
 * the client's startup code and either sets premium state 2 or fires the history, purchase and
 * sku-detail queries. Client callbacks come back through onPurchasesUpdated and the two response
 * helper classes, which feed BehaviorSubjects so that late subscribers still see the latest
 * billing state, sku list, purchases and premium state.
 */
package com.melvatia.drumpadmachine.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.store.BillingClient;
import com.melvatia.drumpadmachine.store.BillingTypes;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

public class DefaultBillingManager implements BillingClient.BillingListener, BillingManager {
    private static final String TAG = "b";
    private final SessionSettings settings;
    private final Context context;

    /**
     * Receives every response code passed to setBillingState, including repeats of the same value.
     */
    private io.reactivex.subjects.BehaviorSubject<Integer> billingState = io.reactivex.subjects.BehaviorSubject.create();

    //Sku info subject
    private io.reactivex.subjects.BehaviorSubject skuDetailsSubject = io.reactivex.subjects.BehaviorSubject.create();

    //Purchases info subject
    private io.reactivex.subjects.BehaviorSubject purchasesSubject = io.reactivex.subjects.BehaviorSubject.create();

    private io.reactivex.subjects.BehaviorSubject pendingState = io.reactivex.subjects.BehaviorSubject.create();
    private io.reactivex.subjects.BehaviorSubject<Integer> premiumState = io.reactivex.subjects.BehaviorSubject.create();

    private final BillingClient billingClient;

    /**
     * Holds the purchases from the last successful non-empty update; onPurchasesUpdated clears it
     * at the start of every callback.
     */
    private CopyOnWriteArrayList purchaseList = new CopyOnWriteArrayList<>();

    /**
     * Set by launchPurchaseFlow and read when a failed purchase is logged; it stays null until a
     * flow is launched, which makes the analytics sub_type "year".
     */
    private String sku;

    /**
     * Last value pushed to premiumState: 0 until the first update, 1 when purchases are present,
     * and 2 when there are none, the update failed, or startup returned -2 or 3.
     */
    private int premiumStateValue = 0;

    @Inject
    public DefaultBillingManager(Context context, SessionSettings settings) {
        this.context = context;
        this.settings = settings;

        billingClient = new BillingClient(context);
        billingClient.setListener(this);

        Logger2.debug(TAG, "SubscriptionManager was initialized");

        // Seeding the BehaviorSubject gives the first subscriber 0 at once instead of waiting for
        // billing.
        premiumState.onNext(premiumStateValue);
    }

    @Override
    public void queryInAppHistory() {

        Logger2.debug(TAG, "History purchases for INAPP items requested");
        // The callback only logs the result; no state here changes because of history responses.
        billingClient.queryPurchaseHistoryAsync("inapp", PurchaseHistoryResponseLambda.INSTANCE::onPurchaseHistoryResponse);
    }

    private static void logSubsHistory(int responseCode, List purchasesList) {

        if (responseCode == 0 && purchasesList != null) {

            Logger2.debug(TAG, String.format("History subs received: %s items", purchasesList.size()));

            if (purchasesList.size() <= 0) {
                return;
            }
        }

        Logger2.debug(TAG, "History subs received: 0 items");
    }

    @Override
    public void queryPurchases() {

        Logger2.debug(TAG, "Purchases requested");

        billingClient.queryPurchases();
    }

    @Override
    public void querySubsDetails() {

        Logger2.debug(TAG, "SkuInfo for SUBS items requested");

        BillingClient client = billingClient;
        // Each call makes a new SkuDetailsResponseLambda carrying this manager, so the response
        // reaches onSkuDetailsReceived.
        client.querySkuDetailsAsync("subs", BillingTypes.getSkus("subs"),
                new SkuDetailsResponseLambda(this)::onSkuDetailsResponse);
    }

    private void onSkuDetailsReceived(int responseCode, List skuDetailsList) {


        // The code is published even when the list is null, so billing-state observers see a
        // failed query, while a non-null list is emitted whatever the code.
        setBillingState(responseCode);

        if (skuDetailsList != null) {

            Logger2.debug(TAG, String.format("SkuInfo for SUBS items received: %s items", skuDetailsList.size()));

            skuDetailsSubject.onNext(skuDetailsList);

        } else {

            Logger2.debug(TAG, "SkuInfo for SUBS items received: 0 items");
        }
    }

    @Override
    public Observable<Integer> observePremiumState() {
        return premiumState;
    }

    @Override
    public Observable observePurchases() {
        return purchasesSubject;
    }

    @Override
    public Observable<List> observeSkuDetails() {
        return skuDetailsSubject;
    }

    @Override
    public Observable<Integer> observeBillingState() {

        return billingState;
    }

    @Override
    public int getPurchaseCount() {
        return purchaseList.size();
    }

    @Override
    public List getPurchases() {
        // Read-only view over the live list, so a caller holding it sees later clears and
        // additions.
        return Collections.unmodifiableList(purchaseList);
    }


    @Override
    public void launchPurchaseFlow(Activity activity, String skuName, List<String> skuDetails, String accpuntId) {

        sku = skuName;

        billingClient.launchPurchaseFlow(activity, skuName, skuDetails, accpuntId);
    }

    @Override
    public void startSetup() {

        setBillingState(billingClient.getStartupResponse());

        int startupResponse = billingClient.getStartupResponse();

        // Only 0, -2 and 3 are handled; any other code leaves premium state unchanged and starts
        // no queries.
        switch (startupResponse) {
            case -2:
            case 3: {
                setPremiumState(2);
            }

            break;
            case 0: {

                queryInAppHistory();
                queryPurchases();
                querySubsDetails();

            }
            break;
        }

    }

    @Override
    public void onPurchasesUpdated(int responseCode, List purchases) {

        // Cleared before the code is checked, so after a failure or an empty result
        // getPurchaseCount returns 0.
        purchaseList.clear();

        Logger2.debug(TAG, String.format("Purchases updated. Purchase result: %s", responseCode));

        if (responseCode == 0) {
            if (purchases == null || purchases.size() == 0) {
                Logger2.debug(TAG, "Purchases count=0");
                setPremiumState(2);
            } else {

                Logger2.debug(TAG, String.format("Purchases count=%s", purchases.size()));
                // Example: a successful callback with two purchases sets premium true in settings,
                // emits 1 if the previous state was not 1, and fills purchaseList with both
                // purchases.
                setPremiumState(1);

                //process purchase result
                purchaseList.addAll(purchases);

                purchasesSubject.onNext(purchases);

            }
        } else {

            // Falls back to "restore" when the stored "subs" placement is null or empty.
            String placement = DrumPadMachineApplication.getInstance().getAppPreferences().getPlacement("subs");
            if (TextUtils.isEmpty(placement)) {
                placement = "restore";
            }

            // Logged only for a failed response. sub_type is "trial" only when the sku from the
            // last launchPurchaseFlow equals that literal; any other sku, or null, logs "year".
            Analytics.logEvent("sub_result",
                    Analytics.AnalyticsParams.of("response", responseCode + ""),
                    Analytics.AnalyticsParams.of("placement", placement),
                    Analytics.AnalyticsParams.of("sub_type", "com.drumpad.machine.maker.1week".equals(sku)
                            ? "trial" : "year"));

            setPremiumState(2);

        }
    }

    private void setBillingState(int billingResponse) {

        Logger2.debug(TAG, String.format("Billing service switch to state %s", billingResponse));
        billingState.onNext(billingResponse);
    }

    private void setPremiumState(int state) {
        // settings.setPremium runs on every call, even when the state is unchanged; only the
        // stream emission is deduplicated. Example: state 2 twice in a row calls setPremium(false)
        // twice but emits once.
        settings.setPremium(state == 1);
        if (premiumStateValue != state) {
            premiumStateValue = state;

            Logger2.debug(TAG, String.format("PremiumState switched to %s", premiumStateValue));
            premiumState.onNext(premiumStateValue);
        }

    }

    /**
     * These public static bridges let the response helper classes reach private methods they
     * cannot call directly.
     */
    public static void lambdaLogSubsHistory(int responseCode, List purchasesList) {
        logSubsHistory(responseCode, purchasesList);
    }

    public static void lambdaOnSkuDetailsReceived(DefaultBillingManager manager, int responseCode, List skuDetailsList) {
        manager.onSkuDetailsReceived(responseCode, skuDetailsList);
    }

}
