/*
 * The Firebase instance is obtained synchronously in the constructor, so subscriptions can be
 * completed straight away, and each event's name and data Bundle are passed through unchanged.
 */
package com.lorrafen.analytics.firebase;

import android.content.Context;

import com.lorrafen.analytics.BaseAnalyticsService;
import com.lorrafen.analytics.event.Event;

/**
 * Service named "firebase"; sends each event to Firebase Analytics.
 */
public class FirebaseAnalytics extends BaseAnalyticsService {

    private final com.google.firebase.analytics.FirebaseAnalytics firebase;

    public FirebaseAnalytics(final Context context) {
        super("firebase");
        firebase = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
        subscriptions.onComplete();
    }

    @Override
    protected void sendEvent(final Event event) {
        super.sendEvent(event);
        firebase.logEvent(event.getName(), event.getData());
    }
}
