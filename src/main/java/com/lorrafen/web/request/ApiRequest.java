/*
 * Base for HTTP requests that holds an OkHttpClient and a target URL. Subclasses build GET or POST
 * requests through the helpers and override send or sendWithParams.
 */
package com.lorrafen.web.request;

import io.reactivex.Single;

import java.util.HashMap;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiRequest {

    final OkHttpClient client;
    final String url;

    ApiRequest(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    /**
     * Both builders use FORCE_NETWORK, so a response is never served from OkHttp's cache.
     */
    Request buildPostRequest(RequestBody requestBody) {
        return new Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .post(requestBody)
                .build();
    }

    Request buildGetRequest() {
        return new Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .get()
                .build();
    }

    /**
     * Unless a subclass overrides it, the returned Single never emits or terminates.
     */
    public Single send() {
        return Single.never();
    }

    public Single<String> sendWithParams(HashMap<String, String> params) {
        return Single.never();
    }

}
