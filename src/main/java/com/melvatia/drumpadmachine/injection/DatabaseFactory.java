package com.melvatia.drumpadmachine.injection;

import android.content.Context;

import com.melvatia.drumpadmachine.storage.DPMDataBase;

/**
 * Each get resolves a Context and calls provideDatabase again, with no DPMDataBase kept here.
 * AppComponentImpl passes this factory to DoubleCheck.provider before use.
 */
public final class DatabaseFactory implements dagger.internal.Factory<DPMDataBase> {

    private final DatabaseModule module;

    private final javax.inject.Provider<Context> provider;

    public DatabaseFactory(DatabaseModule module,
            javax.inject.Provider<Context> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public DPMDataBase get() {
        return createInstance();
    }

    public DPMDataBase createInstance() {
        return dagger.internal.Preconditions.checkNotNull(module.provideDatabase(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<DPMDataBase> create(
            DatabaseModule module,
            javax.inject.Provider<Context> provider) {
        return new DatabaseFactory(module, provider);
    }
}
