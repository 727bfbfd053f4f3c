package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Adjust SDK's event (its server can't be had here): an event token with
 * callback parameters.
 */
public class AdjustEvent {

    final String eventToken;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /**
     * Adjust event tokens are six characters long.
     */
    public boolean isValid() {
        return eventToken != null && eventToken.length() == 6;
    }

    public void addCallbackParameter(String key, String value) {
        // Any pair kept; the real SDK rejects empty keys or values.
        callbackParameters.put(key, value);
    }
}
