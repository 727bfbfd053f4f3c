package com.lorrafen.config.rx;

import com.lorrafen.config.log.ConfigLogger;
import com.lorrafen.rx.RetryWithDelay;

/**
 * Only logs each wait; the delays given to the constructor set the retry schedule.
 */
final class FirebaseRemoteConfigLoader$1 extends RetryWithDelay {
   FirebaseRemoteConfigLoader$1(int... delays) {
      super(delays);
   }

   @Override
   public void onRetry(int seconds) {
      ConfigLogger.info("FirebaseRemoteConfig: Retry in %d(s)", new Object[]{seconds});
   }
}
