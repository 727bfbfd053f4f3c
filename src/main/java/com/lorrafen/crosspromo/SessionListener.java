/*
 * A single-method callback, package-private to cross-promo, receiving each SessionInfo.
 */
package com.lorrafen.crosspromo;

import com.lorrafen.lifecycle.session.SessionInfo;

/**
 * Told of each started session, before a shown promo is dismissed and campaigns are pre-cached.
 */
interface SessionListener {

    void onSessionUpdated(SessionInfo session);
}
