/*
 * Dagger factory for the PresetNetworkSource binding: provide() asks the provider for a
 * PresetNetworkLoader on every call and hands it to the module's bindPresetNetworkSource, whose
 * result must not be null. The factory keeps no result, so each call binds again unless the
 * provider or module returns a shared object.
 */
package com.melvatia.drumpadmachine.injection;

import com.melvatia.drumpadmachine.network.PresetNetworkLoader;
import com.melvatia.drumpadmachine.network.PresetNetworkSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory that gets a PresetNetworkSource from the module, built from a PresetNetworkLoader
 * supplied by the provider.
 */
public final class PresetNetworkSourceBindingFactory implements Factory {
  private final RepositoryBindingModule module;

  private final Provider<PresetNetworkLoader> provider;

  public PresetNetworkSourceBindingFactory(
      RepositoryBindingModule module,
      Provider<PresetNetworkLoader> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public Object get() {
    // The raw get() goes through provide(), so both paths share the same null check.
    return provide();
  }

  public PresetNetworkSource provide() {
    // checkNotNull throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(module.bindPresetNetworkSource(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PresetNetworkSource> create(
      RepositoryBindingModule module, Provider<PresetNetworkLoader> provider) {
    return new PresetNetworkSourceBindingFactory(module, provider);
  }
}
