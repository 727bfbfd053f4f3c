package com.lorrafen.rx;

import io.reactivex.Scheduler;

/**
 * Both methods delegate on every call; this class holds no state.
 */
public class Schedulers {

    /**
     * Reusable instance of {@link Scheduler} that uses main thread
     */
    public static Scheduler mainThread() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    /**
     * Reusable instance of {@link Scheduler} that uses IO thread-pool
     */
    public static Scheduler io() {
        return io.reactivex.schedulers.Schedulers.io();
    }
}
