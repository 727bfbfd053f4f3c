/*
 * Singleton that tracks user consent and whether GDPR applies. It keeps both in ConsentPrefs:
 * consent 100 is unknown, 101 is basic and 102 is full; GDPR 1 applies, -1 does not and 0 is
 * unknown. Construction imports legacy terms and starts two long-lived subscriptions. One sends
 * consent to the server once the state is 101 or more and not yet sent. The other re-checks GDPR
 * on every started session. acquireConsent zips four checks, may show the terms dialog, then
 * streams the consent state. GDPR applicability comes from the device country list or a response
 * header from the GDPR URL, and most failures default to "applies".
 */
package com.lorrafen.consent;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.lorrafen.consent.analytics.ConsentAnalytics;
import com.lorrafen.consent.b.ConsentStringParser;
import com.lorrafen.consent.b.GdprStatus;
import com.lorrafen.consent.d.LegacyTermsReader;
import com.lorrafen.consent.c.ConsentLog;
import com.lorrafen.consent.e.ConsentRequester;
import com.lorrafen.lifecycle.LifecycleManager;
import com.lorrafen.lifecycle.session.SessionInfo;
import com.lorrafen.rx.RetryWithDelay;
import com.lorrafen.rx.RxTransformers;
import com.lorrafen.util.FragmentUtils;
import com.lorrafen.util.IdleMessenger;
import com.lorrafen.web.ApiUrls;
import com.lorrafen.web.NetworkClient;
import com.lorrafen.web.identity.IdentityProvider;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import java.net.HttpURLConnection;

