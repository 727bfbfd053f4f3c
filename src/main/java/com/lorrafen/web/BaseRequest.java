/*
 * Base for requests that share one Context and NetworkClient. It checks connectivity and starts a
 * parameter map holding the action and an old-user flag.
 */
package com.lorrafen.web;

import android.content.Context;

import io.reactivex.Single;

import com.lorrafen.web.log.Logger2;

import java.util.HashMap;

public class BaseRequest {

    protected static final int[] retryDelays = new int[]{3, 7, 15};

    protected final Context context;
    protected final NetworkClient client;
    private boolean oldUser;

    protected BaseRequest(Context context, NetworkClient client) {
        this.context = context;
        this.client = client;
    }

    protected Single<Boolean> checkInternet() {
        // Single.just reads connectivity when checkInternet is called, not on subscribe, so a
        // Single kept for later keeps the old answer.
        return Single.just(client.isNetworkAvailable())
                .doOnSuccess(BaseRequest::warnIfOffline);
    }

    private static void warnIfOffline(Boolean isOnline) throws Exception {
        if (!isOnline) {
            Logger2.warn("No Internet connection");
        }
    }

    protected Single<HashMap<String, String>> buildParams(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        // The flag is sent as "1" or "0", and each call builds a new map.
        params.put("is_old_user", oldUser ? "1" : "0");
        return Single.just(params);
    }
}
