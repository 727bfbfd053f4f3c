package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.data.file.BannerStorage;
import com.melvatia.drumpadmachine.datasource.file.FileBannerCache;

/**
 * Each get resolves a FileBannerCache and returns it as BannerStorage without keeping it. The
 * result feeds both BannerNetworkLoaderFactory and BannerInfoLoaderFactory.
 */
public final class SequencerBindingFactory implements dagger.internal.Factory<BannerStorage> {

	private final FeatureBindingModule module;

	private final javax.inject.Provider<FileBannerCache> provider;

	public SequencerBindingFactory(FeatureBindingModule module,
			javax.inject.Provider<FileBannerCache> provider) {
		this.module = module;
		this.provider = provider;
	}

	@Override
	public BannerStorage get() {
		return createInstance();
	}

	public BannerStorage createInstance() {
		return dagger.internal.Preconditions.checkNotNull(module.bindSequencerBinding(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static dagger.internal.Factory<BannerStorage> create(
			FeatureBindingModule module,
			javax.inject.Provider<FileBannerCache> provider) {
		return new SequencerBindingFactory(module, provider);
	}
}
