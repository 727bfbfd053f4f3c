/*
 * Exposes AppModule.provideGson as a Dagger factory. AppComponentImpl does not memoize it, so each
 * get returns a new default Gson from GsonBuilder.
 */
package com.melvatia.drumpadmachine.injection;

import com.google.gson.Gson;

public final class GsonFactory implements dagger.internal.Factory<Gson> {

    private final AppModule module;

    public GsonFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Gson get() {
        return createInstance();
    }

    public Gson createInstance() {
        // Fails with NullPointerException if the module returns null.
        return dagger.internal.Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<Gson> create(AppModule module) {
        return new GsonFactory(module);
    }
}
