/*
 * OkHttp interceptor that sets the User-Agent header on each request, fetching it once.
 */
package com.lorrafen.web;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the device's user agent (NetworkClient.getUserAgent, read once) with every request.
 */
public class HeaderInterceptor implements Interceptor {

    private final Context context;
    private String userAgent;

    public HeaderInterceptor(Context context) {
        // Keeps the application context so the interceptor does not hold an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (userAgent == null) {
            // blockingGet waits on the request's thread until the value arrives.
            userAgent = NetworkClient.getUserAgent(context).blockingGet();
        }
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