public class ConsentManager {
    /**
     * Matched against the uppercased default locale country in checkGdprByLocale; a match means
     * GDPR applies with no network call.
     */
    private final static HashSet<String> gdprCountries = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "GB", "IS", "LI", "NO", "CH"));

    /**
     * Delays in seconds handed to RetryWithDelay for the consent send; each retry is logged
     * through onRetry.
     */
    private final static int[] retryDelays = {3, 7, 15};

    private final Application appContext;
    private final ConsentStringParser consentStringParser;
    private final ConsentPrefs consentStorage;
    private final ConsentAnalytics consentAnalytics;
    private final NetworkClient networkClient;

    /**
     * volatile is needed for the double-checked locking in getInstance(Context), so other threads
     * see a fully constructed instance.
     */
    private volatile static ConsentManager instance;

    /**
     * Latest consent-send subscription; sendConsentToServer reads it to avoid starting overlapping
     * sends.
     */
    private io.reactivex.disposables.Disposable consentSendRequest;

    /**
     * Non-null only while a dialog created by showTermsDialog is held. hasNoOwnTermsDialog reads
     * it and dismissTermsDialog clears it.
     */
    private ConsentTermsDialog termsDialog;

    /**
     * Receive singleton instance.
     * This method must be called only after {@link #getInstance(Context)} was called before.
     */
    @NonNull
    public static ConsentManager getInstance() {
        // Throws NullPointerException if getInstance(Context) has never run.
        Objects.requireNonNull(instance);
        return instance;
    }

    /**
     * Init singleton instance at first time. Then just return it.
     */
    @NonNull
    public static ConsentManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (ConsentManager.class) {
                if (instance == null) {
                    // context is checked and used only on first creation; later calls ignore it.
                    Objects.requireNonNull(context);
                    instance = new ConsentManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Use {@link #getInstance} via singleton
     */
    private ConsentManager(@NonNull Context context) {
        // The cast throws ClassCastException if the application context is not an Application.
        appContext = (Application) context.getApplicationContext();

        consentStorage = new ConsentPrefs(context);
        // Runs before subscribeToConsentState, so the consent pipeline starts from storage that
        // already holds any imported terms.
        LegacyTermsReader.readLegacyTerms(context, consentStorage);
        consentAnalytics = new ConsentAnalytics(consentStorage);

        networkClient = new NetworkClient(context, "modules-consent");

        consentStringParser = new ConsentStringParser(context);

        // Must come after networkClient and consentStringParser are assigned, because the consent
        // pipeline started here uses them.
        subscribeToConsentState();
        registerLifecycle();

    }

    /**
     * Get observable consent state
     */
    public static Observable<Integer> observeConsentState() {
        return ConsentManager.getInstance().observeConsentValue();
    }

    public Observable<Integer> observeConsentValue() {
        return consentStorage.getConsentState();
    }

    public Observable<Integer> observeTermsState() {
        return consentStorage.getGdprState();
    }

    /**
     * Observe and map to check if Consent is at least Consent.BASIC
     */
    private static Boolean isConsentBasic(Integer value) throws Exception {
        // 101 (basic) and 102 (full) count as accepted; 100 (unknown) does not.
        return value >= 101;
    }

    private Single<Boolean> observeConsentAccepted() {
        // first(false) takes only the current state; a stream that completes without a value
        // yields false, while an error still propagates.
        return consentStorage.getConsentState()
                .map(value -> isConsentBasic(value))
                .first(false);
    }

    /**
     * Update ConsentState
     */
    public void updateConsentState(int value) {
        // Unknown (100) is refused, so this method cannot reset a known state; no date, CMP status
        // or analytics is written for it.
        if (value == 100) {
            ConsentLog.info("Attempt to update ConsentState to UNKNOWN");
            return;
        }

        ConsentLog.info("ConsentState update: %s", consentStateName(value));

        // blockingFirst blocks the caller until a GDPR state is available. The CMP status and
        // consent date are written before the state. If storing the state starts a send through
        // subscribeToConsentState, buildConsentParams then reads the new date.
        final int gdprState = consentStorage.getGdprState().blockingFirst();
        updateCmpState(gdprState);

        consentStorage.setConsentDate(System.currentTimeMillis());
        consentStorage.setConsentState(value);
        consentAnalytics.trackAgreeClicked();
    }

    /**
     * Add session duration to preferences
     */
    public void reportTermsSessionDuration(long duration) {
        // toSeconds truncates: 1999 ms is logged as "1s".
        ConsentLog.config("Last Terms session duration: " + TimeUnit.MILLISECONDS.toSeconds(duration) + "s.");
        consentStorage.addConsentUiDuration(duration);
    }

    /**
     * Return Consent Analytics
     */
    public ConsentAnalytics getConsentAnalytics() {
        return consentAnalytics;
    }

    /**
     * Return instance preferences
     */
    public ConsentPrefs getConsentStorage() {
        return consentStorage;
    }

    public Observable<Integer> acquireConsent(FragmentActivity activity) {
        // All four sources must succeed before evaluateTerms runs. fetchGdprState also saves the
        // GDPR state even when consent is already accepted. evaluateTerms always yields true, so
        // the result is always the consent-state stream. Disposing it dismisses any dialog this
        // manager created.
        return Single.zip(
                observeConsentAccepted(),
                isActiveWithoutTermsDialog(activity),
                fetchGdprState(),
                hasNoOwnTermsDialog(activity),
                (consentAccepted, activeWithoutDialog, gdprState, noOwnDialog)
                        -> evaluateTerms(activity, consentAccepted, activeWithoutDialog, gdprState, noOwnDialog))
                .flatMapObservable(shouldAwait -> awaitConsent(shouldAwait))
                .doOnDispose(() -> dismissTermsDialog());
    }

    @NonNull
    private Boolean evaluateTerms(FragmentActivity activity, Boolean consentAccepted, Boolean activeWithoutDialog, Integer gdprState, Boolean noOwnDialog) {
        // consentAccepted comes from observeConsentAccepted, which is true once consent is 101 or
        // more.
        if (consentAccepted) {
            ConsentLog.config("Terms is consented. Ignore showGDPR");
            return true;
        }

        // The first flag comes from FragmentUtils for the dialog's simple class name, the second
        // from termsDialog being null. Both must be true, so this manager never holds two dialogs
        // at once. The GDPR state just fetched is passed to the dialog.
        if (activeWithoutDialog && noOwnDialog) {
            showTermsDialog(activity, gdprState);
        }
        return true;
    }

    @SuppressWarnings("unused")
    private static ObservableSource awaitConsent(Boolean shouldAwait) throws Exception {
        // The flag is ignored; it returns the same consent stream as observeConsentValue, through
        // the singleton.
        return observeConsentState();
    }

    @MainThread
    @SuppressWarnings("unused")
    private void dismissTermsDialog() throws Exception {
        if (termsDialog != null) {
            termsDialog.dismiss();
            // Clearing the field lets hasNoOwnTermsDialog report true again, so a later
            // acquireConsent may show a new dialog.
            termsDialog = null;

            IdleMessenger.postOnIdle(Looper.myLooper());
        }
    }

    private Single<Integer> fetchGdprState() {
        // Always saves either 1 or -1, because toGdprState never produces the unknown value 0.
        return fetchGdprAppliesRemote()
                .map(gdprApplies -> toGdprState(gdprApplies))
                .doOnSuccess(gdprState -> saveGdprState(gdprState));
    }

    private Single<Boolean> isActiveWithoutTermsDialog(FragmentActivity activity) {
        return FragmentUtils.isActiveWithoutFragment(activity, ConsentTermsDialog.class.getSimpleName());
    }

    @MainThread
    private void showTermsDialog(FragmentActivity activity, int gdpr) {
        // The dialog is kept so that dismissTermsDialog can close it when the acquireConsent
        // stream is disposed.
        termsDialog = ConsentTermsDialog.newInstance(activity, gdpr);
    }

    private void saveGdprState(int gdprState) {
        ConsentLog.config("GDPRState update: " + gdprStateName(gdprState));

        consentStorage.setGdprState(gdprState);
    }

    private void updateCmpState(int gdprState) {
        // 1 maps to Enabled and -1 to Disabled; 0 or any other value stays Unknown.
        GdprStatus cmpStatus = GdprStatus.CMPGDPRUnknown;
        if (gdprState == 1) {
            cmpStatus = GdprStatus.CMPGDPREnabled;
        } else if (gdprState == -1) {
            cmpStatus = GdprStatus.CMPGDPRDisabled;
        }
        consentStringParser.setSubjectToGdpr(cmpStatus);
    }

    /**
     * Pass the server response to the CMP parser when GDPR applies
     */
    private void parseConsentString(@Nullable String consentString) {
        // Blocks the caller until storage emits; the value is whatever fetchGdprState or
        // onSessionStarted saved last.
        final int gdprState = consentStorage.getGdprState().blockingFirst();
        // consentString may be null. It is parsed only when the GDPR state is 1.
        if (gdprState == 1) {
            consentStringParser.parse(consentString);
        }
    }

    @SuppressWarnings("unused")
    @SuppressLint("CheckResult")
    private void registerLifecycle() {
        ConsentLog.config("Register to Lifecycle");
        // Each session's state stream is merged and only started states pass. The Disposable is
        // not kept, so the subscription lives as long as the process.
        LifecycleManager.observeSessionsGlobal()
                .flatMap(SessionInfo::observeState)
                .filter(event -> isSessionStarted(event))
                .doOnNext(event -> onLifecycleSession(event))
                .subscribe();
    }

    private static boolean isSessionStarted(Integer sessionState) throws Exception {
        // 101 is the session's started state (SessionRecord.STATE_STARTED).
        return sessionState == 101;
    }

    @SuppressLint("CheckResult")
    @SuppressWarnings("unused")
    private void onLifecycleSession(Integer event) throws Exception {
        // The event value is ignored; every started session runs the full check.
        onSessionStarted();
    }

    @SuppressWarnings("WeakerAccess")
    @SuppressLint("CheckResult")
    private void onSessionStarted() {
        // Filters that drop the value (no network, or consent not accepted) complete empty and
        // save nothing. An error before the map becomes 0 and is saved as unknown. Errors inside
        // checkGdprApplies become true there, so they save 1.
        ConsentLog.config("Session started");

        // isNetworkAvailable() is read once, when the chain is built. The check continues only
        // when that flag and observeConsentAccepted are both true. Errors are only printed.
        Single.just(networkClient.isNetworkAvailable())
                .filter(networkAvailable -> isEnabled(networkAvailable))
                .flatMapSingle(networkAvailable -> getConsentAccepted(networkAvailable))
                .filter(consentAccepted -> isTrue(consentAccepted))
                .flatMapSingle(consentAccepted -> checkGdprOnSession(consentAccepted))
                .map(gdprApplies -> toGdprState(gdprApplies))
                .onErrorReturnItem(0)
                .doOnSuccess(newGdpr -> saveGdprState(newGdpr))
                .doOnError(Throwable::printStackTrace)
                .subscribe();
    }

    private static boolean isEnabled(Boolean networkAvailable) throws Exception {
        return networkAvailable;
    }

    @SuppressWarnings("unused")
    private SingleSource<Boolean> getConsentAccepted(Boolean networkAvailable) throws Exception {
        return observeConsentAccepted();
    }

    @SuppressWarnings("unused")
    private static boolean isTrue(Boolean consentAccepted) throws Exception {
        return consentAccepted;
    }

    private SingleSource<Boolean> checkGdprOnSession(Boolean requestNeed) throws Exception {
        return checkGdprApplies();
    }

    private Single<Boolean> fetchGdprAppliesRemote() {
        // Waits for IdentityProvider's Google ad value, ignores it, then runs the locale check.
        return IdentityProvider.getInstance().observeGoogleAd().flatMap(ad -> checkGdprByLocale());
    }

    @WorkerThread
    private Single<Boolean> checkGdprByLocale() {
        // Example: "DE" is in the list, so the result is true with no request. "US" with network
        // goes to the server check. "US" without network, or an empty country, falls through to
        // true.
        final String country = Locale.getDefault().getCountry().toUpperCase();
        if (!TextUtils.isEmpty(country) && gdprCountries.contains(country)) {
            ConsentLog.info("Country detected: " + country + " -> GDPRApplies");
        } else if (networkClient.isNetworkAvailable()) {
            return checkGdprApplies();
        }

        return Single.just(true);

    }

    @SuppressWarnings("WeakerAccess")
    @Keep
    @WorkerThread
    private boolean fetchGdprApplies() throws IOException {
        // TextUtils.isEmpty also covers a null URL; no URL means GDPR is treated as applying.
        final String apiUrl = ApiUrls.getGdprUrl(appContext);
        final boolean skip = TextUtils.isEmpty(apiUrl);
        if (skip) {
            return true;
        }

        // Kept for any non-200 response, so only a successful response can report "not applies".
        boolean applies = true;

        HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
        conn.setRequestProperty("User-Agent", "Android");
        conn.setRequestProperty("Connection", "close");
        // A connect or read taking over 3 seconds throws SocketTimeoutException; checkGdprApplies
        // turns that into true.
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        conn.connect();

        ConsentLog.error("API response: " + conn.getResponseCode());
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // A missing or non-integer header gives the default 1. Example: "gdpr-applies: 0"
            // yields false, an absent header yields true, and any value other than 1 yields false.
            applies = conn.getHeaderFieldInt("gdpr-applies", 1) == 1;
        }
        conn.disconnect();
        return applies;
    }

    private Single<Boolean> checkGdprApplies() {
        return Single.just(appContext)
                .map(ApiUrls::getGdprUrl)
                .filter(url -> !TextUtils.isEmpty(url))
                .toSingle()
                .flatMap(gdprUrl -> checkGdprFromUrl(gdprUrl))
                .doOnError(e -> logGdprCheckError(e))
                .onErrorReturnItem(true)
                .compose(RxTransformers.singleTransformer());
    }

    @SuppressWarnings("unused")
    private SingleSource<Boolean> checkGdprFromUrl(String url) throws Exception {

        // fromCallable defers the blocking HTTP call until subscription. The url argument is
        // unused because fetchGdprApplies reads the URL again.
        return Single.fromCallable(() -> fetchGdprApplies());
    }

    @SuppressWarnings("unused")
    private static void logGdprCheckError(Throwable e) throws Exception {
        ConsentLog.config("Error on checking GDPR applies. ", e);
    }

    @SuppressLint("CheckResult")
    @SuppressWarnings("unused")
    private void subscribeToConsentState() {
        // A storage error becomes 100 and is filtered out. Each accepted state opens another
        // consent-sent stream through flatMap, and earlier ones stay subscribed, so several false
        // emissions can reach sendConsent. Duplicate sends are stopped by the in-progress check in
        // sendConsentToServer.
        consentStorage.getConsentState()
                .onErrorReturnItem(100)
                .filter(s -> isTermsAccepted(s))
                .flatMap(s -> observeConsentSent(s))
                .filter((Predicate<Boolean>) sent -> shouldSendConsent(sent))
                .doOnNext((Consumer<Boolean>) sent -> sendConsent(sent))
                .onErrorReturnItem(false)
                .subscribe();
    }

    private static boolean isTermsAccepted(Integer consentState) throws Exception {
        // Same threshold as isConsentBasic: 101 or more.
        return consentState >= 101;
    }

    @SuppressWarnings("unused")
    private ObservableSource observeConsentSent(Integer consentState) throws Exception {
        return consentStorage.getConsentSent();
    }

    private static boolean shouldSendConsent(Boolean alreadySent) throws Exception {
        if (alreadySent) {
            ConsentLog.config("Consent is already sent");
        } else {
            ConsentLog.config("Attempt to send consent");
        }
        // Passes only when the stored flag says consent has not been sent.
        return !alreadySent;
    }

    @SuppressWarnings("unused")
    private void sendConsent(Boolean needSend) throws Exception {
        sendConsentToServer();
    }

    private Single<HashMap<String, String>> buildConsentParams() {
        // All five sources must emit. State, GDPR and date fall back to 100, 0 and -1 on error or
        // on an empty stream, because firstOrError errors when empty.
        return Single.zip(
                IdentityProvider.getInstance().observeGoogleAdId(),
                IdentityProvider.getInstance().observeFirebaseId(),
                consentStorage.getConsentState().firstOrError().onErrorReturnItem(100),
                consentStorage.getGdprState().firstOrError().onErrorReturnItem(0),
                consentStorage.getConsentDate().firstOrError().onErrorReturnItem(-1L),
                (gaid, firebaseId, terms, gdpr, consentDate) -> {
                    HashMap<String, String> map = new HashMap<>();

                    // Two pages only when GDPR applies (1); both "not applies" and unknown give
                    // one page.
                    final int pages = gdpr == 1 ? 2 : 1;
                    map.put("page_count", String.valueOf(pages));
                    map.put("locale", Locale.getDefault().getLanguage());
                    // "1" for basic or full consent (101 or 102), "0" for unknown.
                    map.put("terms_accepted", terms >= 101 ? "1" : "0");
                    // Formats in the default time zone with a numeric offset such as +0100;
                    // Locale.US keeps the digits ASCII. The fallback -1 still formats instead of
                    // failing.
                    map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                            .format(new Date(consentDate)));

                    map.put("google_ad_id", gaid);
                    map.put("instance_id", firebaseId);
                    return map;
                });
    }

    private void sendConsentToServer() {
        // A new send starts only when no earlier request is held or it is disposed.
        if (consentSendRequest != null && !consentSendRequest.isDisposed()) {
            ConsentLog.config("Consent sending already in progress. Ignore");
            return;
        }

        ConsentLog.config("Sending consent to server");

        // The network flag is captured once. With no network the filter empties and toSingle
        // fails, and every retry resubscribes and sees the same captured false. The consent string
        // is parsed before onConsentSent, so a parse failure leaves the sent flag unset and
        // triggers a retry.
        consentSendRequest = Single.just(networkClient.isNetworkAvailable())
                .filter(network -> isConsentSendAllowed(network))
                .toSingle()
                .flatMap(network -> buildConsentRequest(network))
                .flatMap(data -> sendConsentRequest(data))
                .compose(RxTransformers.singleTransformer())
                .doOnSuccess(body -> parseConsentString(body))
                .doOnSuccess(body -> onConsentSent(body))
                .doOnError(e -> onConsentSendError(e))
                .retryWhen(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        ConsentLog.config("Retry consent send in %d second(s)", seconds);
                    }
                })
                .subscribe();
    }

    @Keep
    @SuppressWarnings("unused")
    private static boolean isConsentSendAllowed(Boolean isNetworkAvailable) throws Exception {
        return isNetworkAvailable;
    }

    private SingleSource<HashMap<String, String>> buildConsentRequest(Boolean networkAvailable) throws Exception {
        return buildConsentParams();
    }

    @SuppressWarnings("unused")
    private SingleSource<String> sendConsentRequest(HashMap paramMap)
            throws Exception {
        // A new ConsentRequester is created on each attempt, using the shared network client's
        // HTTP client.
        return new ConsentRequester(appContext, networkClient.getClient()).requestConsentString(paramMap);
    }

    private void onConsentSent(String body) throws Exception {
        ConsentLog.info("Terms consent successfully sent to server");

        // Once stored, shouldSendConsent rejects further emissions, so consent is not sent again.
        consentStorage.setConsentSent(true);
    }

    @SuppressWarnings("unused")
    private static void onConsentSendError(Throwable e) throws Exception {
        // getLocalizedMessage can be null, which is logged as "null".
        ConsentLog.error("Sending to server failed: " + e.getLocalizedMessage());
    }

    @SuppressWarnings({"EmptyMethod", "unused"})
    private static void finishActivity(FragmentActivity activity, DialogInterface target) {
        activity.finish();
    }

    /**
     * true maps to 1 and false to -1; the unknown value 0 never comes from here.
     */
    private int toGdprState(boolean gdprApplies) {
        final int gdprState;
        if (gdprApplies) {
            gdprState = 1;
        } else {
            gdprState = -1;
        }
        return gdprState;
    }

    /**
     * True while this manager shows no terms dialog of its own.
     */
    private Single<Boolean> hasNoOwnTermsDialog(FragmentActivity activity) {
        // fromCallable reads termsDialog when the zip subscribes, not when this method is called.
        return Single.fromCallable(() -> termsDialog == null);
    }

    private String gdprStateName(int gdprState) {
        final String name;
        // Used only for log text; 0 and any unexpected value print as UNKNOWN.
        switch (gdprState) {
            case 1:
                name = "APPLIES";
                break;
            case -1:
                name = "NOT_APPLIES";
                break;
            default:
                name = "UNKNOWN";
        }
        return name;
    }

    private String consentStateName(int consentState) {
        final String name;
        // Used only for log text; 100 and any other value outside 101 and 102 print as UNKNOWN.
        switch (consentState) {
            case 101:
                name = "CONSENT_BASIC";
                break;
            case 102:
                name = "CONSENT_FULL";
                break;
            default:
                name = "UNKNOWN";
        }
        return name;
    }
}
