/*
 * Supplies a stream of session records and whether the current session is active.
 */
package com.lorrafen.lifecycle.session;

import io.reactivex.Observable;

public interface SessionProvider {

    Observable<SessionInfo> observeSession();

    boolean isActive();
}
