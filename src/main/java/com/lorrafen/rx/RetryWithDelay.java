package com.lorrafen.rx;

import b.b.d.g;
import b.b.i_2;

import java.util.concurrent.TimeUnit;

/**
 * Each instance keeps one attempt counter for every error it sees.
 */
public class RetryWithDelay implements g {

    private final int[] delays;
    /**
     * Never reset, so one instance hands out its delays only once.
     */
    private int attempt;

    @Override
    public Object apply(Object o) throws Exception {
        return retryWhen((i_2) o);
    }

    public RetryWithDelay(int... delays) {
        this.delays = delays;
        this.attempt = 0;
    }

    public i_2<?> retryWhen(i_2<Throwable> attempts) {
        return attempts.a((g) ((g<Throwable, org.b.b_2>) error -> {
            // With delays {1, 5}, the first two errors get 1 and 5 seconds. The third error, or
            // any error when delays is empty, takes the else branch.
            if (attempt < delays.length) {
                attempt++;
                int delay = delays[attempt - 1];
                onRetry(delay);
                return i_2.a(delay, TimeUnit.SECONDS);
            } else {
                return i_2.a(error);
            }
        }));
    }

    /**
     * Called before each delayed retry with the delay in seconds
     */
    public void onRetry(int delay) {

    }
}
