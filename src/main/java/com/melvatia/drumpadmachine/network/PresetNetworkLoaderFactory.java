/*
 * Dagger factory that builds a PresetNetworkLoader from four providers, resolving each one only
 * when get() or provide() runs, so each call can receive fresh dependencies. newInstance is the
 * static way to create the factory.
 */
package com.melvatia.drumpadmachine.network;

import android.content.Context;

import com.melvatia.drumpadmachine.cache.PresetCache;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresetNetworkLoaderFactory implements Factory<PresetNetworkLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<PresetCache> presetCacheProvider;

  /**
   * Provider for the file-backed preset store, written in full because its simple name clashes
   * with the memory cache type.
   */
  private final Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> localSourceProvider;

  public PresetNetworkLoaderFactory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<PresetCache> presetCacheProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> localSourceProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.presetCacheProvider = presetCacheProvider;
    this.localSourceProvider = localSourceProvider;
  }

  @Override
  public PresetNetworkLoader get() {
    return provide();
  }

  public PresetNetworkLoader provide() {
    // Arguments follow the constructor order: context, Gson, memory cache, local source.
    return new PresetNetworkLoader(
        contextProvider.get(),
        gsonProvider.get(),
        presetCacheProvider.get(),
        localSourceProvider.get());
  }

  public static Factory<PresetNetworkLoader> newInstance(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<PresetCache> presetCacheProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> localSourceProvider) {
    return new PresetNetworkLoaderFactory(
        contextProvider, gsonProvider, presetCacheProvider, localSourceProvider);
  }
}
