/*
 * Read-only view of one A/B test entry: its name, the group it was assigned, and the events to
 * report for it.
 */
package com.lorrafen.abtest.config;

import androidx.annotation.NonNull;

import com.lorrafen.analytics.event.Event;

import java.util.List;

public interface AbTest {
    @NonNull
    String getName();

    @NonNull
    String getGroup();

    @NonNull
    List<Event> getServerEvents();
}
