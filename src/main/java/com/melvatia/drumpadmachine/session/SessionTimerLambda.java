/*
 * Holds a reference to one DefaultSessionTimer and exposes nothing else.
 */
package com.melvatia.drumpadmachine.session;

public final class SessionTimerLambda {
    private final DefaultSessionTimer timer;

    public SessionTimerLambda(DefaultSessionTimer timer) {
        this.timer = timer;
    }
}
