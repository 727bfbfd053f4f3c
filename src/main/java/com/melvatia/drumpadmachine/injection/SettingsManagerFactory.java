package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.session.DefaultSessionTimer;
import com.melvatia.drumpadmachine.session.SessionTimer;

/**
 * Each get resolves a DefaultSessionTimer from the supplied provider and returns it as
 * SessionTimer through bindSessionTimer. Nothing is stored here; AppComponentImpl passes this
 * factory to DoubleCheck.provider.
 */
public final class SettingsManagerFactory implements dagger.internal.Factory<SessionTimer> {

    private final AppModule module;

    private final javax.inject.Provider<DefaultSessionTimer> provider;

    public SettingsManagerFactory(AppModule module,
            javax.inject.Provider<DefaultSessionTimer> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public SessionTimer get() {
        return createInstance();
    }

    public SessionTimer createInstance() {
        return dagger.internal.Preconditions.checkNotNull(module.bindSessionTimer(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<SessionTimer> create(
            AppModule module,
            javax.inject.Provider<DefaultSessionTimer> provider) {
        return new SettingsManagerFactory(module, provider);
    }
}
