/*
 * Dagger factory that creates a new DefaultSessionSettings from the provided context on every get
 * or provideInstance call, and caches nothing itself.
 */
package com.melvatia.drumpadmachine.session;

import android.content.Context;

import javax.inject.Provider;

public final class SessionSettingsFactory implements dagger.internal.Factory {
    private final Provider<Context> contextProvider;

    public SessionSettingsFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return provideInstance();
    }

    public DefaultSessionSettings provideInstance() {
        return new DefaultSessionSettings(contextProvider.get());
    }

    /**
     * Static creator that only stores the provider; no context is resolved until get runs.
     */
    public static dagger.internal.Factory<DefaultSessionSettings> create(Provider<Context> contextProvider) {
        return new SessionSettingsFactory(contextProvider);
    }
}
