/*
 * Process-wide hub that records events and fans them out to service sinks. Each registered event
 * goes into a bounded replay buffer. subscribe attaches a sink by filtering those buffers on the
 * service name and delivers on the computation scheduler. Because of the replay, a sink subscribed
 * late still receives up to the last 50 events of each kind.
 */
package com.lorrafen.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.log.Log2;

import io.reactivex.subjects.ReplaySubject;

import java.util.Map;

public class EventDispatcher implements AnalyticsSink {
    @Nullable
    private static volatile EventDispatcher instance;

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock once the
     * instance is set, and the second null check inside the lock stops two threads from both
     * creating an instance.
     */
    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Each new subscriber first receives up to the 50 most recent events; after 70 registrations,
     * a new sink sees events 21 to 70 and then the new ones.
     */
    private final ReplaySubject<Event> primaryEvents = ReplaySubject.createWithSize(50);
    private final ReplaySubject<Event> deferredEvents = ReplaySubject.createWithSize(50);

    private EventDispatcher() {
    }

    @Override
    public void registerEvent(@NonNull Event event) {
        // A subject needs serialized onNext calls, so concurrent registrations are serialized by
        // locking on the subject itself.
        synchronized (primaryEvents) {
            Log2.debug("Register event %s", event);
            primaryEvents.onNext(event);
        }
    }

    @Override
    public void registerDeferredEvent(@NonNull Event event) {
        synchronized (deferredEvents) {
            Log2.debug("Register event %s", event);
            deferredEvents.onNext(event);
        }
    }

    public void subscribeAll(@NonNull Map<String, AnalyticsSink> sinks) {
        for (Map.Entry<String, AnalyticsSink> entry : sinks.entrySet()) {
            subscribe(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Each call adds a new pair of subscriptions, so subscribing the same sink twice makes it
     * receive every matching event twice.
     */
    public void subscribe(@NonNull String service, @NonNull AnalyticsSink analyticsSink) {
        primaryEvents
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Event event) -> matchesPrimary(service, event))
                .doOnNext(analyticsSink::registerEvent)
                .doOnError((Throwable e) -> logPrimaryError(e))
                .subscribe();

        deferredEvents
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter((Event event) -> matchesDeferred(service, event))
                .doOnNext((Event event) -> analyticsSink.registerDeferredEvent(event))
                .doOnError((Throwable e) -> logDeferredError(e))
                .subscribe();
    }

    private static boolean matchesPrimary(String service, Event event) throws Exception {
        return event.isForService(service);
    }

    private static void logPrimaryError(Throwable e) throws Exception {
        Log2.logError(e.getMessage(), e);
    }

    private static boolean matchesDeferred(String service, Event event) throws Exception {
        return event.isForService(service);
    }

    private static void logDeferredError(Throwable e) throws Exception {
        Log2.logError(e.getMessage(), e);
    }
}
