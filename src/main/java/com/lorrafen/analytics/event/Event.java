package com.lorrafen.analytics.event;

import android.os.Bundle;

import com.lorrafen.analytics.AnalyticsSink;
import com.lorrafen.analytics.params.EventParam;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Analytics event with a name, string data and target services.
 */
public class Event {

    /**
     * Shared by all events in the process; each build() takes the next value, starting at 1.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    private String name;

    private Bundle data;

    private Set<String> services;

    private Event(final String name,
                  final Bundle data,
                  final Set<String> services) {

        this.name = name;
        // Null data becomes an empty Bundle, so hasData and equals never see null.
        this.data = data != null ? data : new Bundle();
        this.services = services;
    }

    /**
     * Create new event, object's string will be used as name.
     *
     * @param obj object to get string from
     * @return Builder
     */
    public static Builder of(final Object obj) {
        // String.valueOf turns a null obj into the name "null", so this path never fails the null
        // check in build().
        return named(String.valueOf(obj));
    }

    /**
     * Create new event with Builder object
     *
     * @param name event name
     * @return Builder
     */
    public static Builder named(final String name) {
        return new Builder(name);
    }

    public String getName() {
        return name;
    }

    public boolean hasData() {
        return data.size() > 0;
    }

    public Bundle getData() {
        return data;
    }

    public Set<String> getServices() {
        return services;
    }

    /**
     * "all" matches every service; build() adds it when no service was set.
     */
    public boolean isForService(String serviceName) {
        return services.contains(serviceName) || services.contains("all");
    }

    /**
     * Use this method to "reuse" events
     */
    public Builder withParam(final Enum param) {
        return withName(param.name());
    }

    /**
     * Use this method to "reuse" events
     */
    public Builder withName(final String name) {
        // The new Builder gets a copy of this event's Bundle, so data put through it, and the
        // seq_num its build() writes, leave this event as sent. Services are copied into a fresh
        // set.
        return new Builder(name, new Bundle(this.data))
                .setServices(services);
    }

    public void sendTo(AnalyticsSink analyticsSink) {
        analyticsSink.registerEvent(this);
    }

    public void sendToBackup(AnalyticsSink analyticsSink) {
        analyticsSink.registerDeferredEvent(this);
    }

    @Override
    public String toString() {
        return "Event{" +
                "mName='" + name + '\'' +
                ", mData=" + data +
                ", mServices=" + services +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Event event = (Event) o;
        // Data includes seq_num, so events from separate builds differ even with equal names and
        // content.
        return name.equals(event.name)
                && data.equals(event.data)
                && services.equals(event.services);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + data.hashCode();
        result = 31 * result + services.hashCode();
        return result;
    }

    public static class Builder {
        private String name;
        private Bundle data;
        private Set<String> services;

        private Builder(String name) {
            this(name, new Bundle());
        }

        private Builder(final String name,
                        final Bundle data) {

            this.name = name;
            this.data = data;
            this.services = new HashSet<>();
        }

        /**
         * Sets which services will receive this event
         *
         * @param types service types
         */
        public Builder setServices(Set<String> types) {
            // Replaces any earlier services rather than adding to them.
            services.clear();
            services.addAll(types);
            return this;
        }

        /**
         * Sets which service will receive this event
         */
        public Builder setService(final String name) {
            return setServices(name);
        }

        /**
         * Sets which services will receive this event
         */
        public Builder setServices(final String... names) {
            services.clear();
            Collections.addAll(services, names);
            return this;
        }

        /**
         * Adds string value. Input value will be converted to string
         *
         * @param key   key for value
         * @param value value
         */
        public Builder putData(String key, Object value) {
            // Values are stored as strings, so null becomes "null" and a repeated key overwrites
            // the earlier value.
            data.putString(key, String.valueOf(value));
            return this;
        }

        /**
         * Adds string value. Input value will be converted to string
         *
         * @param param parameter, name of the parameter's enum will be used as key
         * @param value value
         */
        public Builder putParam(final Enum param,
                                final Object value) {
            return putData(param.name(), value);
        }

        /**
         * Adds all input data and turns its values to strings
         *
         * @param data preformatted data
         */
        public Builder putAll(Map<String, ?> data) {
            for (Map.Entry<String, ?> entry : data.entrySet()) {
                putData(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * Builds and returns new analytics event with the next sequence number
         */
        public Event build() {

            // A null name throws NullPointerException before the counter advances.
            Objects.requireNonNull(name);

            // No explicit target means the event goes to every service.
            if (services.isEmpty()) {
                services.add("all");
            }

            // Written last, so it overrides any seq_num the caller put; every build advances the
            // counter, even on a reused Builder.
            putParam(EventParam.seq_num, sequence.incrementAndGet());

            // The read-only set is a view over the builder's own set, so a later setServices on
            // the same builder changes it.
            return new Event(name, data, Collections.unmodifiableSet(services));
        }
    }
}
