/*
 * Dagger factory that builds a BundledPresetSource from providers for the Context, Gson and
 * PresetCache. get and createBundledPresetSource construct a new instance on each call, asking
 * each provider for its value at that moment. create is the static way to build the factory.
 */
package com.melvatia.drumpadmachine.datasource.bundled;

import android.content.Context;

import com.melvatia.drumpadmachine.cache.PresetCache;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BundledPresetSourceFactory implements Factory<BundledPresetSource> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<PresetCache> presetCacheProvider;

  public BundledPresetSourceFactory(Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<PresetCache> presetCacheProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.presetCacheProvider = presetCacheProvider;
  }

  @Override
  public BundledPresetSource get() {
    return createBundledPresetSource();
  }

  public BundledPresetSource createBundledPresetSource() {
    // Arguments follow the BundledPresetSource constructor order: context, Gson, then the cache
    // that receives each parsed preset list.
    return new BundledPresetSource(contextProvider.get(), gsonProvider.get(), presetCacheProvider.get());
  }

  public static Factory<BundledPresetSource> create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider,
      Provider<PresetCache> presetCacheProvider) {
    return new BundledPresetSourceFactory(contextProvider, gsonProvider, presetCacheProvider);
  }
}
