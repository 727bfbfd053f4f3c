/*
 * Dagger factory for PresetListLoader, with one provider for each constructor dependency: the
 * bundled preset source, the memory and file preset caches, the network update source and the
 * session settings. get delegates to createPresetListLoader, which asks every provider for its
 * value on each call and builds a new loader. Each call therefore returns a separate instance with
 * its own subscription state. create is the static way to build the factory.
 */
package com.melvatia.drumpadmachine.presets;

import com.melvatia.drumpadmachine.datasource.bundled.PresetSource;
import com.melvatia.drumpadmachine.network.PresetNetworkSource;
import com.melvatia.drumpadmachine.session.SessionSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresetListLoaderFactory implements Factory<PresetListLoader> {
  /**
   * Supplies the PresetSource used as the loader's bundled fallback, the last source getPresets
   * tries.
   */
  private final Provider<PresetSource> bundledPresetSourceProvider;

  /**
   * Memory cache from the cache package; the loader tries it first and returns its stream to
   * callers.
   */
  private final Provider<com.melvatia.drumpadmachine.cache.PresetCache> memoryPresetCacheProvider;

  /**
   * File cache from the datasource.file package; the loader tries it after the memory cache.
   */
  private final Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> filePresetCacheProvider;

  /**
   * Supplies the PresetNetworkSource used by requestUpdates.
   */
  private final Provider<PresetNetworkSource> presetUpdateSourceProvider;

  /**
   * The SessionSettings supplied here is used by the loader only to check whether the network is
   * available.
   */
  private final Provider<SessionSettings> connectivityProvider;

  public PresetListLoaderFactory(Provider<PresetSource> bundledPresetSourceProvider,
      Provider<com.melvatia.drumpadmachine.cache.PresetCache> memoryPresetCacheProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> filePresetCacheProvider,
      Provider<PresetNetworkSource> presetUpdateSourceProvider,
      Provider<SessionSettings> connectivityProvider) {
    this.bundledPresetSourceProvider = bundledPresetSourceProvider;
    this.memoryPresetCacheProvider = memoryPresetCacheProvider;
    this.filePresetCacheProvider = filePresetCacheProvider;
    this.presetUpdateSourceProvider = presetUpdateSourceProvider;
    this.connectivityProvider = connectivityProvider;
  }

  @Override
  public PresetListLoader get() {
    return createPresetListLoader();
  }

  public PresetListLoader createPresetListLoader() {
    // Order follows the PresetListLoader constructor. The two PresetCache types share a simple
    // name but come from different packages, cache then file, so swapping them would not compile.
    return new PresetListLoader(bundledPresetSourceProvider.get(), memoryPresetCacheProvider.get(), filePresetCacheProvider.get(), presetUpdateSourceProvider.get(), connectivityProvider.get());
  }

  public static Factory<PresetListLoader> create(Provider<PresetSource> bundledPresetSourceProvider,
      Provider<com.melvatia.drumpadmachine.cache.PresetCache> memoryPresetCacheProvider, Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> filePresetCacheProvider,
      Provider<PresetNetworkSource> presetUpdateSourceProvider, Provider<SessionSettings> connectivityProvider) {
    // Same provider order as the constructor, so each provider lands in its matching field.
    return new PresetListLoaderFactory(bundledPresetSourceProvider, memoryPresetCacheProvider, filePresetCacheProvider, presetUpdateSourceProvider, connectivityProvider);
  }
}
