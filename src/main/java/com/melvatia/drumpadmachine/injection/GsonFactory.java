package com.melvatia.drumpadmachine.injection;

import com.google.gson.Gson;

/**
 * Keeps no Gson. Each get calls provideGson, so every consumer resolving gsonProvider receives a
 * separate, default-configured instance.
 */
public final class GsonFactory implements a.a.b_2<Gson> {

    private final AppModule module;

    public GsonFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Gson get() {
        return createInstance();
    }

    public Gson createInstance() {
        return a.a.c_2.a(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<Gson> create(AppModule module) {
        return new GsonFactory(module);
    }
}
