/*
 * Holds one process-wide set of device identifiers: the Google advertising id info, the Firebase
 * instance id and the Adjust adid. Creating the instance starts all three fetches on the io
 * scheduler. Each fetch is retried on failure with its own delay table and then cached, so later
 * subscribers get the stored result without a new fetch. Callers must first call getOrCreate
 * before getInstance works. The observe methods hand the cached values back on the Android main
 * thread, alone or combined.
 */
package com.lorrafen.web.identity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrafen.rx.RetryWithDelay;
import com.lorrafen.web.log.Logger2;

import java.util.Objects;

public class IdentityProvider {

    /**
     * Delay tables handed to RetryWithDelay; the onRetry overrides below log each value as
     * seconds, 5 up to 300 for Google and Firebase, and 2 then 1 for Adjust.
     */
    private static final int[] retryDelays = new int[]{5, 15, 30, 300};
    private static final int[] adjustRetryDelays = new int[]{2, 1, 1, 1, 1, 1};

    /**
     * volatile, so the unlocked first check in getOrCreate sees a fully built instance.
     */
    private static volatile IdentityProvider instance;

    private final Application application;
    private final Single<String> adjustId;
    private final Single googleAdId;
    private final Single<String> firebaseInstanceId;

    /**
     * Throws NullPointerException until getOrCreate has run once.
     */
    public static IdentityProvider getInstance() {
        return Objects.requireNonNull(instance);
    }

    /**
     * Double-checked locking: only the first call builds the instance; later calls return it and
     * ignore their context.
     */
    public static IdentityProvider getOrCreate(Context context) {
        if (instance == null) {
            synchronized (IdentityProvider.class) {
                if (instance == null) {
                    instance = new IdentityProvider(Objects.requireNonNull(context));
                }
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    private IdentityProvider(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held for the life of the process.
        application = (Application) context.getApplicationContext();

        // Subscribing here starts each fetch at once, and the cache operator keeps the result, so
        // the observe methods only replay it.
        adjustId = fetchAdjustId();
        adjustId.subscribe();

        googleAdId = fetchGoogleAdId();
        googleAdId.subscribe();

        firebaseInstanceId = fetchFirebaseId();
        firebaseInstanceId.subscribe();
    }

    @SuppressWarnings("unchecked")
    public Single observeGoogleAd() {
        return googleAdId
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    public Single<String> observeGoogleAdId() {
        // Casts the item to AdvertisingIdClient.Info and keeps only its id string.
        return googleAdId
                .map(googleAd -> ((AdvertisingIdClient.Info) googleAd).getId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<String> observeFirebaseId() {
        return firebaseInstanceId
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<String> observeAdjustId() {
        return adjustId
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Completable observeGoogleAdAndFirebase() {
        // Completes as soon as either the advertising id or the Firebase id arrives; take(1) drops
        // the other.
        return Observable.merge(observeGoogleAdId().toObservable(), observeFirebaseId().toObservable())
                .take(1L)
                .ignoreElements();
    }

    public Completable observeAllIds() {
        // zip waits until all three ids have emitted, so this completes only when every fetch
        // succeeds. The combined value is dropped by ignoreElements.
        return Observable.zip(
                observeGoogleAdId().toObservable(),
                observeFirebaseId().toObservable(),
                observeAdjustId().toObservable(),
                IdentityProvider::combine)
                .take(1L)
                .ignoreElements();
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("unchecked")
    private Single fetchGoogleAdId() {
        // getAdvertisingIdInfo blocks, so the work runs on the io scheduler. doOnError sits before
        // cache, so a final failure is logged once.
        return Single.create(this::emitGoogleAdId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .retryWhen(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int sec) {
                        Logger2.info("Identification. GoogleAdId will retry in %d(s)", sec);
                    }
                })
                .doOnError(IdentityProvider::logGoogleAdError)
                .cache();
    }

    private static void logGoogleAdError(Throwable throwable) throws Exception {
        Logger2.error("Identification. Error on GoogleAd fetch", throwable);
    }

    private Single<String> fetchFirebaseId() {
        return Single.<String>create(IdentityProvider::emitFirebaseId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .retryWhen(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int sec) {
                        Logger2.info("Identification. FirebaseInstanceId will retry in %d(s)", sec);
                    }

                })
                .doOnError(IdentityProvider::logFirebaseError)
                .cache();
    }

    private static void logFirebaseError(Throwable throwable) throws Exception {
        Logger2.error("Identification. Error on FirebaseInstanceId fetch", throwable);
    }

    private Single<String> fetchAdjustId() {
        return Single.<String>create(IdentityProvider::emitAdjustId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .retryWhen(new RetryWithDelay(adjustRetryDelays) {
                    @Override
                    public void onRetry(int sec) {
                        Logger2.info("Identification. AdjustId will retry in %d(s)", sec);
                    }
                })
                .cache()
                .doOnError(IdentityProvider::logAdjustIdError);
    }

    private static void logAdjustIdError(Throwable throwable) throws Exception {
        Logger2.error("Identification. Error on AdjustId fetch", throwable);
    }

    private void emitGoogleAdId(SingleEmitter emitter) throws Exception {
        emitter.onSuccess(AdvertisingIdClient.getAdvertisingIdInfo(application));
    }

    private static String combine(String adId, String firebaseId, String adjustId) throws Exception {
        // Only the advertising id is returned, and observeAllIds discards even that.
        return adId;
    }

    private static void emitFirebaseId(SingleEmitter emitter) throws Exception {
        emitter.onSuccess(FirebaseInstanceId.getInstance().getId());
    }

    /**
     * Adjust has no adid until its attribution arrives: an error then, so the retries ask again.
     */
    private static void emitAdjustId(SingleEmitter emitter) throws Exception {
        String adid = Adjust.getAdid();
        if (adid == null) {
            emitter.onError(new IllegalStateException("Adjust adid not available yet"));
        } else {
            emitter.onSuccess(adid);
        }
    }
}
