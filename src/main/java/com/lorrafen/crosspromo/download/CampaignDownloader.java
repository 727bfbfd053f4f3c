package com.lorrafen.crosspromo.download;

import android.content.Context;

import com.lorrafen.web.NetworkClient;
import com.lorrafen.web.request.SimpleRequest;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * GETs campaign files and tracking urls with the module's client, off the main thread. Redirects are
 * not followed: a click's tracking url answers with the link to open in its Location header, and a
 * downloaded file is saved under the url it was requested with.
 */
public class CampaignDownloader {

    private final OkHttpClient client;

    public CampaignDownloader(Context context, NetworkClient networkClient) {
        client = networkClient.getClient().newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
    }

    /**
     * @return the response, unread: the caller closes its body
     */
    public Single<Response> download(String url) {
        return new SimpleRequest(client, url).send().subscribeOn(Schedulers.io());
    }
}
