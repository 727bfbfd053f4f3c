/*
 * SessionTimer implementation built by injection with a context that it keeps; getDuration returns
 * 0 for every timer name, and reset changes nothing.
 */
package com.melvatia.drumpadmachine.session;

import android.content.Context;

import javax.inject.Inject;

public class DefaultSessionTimer implements SessionTimer {
    private static final String TAG = "c";

    private final Context context;

    @Inject
    public DefaultSessionTimer(Context context) {
        this.context = context;
    }

    @Override
    public long getDuration(String timerName) {
        return 0;
    }

    @Override
    public void reset() {

    }
}
