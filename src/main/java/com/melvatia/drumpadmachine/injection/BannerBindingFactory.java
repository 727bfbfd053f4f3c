/*
 * Adapts FeatureBindingModule.bindBannerInfoSource into a Dagger factory so AppComponentImpl can
 * memoize it with DoubleCheck.provider; that memoized provider is what setBannerManager receives.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.banners.BannerInfoLoader;
import com.melvatia.drumpadmachine.banners.BannerInfoSource;

/**
 * Supplies bannerInfoSourceProvider, the BannerInfoSource given to the application. Each get resolves a
 * BannerInfoLoader from the provider and returns it as BannerInfoSource without storing it.
 */
public final class BannerBindingFactory implements dagger.internal.Factory<BannerInfoSource> {

    private final FeatureBindingModule module;

    private final javax.inject.Provider<BannerInfoLoader> provider;

    public BannerBindingFactory(FeatureBindingModule module,
            javax.inject.Provider<BannerInfoLoader> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public BannerInfoSource get() {
        return createInstance();
    }

    public BannerInfoSource createInstance() {
        // Resolves the loader first, then passes it through the module; a null result throws
        // NullPointerException with this message rather than reaching the application.
        return dagger.internal.Preconditions.checkNotNull(module.bindBannerInfoSource(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point used by AppComponentImpl.initialize; equivalent to calling the
     * constructor.
     */
    public static dagger.internal.Factory<BannerInfoSource> create(
            FeatureBindingModule module,
            javax.inject.Provider<BannerInfoLoader> provider) {
        return new BannerBindingFactory(module, provider);
    }
}
