/*
 * Sends tracking requests for a campaign's impression and redirect URLs through CampaignDownloader
 * and reports each outcome to AnalyticsTracker.trackStatus: the HTTP code with error 0 on success,
 * or -1 and -1 on failure. trackImpression runs on its own, while trackRedirect returns a Single
 * that does nothing until the caller subscribes.
 */
package com.lorrafen.crosspromo;

import android.text.TextUtils;

import io.reactivex.Single;

import com.lorrafen.crosspromo.analytics.AnalyticsTracker;
import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.download.CampaignDownloader;
import com.lorrafen.crosspromo.model.Campaign;

import okhttp3.Response;

class ImpressionTracker {

    private final AnalyticsTracker tracker;
    private final CampaignDownloader client;

    ImpressionTracker(AnalyticsTracker tracker, CampaignDownloader client) {
        this.tracker = tracker;
        this.client = client;
    }

    /**
     * onErrorReturnItem(-1) ends the chain normally after the error has been logged and tracked,
     * so the bare subscribe() never receives an error. An empty impression URL sends no request
     * and no event.
     */
    void trackImpression(Campaign campaign) {
        if (TextUtils.isEmpty(campaign.getImpressionUrl())) {
            return;
        }
        client.download(campaign.getImpressionUrl())
                .doOnSuccess(response -> {
                    if (response.body() != null) {
                        response.close();
                    }
                })
                .map(Response::code)
                .doOnSuccess(code -> tracker.trackStatus(campaign, code, 0))
                .doOnError(throwable -> {
                    CrossPromoLog.error("Error on trackImpression" + throwable.getLocalizedMessage());
                    tracker.trackStatus(campaign, -1, -1);
                })
                .onErrorReturnItem(-1)
                .subscribe();
    }

    /**
     * Emits the response's Location header, or an empty string when it has none. An empty redirect
     * URL fails at once with no request or status event, and other errors are tracked and then
     * passed on to the subscriber.
     */
    Single<String> trackRedirect(Campaign campaign) {
        if (TextUtils.isEmpty(campaign.getRedirectUrl())) {
            return Single.error(new IllegalStateException("No redirect url"));
        }
        return client.download(campaign.getRedirectUrl())
                .doOnSuccess(response -> {
                    if (response.body() != null) {
                        response.close();
                    }
                })
                .doOnSuccess(response -> tracker.trackStatus(campaign, response.code(), 0))
                .map(response -> response.header("Location", ""))
                .doOnError(throwable -> {
                    CrossPromoLog.error("Error on trackImpression" + throwable.getLocalizedMessage());
                    tracker.trackStatus(campaign, -1, -1);
                });
    }
}
