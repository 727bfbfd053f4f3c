package com.lorrafen.lifecycle.app;

import b.b.p;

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
    p<Integer> observeState();

    /***
     * Observe state changes.
     *
     * @return Observable of the following states:
     *          <ul>
     *          <li>foreground (101)</li>
     *          <li>background (100)</li>
     *          </ul>
     */
    p<Integer> observeStateChange(boolean emitOnSubscribe);
}
