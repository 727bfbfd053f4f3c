/*
 * Names of the cross-promo analytics events passed to Event.of.
 */
package com.lorrafen.crosspromo.analytics;

enum CrossPromoEvent {
    ad_crosspromo_show,
    ad_crosspromo_click,
    ad_crosspromo_close,
    ad_crosspromo_missclick,
    ad_crosspromo_trackStatus,
    ad_crosspromo_showAppstore_error
}
