/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash-reporting kit, which no
 * registry here serves. Logs and caught exceptions go to logcat under the tag "Crashlytics"; nothing
 * leaves the device. Only the members the code calls are here.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private volatile String userIdentifier;

    /**
     * The instance started through Fabric.with, or null before that.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception" + userSuffix(), throwable);
    }

    /**
     * Also written to logcat here; the real log(String) only goes to the crash report.
     */
    public static void log(String message) {
        Log.i(TAG, message + userSuffix());
    }

    /**
     * Priorities below Log.VERBOSE are written as VERBOSE.
     */
    public static void log(int priority, String tag, String message) {
        Log.println(Math.max(priority, Log.VERBOSE), TAG, tag + ": " + message + userSuffix());
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics != null) {
            crashlytics.userIdentifier = identifier;
        }
    }

    private static String userSuffix() {
        Crashlytics crashlytics = getInstance();
        String user = crashlytics != null ? crashlytics.userIdentifier : null;
        return user != null ? " [user " + user + "]" : "";
    }
}
