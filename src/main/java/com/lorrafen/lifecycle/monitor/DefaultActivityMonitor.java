/*
 * Implements the empty ActivityMonitor type and only keeps the ActivityTracker it is given, with
 * no behaviour of its own.
 */
package com.lorrafen.lifecycle.monitor;

import com.lorrafen.lifecycle.tracking.ActivityTracker;

@SuppressWarnings("WeakerAccess")
public class DefaultActivityMonitor implements ActivityMonitor {

    private final ActivityTracker tracker;

    public DefaultActivityMonitor(ActivityTracker tracker) {
        this.tracker = tracker;
    }
}
