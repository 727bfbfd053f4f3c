package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Adjust attribution SDK (its server can't be had here): the adid this install
 * would get, made once per process; tracked events go to logcat (tag "Adjust") instead of the server.
 */
public final class Adjust {

    private static final String adid = UUID.randomUUID().toString().replace("-", "");

    /**
     * Never null here; the real SDK's is null until assigned.
     */
    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        if (event.isValid()) {
            Log.i("Adjust", "track " + event.eventToken + " " + event.callbackParameters);
        }
    }
}
