/*
 * Lists the config module's three load events, one constant per event name.
 */
package com.lorrafen.config.analytics;

/**
 * Events of the config module; the constant's name is the event name.
 */
enum ConfigEvent {
    ad_config_loaded,
    ad_crosspromo_config_loaded,
    ad_firebase_config_loaded
}
