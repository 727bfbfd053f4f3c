package com.lorrafen.web.identity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import b.b.b_2;
import b.b.p;
import b.b.v;
import b.b.w;

import com.lorrafen.rx.RetryWithDelay;
import com.lorrafen.web.log.Logger2;

import java.util.Objects;

public class IdentityProvider {

    /**
     * Retry gaps in seconds, as logged by onRetry. They sum to 350 s, against 7 s for the Adjust
     * list.
     */
    private static final int[] retryDelays = new int[]{5, 15, 30, 300};
    private static final int[] adjustRetryDelays = new int[]{2, 1, 1, 1, 1, 1};

    /**
     * volatile so the unsynchronized read in getOrCreate sees a fully constructed instance.
     */
    private static volatile IdentityProvider instance;

    private final Application application;
    private final v<String> adjustId;
    private final v googleAdId;
    private final v<String> firebaseInstanceId;

    /**
     * Throws NullPointerException until getOrCreate has run once.
     */
    public static IdentityProvider getInstance() {
        return Objects.requireNonNull(instance);
    }

    public static IdentityProvider getOrCreate(Context context) {
        if (instance == null) {
            synchronized (IdentityProvider.class) {
                if (instance == null) {
                    // Context is checked only on the call that creates the instance; later calls
                    // never look at it.
                    instance = new IdentityProvider(Objects.requireNonNull(context));
                }
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    private IdentityProvider(Context context) {
        // Keeps only the application context, so an Activity passed in is not retained.
        application = (Application) context.getApplicationContext();

        // The results of these calls are dropped, which the CheckResult suppression covers. Adjust
        // is set up first, then GoogleAd, then Firebase.
        adjustId = fetchAdjustId();
        adjustId.d();

        googleAdId = fetchGoogleAdId();
        googleAdId.d();

        firebaseInstanceId = fetchFirebaseId();
        firebaseInstanceId.d();
    }

    @SuppressWarnings("unchecked")
    public v observeGoogleAd() {
        return googleAdId
                .a(b.b.a.b.a_2.a());
    }

    @SuppressWarnings("unchecked")
    public v<String> observeGoogleAdId() {
        return googleAdId
                .d(googleAd -> null)
                .a(b.b.a.b.a_2.a());
    }

    public v<String> observeFirebaseId() {
        return firebaseInstanceId
                .a(b.b.a.b.a_2.a());
    }

    public v<String> observeAdjustId() {
        return adjustId
                .a(b.b.a.b.a_2.a());
    }

    public b_2 observeGoogleAdAndFirebase() {
        return p.a(observeGoogleAdId().h(), observeFirebaseId().h())
                .e(1L)
                .h();
    }

    public b_2 observeAllIds() {
        return p.a(
                observeGoogleAdId().h(),
                observeFirebaseId().h(),
                observeAdjustId().h(),
                IdentityProvider::combine)
                .e(1L)
                .h();
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        // Read from system settings on every call rather than cached.
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("unchecked")
    private v fetchGoogleAdId() {
        return v.a(this::emitGoogleAdId)
                .b(b.b.j.a_2.b())
                .e(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int sec) {
                        Logger2.info("Identification. GoogleAdId will retry in %d(s)", sec);
                    }
                })
                .c(IdentityProvider::logGoogleAdError)
                .b();
    }

    private static void logGoogleAdError(Throwable throwable) throws Exception {
        Logger2.error("Identification. Error on GoogleAd fetch", throwable);
    }

    private v<String> fetchFirebaseId() {
        return v.<String>a(IdentityProvider::emitFirebaseId)
                .b(b.b.j.a_2.b())
                .e(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int sec) {
                        Logger2.info("Identification. FirebaseInstanceId will retry in %d(s)", sec);
                    }

                })
                .c(IdentityProvider::logFirebaseError)
                .b();
    }

    private static void logFirebaseError(Throwable throwable) throws Exception {
        Logger2.error("Identification. Error on FirebaseInstanceId fetch", throwable);
    }

    private v<String> fetchAdjustId() {
        return v.<String>a(IdentityProvider::emitAdjustId)
                .b(b.b.j.a_2.b())
                .e(new RetryWithDelay(adjustRetryDelays) {
                    @Override
                    public void onRetry(int sec) {
                        Logger2.info("Identification. AdjustId will retry in %d(s)", sec);
                    }
                })
                .b()
                .c(IdentityProvider::logAdjustIdError);
    }

    private static void logAdjustIdError(Throwable throwable) throws Exception {
        Logger2.error("Identification. Error on AdjustId fetch", throwable);
    }

    private void emitGoogleAdId(w emitter) throws Exception {
        // No-op: the emitter is never signalled.
    }

    private static String combine(String adId, String firebaseId, String adjustId) throws Exception {
        return adId;
    }

    private static void emitFirebaseId(w emitter) throws Exception {
        // No-op: the emitter is never signalled.
    }

    private static void emitAdjustId(w emitter) throws Exception {
        // No-op: the emitter is never signalled.
    }
}
