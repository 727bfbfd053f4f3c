/*
 * Derives a single foreground/background state for the application from the ActivityTracker's
 * activity start and stop events, and publishes each change. The constructor subscribes to the
 * tracker and drops events reported while configurations are changing. The remaining events go to
 * onActivityEvent, which checks the tracker's started count to decide whether to call setState.
 * setState writes the state field that isForeground reads, then pushes the value through a
 * PublishSubject, so plain subscribers see only changes made after they subscribe.
 * observeStateChange(true) is the way to also receive the current foreground state.
 */
package com.lorrafen.lifecycle.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Pair;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import com.lorrafen.lifecycle.log.LifecycleLogger;
import com.lorrafen.lifecycle.tracking.ActivityTracker;

import java.util.logging.Level;

public class AppStateTracker implements AppStateSource {

    private static final int STATE_BACKGROUND = 100;
    private static final int STATE_FOREGROUND = 101;

    /**
     * Activity event codes matched against pair.first; they are a separate code set from the state
     * codes above, even where a value coincides.
     */
    private static final int ACTIVITY_STARTED = 101;
    private static final int ACTIVITY_STOPPED = 201;

    private final Application application;
    private final PublishSubject<Integer> stateSubject;

    private int state;

    public AppStateTracker(Context context, ActivityTracker activityTracker) {
        application = (Application) context.getApplicationContext();

        // Starts in background; nothing is emitted until the first qualifying start event arrives.
        state = STATE_BACKGROUND;
        stateSubject = PublishSubject.create();

        // Events seen while the tracker reports a configuration change are filtered out, so the
        // stop and start of a recreated activity cannot flip the state.
        activityTracker
                .observeActivityEvents()
                .filter(pair ->
                        !activityTracker.isChangingConfigurations())
                .doOnNext(pair ->
                        onActivityEvent(activityTracker, pair))
                .subscribe();
    }

    private void onActivityEvent(ActivityTracker activityTracker, Pair<Integer, Activity> pair) throws Exception {
        switch (pair.first) {
            case ACTIVITY_STARTED: {
                // Only a start seen while getStartedCount() reads 1 moves to foreground; with two
                // activities started, the second start sees 2 and emits nothing.
                if (activityTracker.getStartedCount() == 1) {
                    setState(STATE_FOREGROUND);
                }
                break;
            }
            case ACTIVITY_STOPPED: {
                // Likewise only a stop that leaves no started activity moves to background.
                if (activityTracker.getStartedCount() == 0) {
                    setState(STATE_BACKGROUND);
                }
                break;
            }
        }

    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    /**
     * Synchronized so emissions into the subject do not overlap; the state field itself is written
     * by setState before this lock is taken.
     */
    private synchronized void notifyState() {
        if (LifecycleLogger.isLoggable(Level.INFO)) {
            String message;
            switch (state) {
                case STATE_BACKGROUND: {
                    message = "background";
                    break;
                }
                case STATE_FOREGROUND: {
                    message = "foreground";
                    break;
                }
                default: {
                    message = "NotImplemented";
                }
            }
            LifecycleLogger.info("[Application] %s", message);
        }
        stateSubject.onNext(state);
    }

    /***
     * Observe application state.
     *
     * @return Observable of the following states:
     *          <ul>
     *          <li>background (100)</li>
     *          <li>foreground (101)</li>
     *          </ul>
     */
    @Override
    public Observable<Integer> observeState() {
        return stateSubject;
    }

    /***
     * Observe state changes.
     *
     * @return Observable of the following states:
     *          <ul>
     *          <li>foreground (101)</li>
     *          <li>background (100)</li>
     *          </ul>
     */
    @Override
    public Observable<Integer> observeStateChange(boolean emitOnSubscribe) {
        if (emitOnSubscribe) {
            // The prepended 101 is kept only if the app is foreground when this method is called,
            // not when it is subscribed: a foreground caller receives 101 at once, while a
            // background caller skips it and waits for the next change.
            return stateSubject.startWith(Integer.valueOf(STATE_FOREGROUND)).skip(isForeground() ? 0L : 1L);
        }
        return observeState();
    }

    /***
     * Indicates whether app is in foreground or not.
     * @return false, if the app is in <i>background</i>.
     */
    public boolean isForeground() {
        return state == STATE_FOREGROUND;
    }

}
