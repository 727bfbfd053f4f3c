/*
 * Exposes a ThreadPoolTaskRunner as TaskRunner through AppModule.bindTaskRunner. AppComponentImpl
 * passes TaskRunnerFactory.getInstance() as the provider and memoizes the result, so
 * PresetManager's wiring and setAppExecutor share one TaskRunner.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.executor.TaskRunner;
import com.melvatia.drumpadmachine.executor.ThreadPoolTaskRunner;

public final class NetworkClientFactory implements dagger.internal.Factory<TaskRunner> {

    private final AppModule module;

    private final javax.inject.Provider<ThreadPoolTaskRunner> provider;

    public NetworkClientFactory(AppModule module,
            javax.inject.Provider<ThreadPoolTaskRunner> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public TaskRunner get() {
        return createInstance();
    }

    public TaskRunner createInstance() {
        // Each direct get calls the provider again, and only the DoubleCheck wrapper keeps a
        // single runner. A null result throws NullPointerException.
        return dagger.internal.Preconditions.checkNotNull(module.bindTaskRunner(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<TaskRunner> create(
            AppModule module,
            javax.inject.Provider<ThreadPoolTaskRunner> provider) {
        return new NetworkClientFactory(module, provider);
    }
}
