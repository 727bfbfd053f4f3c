/*
 * Builds FileBannerCache for dependency injection from three providers: the Gson, the Context and
 * the banner handler. get and provideInstance both construct a new cache on every call, taking a
 * value from each provider at that moment. Whether separate instances share dependencies is
 * therefore decided by those providers.
 */
package com.melvatia.drumpadmachine.datasource.file;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FileBannerCacheFactory implements Factory {
  private final Provider<Gson> gsonProvider;

  private final Provider<Context> contextProvider;

  private final Provider<com.melvatia.drumpadmachine.cache.BannerCache> handlerProvider;

  public FileBannerCacheFactory(
      Provider<Gson> gsonProvider,
      Provider<Context> contextProvider,
      Provider<com.melvatia.drumpadmachine.cache.BannerCache> handlerProvider) {
    this.gsonProvider = gsonProvider;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public FileBannerCache provideInstance() {
    return new FileBannerCache(gsonProvider.get(), contextProvider.get(), handlerProvider.get());
  }

  /**
   * Only stores the providers, so no cache is constructed until get or provideInstance is called.
   */
  public static Factory<FileBannerCache> create(
      Provider<Gson> gsonProvider,
      Provider<Context> contextProvider,
      Provider<com.melvatia.drumpadmachine.cache.BannerCache> handlerProvider) {
    return new FileBannerCacheFactory(gsonProvider, contextProvider, handlerProvider);
  }
}
