/*
 * Dagger factory whose get() and create() each return a new ThreadPoolTaskRunner, while
 * getInstance() always hands out the one shared factory object.
 */
package com.melvatia.drumpadmachine.executor;

public final class TaskRunnerFactory implements dagger.internal.Factory {

    private static final TaskRunnerFactory instance = new TaskRunnerFactory();

    @Override
    public Object get() {
        return create();
    }

    public ThreadPoolTaskRunner create() {
        return new ThreadPoolTaskRunner();
    }

    public static dagger.internal.Factory<ThreadPoolTaskRunner> getInstance() {
        return instance;
    }
}
