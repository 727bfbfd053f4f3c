/*
 * Builds cross-promo analytics events for a campaign and sends them to the shared EventDispatcher,
 * attaching the campaign id, the app and the impression count stored in CrossPromoPrefs. A
 * campaign with an empty id produces no event. trackClick and trackMissClick share the clicked
 * flag and the click time, so a miss-click is reported only when it follows a recorded click
 * closely in time.
 */
package com.lorrafen.crosspromo.analytics;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.params.EventParam;
import com.lorrafen.crosspromo.CrossPromoPrefs;
import com.lorrafen.crosspromo.model.Campaign;

public class AnalyticsTracker {

    private final CrossPromoPrefs settings;
    private final EventDispatcher analytics;
    /**
     * Time of the last trackClick on the SystemClock.elapsedRealtime clock; it is meaningful only
     * while clicked is true.
     */
    private long clickTime;
    private boolean clicked;

    public AnalyticsTracker(CrossPromoPrefs settings) {
        this.analytics = EventDispatcher.getInstance();
        this.settings = settings;
        this.clicked = false;
    }

    public void trackShow(Campaign campaign) {
        if (TextUtils.isEmpty(campaign.getId())) {
            return;
        }
        // blockingFirst waits on the calling thread until the stored impression count is emitted;
        // every event below reads the count the same way.
        Event.of(CrossPromoEvent.ad_crosspromo_show)
                .putParam(EventParam.id, campaign.getId())
                .putParam(EventParam.app, campaign.getApp())
                .putParam(EventParam.count, String.valueOf(settings.getImpressions(campaign.getId()).blockingFirst()))
                .build()
                .sendTo(analytics);
    }

    public void trackClick(Campaign campaign) {
        // The click is recorded before the id check, so a campaign with an empty id still arms
        // trackMissClick even though no click event is sent.
        clicked = true;
        clickTime = now();
        if (TextUtils.isEmpty(campaign.getId())) {
            return;
        }
        Event.of(CrossPromoEvent.ad_crosspromo_click)
                .putParam(EventParam.id, campaign.getId())
                .putParam(EventParam.app, campaign.getApp())
                .putParam(EventParam.count, String.valueOf(settings.getImpressions(campaign.getId()).blockingFirst()))
                .build()
                .sendTo(analytics);
    }

    public void trackClose(Campaign campaign) {
        if (TextUtils.isEmpty(campaign.getId())) {
            return;
        }
        Event.of(CrossPromoEvent.ad_crosspromo_close)
                .putParam(EventParam.id, campaign.getId())
                .putParam(EventParam.app, campaign.getApp())
                .putParam(EventParam.count, String.valueOf(settings.getImpressions(campaign.getId()).blockingFirst()))
                .build()
                .sendTo(analytics);
    }

    /**
     * Reports a miss-click when called less than 2000 ms after the last trackClick: a click at
     * 10000 and a call at 11500 gives 1500 and sends the event, while a call at 12500 sends
     * nothing. The click state is then cleared either way, unless the id is empty, which returns
     * before the reset and leaves the click armed.
     */
    public void trackMissClick(Campaign campaign) {
        if (!clicked) {
            return;
        }
        if (TextUtils.isEmpty(campaign.getId())) {
            return;
        }
        if (elapsedSince(clickTime) < 2000) {
            Event.of(CrossPromoEvent.ad_crosspromo_missclick)
                    .putParam(EventParam.id, campaign.getId())
                    .putParam(EventParam.app, campaign.getApp())
                    .putParam(EventParam.count, String.valueOf(settings.getImpressions(campaign.getId()).blockingFirst()))
                    .build()
                    .sendTo(analytics);
        }
        resetClick();
    }

    private void resetClick() {
        clickTime = 0;
        clicked = false;
    }

    /**
     * statusCode is the HTTP code, or -1 together with error -1 when the request failed.
     */
    public void trackStatus(Campaign campaign, int statusCode, int errorCode) {
        if (TextUtils.isEmpty(campaign.getId())) {
            return;
        }
        Event.of(CrossPromoEvent.ad_crosspromo_trackStatus)
                .putParam(EventParam.id, campaign.getId())
                .putParam(EventParam.app, campaign.getApp())
                .putParam(EventParam.count, String.valueOf(settings.getImpressions(campaign.getId()).blockingFirst()))
                .putParam(EventParam.statusCode, String.valueOf(statusCode))
                .putParam(EventParam.errorCode, String.valueOf(errorCode))
                .build()
                .sendTo(analytics);
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }

    private long elapsedSince(long startTime) {
        return now() - startTime;
    }
}
