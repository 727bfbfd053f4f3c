/*
 * Exposes BannerNetworkLoader as BannerNetworkSource through
 * FeatureBindingModule.bindBannerNetworkSource. AppComponentImpl wraps it in DoubleCheck.provider
 * and passes that to BannerInfoLoaderFactory, so BannerInfoLoader gets one shared network source.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.network.BannerNetworkLoader;
import com.melvatia.drumpadmachine.network.BannerNetworkSource;

public final class ShareBindingFactory implements dagger.internal.Factory<BannerNetworkSource> {

	private final FeatureBindingModule module;

	private final javax.inject.Provider<BannerNetworkLoader> provider;

	public ShareBindingFactory(FeatureBindingModule module,
			javax.inject.Provider<BannerNetworkLoader> provider) {
		this.module = module;
		this.provider = provider;
	}

	@Override
	public BannerNetworkSource get() {
		return createInstance();
	}

	public BannerNetworkSource createInstance() {
		// Each direct call asks the loader provider again, and a null from the module throws
		// NullPointerException with this message.
		return dagger.internal.Preconditions.checkNotNull(module.bindBannerNetworkSource(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static dagger.internal.Factory<BannerNetworkSource> create(
			FeatureBindingModule module,
			javax.inject.Provider<BannerNetworkLoader> provider) {
		return new ShareBindingFactory(module, provider);
	}
}
