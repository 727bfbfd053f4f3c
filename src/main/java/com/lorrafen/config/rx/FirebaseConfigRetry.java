/*
 * Retry policy for the Firebase fetch: the base class runs the waits, and this subclass only
 * writes each one to the config log at INFO.
 */
package com.lorrafen.config.rx;

import com.lorrafen.config.log.ConfigLogger;
import com.lorrafen.rx.RetryWithDelay;

/**
 * Only logs each wait; the delays given to the constructor set the retry schedule.
 */
final class FirebaseConfigRetry extends RetryWithDelay {
   FirebaseConfigRetry(int... delays) {
      super(delays);
   }

   @Override
   public void onRetry(int seconds) {
      ConfigLogger.info("FirebaseRemoteConfig: Retry in %d(s)", seconds);
   }
}
