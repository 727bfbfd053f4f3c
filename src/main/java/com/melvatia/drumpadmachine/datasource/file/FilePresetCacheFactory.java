/*
 * Builds FilePresetCache for dependency injection from providers for the Gson, the Context and the
 * preset handler. Each get or provideInstance call constructs a new cache and pulls a fresh value
 * from all three providers. Whether instances end up sharing a Gson, Context or handler therefore
 * depends on how those providers are scoped.
 */
package com.melvatia.drumpadmachine.datasource.file;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FilePresetCacheFactory implements Factory {
  private final Provider<Gson> gsonProvider;

  private final Provider<Context> contextProvider;

  private final Provider<com.melvatia.drumpadmachine.cache.PresetCache> handlerProvider;

  public FilePresetCacheFactory(
      Provider<Gson> gsonProvider,
      Provider<Context> contextProvider,
      Provider<com.melvatia.drumpadmachine.cache.PresetCache> handlerProvider) {
    this.gsonProvider = gsonProvider;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public FilePresetCache provideInstance() {
    return new FilePresetCache(gsonProvider.get(), contextProvider.get(), handlerProvider.get());
  }

  /**
   * Only stores the given providers, so construction waits until get or provideInstance is called.
   */
  public static Factory<FilePresetCache> create(
      Provider<Gson> gsonProvider,
      Provider<Context> contextProvider,
      Provider<com.melvatia.drumpadmachine.cache.PresetCache> handlerProvider) {
    return new FilePresetCacheFactory(gsonProvider, contextProvider, handlerProvider);
  }
}
