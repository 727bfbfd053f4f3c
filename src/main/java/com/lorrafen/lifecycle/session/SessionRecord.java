/*
 * Holds one session's id, version id and current state code, mirroring every state change into a
 * BehaviorSubject so each new subscriber first receives the current state. The id pair comes from
 * SessionStore counts. SessionTracker decides all transitions and calls setState, which stores,
 * logs and emits the state without checking which transitions are allowed.
 */
package com.lorrafen.lifecycle.session;

import android.util.Pair;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

import com.lorrafen.lifecycle.log.LifecycleLogger;

import java.util.logging.Level;

class SessionRecord implements SessionInfo {

    static final int STATE_STARTED = 101;
    static final int STATE_MAY_STOP = 102;
    static final int STATE_MERGED = 103;
    static final int STATE_STOPPED = 104;

    private final int id;
    private final int versionId;

    private final BehaviorSubject<Integer> stateSubject;
    private int state;


    /**
     * The first count becomes the id and the second the version id; setState emits the initial
     * state at once.
     */
    SessionRecord(Pair<Integer, Integer> counts, int state) {
        id = counts.first;
        versionId = counts.second;
        stateSubject = BehaviorSubject.create();
        setState(state);
    }

    void setState(int state) {
        this.state = state;
        logState();
        stateSubject.onNext(state);
    }

    private void logState() {
        if (LifecycleLogger.isLoggable(Level.INFO)) {
            String name;
            switch (state) {
                case STATE_STOPPED: {
                    // Names are padded to eight characters so the log lines align.
                    name = "Stopped ";
                    break;
                }
                case STATE_MAY_STOP: {
                    name = "May_stop";
                    break;
                }
                case STATE_MERGED: {
                    name = "Merged  ";
                    break;
                }
                case STATE_STARTED: {
                    name = "Started ";
                    break;
                }
                default: {
                    name = "NotImplemented";
                }
            }
            LifecycleLogger.info("[Session] %s : id=%d, vid=%d", name, id, versionId);
        }
    }

    public boolean isActive() {
        // Only STOPPED counts as inactive; MAY_STOP and MERGED sessions are still active.
        return state != STATE_STOPPED;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Observable<Integer> observeState() {
        return stateSubject;
    }

    @Override
    public String toString() {
        return "Session{" +
                "state=" + state +
                ", id=" + id +
                ", versionId=" + versionId +
                '}';
    }
}
