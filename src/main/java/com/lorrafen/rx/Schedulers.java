package com.lorrafen.rx;

import b.b.u;

/**
 * Both methods delegate on every call; this class holds no state.
 */
public class Schedulers {

    /**
     * Reusable instance of {@link u} that uses main thread
     */
    public static u mainThread() {
        return b.b.a.b.a_2.a();
    }

    /**
     * Reusable instance of {@link u} that uses IO thread-pool
     */
    public static u io() {
        return b.b.j.a_2.b();
    }
}
