/*
 * Dagger factory that builds a BannerNetworkLoader from four providers, resolving each one only
 * when get() or provide() runs, so each call can receive fresh dependencies. newInstance is the
 * static way to create the factory.
 */
package com.melvatia.drumpadmachine.network;

import android.content.Context;

import com.melvatia.drumpadmachine.cache.BannerCache;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BannerNetworkLoaderFactory implements Factory<BannerNetworkLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<BannerCache> bannerCacheProvider;

  /**
   * Provider for the file-backed banner store, written in full because its simple name clashes
   * with the memory cache type.
   */
  private final Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> localSourceProvider;

  public BannerNetworkLoaderFactory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<BannerCache> bannerCacheProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> localSourceProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.bannerCacheProvider = bannerCacheProvider;
    this.localSourceProvider = localSourceProvider;
  }

  @Override
  public BannerNetworkLoader get() {
    return provide();
  }

  public BannerNetworkLoader provide() {
    // Arguments follow the constructor order: context, Gson, memory cache, local source.
    return new BannerNetworkLoader(
        contextProvider.get(),
        gsonProvider.get(),
        bannerCacheProvider.get(),
        localSourceProvider.get());
  }

  public static Factory<BannerNetworkLoader> newInstance(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<BannerCache> bannerCacheProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.BannerCache> localSourceProvider) {
    return new BannerNetworkLoaderFactory(
        contextProvider, gsonProvider, bannerCacheProvider, localSourceProvider);
  }
}
