package com.melvatia.drumpadmachine.presets;

import com.melvatia.drumpadmachine.datasource.bundled.PresetSource;
import com.melvatia.drumpadmachine.network.PresetNetworkSource;
import com.melvatia.drumpadmachine.session.SessionSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for PresetListLoader. Each get() builds a new loader, and each loader keeps its
 * own subscription, so unscoped use can start the combined load once per instance.
 */
public final class PresetListLoaderFactory implements Factory<PresetListLoader> {
  private final Provider<PresetSource> bundledPresetSourceProvider;

  private final Provider<com.melvatia.drumpadmachine.cache.PresetCache> remotePresetSourceProvider;

  private final Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> userPresetSourceProvider;

  /**
   * Despite the name, this supplies the PresetNetworkSource used by requestUpdates.
   */
  private final Provider<PresetNetworkSource> recentSourceProvider;

  /**
   * Supplies SessionSettings, which the loader uses only for its network availability check.
   */
  private final Provider<SessionSettings> connectivityProvider;

  public PresetListLoaderFactory(Provider<PresetSource> bundledPresetSourceProvider,
      Provider<com.melvatia.drumpadmachine.cache.PresetCache> remotePresetSourceProvider,
      Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> userPresetSourceProvider,
      Provider<PresetNetworkSource> recentSourceProvider,
      Provider<SessionSettings> connectivityProvider) {
    this.bundledPresetSourceProvider = bundledPresetSourceProvider;
    this.remotePresetSourceProvider = remotePresetSourceProvider;
    this.userPresetSourceProvider = userPresetSourceProvider;
    this.recentSourceProvider = recentSourceProvider;
    this.connectivityProvider = connectivityProvider;
  }

  @Override
  public PresetListLoader get() {
    return createPresetListLoader();
  }

  public PresetListLoader createPresetListLoader() {
    // Order follows the PresetListLoader constructor. The two PresetCache types share a simple
    // name but come from different packages, cache then file, so swapping them would not compile.
    return new PresetListLoader(bundledPresetSourceProvider.get(), remotePresetSourceProvider.get(), userPresetSourceProvider.get(), recentSourceProvider.get(), connectivityProvider.get());
  }

  public static Factory<PresetListLoader> create(Provider<PresetSource> bundledPresetSourceProvider,
      Provider<com.melvatia.drumpadmachine.cache.PresetCache> remotePresetSourceProvider, Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache> userPresetSourceProvider,
      Provider<PresetNetworkSource> recentSourceProvider, Provider<SessionSettings> connectivityProvider) {
    return new PresetListLoaderFactory(bundledPresetSourceProvider, remotePresetSourceProvider, userPresetSourceProvider, recentSourceProvider, connectivityProvider);
  }
}
