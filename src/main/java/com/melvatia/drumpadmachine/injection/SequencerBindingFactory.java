/*
 * Dagger factory for the file-backed BannerCache from datasource.file, not the in-memory
 * cache.BannerCache that ExportBindingFactory produces. AppComponentImpl memoizes it, so one file
 * banner cache is shared wherever bannerFileCacheProvider is passed.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.datasource.file.BannerCache;
import com.melvatia.drumpadmachine.datasource.file.FileBannerCache;

/**
 * Each get resolves a FileBannerCache and returns it as BannerCache without keeping it. The
 * result feeds both BannerNetworkLoaderFactory and BannerInfoLoaderFactory.
 */
public final class SequencerBindingFactory implements dagger.internal.Factory<BannerCache> {

	private final FeatureBindingModule module;

	private final javax.inject.Provider<FileBannerCache> provider;

	public SequencerBindingFactory(FeatureBindingModule module,
			javax.inject.Provider<FileBannerCache> provider) {
		this.module = module;
		this.provider = provider;
	}

	@Override
	public BannerCache get() {
		return createInstance();
	}

	public BannerCache createInstance() {
		// Resolves the FileBannerCache first, then passes it through bindFileBannerCache; a null
		// result throws NullPointerException rather than reaching the loaders.
		return dagger.internal.Preconditions.checkNotNull(module.bindFileBannerCache(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static dagger.internal.Factory<BannerCache> create(
			FeatureBindingModule module,
			javax.inject.Provider<FileBannerCache> provider) {
		return new SequencerBindingFactory(module, provider);
	}
}
