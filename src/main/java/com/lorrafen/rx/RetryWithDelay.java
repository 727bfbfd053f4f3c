/*
 * Serves as a retryWhen handler: each upstream error waits the next delay in seconds and then
 * resubscribes, and once the delays run out the error passes on. With delays (1, 5) the first
 * error waits 1 s, the second 5 s, and the third fails.
 */
package com.lorrafen.rx;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Flowable<Throwable>, Flowable<?>> {

    private final int[] delays;
    /**
     * Never reset, so reusing one instance carries the count over.
     */
    private int attempt;

    @Override
    public Flowable<?> apply(Flowable<Throwable> attempts) throws Exception {
        return retryWhen(attempts);
    }

    public RetryWithDelay(int... delays) {
        this.delays = delays;
        this.attempt = 0;
    }

    public Flowable<?> retryWhen(Flowable<Throwable> attempts) {
        return attempts.flatMap(error -> {
            if (attempt < delays.length) {
                attempt++;
                int delay = delays[attempt - 1];
                onRetry(delay);
                return Flowable.timer(delay, TimeUnit.SECONDS);
            } else {
                return Flowable.error(error);
            }
        });
    }

    /**
     * Called before each delayed retry with the delay in seconds
     */
    public void onRetry(int delay) {

    }
}
