package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (Firebase isn't served). With no Firebase server a fetch
 * activates nothing new, so the values are the in-app defaults (the app sets none).
 */
public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * @return a task that has already succeeded, having activated nothing new
     */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(null);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>();
    }
}
