/*
 * Builds one sink for each of three services, keyed by its AnalyticsService name.
 */
package com.lorrafen.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorrafen.analytics.adjust.AdjustAnalytics;
import com.lorrafen.analytics.facebook.FacebookAnalytics;
import com.lorrafen.analytics.firebase.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsServiceFactory {
    @NonNull
    public static Map<String, AnalyticsSink> createServices(@NonNull Context context) {
        // Each call creates a new map and new sink instances, so two calls give two independent
        // sets. The keys are the service names that EventDispatcher.subscribeAll passes on as
        // filters.
        Map<String, AnalyticsSink> services = new HashMap<>();
        services.put(AnalyticsService.ADJUST, new AdjustAnalytics(context));
        services.put(AnalyticsService.FIREBASE, new FirebaseAnalytics(context));
        services.put(AnalyticsService.FACEBOOK, new FacebookAnalytics(context));
        return services;
    }
}
