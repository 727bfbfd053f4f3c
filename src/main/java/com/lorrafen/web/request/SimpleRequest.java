/*
 * Performs a plain GET against the given URL and emits the raw OkHttp Response on subscription.
 */
package com.lorrafen.web.request;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.lorrafen.web.log.Logger2;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SimpleRequest extends ApiRequest {

    public SimpleRequest(OkHttpClient client, String url) {
        super(client, url);
    }

    @Override
    public Single<Response> send() {
        return Single.create(emitter ->
                executeSimple(emitter));
    }

    private void executeSimple(SingleEmitter emitter) throws Exception {
        Logger2.info("Sending simple request %s", url);
        deliverSimpleResponse(emitter, buildGetRequest());
    }

    private void deliverSimpleResponse(SingleEmitter<Response> emitter, Request request) throws IOException {
        // The Response is emitted unclosed and without any status check, so the subscriber reads
        // and closes it. An IOException from execute() reaches onError instead.
        emitter.onSuccess(client.newCall(request).execute());
    }
}
