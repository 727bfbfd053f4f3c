/*
 * Dagger factory that builds the PresetCache binding: each provide() takes a PresetMemoryCache
 * from the provider, passes it to the module's bindPresetMemoryCache and returns the result after
 * a null check. The factory keeps no result, so whether callers share one cache depends on the
 * provider and the module.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.cache.PresetCache;
import com.melvatia.drumpadmachine.cache.PresetMemoryCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory that gets a PresetCache from the module, using a PresetMemoryCache taken from the
 * provider on every call.
 */
public final class PresetMemoryCacheBindingFactory implements Factory {
  private final RepositoryBindingModule module;

  private final Provider<PresetMemoryCache> provider;

  public PresetMemoryCacheBindingFactory(
      RepositoryBindingModule module,
      Provider<PresetMemoryCache> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Untyped entry point of the raw Factory; it returns exactly what provide() returns.
   */
  @Override
  public Object get() {
    return provide();
  }

  public PresetCache provide() {
    // A null from the module throws NullPointerException here, so callers never receive null.
    return Preconditions.checkNotNull(module.bindPresetMemoryCache(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PresetCache> create(RepositoryBindingModule module,
      Provider<PresetMemoryCache> provider) {
    return new PresetMemoryCacheBindingFactory(module, provider);
  }
}
