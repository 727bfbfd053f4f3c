/*
 * Dagger factory with no dependencies and one shared instance, but each get() or provide() builds
 * a new, empty PresetMemoryCache with its own subject.
 */
package com.melvatia.drumpadmachine.cache;

import dagger.internal.Factory;

public final class PresetMemoryCacheFactory implements Factory<PresetMemoryCache> {
  private static final PresetMemoryCacheFactory INSTANCE = new PresetMemoryCacheFactory();

  @Override
  public PresetMemoryCache get() {
    return provide();
  }

  public PresetMemoryCache provide() {
    return new PresetMemoryCache();
  }

  public static Factory<PresetMemoryCache> asFactory() {
    return INSTANCE;
  }
}
