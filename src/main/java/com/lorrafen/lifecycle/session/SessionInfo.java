package com.lorrafen.lifecycle.session;

import b.b.p;

/**
 * Read-only view of a session. State codes are the SessionRecord.STATE_* values.
 */
public interface SessionInfo {

    int getState();

    int getId();

    p<Integer> observeState();
}
