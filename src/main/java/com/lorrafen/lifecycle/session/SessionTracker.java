/*
 * Runs the session state machine. Activity events and screen-off or unlock broadcasts request
 * states through transitionTo, which moves the current SessionRecord between STARTED, MAY_STOP,
 * MERGED and STOPPED. Opening a session persists a new id pair through SessionStore and publishes
 * the new record. Entering MAY_STOP schedules a Handler timeout that stops the session unless a
 * start or unlock turns it into MERGED first. SessionService is started on moves to STARTED and
 * stopped on STOPPED. Screen broadcasts are followed while activities exist, and a delayed message
 * drops that subscription after the last activity is destroyed.
 */
package com.lorrafen.lifecycle.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Pair;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

import com.lorrafen.lifecycle.log.LifecycleLogger;
import com.lorrafen.lifecycle.screen.BroadcastObservable;
import com.lorrafen.lifecycle.tracking.ActivityTracker;

public class SessionTracker implements Handler.Callback, SessionProvider {

    /**
     * Delay before a MAY_STOP session becomes STOPPED; with 3 s added, it also delays dropping the
     * screen subscription.
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = 10_000;

    private static final int ACTIVITY_CREATED = 100;
    private static final int ACTIVITY_STARTED = 101;
    private static final int ACTIVITY_STOPPED = 201;
    private static final int ACTIVITY_DESTROYED = 202;

    private final Application application;
    private final SessionStore store;
    private final Observable<Intent> screenEvents;
    private final KeyguardManager keyguardManager;
    private final Handler handler;
    private final PowerManager powerManager;

    private io.reactivex.disposables.Disposable screenSubscription;

    private long timeoutMillis;
    private SessionRecord session;
    private boolean ignoreKeyguard = false;

    private final BehaviorSubject<SessionInfo> sessions;

    public SessionTracker(Context context, ActivityTracker activityTracker) {
        application = (Application) context.getApplicationContext();

        timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
        // Handler(Callback) binds to the Looper of the constructing thread, so the tracker must be
        // built on a thread with a Looper; both delayed messages are handled there.
        handler = new Handler(this);

        store = new SessionStore(context);
        // The starting placeholder uses the stored counts without incrementing them, so
        // subscribers first see the last persisted id in STOPPED.
        session = new SessionRecord(store.getCounts(), SessionRecord.STATE_STOPPED);

        // Replays the current record to each new subscriber; a fresh record is pushed whenever a
        // session opens.
        sessions = BehaviorSubject.createDefault(session);

        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        screenEvents = createScreenEvents(context, activityTracker);

        subscribeActivities(activityTracker);
    }

    private Observable<Intent> createScreenEvents(Context context, ActivityTracker activityTracker) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        return BroadcastObservable
                .fromBroadcast(context, filter)
                .filter(intent ->
                        hasActivities(activityTracker, intent))
                .doOnNext(intent ->
                        onScreenEvent(activityTracker, intent));
    }

    private static boolean hasActivities(ActivityTracker activityTracker, Intent intent) throws Exception {
        // Screen intents are ignored unless at least one activity is started, so screen changes
        // with the app in the background do not touch the session.
        return activityTracker.getStartedCount() > 0;
    }

    private void onScreenEvent(ActivityTracker activityTracker, Intent intent) throws Exception {
        final String action = intent.getAction();

        // SCREEN_OFF counts only when isDeviceInteractive is false (screen off or locked); from
        // STARTED it begins the same timeout as leaving the app.
        if (Intent.ACTION_SCREEN_OFF.equals(action) && !isDeviceInteractive()) {
            LifecycleLogger.debug("[Screen] received ACTION_SCREEN_OFF");
            transitionTo(SessionRecord.STATE_MAY_STOP);
        } else if (Intent.ACTION_USER_PRESENT.equals(action) && activityTracker.getResumedCount() > 0) {
            LifecycleLogger.debug("[Screen] received ACTION_USER_PRESENT");
            transitionTo(SessionRecord.STATE_STARTED);
        }
    }

    private void subscribeActivities(ActivityTracker activityTracker) {
        // Screen listening begins at construction; the CREATED branch only resubscribes after
        // DESTROY_ZERO_ACTIVITIES has cleared it.
        screenSubscription = screenEvents.subscribe();
        activityTracker
                .observeActivityEvents()
                .doOnNext(pair ->
                        onActivityEvent(activityTracker, pair))
                .subscribe();
    }

    private void onActivityEvent(ActivityTracker activityTracker, Pair<Integer, Activity> pair) throws Exception {
        switch (pair.first) {
            case ACTIVITY_CREATED: {
                if (activityTracker.getCreatedCount() == 1) {
                    // Screen intents are listened to only once the first activity appears.

                    cancel(DESTROY_ZERO_ACTIVITIES);
                    if (screenSubscription == null) {
                        screenSubscription = screenEvents.subscribe();
                    }
                }
                break;
            }
            case ACTIVITY_STARTED: {
                transitionTo(SessionRecord.STATE_STARTED);
                break;
            }
            case ACTIVITY_STOPPED: {
                // Only the last stop, and not one caused by a configuration change, begins the
                // timeout.
                if (activityTracker.getStartedCount() == 0 && !activityTracker.isChangingConfigurations()) {
                    transitionTo(SessionRecord.STATE_MAY_STOP);
                }
                break;
            }
            case ACTIVITY_DESTROYED: {
                if (activityTracker.getCreatedCount() == 0) {
                    // No activities are left: stop listening to screen intents after a delay,
                    // unless a new activity is created before it ends and cancels this message.

                    sendDelayed(DESTROY_ZERO_ACTIVITIES, timeoutMillis + 3000L);
                }
                break;
            }
        }
    }

    private boolean isDeviceInteractive() {
        boolean locked = false;
        boolean interactive = true;
        // Without a PowerManager the device counts as interactive; API 20 and above ask
        // isInteractive, older versions isScreenOn.
        if (powerManager == null) {
            interactive = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            interactive = powerManager.isInteractive();
        } else {
            interactive = powerManager.isScreenOn();
        }
        LifecycleLogger.debug("[Screen] interactive: %s", interactive);

        // The lock check runs only when a KeyguardManager exists and ignoreKeyguard is false; a
        // locked device yields false even with the screen on.
        if (keyguardManager != null && !ignoreKeyguard) {
            locked = keyguardManager.inKeyguardRestrictedInputMode();
            LifecycleLogger.debug("[Screen] locked: %s", locked);
        }

        return interactive && !locked;
    }


    private synchronized void transitionTo(int state) {
        // Repeating the current state is a no-op, so a duplicate MAY_STOP neither restarts the
        // timeout nor does a duplicate STARTED restart the service.
        if (state == session.getState()) {
            return;
        }

        // A start requested while the screen is off or locked is ignored, so an activity starting
        // behind the lock screen neither opens nor resumes a session.
        if (state == SessionRecord.STATE_STARTED && !isDeviceInteractive()) {
            return;
        }

        switch (session.getState()) {
            case SessionRecord.STATE_STOPPED: {
                // Leaving STOPPED always opens a new record in STARTED with incremented counts,
                // whatever state was requested; the second switch below still acts on the
                // requested state.
                session = new SessionRecord(store.incrementCounts(), SessionRecord.STATE_STARTED);
                sessions.onNext(session);
                break;
            }
            case SessionRecord.STATE_STARTED: {
                if (state == SessionRecord.STATE_STOPPED) {
                    // Stopping from STARTED first passes through MAY_STOP, so subscribers see
                    // MAY_STOP before STOPPED; the reentrant lock allows this recursion, and the
                    // STOPPED case below cancels the timeout it schedules.
                    transitionTo(SessionRecord.STATE_MAY_STOP);
                }
                session.setState(state);
                break;
            }
            case SessionRecord.STATE_MAY_STOP: {
                if (state == SessionRecord.STATE_STARTED) {
                    // Returning before the timeout keeps the same record and id, marked MERGED:
                    // leave at 0 s, return at 4 s, and the 10 s timeout is cancelled.
                    state = SessionRecord.STATE_MERGED;
                }
                session.setState(state);
                break;
            }
            case SessionRecord.STATE_MERGED: {
                // A merged session is already running, so a further start changes nothing and also
                // skips the second switch.
                if (state == SessionRecord.STATE_STARTED) return;

                if (state == SessionRecord.STATE_STOPPED) {
                    transitionTo(SessionRecord.STATE_MAY_STOP);
                }
                session.setState(state);
                break;
            }
        }

        switch (state) {
            case SessionRecord.STATE_STARTED: {
                SessionService.startSession(application);
                break;
            }
            case SessionRecord.STATE_MAY_STOP: {
                // sendDelayed replaces any pending timeout, so the 10 s default counts from the
                // latest MAY_STOP.
                sendDelayed(SESSION_OUT_OF_TIMEOUT, timeoutMillis);
                break;
            }
            case SessionRecord.STATE_STOPPED: {
                cancel(SESSION_OUT_OF_TIMEOUT);

                SessionService.stopSession(application);
                break;
            }
            case SessionRecord.STATE_MERGED: {
                cancel(SESSION_OUT_OF_TIMEOUT);
                break;
            }
        }
    }

    private static final int SESSION_OUT_OF_TIMEOUT = 100500;
    private static final int DESTROY_ZERO_ACTIVITIES = 100501;

    private void sendDelayed(int what, long delay) {
        // Removing first keeps at most one pending message per code.
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delay);
    }

    private void cancel(int what) {
        handler.removeMessages(what);
    }

    void forceStop() {
        LifecycleLogger.info("[Session] Force stop");
        // From MAY_STOP this goes straight to STOPPED; from STARTED or MERGED it passes through
        // MAY_STOP as transitionTo does; from STOPPED it does nothing.
        cancel(SESSION_OUT_OF_TIMEOUT);
        transitionTo(SessionRecord.STATE_STOPPED);
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SESSION_OUT_OF_TIMEOUT: {
                transitionTo(SessionRecord.STATE_STOPPED);
                break;
            }
            case DESTROY_ZERO_ACTIVITIES: {
                // Disposing unregisters the screen receiver; clearing the field lets the next
                // first activity creation subscribe again.
                if (screenSubscription != null) {
                    screenSubscription.dispose();
                    screenSubscription = null;
                }
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well, which a plain Handler
        // leaves empty.
        return false;
    }


    @Override
    public boolean isActive() {
        return session.isActive();
    }

    @Override
    public Observable<SessionInfo> observeSession() {
        return sessions;
    }

}
