package com.lorrafen.config.rx;

import io.reactivex.SingleEmitter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the emitter, f$1, and gives it the active config as JSON once the fetch completes.
 */
public final class _$$Lambda$a$wOhDTLNP5rZIBtlQN1xluMOKCos implements OnCompleteListener<Boolean> {
   private SingleEmitter<String> f$1;

   _$$Lambda$a$wOhDTLNP5rZIBtlQN1xluMOKCos(SingleEmitter<String> emitter) {
      f$1 = emitter;
   }

   @Override
   public void onComplete(Task<Boolean> task) {
      if (task.isSuccessful()) {
         f$1.onSuccess(_$$Lambda$a$zI1NiKwqGA57PI6vCz5IkLdRKZ4.INSTANCE.apply(FirebaseRemoteConfig.getInstance().getAll()));
      } else {
         f$1.onError(task.getException());
      }
   }
}
