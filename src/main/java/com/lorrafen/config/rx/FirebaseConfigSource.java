/*
 * Single.create runs a new fetch on every subscription, so each retry that retryWhen triggers
 * fetches again instead of replaying the failure.
 */
package com.lorrafen.config.rx;

import io.reactivex.Single;

/**
 * The Firebase remote config as one JSON string, fetched on subscribe and retried after 3, 7 and 15 s.
 */
public final class FirebaseConfigSource {

    public static Single<String> fetchConfig() {
        return Single.create(new FetchAndActivateOnSubscribe())
                .retryWhen(new FirebaseConfigRetry(3, 7, 15));
    }
}
