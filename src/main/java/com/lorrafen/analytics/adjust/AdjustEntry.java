/*
 * Holds one Adjust event-table row; of the constructor's three values only the token is kept and
 * readable.
 */
package com.lorrafen.analytics.adjust;

/**
 * One row of the Adjust event table: the app's event name, its key and the Adjust event token.
 */
final class AdjustEntry {
    private final String adjustToken;

    AdjustEntry(String name, String key, String adjustToken) {
        this.adjustToken = adjustToken;
    }

    String getAdjustToken() {
        return adjustToken;
    }
}
