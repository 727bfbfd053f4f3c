/*
 * Holds the process-wide lifecycle trackers in static fields and hands out their streams.
 * initialize builds the activity tracker first, because the app state and session trackers take
 * it. Every other method reads the fields, so calling one before initialize returns null or throws
 * NullPointerException.
 */
package com.lorrafen.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Pair;

import com.lorrafen.lifecycle.app.AppStateTracker;
import com.lorrafen.lifecycle.session.SessionInfo;
import com.lorrafen.lifecycle.session.SessionProvider;
import com.lorrafen.lifecycle.session.SessionTracker;
import com.lorrafen.lifecycle.tracking.ActivityTracker;

import io.reactivex.Observable;

/**
 * The process's activity tracker, app state (100 background / 101 foreground) and sessions.
 * initialize runs first, once; later calls change nothing.
 */
public final class LifecycleManager {

    private static ActivityTracker activityTracker;
    private static AppStateTracker appStateTracker;
    private static SessionTracker sessionTracker;

    public static synchronized void initialize(Context context) {
        // The activity tracker doubles as the done flag, since it is built first; synchronized
        // stops two threads from building the trackers twice.
        if (activityTracker != null) {
            return;
        }
        // The cast needs the application context to be an Application, which the trackers use to
        // register activity callbacks.
        Application application = (Application) context.getApplicationContext();
        activityTracker = new ActivityTracker(application);
        appStateTracker = new AppStateTracker(application, activityTracker);
        sessionTracker = new SessionTracker(application, activityTracker);
    }

    public static ActivityTracker getActivityTrackerGlobal() {
        return activityTracker;
    }

    public static SessionProvider getSessionManagerGlobal() {
        return sessionTracker;
    }

    /**
     * Replays the current session to each subscriber, then each new one.
     */
    public static Observable<SessionInfo> observeSessionsGlobal() {
        return sessionTracker.observeSession();
    }

    public static Observable<SessionInfo> observeSessionChanges() {
        // Same stream as observeSessionsGlobal under another name; observeAppStateGlobal is the
        // same for observeAppState.
        return observeSessionsGlobal();
    }

    public static Observable<Integer> observeAppState() {
        return appStateTracker.observeState();
    }

    public static Observable<Integer> observeAppStateGlobal() {
        return observeAppState();
    }

    public static Observable<Pair<Integer, Activity>> observeActivityEventsGlobal() {
        return activityTracker.observeActivityEvents();
    }
}
