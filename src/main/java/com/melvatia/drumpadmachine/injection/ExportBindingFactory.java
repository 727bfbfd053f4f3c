/*
 * Turns FeatureBindingModule.bindBannerMemoryCache into a Dagger factory returning the in-memory
 * BannerCache from the cache package, written fully qualified because another BannerCache type
 * exists in datasource.file. AppComponentImpl memoizes it, so the bundled banner source, the file
 * banner cache, the network loader and BannerInfoLoader share one memory cache.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.cache.BannerMemoryCache;

public final class ExportBindingFactory implements dagger.internal.Factory<com.melvatia.drumpadmachine.cache.BannerCache> {

	private final FeatureBindingModule module;

	private final javax.inject.Provider<BannerMemoryCache> provider;

	public ExportBindingFactory(
			FeatureBindingModule module,
			javax.inject.Provider<BannerMemoryCache> provider) {
		this.module = module;
		this.provider = provider;
	}

	@Override
	public com.melvatia.drumpadmachine.cache.BannerCache get() {
		return createInstance();
	}

	public com.melvatia.drumpadmachine.cache.BannerCache createInstance() {
		// A null from the module throws NullPointerException with this message.
		return dagger.internal.Preconditions.checkNotNull(module.bindBannerMemoryCache(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static dagger.internal.Factory<com.melvatia.drumpadmachine.cache.BannerCache> create(
			FeatureBindingModule module,
			javax.inject.Provider<BannerMemoryCache> provider) {
		return new ExportBindingFactory(module, provider);
	}
}
