package com.lorrafen.config.request;

import android.content.Context;

import androidx.annotation.NonNull;

import b.b.d.f;
import b.b.d.g;
import b.b.v;
import b.b.z;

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

/**
 * Builds the config, adid, cross-promo and Firebase config requests. Each one posts a multipart
 * payload made by buildParams.
 */
public class ConfigRequests extends BaseRequest {
    private final ConfigStorage config;
    private final DeviceInfoSerializer deviceInfoSerializer;

    public ConfigRequests(@NonNull Context context, @NonNull NetworkClient client, @NonNull ConfigStorage config) {
        super(context, client);
        this.config = config;
        deviceInfoSerializer = new DeviceInfoSerializer(new DeviceInfo(context));
    }

    public b.b.b_2 requestConfig() {
        // Checks connectivity, sends the "config" params and stores the reply; errors are logged
        // and then retried with retryDelays. JSONObject::new throws JSONException on malformed
        // text. The raw string, not the parsed object, is what saveConfig stores.
        return checkInternet()
                .a((g<Boolean, z<HashMap<String, String>>>) b -> requestConfigPayload(b))
                .b(b.b.j.a_2.b())
                .a((g<HashMap<String, String>, z<String>>) payload -> buildRequest(payload))
                .a((f<b.b.b.b_2>) disposable -> logConfigSend(disposable))
                .b(s -> logConfigComplete(s))
                .b((f<String>) JSONObject::new)
                .b(s -> saveConfig(s))
                .c(e -> logConfigError(e))
                .e(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        ConfigLogger.info("ConfigRequest: Retry in %d(s)", seconds);
                    }
                })
                .e();
    }

    @SuppressWarnings("unused")
    private z<HashMap<String, String>> requestConfigPayload(Boolean enabled) throws Exception {
        // The connectivity flag is ignored; the payload is always the "config" params.
        return buildParams("config");
    }

    @SuppressWarnings("unused")
    private static void logConfigSend(b.b.b.b_2 disposable) throws Exception {
        ConfigLogger.debug("ConfigRequest: send");
    }

    @SuppressWarnings("unused")
    private static void logConfigComplete(String s) throws Exception {
        // The whole response body goes to the debug log.
        ConfigLogger.debug("ConfigRequest: complete " + s);
    }

    @SuppressWarnings("unused")
    private void saveConfig(String s) throws Exception {
        config.saveConfig(s, true);
    }

    @SuppressWarnings("unused")
    private static void logConfigError(Throwable e) throws Exception {
        ConfigLogger.error("ConfigRequest: error");
    }

    public b.b.b_2 requestAdid() {
        // Unlike the other requests, this one starts from the constant "adid" with no internet
        // check.
        return v.b("adid")
                .a((g<String, z<HashMap<String, String>>>) usage -> buildParams(usage))
                .b(b.b.j.a_2.b())
                .a((g<HashMap<String, String>, z<String>>) payload -> sendRequest(payload))
                .a((f<b.b.b.b_2>) disposable -> logAdidSend(disposable))
                .b(s -> logAdidComplete(s))
                .c(e -> logAdidError(e))
                .e(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        ConfigLogger.info("AdidRequest: Retry in %d(s)", seconds);
                    }
                })
                .e();
    }

    @SuppressWarnings("unused")
    private z<String> sendRequest(HashMap<String, String> payload)
            throws Exception {
        // Each call builds a new MultipartRequest, just as buildRequest does.
        return new MultipartRequest(context, client.getClient(), deviceInfoSerializer).send(payload);
    }

    @SuppressWarnings("unused")
    private static void logAdidSend(b.b.b.b_2 disposable) throws Exception {
        ConfigLogger.debug("AdidRequest: send");
    }

    @SuppressWarnings("unused")
    private static void logAdidComplete(String s) throws Exception {
        ConfigLogger.debug("AdidRequest: completed");
    }

    @SuppressWarnings("unused")
    private static void logAdidError(Throwable e) throws Exception {
        ConfigLogger.error("AdidRequest: error");
    }

    public b.b.b_2 requestCrossPromoConfig() {
        // The reply is passed to saveCrossPromoConfig as is, with no JSON check first.
        return checkInternet()
                .a((g<Boolean, z<HashMap<String, String>>>) b -> requestPromoPayload(b))
                .b(b.b.j.a_2.b())
                .a((g<HashMap<String, String>, z<String>>) payload -> buildRequest(payload))
                .b(s -> logCrossPromoComplete(s))
                .b((f<String>) config::saveCrossPromoConfig)
                .c(e -> logCrossPromoError(e))
                .e(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        ConfigLogger.info("CrossPromoConfigRequest: Retry in %d(s)", seconds);
                    }
                })
                .e();
    }

    @SuppressWarnings("unused")
    private z<HashMap<String, String>> requestPromoPayload(Boolean enabled) throws Exception {
        return buildParams("promo");
    }

    @SuppressWarnings("unused")
    private static void logCrossPromoComplete(String s) throws Exception {
        ConfigLogger.debug("CrossPromoConfigRequest: complete " + s);
    }

    @SuppressWarnings("unused")
    private static void logCrossPromoError(Throwable e) throws Exception {
        ConfigLogger.error("CrossPromoConfigRequest: error");

    }

    private v<String> buildRequest(@NonNull HashMap<String, String> payload) {
        // A new MultipartRequest per call, so sends share no request object.
        return new MultipartRequest(context, client.getClient(), deviceInfoSerializer)
                .send(payload);
    }

    public b.b.b_2 requestFirebaseConfig(@NonNull String server) {
        // The response is neither logged on success nor stored here; only errors are logged before
        // a retry.
        return checkInternet()
                .a((g<Boolean, z<HashMap<String, String>>>) b -> throwIfOffline(b))
                .d(payload -> addFirebaseKey(server, payload))
                .b(b.b.j.a_2.b())
                .a((g<HashMap<String, String>, z<String>>) payload -> buildRequest(payload))
                .c(e -> logFirebaseError(e))
                .e(new RetryWithDelay(retryDelays) {
                    @Override
                    public void onRetry(int seconds) {
                        ConfigLogger.info("FirebaseConfigRequest: Retry in %d(s)", seconds);
                    }
                })
                .e();
    }

    @SuppressWarnings("unused")
    private z<HashMap<String, String>> throwIfOffline(Boolean enabled) throws Exception {
        // Ignores the Boolean and only builds the "firebase_config" params.
        return buildParams("firebase_config");
    }

    @SuppressWarnings("unused")
    private static HashMap addFirebaseKey(@NonNull String server, @NonNull HashMap<String, String> payload) throws Exception {
        // HashMap.put replaces any value already under "firebase_config". The map is changed in
        // place and the same instance is returned.
        payload.put("firebase_config", server);
        return payload;
    }

    @SuppressWarnings("unused")
    private static void logFirebaseError(@NonNull Throwable e) throws Exception {
        ConfigLogger.error("Error on FirebaseConfigRequest");
    }
}
