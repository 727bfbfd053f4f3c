/*
 * Implements every ActivityLifecycleCallbacks method as empty, adding a one-argument
 * onActivityCreated that the two-argument one forwards to.
 */
package com.lorrafen.lifecycle.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that do nothing; subclasses override what they need.
 * onActivityCreated also comes without the saved state.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A subclass overriding the one-argument version gets every create; overriding this one
        // instead skips it unless it calls super.
        onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
