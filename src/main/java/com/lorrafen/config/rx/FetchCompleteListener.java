/*
 * Completes a Single with the active remote config as JSON, or with the fetch task's exception.
 */
package com.lorrafen.config.rx;

import io.reactivex.SingleEmitter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the emitter and gives it the active config as JSON once the fetch completes.
 */
public final class FetchCompleteListener implements OnCompleteListener<Boolean> {
   private SingleEmitter<String> emitter;

   FetchCompleteListener(SingleEmitter<String> emitter) {
      this.emitter = emitter;
   }

   @Override
   public void onComplete(Task<Boolean> task) {
      // The task's Boolean result is not read, so a fetch that activates nothing new still emits
      // the values already active.
      if (task.isSuccessful()) {
         emitter.onSuccess(RemoteConfigValuesToJson.INSTANCE.apply(FirebaseRemoteConfig.getInstance().getAll()));
      } else {
         emitter.onError(task.getException());
      }
   }
}
