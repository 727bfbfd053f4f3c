/*
 * Dagger factory for the PresetRepository binding: a PresetManager taken from the provider is
 * passed through the module's bindPresetRepository and returned. create() and the constructor only
 * store the module and provider, and get() and provide() do the work, always through the same null
 * check.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.presets.PresetManager;
import com.melvatia.drumpadmachine.presets.PresetRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory that gets a PresetRepository from the module's bindPresetRepository, passing a PresetManager
 * from the provider.
 */
public final class PresetRepositoryBindingFactory implements Factory {
  private final RepositoryBindingModule module;

  private final Provider<PresetManager> provider;

  public PresetRepositoryBindingFactory(
      RepositoryBindingModule module,
      Provider<PresetManager> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * get() returns provide()'s value, so the raw and typed paths give the same repository.
   */
  @Override
  public Object get() {
    return provide();
  }

  public PresetRepository provide() {
    // Throws NullPointerException if the module returns null. No result is stored, so every call
    // binds again.
    return Preconditions.checkNotNull(module.bindPresetRepository(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PresetRepository> create(RepositoryBindingModule module,
      Provider<PresetManager> provider) {
    return new PresetRepositoryBindingFactory(module, provider);
  }
}
