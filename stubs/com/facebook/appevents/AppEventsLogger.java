package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app-events logger: events go to logcat (tag "AppEventsLogger")
 * instead of Facebook's servers.
 */
public final class AppEventsLogger {

    /**
     * The context is ignored here, unlike the SDK's logger, which uses it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", eventName + " " + parameters);
    }
}
