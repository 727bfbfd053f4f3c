/*
 * Dagger factory that builds a DefaultBillingManager from a context and the session settings. Each
 * get or provideInstance call resolves both providers and constructs a new manager, so the factory
 * itself keeps no instance.
 */
package com.melvatia.drumpadmachine.billing;

import android.content.Context;

import com.melvatia.drumpadmachine.session.SessionSettings;

import javax.inject.Provider;

public final class BillingManagerFactory implements dagger.internal.Factory {
    private final Provider<Context> contextProvider;
    private final Provider<SessionSettings> settingsProvider;

    public BillingManagerFactory(
        Provider<Context> contextProvider, Provider<SessionSettings> settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Object get() {
        return provideInstance();
    }

    public DefaultBillingManager provideInstance() {
        return new DefaultBillingManager(contextProvider.get(), settingsProvider.get());
    }

    /**
     * Static creator that only stores the two providers; nothing is resolved until get or
     * provideInstance runs.
     */
    public static dagger.internal.Factory<DefaultBillingManager> create(
        Provider<Context> contextProvider, Provider<SessionSettings> settingsProvider) {
        return new BillingManagerFactory(contextProvider, settingsProvider);
    }
}
