/*
 * Receiver of analytics events, with separate entry points for immediate and deferred delivery.
 */
package com.lorrafen.analytics;

import androidx.annotation.NonNull;

import com.lorrafen.analytics.event.Event;

public interface AnalyticsSink {
    void registerEvent(@NonNull Event event);
    void registerDeferredEvent(@NonNull Event event);
}
