/*
 * Sends one analytics event for each of three config loads, each carrying the elapsed time since a
 * given start. The duration is formatted by TimeFormat with the STEP_05S step and sent to the
 * shared EventDispatcher sink.
 */
package com.lorrafen.config.analytics;

import android.os.SystemClock;

import com.lorrafen.analytics.AnalyticsSink;
import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.params.EventParam;
import com.lorrafen.analytics.params.TimeFormat;
import com.lorrafen.analytics.params.TimeStep;

public class ConfigLoadTracker {
    private final AnalyticsSink analytics = EventDispatcher.getInstance();

    public ConfigLoadTracker() {
    }

    public void trackConfigLoaded(long startTime) {
        // The end time uses the elapsedRealtime clock, so startTime must come from
        // SystemClock.elapsedRealtime too, or the duration is meaningless.
        long endTime = SystemClock.elapsedRealtime();
        Event.of(ConfigEvent.ad_config_loaded)
                .putParam(EventParam.time_05s, TimeFormat.formatDuration(startTime, endTime, TimeStep.STEP_05S))
                .build()
                .sendTo(analytics);
    }

    public void trackCrossPromoConfigLoaded(long startTime) {
        long endTime = SystemClock.elapsedRealtime();
        Event.of(ConfigEvent.ad_crosspromo_config_loaded)
                .putParam(EventParam.time_05s, TimeFormat.formatDuration(startTime, endTime, TimeStep.STEP_05S))
                .build()
                .sendTo(analytics);
    }

    public void trackFirebaseConfigLoaded(long startTime) {
        long endTime = SystemClock.elapsedRealtime();
        Event.of(ConfigEvent.ad_firebase_config_loaded)
                .putParam(EventParam.time_05s, TimeFormat.formatDuration(startTime, endTime, TimeStep.STEP_05S))
                .build()
                .sendTo(analytics);
    }
}
