/*
 * Builds cold Rx Completables for four server calls: config, adid, cross-promo config and Firebase
 * config. Nothing is sent until a Completable is subscribed. Each call gets its parameter map from
 * the inherited buildParams with its own usage tag, sends it as a multipart request, and logs. The
 * config and cross-promo responses are then written to ConfigStorage. All four retry with the
 * inherited retryDelays through RetryWithDelay. Because retryWhen resubscribes everything
 * upstream, a retry repeats buildParams, the request and, where used, checkInternet.
 */
package com.lorrafen.config.request;

import android.content.Context;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.lorrafen.config.log.ConfigLogger;
import com.lorrafen.config.ConfigStorage;
import com.lorrafen.rx.RetryWithDelay;
import com.lorrafen.web.BaseRequest;
import com.lorrafen.web.NetworkClient;
import com.lorrafen.web.request.MultipartRequest;
import com.lorrafen.web.utils.DeviceInfoSerializer;
import com.lorrafen.web.utils.DeviceInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ConfigRequests extends BaseRequest {
    private final ConfigStorage configStorage;
    /**
     * Shared by every MultipartRequest this class creates; built once from the context's
     * DeviceInfo.
     */
    private final DeviceInfoSerializer deviceInfoSerializer;

    public ConfigRequests(@NonNull Context context, @NonNull NetworkClient client, @NonNull ConfigStorage configStorage) {
        super(context, client);
        this.configStorage = configStorage;
        deviceInfoSerializer = new DeviceInfoSerializer(new DeviceInfo(context));
    }

    public io.reactivex.Completable requestConfig() {
        // Only the success or failure of checkInternet matters; its Boolean is ignored. The
        // response is logged first, then parsed into a JSONObject that is thrown away. Invalid
        // JSON therefore fails the chain with JSONException before saveConfig runs, and goes to
        // the error log and a retry. subscribeOn applies to the whole subscription wherever it
        // sits in the chain.
        return checkInternet()
                .flatMap(online -> requestConfigPayload(online))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(payload -> buildRequest(payload))
                .doOnSubscribe(disposable -> logConfigSend(disposable))
                .doOnSuccess(response -> logConfigComplete(response))
                .doOnSuccess(JSONObject::new)
                .doOnSuccess(response -> saveConfig(response))
                .doOnError(e -> logConfigError(e))
                .retryWhen(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        // Receives the delay in seconds before the next attempt and only logs it.
                        ConfigLogger.info("ConfigRequest: Retry in %d(s)", seconds);
                    }
                })
                .ignoreElement();
    }

    @SuppressWarnings("unused")
    private SingleSource<HashMap<String, String>> requestConfigPayload(Boolean online) throws Exception {
        // The online flag is not read; the payload differs only by the "config" usage tag.
        return buildParams("config");
    }

    @SuppressWarnings("unused")
    private static void logConfigSend(io.reactivex.disposables.Disposable disposable) throws Exception {
        ConfigLogger.debug("ConfigRequest: send");
    }

    @SuppressWarnings("unused")
    private static void logConfigComplete(String response) throws Exception {
        ConfigLogger.debug("ConfigRequest: complete " + response);
    }

    @SuppressWarnings("unused")
    private void saveConfig(String response) throws Exception {
        // Stores the raw response string, which has already passed the JSON parse above.
        configStorage.saveConfigWithVersion(response, true);
    }

    @SuppressWarnings("unused")
    private static void logConfigError(Throwable e) throws Exception {
        ConfigLogger.error("ConfigRequest: error");
    }

    public io.reactivex.Completable requestAdid() {
        // Unlike the other three calls, this one does not start with checkInternet. It begins from
        // the fixed "adid" usage, and the response is only logged, never stored.
        return Single.just("adid")
                .flatMap(usage -> buildParams(usage))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(payload -> sendRequest(payload))
                .doOnSubscribe(disposable -> logAdidSend(disposable))
                .doOnSuccess(response -> logAdidComplete(response))
                .doOnError(e -> logAdidError(e))
                .retryWhen(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        ConfigLogger.info("AdidRequest: Retry in %d(s)", seconds);
                    }
                })
                .ignoreElement();
    }

    @SuppressWarnings("unused")
    private SingleSource<String> sendRequest(HashMap<String, String> payload)
            throws Exception {
        // Does the same as buildRequest: it creates a new MultipartRequest for each attempt.
        return new MultipartRequest(context, client.getClient(), deviceInfoSerializer).sendWithParams(payload);
    }

    @SuppressWarnings("unused")
    private static void logAdidSend(io.reactivex.disposables.Disposable disposable) throws Exception {
        ConfigLogger.debug("AdidRequest: send");
    }

    @SuppressWarnings("unused")
    private static void logAdidComplete(String response) throws Exception {
        ConfigLogger.debug("AdidRequest: completed");
    }

    @SuppressWarnings("unused")
    private static void logAdidError(Throwable e) throws Exception {
        ConfigLogger.error("AdidRequest: error");
    }

    public io.reactivex.Completable requestCrossPromoConfig() {
        // Unlike requestConfig, there is no JSON parse step, so any successful body is saved as
        // is. There is also no send log.
        return checkInternet()
                .flatMap(online -> requestPromoPayload(online))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(payload -> buildRequest(payload))
                .doOnSuccess(response -> logCrossPromoComplete(response))
                .doOnSuccess(configStorage::saveCrossPromoConfig)
                .doOnError(e -> logCrossPromoError(e))
                .retryWhen(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        ConfigLogger.info("CrossPromoConfigRequest: Retry in %d(s)", seconds);
                    }
                })
                .ignoreElement();
    }

    @SuppressWarnings("unused")
    private SingleSource<HashMap<String, String>> requestPromoPayload(Boolean online) throws Exception {
        return buildParams("promo");
    }

    @SuppressWarnings("unused")
    private static void logCrossPromoComplete(String response) throws Exception {
        ConfigLogger.debug("CrossPromoConfigRequest: complete " + response);
    }

    @SuppressWarnings("unused")
    private static void logCrossPromoError(Throwable e) throws Exception {
        ConfigLogger.error("CrossPromoConfigRequest: error");

    }

    private Single<String> buildRequest(@NonNull HashMap<String, String> payload) {
        // A fresh MultipartRequest is made on each subscription, so every retry sends a newly
        // built request.
        return new MultipartRequest(context, client.getClient(), deviceInfoSerializer)
                .sendWithParams(payload);
    }

    public io.reactivex.Completable requestFirebaseConfig(@NonNull String firebaseConfig) {
        // The caller's string is added to the map after buildParams, and the server response is
        // discarded. Only errors are logged, and a retry rebuilds the map and adds the string
        // again.
        return checkInternet()
                .flatMap(online -> requestFirebasePayload(online))
                .map(payload -> addFirebaseKey(firebaseConfig, payload))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(payload -> buildRequest(payload))
                .doOnError(e -> logFirebaseError(e))
                .retryWhen(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        ConfigLogger.info("FirebaseConfigRequest: Retry in %d(s)", seconds);
                    }
                })
                .ignoreElement();
    }

    @SuppressWarnings("unused")
    private SingleSource<HashMap<String, String>> requestFirebasePayload(Boolean online) throws Exception {
        return buildParams("firebase_config");
    }

    @SuppressWarnings("unused")
    private static HashMap<String, String> addFirebaseKey(@NonNull String firebaseConfig, @NonNull HashMap<String, String> payload) throws Exception {
        // Mutates and returns the same map; any value already stored under "firebase_config" is
        // replaced.
        payload.put("firebase_config", firebaseConfig);
        return payload;
    }

    @SuppressWarnings("unused")
    private static void logFirebaseError(@NonNull Throwable e) throws Exception {
        ConfigLogger.error("Error on FirebaseConfigRequest");
    }
}
