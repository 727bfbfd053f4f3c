/*
 * Dagger factory that builds a BundledBannerSource from providers for the Context, Gson and
 * BannerCache. get and createBannerSource construct a new instance on each call, asking each
 * provider for its value at that moment. create is the static way to build the factory.
 */
package com.melvatia.drumpadmachine.datasource.bundled;

import android.content.Context;

import com.melvatia.drumpadmachine.cache.BannerCache;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BundledBannerSourceFactory implements Factory<BundledBannerSource> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Provides the BannerCache that stores banners after each bundled read.
   */
  private final Provider<BannerCache> bannerCacheProvider;

  public BundledBannerSourceFactory(Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<BannerCache> bannerCacheProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.bannerCacheProvider = bannerCacheProvider;
  }

  @Override
  public BundledBannerSource get() {
    return createBannerSource();
  }

  public BundledBannerSource createBannerSource() {
    // Arguments follow the BundledBannerSource constructor order: context, Gson, then the cache
    // that receives each parsed banner list.
    return new BundledBannerSource(contextProvider.get(), gsonProvider.get(), bannerCacheProvider.get());
  }

  public static Factory<BundledBannerSource> create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider,
      Provider<BannerCache> bannerCacheProvider) {
    return new BundledBannerSourceFactory(contextProvider, gsonProvider, bannerCacheProvider);
  }
}
