/*
 * Builds one OkHttp client per instance with a header interceptor, a small disk cache and fixed
 * timeouts, and adds full body logging only in debuggable builds. It also answers connectivity
 * questions through the system ConnectivityManager. A user-agent lookup falls back to the system
 * http.agent property.
 */
package com.lorrafen.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.lorrafen.util.AppInfo;
import com.lorrafen.web.log.Logger2;
import com.lorrafen.web.network.NetworkStatusSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkClient {

    private final ConnectivityManager connectivityManager;
    private final HeaderInterceptor headerInterceptor;
    private final Cache cache;
    private final OkHttpClient client;
    private final boolean debug;

    /**
     * The cache sits in the app cache directory under cacheDirName and holds at most 1024 * 1024 =
     * 1,048,576 bytes. debug must be set before buildClient runs, because buildClient reads it.
     */
    public NetworkClient(Context context, String cacheDirName) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        headerInterceptor = new HeaderInterceptor(context);
        cache = new Cache(new File(context.getCacheDir(), cacheDirName), 1024 * 1024);
        debug = AppInfo.isDebuggable(context);

        client = buildClient();
    }

    public OkHttpClient getClient() {
        return client;
    }

    private OkHttpClient buildClient() {
        // Connect and read time out after 5 s and 5.5 s. Application interceptors run in the order
        // they were added, so the logger sees requests with the headers already added.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5_000, TimeUnit.MILLISECONDS)
                .readTimeout(5_500, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInterceptor)
                .cache(cache);

        if (debug) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        return builder.build();
    }

    /**
     * @return true if network is available to use
     */
    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, which gives false.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return observable for network status changes
     */
    public Observable<Integer> observeNetworkState() {
        // Each call wraps a new NetworkStatusSource around the same ConnectivityManager.
        return Observable.create(new NetworkStatusSource(connectivityManager));
    }

    /**
     * @param context for system access
     * @return {@link Single} with user agent
     * or system value on error or timeout
     */
    public static Single<String> getUserAgent(Context context) {
        // The read is limited to 500 ms; a timeout or a failure yields the system http.agent
        // property instead.
        return Single.fromCallable(() -> readUserAgent(context))
                .timeout(500, TimeUnit.MILLISECONDS)
                .onErrorReturnItem(System.getProperty("http.agent"))
                .doOnError(NetworkClient::logUserAgentError)
                .onErrorReturnItem("");
    }

    private static String readUserAgent(Context context) throws Exception {
        String userAgent;
        // From API 17 the default agent is read without a WebView; older versions create a WebView
        // only to read its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            userAgent = new WebView(context).getSettings().getUserAgentString();
        }
        return userAgent;
    }

    private static void logUserAgentError(Throwable throwable) throws Exception {
        Logger2.error("Error on getting WebViewUserAgent", throwable);
    }
}
