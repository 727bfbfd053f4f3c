package com.lorrafen.analytics;

import androidx.annotation.NonNull;

import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.log.Log2;
import com.lorrafen.consent.ConsentManager;

import b.b.k.b_2;
import b.b.k.f;
import b.b.s;

/**
 * Base for per-service sinks: deferred events are sent directly, primary events are held behind
 * consent; subclasses override shouldSend and sendEvent.
 */
public abstract class BaseAnalyticsService implements AnalyticsSink {
    private final String serviceName;
    private final f<Event> primarySubject;
    private final f<Event> deferredSubject;

    protected final b_2 subscriptions;

    protected BaseAnalyticsService(@NonNull String serviceName) {
        this.serviceName = serviceName;

        primarySubject = f.o();
        deferredSubject = f.o();

        subscriptions = b_2.f();
        subscriptions.b(this::subscribeEvents)
                .b(this::subscribeConsent)
                .a(this::onError)
                .e();
    }

    /**
     * Logs the failure, then signals both event subjects.
     */
    private void onError(Throwable e) throws Exception {
        Log2.logError(e.getMessage(), e);
        primarySubject.a();
        deferredSubject.a();
    }

    private void subscribeEvents() {
        deferredSubject
                .a(this::shouldSend)
                .b(this::sendEvent)
                .m();
    }

    // Primary events are only sent once consent reaches the granted level
    private void subscribeConsent() {
        ConsentManager.observeConsentState()
                .a(BaseAnalyticsService::isConsentGranted)
                .c(this::gateEvents)
                .a(this::shouldSend)
                .b(this::sendEvent)
                .m();
    }

    private static boolean isConsentGranted(Integer integer) throws Exception {
        // Values of 101 and above count as granted, e.g. 100 is filtered out.
        return integer >= 101;
    }

    /**
     * The consent value itself is not used; it only selects primarySubject as the source of events
     * to send.
     */
    private s gateEvents(Integer integer) throws Exception {
        return primarySubject;
    }

    @Override
    public final void registerEvent(@NonNull Event event) {
        primarySubject.a_(event);
    }

    @Override
    public final void registerDeferredEvent(@NonNull Event event) {
        deferredSubject.a_(event);
    }

    /**
     * Only logs; subclasses override to deliver the event.
     */
    protected void sendEvent(@NonNull Event event) {
        Log2.debug("Sending event %s to %s", event.getName(), serviceName);
    }

    /**
     * Accepts every event unless a subclass overrides it.
     */
    protected boolean shouldSend(@NonNull Event event) {
        return true;
    }
}
