/*
 * Dagger factory with no dependencies and one shared instance, but each get() or provide() builds
 * a new, empty BannerMemoryCache with its own subject.
 */
package com.melvatia.drumpadmachine.cache;

import dagger.internal.Factory;

public final class BannerMemoryCacheFactory implements Factory<BannerMemoryCache> {
  private static final BannerMemoryCacheFactory INSTANCE = new BannerMemoryCacheFactory();

  @Override
  public BannerMemoryCache get() {
    return provide();
  }

  public BannerMemoryCache provide() {
    return new BannerMemoryCache();
  }

  public static Factory<BannerMemoryCache> asFactory() {
    return INSTANCE;
  }
}
