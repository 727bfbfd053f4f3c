/*
 * Base for per-service sinks. Incoming events are buffered in two single-subscriber subjects and
 * forwarded to sendEvent after shouldSend approves them. Deferred events flow once subscriptions
 * completes. Primary events also wait for the first consent state that passes isConsentGranted.
 * The subscriptions field is protected, so subclasses can complete it to start delivery or fail it
 * to stop.
 */
package com.lorrafen.analytics;

import androidx.annotation.NonNull;

import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.log.Log2;
import com.lorrafen.consent.ConsentManager;

import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.UnicastSubject;
import io.reactivex.ObservableSource;

public abstract class BaseAnalyticsService implements AnalyticsSink {
    private final String serviceName;
    /**
     * UnicastSubject buffers events until its single subscriber arrives, so events registered
     * before setup are kept, and a second subscriber is refused with an error.
     */
    private final UnicastSubject<Event> primarySubject;
    private final UnicastSubject<Event> deferredSubject;

    protected final CompletableSubject subscriptions;

    protected BaseAnalyticsService(@NonNull String serviceName) {
        this.serviceName = serviceName;

        primarySubject = UnicastSubject.create();
        deferredSubject = UnicastSubject.create();

        subscriptions = CompletableSubject.create();
        // Completion wires both pipelines, the deferred one first and then the consent-gated
        // primary one; an error instead ends both subjects through onError.
        subscriptions.doOnComplete(this::subscribeEvents)
                .doOnComplete(this::subscribeConsent)
                .doOnError(this::onError)
                .subscribe();
    }

    private void onError(Throwable e) throws Exception {
        Log2.logError(e.getMessage(), e);
        // Completing both subjects makes later register calls have no effect, since a subject
        // ignores items after it has terminated.
        primarySubject.onComplete();
        deferredSubject.onComplete();
    }

    private void subscribeEvents() {
        deferredSubject
                .filter(this::shouldSend)
                .doOnNext(this::sendEvent)
                .subscribe();
    }

    // Primary events are only sent once consent reaches the granted level
    private void subscribeConsent() {
        ConsentManager.observeConsentState()
                .filter(BaseAnalyticsService::isConsentGranted)
                .take(1L) // primarySubject takes one subscriber: a later 101 -> 102 change must not re-subscribe
                .flatMap(this::gateEvents)
                .filter(this::shouldSend)
                .doOnNext(this::sendEvent)
                .subscribe();
    }

    private static boolean isConsentGranted(Integer consentState) throws Exception {
        // States of 101 and above open the gate; a state of 100 keeps primary events buffered.
        return consentState >= 101;
    }

    private ObservableSource<Event> gateEvents(Integer consentState) throws Exception {
        // The consent value only triggers the switch; the stream returned is the buffer of primary
        // events, which is subscribed to once.
        return primarySubject;
    }

    @Override
    public final void registerEvent(@NonNull Event event) {
        primarySubject.onNext(event);
    }

    @Override
    public final void registerDeferredEvent(@NonNull Event event) {
        deferredSubject.onNext(event);
    }

    protected void sendEvent(@NonNull Event event) {
        // Only logs here; both pipelines call this after shouldSend returns true.
        Log2.debug("Sending event %s to %s", event.getName(), serviceName);
    }

    protected boolean shouldSend(@NonNull Event event) {
        // By default every event is sent.
        return true;
    }
}
