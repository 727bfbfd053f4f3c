/*
 * Names the four columns of the Adjust event CSV, in order.
 */
package com.lorrafen.analytics.adjust;

/**
 * Columns of assets/sdk/analytics_events.csv, in the file's order.
 */
enum CsvColumn {
    NAME,
    KEY,
    ADJUST_TOKEN,
    ADJUST_TOKEN_REL
}
