/*
 * Builds two OkHttp clients from the module's network client and wraps a GET on either in a Single
 * run on the IO scheduler; download uses the no-redirect copy, downloadFile the original.
 */
package com.lorrafen.crosspromo.download;

import android.content.Context;

import com.lorrafen.web.NetworkClient;
import com.lorrafen.web.request.SimpleRequest;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * GETs campaign files and tracking urls with the module's client, off the main thread. A tracking
 * url's redirect is not followed: a click's tracking url answers with the link to open in its
 * Location header. A file's redirect is followed; the file is saved under the url first requested.
 */
public class CampaignDownloader {

    private final OkHttpClient client;
    private final OkHttpClient fileClient;

    public CampaignDownloader(Context context, NetworkClient networkClient) {
        fileClient = networkClient.getClient();
        // newBuilder keeps the base client's settings and only turns off redirects, so a 3xx reply
        // reaches the caller with its Location header intact.
        client = fileClient.newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
    }

    /**
     * @return the response, unread: the caller closes its body
     */
    public Single<Response> download(String url) {
        // subscribeOn moves the request off the subscribing thread onto Schedulers.io.
        return new SimpleRequest(client, url).send().subscribeOn(Schedulers.io());
    }

    /**
     * @return the file's response after any redirects, unread: the caller closes its body
     */
    public Single<Response> downloadFile(String url) {
        return new SimpleRequest(fileClient, url).send().subscribeOn(Schedulers.io());
    }
}
