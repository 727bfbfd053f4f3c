package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (Firebase isn't served): an id for this app instance, made once
 * per process.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }
}
