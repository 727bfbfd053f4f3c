package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.datasource.bundled.BannerSource;
import com.melvatia.drumpadmachine.datasource.bundled.BundledBannerSource;

/**
 * Each get resolves a BundledBannerSource and returns it as BannerSource. Nothing is stored here;
 * AppComponentImpl passes this factory to DoubleCheck.provider, and the result goes to BannerInfoLoader.
 */
public final class PlaybackBindingFactory implements dagger.internal.Factory<BannerSource> {

	private final FeatureBindingModule module;

	private final javax.inject.Provider<BundledBannerSource> provider;

	public PlaybackBindingFactory(
			FeatureBindingModule module,
			javax.inject.Provider<BundledBannerSource> provider) {
		this.module = module;
		this.provider = provider;
	}

	@Override
	public BannerSource get() {
		return createInstance();
	}

	public BannerSource createInstance() {
		return dagger.internal.Preconditions.checkNotNull(module.bindBannerSource(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static dagger.internal.Factory<BannerSource> create(
			FeatureBindingModule module,
			javax.inject.Provider<BundledBannerSource> provider) {
		return new PlaybackBindingFactory(module, provider);
	}
}
