/*
 * Dagger factory for the PresetCache binding. get and provide both return the module's result for
 * the provider's FilePresetCache, and create is the static way to build the factory.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.datasource.file.FilePresetCache;
import com.melvatia.drumpadmachine.datasource.file.PresetCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory that gets a PresetCache from the module, using a new FilePresetCache from the
 * provider on each provide() call.
 */
public final class FilePresetCacheBindingFactory implements Factory {
  private final RepositoryBindingModule module;

  /**
   * Queried once per provide call.
   */
  private final Provider<FilePresetCache> provider;

  public FilePresetCacheBindingFactory(
      RepositoryBindingModule module,
      Provider<FilePresetCache> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public Object get() {
    // The untyped Factory contract returns Object, so get forwards to the typed provide.
    return provide();
  }

  public PresetCache provide() {
    // If the module returns null, this throws NullPointerException with the message below, so no
    // injection site ever gets null.
    return Preconditions.checkNotNull(module.bindFilePresetCache(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PresetCache> create(RepositoryBindingModule module,
      Provider<FilePresetCache> provider) {
    // Returned as Factory<PresetCache> although the class implements the raw Factory, so this
    // conversion is unchecked.
    return new FilePresetCacheBindingFactory(module, provider);
  }
}
