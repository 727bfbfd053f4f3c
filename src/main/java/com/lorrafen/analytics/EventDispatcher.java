package com.lorrafen.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.log.Log2;

import b.b.k.d;

import java.util.Map;

/**
 * Process-wide fan-out: events registered here are forwarded to every subscribed sink whose
 * service the event targets.
 */
public class EventDispatcher implements AnalyticsSink {
    @Nullable
    private static volatile EventDispatcher instance;

    /**
     * Double-checked locking; the volatile field makes the single instance visible to every
     * thread.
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
     * Primary and deferred events use separate streams, so each sink receives them through the
     * matching registerEvent or registerDeferredEvent.
     */
    private final d<Event> primaryEvents = d.b(50);
    private final d<Event> deferredEvents = d.b(50);

    private EventDispatcher() {
    }

    @Override
    public void registerEvent(@NonNull Event event) {
        // Emission is serialized per stream so concurrent callers never push into the same stream
        // at once.
        synchronized (primaryEvents) {
            Log2.debug("Register event %s", event);
            primaryEvents.a_(event);
        }
    }

    @Override
    public void registerDeferredEvent(@NonNull Event event) {
        synchronized (deferredEvents) {
            Log2.debug("Register event %s", event);
            deferredEvents.a_(event);
        }
    }

    /**
     * Each map key is the service name its sink is matched against, as produced by
     * AnalyticsServiceFactory.
     */
    public void subscribeAll(@NonNull Map<String, AnalyticsSink> sinks) {
        for (Map.Entry<String, AnalyticsSink> entry : sinks.entrySet()) {
            subscribe(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Filtering uses Event.isForService, so a sink only gets events that target its service.
     */
    public void subscribe(@NonNull String service, @NonNull AnalyticsSink analyticsSink) {
        primaryEvents
                .a(b.b.j.a_2.a())
                .a((Event event) -> matchesPrimary(service, event))
                .b(analyticsSink::registerEvent)
                .a((Throwable e) -> logPrimaryError(e))
                .m();

        deferredEvents
                .a(b.b.j.a_2.a())
                .a((Event event) -> matchesDeferred(service, event))
                .b((Event event) -> analyticsSink.registerDeferredEvent(event))
                .a((Throwable e) -> logDeferredError(e))
                .m();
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
