/*
 * Dagger factory for BannerInfoLoader that holds one provider per constructor argument. Each call
 * to get or provide builds a new loader and pulls every dependency from its provider at that
 * moment. The static create method wraps the same constructor.
 */
package com.melvatia.drumpadmachine.banners;

import com.melvatia.drumpadmachine.datasource.bundled.BannerSource;
import com.melvatia.drumpadmachine.cache.BannerCache;
import com.melvatia.drumpadmachine.network.BannerNetworkSource;
import com.melvatia.drumpadmachine.session.SessionSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BannerInfoLoaderFactory implements Factory {
  private final Provider<BannerSource> bundledBannerSourceProvider;

  private final Provider<BannerCache> bannerCacheProvider;

  private final Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> fileBannerCacheProvider;

  private final Provider<BannerNetworkSource> bannerNetworkSourceProvider;

  private final Provider<SessionSettings> connectivityCheckerProvider;

  public BannerInfoLoaderFactory(Provider<BannerSource> bundledBannerSourceProvider,
      Provider<BannerCache> bannerCacheProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> fileBannerCacheProvider,
      Provider<BannerNetworkSource> bannerNetworkSourceProvider,
      Provider<SessionSettings> connectivityCheckerProvider) {
    this.bundledBannerSourceProvider = bundledBannerSourceProvider;
    this.bannerCacheProvider = bannerCacheProvider;
    this.fileBannerCacheProvider = fileBannerCacheProvider;
    this.bannerNetworkSourceProvider = bannerNetworkSourceProvider;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
  }

  @Override
  public Object get() {
    // The raw Factory interface returns Object, so this delegates to the typed provide method.
    return provide();
  }

  public BannerInfoLoader provide() {
    // No instance is cached, so each call makes a fresh loader. The argument order must match the
    // loader's constructor: bundled source, cache, file cache, network source, session settings.
    return new BannerInfoLoader(bundledBannerSourceProvider.get(), bannerCacheProvider.get(), fileBannerCacheProvider.get(), bannerNetworkSourceProvider.get(), connectivityCheckerProvider.get());
  }

  /**
   * This builds the same object as the constructor but is typed as Factory<BannerInfoLoader> for
   * callers.
   */
  public static Factory<BannerInfoLoader> create(Provider<BannerSource> bundledBannerSourceProvider,
      Provider<BannerCache> bannerCacheProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> fileBannerCacheProvider,
      Provider<BannerNetworkSource> bannerNetworkSourceProvider,
      Provider<SessionSettings> connectivityCheckerProvider) {
    return new BannerInfoLoaderFactory(bundledBannerSourceProvider, bannerCacheProvider, fileBannerCacheProvider, bannerNetworkSourceProvider, connectivityCheckerProvider);
  }
}
