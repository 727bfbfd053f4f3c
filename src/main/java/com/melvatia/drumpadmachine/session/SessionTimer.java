/*
 * Contract for named session timers: read a duration by name, or reset.
 */
package com.melvatia.drumpadmachine.session;

public interface SessionTimer {
    long getDuration(final String timerName);

    void reset();
}
