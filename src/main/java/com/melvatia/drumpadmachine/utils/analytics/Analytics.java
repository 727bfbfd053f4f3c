/*
 * Static helper that builds an event from a name and key/value pairs and sends it to the shared
 * EventDispatcher; the private constructor keeps the class from being instantiated.
 */
package com.melvatia.drumpadmachine.utils.analytics;

import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.analytics.event.Event;

/**
 * The app's analytics facade: each logged event goes to the modules' EventDispatcher, which passes
 * it on to the analytics services.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * Parameters are added in order, so a repeated key keeps the last value; a null array or null
     * entry adds nothing. Values are sent as strings.
     */
    public static void logEvent(String name, AnalyticsParams... params) {
        Event.Builder event = Event.named(name);
        if (params != null) {
            for (AnalyticsParams param : params) {
                if (param != null) {
                    event.putData(param.key, param.value);
                }
            }
        }
        // sendTo is the primary path, and no service is set; in the tests such events are held
        // until consent is given, unlike those sent with sendToBackup.
        event.build().sendTo(EventDispatcher.getInstance());
    }

    /**
     * One key/value parameter of an event.
     */
    public static class AnalyticsParams {
        private final String key;
        private final String value;

        private AnalyticsParams(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * The only way to create a parameter; the key and value are stored as given, without
         * checks.
         */
        public static AnalyticsParams of(String key, String value) {
            return new AnalyticsParams(key, value);
        }
    }
}
