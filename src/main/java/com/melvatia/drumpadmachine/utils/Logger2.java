/*
 * Wraps android.util.Log behind a single on/off gate. Debug and error messages are also forwarded
 * to the Crashlytics log when the app preferences report a network. Each public method first
 * checks isLoggingEnabled, which returns false, so as written none of them writes anything.
 */
package com.melvatia.drumpadmachine.utils;

import android.text.TextUtils;
import android.util.Log;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.session.SessionSettings;

public class Logger2 {

  private final static String logTag = "c";

  private static boolean enabled;
  private static long cacheStartMillis;
  private static long cacheEndMillis;

  private static boolean isLoggingEnabled() {
    return false;
  }

  private static boolean isCrashReportingEnabled() {
    SessionSettings prefs = DrumPadMachineApplication.getInstance().getAppPreferences();
    // A missing preferences object counts as no network, so forwarding stays off.
    return prefs != null && prefs.isNetworkAvailable();
  }

  public static void verbose(String tag, String message) {
    if (isLoggingEnabled()) {
      Log.v(tag, message);
    }
  }

  public static void info(String tag, String message) {
    if (isLoggingEnabled()) {
      Log.i(tag, message);
    }
  }

  public static void warn(String tag, String message) {
    if (isLoggingEnabled()) {
      Log.w(tag, message);
    }
  }

  public static void debug(String tag, String message) {
    if (isLoggingEnabled()) {
      Log.d(tag, message);
      // The Crashlytics entry is tagged with this class's own tag, not the caller's.
      if (isCrashReportingEnabled()) {
        com.crashlytics.android.Crashlytics.log(1, logTag, message);
      }
    }
  }

  public static void error(String tag, String message) {
    if (isLoggingEnabled()) {
      Log.e(tag, message);
      if (isCrashReportingEnabled()) {
        com.crashlytics.android.Crashlytics.log(0, logTag, message);
      }
    }
  }

  /**
   * Prints the stack trace even when message is empty. Once the gate is open, a null ex throws
   * here.
   */
  public static void logException(String tag, final String message, final Throwable ex) {
    if (isLoggingEnabled()) {
      if (!TextUtils.isEmpty(message)) {
        error(tag, message);
      }
      ex.printStackTrace();
    }
  }

}
