package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.session.DefaultSessionSettings;
import com.melvatia.drumpadmachine.session.SessionSettings;

/**
 * Each get resolves a DefaultSessionSettings and returns it as SessionSettings through
 * bindSessionSettings. Nothing is stored here. The result feeds both loaders, billing and
 * PresetManager, and AppComponentImpl passes this factory to DoubleCheck.provider.
 */
public final class SettingsStoreFactory implements dagger.internal.Factory<SessionSettings> {

    private final AppModule module;

    private final javax.inject.Provider<DefaultSessionSettings> provider;

    public SettingsStoreFactory(AppModule module,
            javax.inject.Provider<DefaultSessionSettings> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public SessionSettings get() {
        return createInstance();
    }

    public SessionSettings createInstance() {
        return dagger.internal.Preconditions.checkNotNull(module.bindSessionSettings(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<SessionSettings> create(
            AppModule module,
            javax.inject.Provider<DefaultSessionSettings> provider) {
        return new SettingsStoreFactory(module, provider);
    }
}
