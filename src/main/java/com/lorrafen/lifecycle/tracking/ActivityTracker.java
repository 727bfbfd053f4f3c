/*
 * Registers itself for activity lifecycle callbacks and turns each one into a count change plus an
 * event on one PublishSubject. Counts and the current and resumed activity refs only cover
 * activities seen after registration, and each decrement is clamped at 0. Subscribers get only
 * events sent after they subscribe; nothing is replayed.
 */
package com.lorrafen.lifecycle.tracking;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Counts created, started and resumed activities and publishes each event as (code, activity):
 * 100 created, 101 started, 102 resumed, 200 paused, 201 stopped, 202 destroyed.
 * Counts are updated before the event goes out; a start after a configuration change still reads
 * isChangingConfigurations() true while its event goes out.
 */
public class ActivityTracker extends ActivityCallbacks {

    private static final int ACTIVITY_CREATED = 100;
    private static final int ACTIVITY_STARTED = 101;
    private static final int ACTIVITY_RESUMED = 102;
    private static final int ACTIVITY_PAUSED = 200;
    private static final int ACTIVITY_STOPPED = 201;
    private static final int ACTIVITY_DESTROYED = 202;

    /**
     * PublishSubject, so late subscribers miss earlier events and must read the counts for state.
     */
    private final PublishSubject<Pair<Integer, Activity>> events = PublishSubject.create();

    private int createdCount;
    private int startedCount;
    private int resumedCount;
    private boolean changingConfigurations;
    /**
     * Weak references do not keep a finished activity alive; get() returns null once it has been
     * collected.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    public ActivityTracker(Application application) {
        // Registering in the constructor means activities created before it are never counted.
        application.registerActivityLifecycleCallbacks(this);
    }

    public Observable<Pair<Integer, Activity>> observeActivityEvents() {
        return events;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public int getStartedCount() {
        return startedCount;
    }

    public int getResumedCount() {
        return resumedCount;
    }

    /**
     * @return whether the last stopped activity stopped for a configuration change
     */
    public boolean isChangingConfigurations() {
        return changingConfigurations;
    }

    /**
     * @return the last started activity that is not stopped yet, or null
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * @return the activity that is resumed now, or null
     */
    public Activity getResumedActivity() {
        return resumedActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity) {
        createdCount++;
        publish(ACTIVITY_CREATED, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        currentActivity = new WeakReference<>(activity);
        publish(ACTIVITY_STARTED, activity);
        changingConfigurations = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        resumedActivity = new WeakReference<>(activity);
        publish(ACTIVITY_RESUMED, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clamped so a pause of an activity resumed before registration cannot drive the count to
        // -1.
        resumedCount = Math.max(0, resumedCount - 1);
        // Only the tracked activity clears the ref; if another activity resumed first, a later
        // pause of the old one leaves the new ref in place.
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
        publish(ACTIVITY_PAUSED, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        // Stays set until the next onActivityStarted, so anything reading it between this stop and
        // the next start sees whether the stop was for a configuration change.
        changingConfigurations = activity.isChangingConfigurations();
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
        publish(ACTIVITY_STOPPED, activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount = Math.max(0, createdCount - 1);
        publish(ACTIVITY_DESTROYED, activity);
    }

    private void publish(int code, Activity activity) {
        // Runs on the thread that delivers the callback, the main thread for Android lifecycle
        // callbacks, and subscribers are called in line before the callback returns.
        events.onNext(new Pair<>(code, activity));
    }
}
