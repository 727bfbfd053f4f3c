/*
 * Read-only view of one session: its state code, its id and a stream of its state changes.
 */
package com.lorrafen.lifecycle.session;

import io.reactivex.Observable;

public interface SessionInfo {

    int getState();

    int getId();

    Observable<Integer> observeState();
}
