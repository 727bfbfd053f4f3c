package com.melvatia.drumpadmachine.session;

import android.content.Context;

import javax.inject.Provider;

public final class SessionTimerFactory implements a.a.b_2 {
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

    public static a.a.b_2<DefaultSessionTimer> create(Provider<Context> contextProvider) {
        return new SessionTimerFactory(contextProvider);
    }
}
