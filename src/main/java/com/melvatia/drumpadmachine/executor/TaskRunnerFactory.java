package com.melvatia.drumpadmachine.executor;

public final class TaskRunnerFactory implements a.a.b_2 {

    private static final TaskRunnerFactory instance = new TaskRunnerFactory();

    /**
     * Each call builds a new runner, though all runners share the same static executors.
     */
    @Override
    public Object get() {
        return create();
    }

    public ThreadPoolTaskRunner create() {
        return new ThreadPoolTaskRunner();
    }

    public static a.a.b_2<ThreadPoolTaskRunner> getInstance() {
        return instance;
    }
}
