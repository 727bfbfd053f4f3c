/*
 * Dagger factory that builds a new DefaultSessionTimer from the provided context on each get or
 * provideInstance call, holding no instance itself.
 */
package com.melvatia.drumpadmachine.session;

import android.content.Context;

import javax.inject.Provider;

public final class SessionTimerFactory implements dagger.internal.Factory {
    private final Provider<Context> contextProvider;

    public SessionTimerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return provideInstance();
    }

    public DefaultSessionTimer provideInstance() {
        return new DefaultSessionTimer(contextProvider.get());
    }

    /**
     * Static creator that only stores the provider; the context is resolved later, when get runs.
     */
    public static dagger.internal.Factory<DefaultSessionTimer> create(Provider<Context> contextProvider) {
        return new SessionTimerFactory(contextProvider);
    }
}
