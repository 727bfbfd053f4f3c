/*
 * Starts one Firebase fetch-and-activate per subscription and hands the emitter to a
 * FetchCompleteListener, which ends the Single; so each resubscribe, such as a retry, runs a new
 * fetch.
 */
package com.lorrafen.config.rx;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Asks Firebase to fetch and activate the remote config; the listener hands the result to the emitter.
 */
public final class FetchAndActivateOnSubscribe implements SingleOnSubscribe<String> {
   @Override
   public final void subscribe(SingleEmitter<String> emitter) {
      FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new FetchCompleteListener(emitter));
   }
}
