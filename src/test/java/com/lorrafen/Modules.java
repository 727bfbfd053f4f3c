/*
 * Test setup shared by the module tests: start brings up lifecycle tracking, the identity provider
 * and the consent manager on the given application, and captureEvents subscribes a sink that
 * records primary events.
 */
package com.lorrafen;

import android.app.Application;

import androidx.annotation.NonNull;

import com.lorrafen.analytics.AnalyticsSink;
import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.consent.ConsentManager;
import com.lorrafen.lifecycle.LifecycleManager;
import com.lorrafen.web.identity.IdentityProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the modules as ModulesInitializer does (lifecycle, ids, consent), and listens to their events. */
public final class Modules {

    public static void start(Application app) {
        LifecycleManager.initialize(app);
        IdentityProvider.getOrCreate(app);
        ConsentManager.getInstance(app);
    }

    /** Every primary event registered from now on, for any service. */
    public static List<Event> captureEvents() {
        // A copy-on-write list, because the sink may add events from another thread while the test
        // reads the list.
        List<Event> events = new CopyOnWriteArrayList<>();
        EventDispatcher.getInstance().subscribe("test", new AnalyticsSink() {
            @Override
            public void registerEvent(@NonNull Event event) {
                events.add(event);
            }

            // Deferred events are ignored, so the list holds only events passed to registerEvent.
            @Override
            public void registerDeferredEvent(@NonNull Event event) {
            }
        });
        return events;
    }
}
