package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.billing.BillingManager;
import com.melvatia.drumpadmachine.billing.DefaultBillingManager;

/**
 * Each get resolves a DefaultBillingManager and returns it as BillingManager through
 * bindConfigStore. Nothing is kept here; AppComponentImpl passes this factory to DoubleCheck.provider before
 * injecting.
 */
public final class ConfigStoreFactory implements dagger.internal.Factory<BillingManager> {

    private final AppModule module;

    private final javax.inject.Provider<DefaultBillingManager> provider;

    public ConfigStoreFactory(AppModule module,
            javax.inject.Provider<DefaultBillingManager> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public BillingManager get() {
        return createInstance();
    }

    public BillingManager createInstance() {
        return dagger.internal.Preconditions.checkNotNull(module.bindConfigStore(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<BillingManager> create(
            AppModule module,
            javax.inject.Provider<DefaultBillingManager> provider) {
        return new ConfigStoreFactory(module, provider);
    }
}
