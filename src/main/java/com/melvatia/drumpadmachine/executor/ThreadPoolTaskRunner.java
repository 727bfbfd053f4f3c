/*
 * Runs tasks on two static executors shared by every instance: a pool of five threads for
 * concurrent work, and a single thread that takes queued tasks one at a time in submission order.
 * A failure to submit is logged and reported rather than thrown to the caller.
 */
package com.melvatia.drumpadmachine.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import com.melvatia.drumpadmachine.utils.Logger2;

/**
 *  Implementation of {@link TaskRunner} which based on {@link java.util.concurrent.ThreadPoolExecutor}
 */

public class ThreadPoolTaskRunner implements TaskRunner {

    private final static String TAG = "a";

    private static ExecutorService threadPool = Executors.newFixedThreadPool(5);
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Inject
    public ThreadPoolTaskRunner() {
    }

    @Override
    public void executeSerially(Runnable task) {
        safeExecute(singleThreadExecutor, task);
    }

    @Override
    public void executeConcurrently(Runnable task) {
        safeExecute(threadPool, task);
    }

    /**
     * Catches only failures of submission itself, such as the executor rejecting the task, and in
     * that case the task is dropped. An exception thrown inside the task happens later on a worker
     * thread and never reaches this block.
     */
    private void safeExecute(ExecutorService executorService, Runnable task) {
        try {
            executorService.execute(task);
        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't start task on executor '%s' due reason %s",
                    executorService.getClass().getSimpleName(), e.toString()), e);
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }


}
