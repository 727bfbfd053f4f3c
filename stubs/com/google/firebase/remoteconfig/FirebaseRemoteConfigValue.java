package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's value (Firebase isn't served).
 */
public interface FirebaseRemoteConfigValue {

    String asString();
}
