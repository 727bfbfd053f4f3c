package com.lorrafen.analytics.firebase;

import android.content.Context;

import com.lorrafen.analytics.BaseAnalyticsService;
import com.lorrafen.analytics.event.Event;

/**
 * Service named "firebase"; sendEvent adds nothing to the base class behaviour.
 */
public class FirebaseAnalytics extends BaseAnalyticsService {

    public FirebaseAnalytics(final Context context) {
        super("firebase");
        subscriptions.onComplete();
    }

    @Override
    protected void sendEvent(final Event event) {
        super.sendEvent(event);
    }
}
