/*
 * Value object with final fields for one A/B test. The constructor is private, so instances come
 * only from the nested builder: it collects a name, a group and events, then build() wraps them.
 * AbTestDeserializerV1 is the builder's user in this package.
 */
package com.lorrafen.abtest.config;

import androidx.annotation.NonNull;

import com.lorrafen.analytics.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbTestImpl implements AbTest {
    private final String name;
    private final String group;
    private final List<Event> serverEvents;

    private AbTestImpl(String name, String group, List<Event> serverEvents) {
        this.name = name;
        this.group = group;
        this.serverEvents = serverEvents;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String getGroup() {
        return group;
    }

    @NonNull
    @Override
    public List<Event> getServerEvents() {
        // Returns this list itself rather than a copy, so edits made by callers change the test.
        return serverEvents;
    }

    @Override
    public String toString() {
        return "AbTestImpl{" +
                "name='" + name + '\'' +
                ", group='" + group + '\'' +
                ", serverEvents=" + serverEvents +
                '}';
    }

    public static class AbTestBuilder {
        private String name;
        private String group;
        /**
         * Starts empty so that build() without addServerEvents yields a test with no events rather
         * than a null list.
         */
        private List<Event> serverEvents = new ArrayList<>();

        /**
         * Package-private, so only code in this package can start a builder.
         */
        AbTestBuilder() {
        }

        @NonNull
        AbTestImpl build() {
            // The test receives this builder's own list, so events added after build() also appear
            // in the built test.
            return new AbTestImpl(name, group, serverEvents);
        }

        @NonNull
        AbTestBuilder setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        @NonNull
        AbTestBuilder setGroup(@NonNull String group) {
            this.group = group;
            return this;
        }

        @NonNull
        AbTestBuilder addServerEvents(@NonNull Event[] events) {
            // Appends rather than replaces: calls with arrays of 2 and then 3 events give a list
            // of 5.
            serverEvents.addAll(Arrays.asList(events));
            return this;
        }
    }
}
