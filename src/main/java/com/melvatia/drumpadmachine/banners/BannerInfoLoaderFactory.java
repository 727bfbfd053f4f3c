package com.melvatia.drumpadmachine.banners;

import com.melvatia.drumpadmachine.datasource.bundled.BannerSource;
import com.melvatia.drumpadmachine.cache.BannerCache;
import com.melvatia.drumpadmachine.network.BannerNetworkSource;
import com.melvatia.drumpadmachine.session.SessionSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory that builds a new BannerInfoLoader on every provide() call and keeps no instance.
 */
public final class BannerInfoLoaderFactory implements Factory {
  private final Provider<BannerSource> apiProvider;

  private final Provider<BannerCache> presetStorageProvider;

  private final Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> sampleStorageProvider;

  private final Provider<BannerNetworkSource> settingsStorageProvider;

  private final Provider<SessionSettings> networkMonitorProvider;

  public BannerInfoLoaderFactory(Provider<BannerSource> apiProvider,
      Provider<BannerCache> presetStorageProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> sampleStorageProvider,
      Provider<BannerNetworkSource> settingsStorageProvider,
      Provider<SessionSettings> networkMonitorProvider) {
    this.apiProvider = apiProvider;
    this.presetStorageProvider = presetStorageProvider;
    this.sampleStorageProvider = sampleStorageProvider;
    this.settingsStorageProvider = settingsStorageProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public BannerInfoLoader provide() {
    // Providers are read left to right in constructor order. Each type is distinct, so a swapped
    // argument fails to compile.
    return new BannerInfoLoader(apiProvider.get(), presetStorageProvider.get(), sampleStorageProvider.get(), settingsStorageProvider.get(), networkMonitorProvider.get());
  }

  public static Factory<BannerInfoLoader> create(Provider<BannerSource> apiProvider,
      Provider<BannerCache> presetStorageProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> sampleStorageProvider,
      Provider<BannerNetworkSource> settingsStorageProvider,
      Provider<SessionSettings> networkMonitorProvider) {
    // create only stores the providers, and none is resolved until provide().
    return new BannerInfoLoaderFactory(apiProvider, presetStorageProvider, sampleStorageProvider, settingsStorageProvider, networkMonitorProvider);
  }
}
