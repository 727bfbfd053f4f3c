/*
 * Dagger factory that builds a PresetManager from six providers: context, session settings, the
 * PresetListLoader, Gson, the DPMDataBase and a TaskRunner. Each get call goes through
 * createPresetRepository, which asks every provider for its value at that moment and constructs a
 * new PresetManager. create is the static way to build the factory.
 */
package com.melvatia.drumpadmachine.presets;

import android.content.Context;

import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.storage.DPMDataBase;
import com.melvatia.drumpadmachine.executor.TaskRunner;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresetRepositoryFactory implements Factory<PresetManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionSettings> settingsProvider;

  /**
   * Supplies the PresetListLoader handed to the manager, the part of this graph that loads and
   * refreshes preset lists.
   */
  private final Provider<PresetListLoader> loaderProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<DPMDataBase> databaseProvider;

  /**
   * Supplies the TaskRunner passed as the last PresetManager constructor argument.
   */
  private final Provider<TaskRunner> taskRunnerProvider;

  public PresetRepositoryFactory(Provider<Context> contextProvider,
      Provider<SessionSettings> settingsProvider, Provider<PresetListLoader> loaderProvider,
      Provider<Gson> gsonProvider, Provider<DPMDataBase> databaseProvider,
      Provider<TaskRunner> taskRunnerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.loaderProvider = loaderProvider;
    this.gsonProvider = gsonProvider;
    this.databaseProvider = databaseProvider;
    this.taskRunnerProvider = taskRunnerProvider;
  }

  @Override
  public PresetManager get() {
    return createPresetRepository();
  }

  public PresetManager createPresetRepository() {
    // Arguments follow the PresetManager constructor order: context, settings, loader, Gson,
    // database, then the task runner. The factory's own constructor takes the providers in the
    // same order.
    return new PresetManager(contextProvider.get(), settingsProvider.get(), loaderProvider.get(), gsonProvider.get(), databaseProvider.get(), taskRunnerProvider.get());
  }

  public static Factory<PresetManager> create(Provider<Context> contextProvider,
      Provider<SessionSettings> settingsProvider, Provider<PresetListLoader> loaderProvider,
      Provider<Gson> gsonProvider, Provider<DPMDataBase> databaseProvider, Provider<TaskRunner> taskRunnerProvider) {
    // Same provider order as the constructor, returned as a Factory<PresetManager>.
    return new PresetRepositoryFactory(contextProvider, settingsProvider, loaderProvider, gsonProvider, databaseProvider, taskRunnerProvider);
  }
}
