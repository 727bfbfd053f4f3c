/*
 * Wraps AppModule.provideContext as a Dagger factory that is left unmemoized, so every get asks
 * the module again and receives DrumPadMachineApplication.getInstance().
 */
package com.melvatia.drumpadmachine.injection;

import android.content.Context;

public final class ContextFactory implements dagger.internal.Factory<Context> {

    private final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return createInstance();
    }

    public Context createInstance() {
        // A null application instance fails here with NullPointerException instead of flowing into
        // the later factories.
        return dagger.internal.Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<Context> create(
            AppModule module) {
        return new ContextFactory(module);
    }
}
