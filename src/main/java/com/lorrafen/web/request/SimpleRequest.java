package com.lorrafen.web.request;

import b.b.v;
import b.b.w;
import b.b.y;

import com.lorrafen.web.logging.Logger2;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET to the given URL.
 */
public class SimpleRequest extends ApiRequest {

    public SimpleRequest(OkHttpClient client, String url) {
        super(client, url);
    }

    @Override
    public v<Response> send() {
        return v.a((y<Response>) emitter ->
                executeSimple(emitter));
    }

    private void executeSimple(w emitter) throws Exception {
        Logger2.info("Sending simple request %s", url);
        deliverSimpleResponse(emitter, buildGetRequest());
    }

    /**
     * The Response is handed over unread and unclosed, so whoever receives it owns closing its
     * body.
     */
    private void deliverSimpleResponse(w<Response> emitter, Request request) throws IOException {
        emitter.a(client.newCall(request).execute());
    }
}
