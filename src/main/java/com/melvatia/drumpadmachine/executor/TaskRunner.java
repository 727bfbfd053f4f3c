/*
 * Abstracts running a Runnable either one task at a time or concurrently.
 */
package com.melvatia.drumpadmachine.executor;

public interface TaskRunner {

    void executeSerially(Runnable task);

    void executeConcurrently(Runnable task);

}
