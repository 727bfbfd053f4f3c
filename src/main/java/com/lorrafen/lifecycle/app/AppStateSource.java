package com.lorrafen.lifecycle.app;

import io.reactivex.Observable;

/***
 * Base app event source
 */
public interface AppStateSource {

    /***
     * Observe application state.
     *
     * @return Observable of the following states:
     *          <ul>
     *          <li>background (100)</li>
     *          <li>foreground (101)</li>
     *          </ul>
     */
    Observable<Integer> observeState();

    /***
     * Observe state changes.
     *
     * @return Observable of the following states:
     *          <ul>
     *          <li>foreground (101)</li>
     *          <li>background (100)</li>
     *          </ul>
     */
    Observable<Integer> observeStateChange(boolean emitOnSubscribe);
}
