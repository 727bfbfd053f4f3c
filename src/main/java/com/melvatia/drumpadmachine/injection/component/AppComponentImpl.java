package com.melvatia.drumpadmachine.injection.component;

import android.content.Context;

import com.melvatia.drumpadmachine.ApplicationInjector;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.banners.BannerInfoLoader;
import com.melvatia.drumpadmachine.banners.BannerInfoSource;
import com.melvatia.drumpadmachine.billing.BillingManager;
import com.melvatia.drumpadmachine.billing.BillingManagerFactory;
import com.melvatia.drumpadmachine.billing.DefaultBillingManager;
import com.melvatia.drumpadmachine.datasource.bundled.BannerSource;
import com.melvatia.drumpadmachine.datasource.bundled.BundledBannerSource;
import com.melvatia.drumpadmachine.datasource.bundled.BundledBannerSourceFactory;
import com.melvatia.drumpadmachine.datasource.bundled.BundledPresetSource;
import com.melvatia.drumpadmachine.datasource.bundled.BundledPresetSourceFactory;
import com.melvatia.drumpadmachine.datasource.bundled.PresetSource;
import com.melvatia.drumpadmachine.cache.BannerMemoryCacheFactory;
import com.melvatia.drumpadmachine.cache.PresetCache;
import com.melvatia.drumpadmachine.datasource.file.BannerCache;
import com.melvatia.drumpadmachine.datasource.file.FileBannerCache;
import com.melvatia.drumpadmachine.datasource.file.FileBannerCacheFactory;
import com.melvatia.drumpadmachine.datasource.file.FilePresetCache;
import com.melvatia.drumpadmachine.datasource.file.FilePresetCacheFactory;
import com.melvatia.drumpadmachine.network.BannerNetworkLoader;
import com.melvatia.drumpadmachine.network.BannerNetworkLoaderFactory;
import com.melvatia.drumpadmachine.network.BannerNetworkSource;
import com.melvatia.drumpadmachine.network.PresetNetworkLoader;
import com.melvatia.drumpadmachine.network.PresetNetworkLoaderFactory;
import com.melvatia.drumpadmachine.network.PresetNetworkSource;
import com.melvatia.drumpadmachine.executor.TaskRunner;
import com.melvatia.drumpadmachine.executor.TaskRunnerFactory;
import com.melvatia.drumpadmachine.injection.AppModule;
import com.melvatia.drumpadmachine.injection.BannerBindingFactory;
import com.melvatia.drumpadmachine.injection.ConfigStoreFactory;
import com.melvatia.drumpadmachine.injection.ContextFactory;
import com.melvatia.drumpadmachine.injection.DatabaseFactory;
import com.melvatia.drumpadmachine.injection.DatabaseModule;
import com.melvatia.drumpadmachine.injection.ExportBindingFactory;
import com.melvatia.drumpadmachine.injection.PresetMemoryCacheBindingFactory;
import com.melvatia.drumpadmachine.injection.FeatureBindingModule;
import com.melvatia.drumpadmachine.injection.GsonFactory;
import com.melvatia.drumpadmachine.injection.NetworkClientFactory;
import com.melvatia.drumpadmachine.injection.PlaybackBindingFactory;
import com.melvatia.drumpadmachine.injection.PresetRepositoryBindingFactory;
import com.melvatia.drumpadmachine.injection.RepositoryBindingFactory;
import com.melvatia.drumpadmachine.injection.RepositoryBindingModule;
import com.melvatia.drumpadmachine.injection.SequencerBindingFactory;
import com.melvatia.drumpadmachine.injection.FilePresetCacheBindingFactory;
import com.melvatia.drumpadmachine.injection.SettingsManagerFactory;
import com.melvatia.drumpadmachine.injection.SettingsStoreFactory;
import com.melvatia.drumpadmachine.injection.ShareBindingFactory;
import com.melvatia.drumpadmachine.injection.PresetNetworkSourceBindingFactory;
import com.melvatia.drumpadmachine.presets.PresetListLoader;
import com.melvatia.drumpadmachine.presets.PresetListLoaderFactory;
import com.melvatia.drumpadmachine.presets.PresetManager;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.presets.PresetRepositoryFactory;
import com.melvatia.drumpadmachine.session.DefaultSessionSettings;
import com.melvatia.drumpadmachine.session.DefaultSessionTimer;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.session.SessionTimer;
import com.melvatia.drumpadmachine.storage.DPMDataBase;
import com.google.gson.Gson;

/**
 * Fields hold one provider per binding. They are assembled in initialize and read in
 * injectApplication. Field names do not follow their types: for example, exportRepositoryProvider
 * supplies PresetCache and configProvider supplies BillingManager. Trace a dependency by its type,
 * not its field name.
 */
public final class AppComponentImpl implements AppComponent {

    private javax.inject.Provider<Context> contextProvider;

    private javax.inject.Provider<DefaultSessionSettings> settingsStoreProvider;

    private javax.inject.Provider<SessionSettings>
            settingsPreferencesProvider;

    private javax.inject.Provider<Gson> gsonProvider;

    private javax.inject.Provider<PresetCache>
            exportRepositoryProvider;

    private javax.inject.Provider<BundledPresetSource>
            playbackRepositoryProvider;

    private javax.inject.Provider<PresetSource>
            playbackServiceProvider;

    private javax.inject.Provider<FilePresetCache>
            sequencerRepositoryProvider;

    private javax.inject.Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache>
            sequencerServiceProvider;

    private javax.inject.Provider<PresetNetworkLoader>
            shareRepositoryProvider;

    private javax.inject.Provider<PresetNetworkSource>
            shareServiceProvider;

    private javax.inject.Provider<PresetListLoader>
            eventHandlerProvider;

    private javax.inject.Provider<DPMDataBase> databaseProvider;

    private javax.inject.Provider<TaskRunner> networkProvider;

    private javax.inject.Provider<PresetManager> presetStoreProvider;

    private javax.inject.Provider<PresetRepository>
            presetRepositoryProvider;

    private javax.inject.Provider<DefaultBillingManager> configStoreProvider;

    private javax.inject.Provider<BillingManager>
            configProvider;

    /**
     * Kept because injectApplication calls AppModule methods directly to build the preset API
     * instead of going through a provider.
     */
    private AppModule appModule;

    private javax.inject.Provider<DefaultSessionTimer> settingsManagerProvider;

    private javax.inject.Provider<SessionTimer>
            settingsProvider;

    private javax.inject.Provider<com.melvatia.drumpadmachine.cache.BannerCache> exportServiceProvider;

    private javax.inject.Provider<BundledBannerSource>
            playbackControllerProvider;

    private javax.inject.Provider<BannerSource>
            playbackControllerBindingProvider;

    private javax.inject.Provider<FileBannerCache>
            sequencerControllerProvider;

    private javax.inject.Provider<BannerCache>
            sequencerBindingProvider;

    private javax.inject.Provider<BannerNetworkLoader> storeProvider;

    private javax.inject.Provider<BannerNetworkSource> shareProvider;

    private javax.inject.Provider<BannerInfoLoader>
            bannerSourceProvider;

    private javax.inject.Provider<BannerInfoSource> bannerProvider;

    /**
     * All wiring happens in the constructor, so a component is fully assembled before inject can
     * be called.
     */
    private AppComponentImpl(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters. Each factory receives the current value of the fields passed to it. A
     * provider must therefore be assigned above every statement that passes it, or the factory
     * captures null.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {

        // Nearly every source below takes this provider, so it is built first.
        this.contextProvider = ContextFactory.create(builder.appModule);

        this.settingsStoreProvider = com.melvatia.drumpadmachine.session.SessionSettingsFactory.create(contextProvider);

        this.settingsPreferencesProvider =
                dagger.internal.DoubleCheck.provider(SettingsStoreFactory.create(builder.appModule, settingsStoreProvider));

        this.gsonProvider = GsonFactory.create(builder.appModule);

        // This PresetCache provider goes to the bundled, file and network preset sources and to
        // PresetListLoader. All of them receive the same provider object.
        this.exportRepositoryProvider = dagger.internal.DoubleCheck.provider(
                PresetMemoryCacheBindingFactory.create(
                        builder.repositoryBindingModule,
                        com.melvatia.drumpadmachine.cache.PresetMemoryCacheFactory.asFactory()));

        // Takes contextProvider, gsonProvider and the shared cache provider, so all three must
        // already be set.
        this.playbackRepositoryProvider = BundledPresetSourceFactory.create(
                        contextProvider, gsonProvider, exportRepositoryProvider);

        this.playbackServiceProvider = dagger.internal.DoubleCheck.provider(
                RepositoryBindingFactory.create(
                        builder.repositoryBindingModule, playbackRepositoryProvider));

        this.sequencerRepositoryProvider = FilePresetCacheFactory.create(
                        gsonProvider, contextProvider, exportRepositoryProvider);

        this.sequencerServiceProvider = dagger.internal.DoubleCheck.provider(
                FilePresetCacheBindingFactory.create(
                        builder.repositoryBindingModule, sequencerRepositoryProvider));

        // Takes sequencerServiceProvider (PresetStorage), which is why that provider is built just
        // above.
        this.shareRepositoryProvider = PresetNetworkLoaderFactory.newInstance(
                        contextProvider,
                        gsonProvider,
                        exportRepositoryProvider,
                        sequencerServiceProvider);

        this.shareServiceProvider = dagger.internal.DoubleCheck.provider(
                PresetNetworkSourceBindingFactory.create(
                        builder.repositoryBindingModule, shareRepositoryProvider));

        // Only consumed by presetStoreProvider. The PresetListLoader handed to the application is
        // constructed separately in injectApplication.
        this.eventHandlerProvider = PresetListLoaderFactory.create(
                        playbackServiceProvider,
                        exportRepositoryProvider,
                        sequencerServiceProvider,
                        shareServiceProvider,
                        settingsPreferencesProvider);

        // The database depends only on DatabaseModule and the context.
        this.databaseProvider = dagger.internal.DoubleCheck.provider(
                DatabaseFactory.create(builder.databaseModule, contextProvider));

        // TaskRunner is backed by ThreadPoolTaskRunner through AppModule.bindTaskRunner.
        this.networkProvider = dagger.internal.DoubleCheck.provider(
                NetworkClientFactory.create(
                        builder.appModule, TaskRunnerFactory.getInstance()));

        // PresetManager takes settings, the list loader, Gson, the database and the executor, so
        // it must come after all of them.
        this.presetStoreProvider = PresetRepositoryFactory.create(
                        contextProvider,
                        settingsPreferencesProvider,
                        eventHandlerProvider,
                        gsonProvider,
                        databaseProvider,
                        networkProvider);

        this.presetRepositoryProvider = dagger.internal.DoubleCheck.provider(
                PresetRepositoryBindingFactory.create(builder.repositoryBindingModule, presetStoreProvider));

        // DefaultBillingManager also reads session settings, so settingsPreferencesProvider must
        // be set first.
        this.configStoreProvider = BillingManagerFactory.create(contextProvider, settingsPreferencesProvider);

        this.configProvider = dagger.internal.DoubleCheck.provider(ConfigStoreFactory.create(builder.appModule, configStoreProvider));

        this.appModule = builder.appModule;

        this.settingsManagerProvider = com.melvatia.drumpadmachine.session.SessionTimerFactory.create(contextProvider);

        this.settingsProvider = dagger.internal.DoubleCheck.provider(
                SettingsManagerFactory.create(builder.appModule, settingsManagerProvider));

        // The banner graph mirrors the preset graph above. One BannerCache provider goes to the
        // bundled, file and network banner sources and to BannerInfoLoader.
        this.exportServiceProvider = dagger.internal.DoubleCheck.provider(
                ExportBindingFactory.create(
                        builder.featureBindingModule,
                        BannerMemoryCacheFactory.asFactory()));

        this.playbackControllerProvider = BundledBannerSourceFactory.create(contextProvider, gsonProvider, exportServiceProvider);

        this.playbackControllerBindingProvider = dagger.internal.DoubleCheck.provider(
                PlaybackBindingFactory.create(builder.featureBindingModule, playbackControllerProvider));

        this.sequencerControllerProvider = FileBannerCacheFactory.create(gsonProvider, contextProvider, exportServiceProvider);

        this.sequencerBindingProvider = dagger.internal.DoubleCheck.provider(
                SequencerBindingFactory.create(builder.featureBindingModule, sequencerControllerProvider));

        // Takes sequencerBindingProvider (BannerStorage) from the statement just above.
        this.storeProvider = BannerNetworkLoaderFactory.newInstance(
                contextProvider,
                gsonProvider,
                exportServiceProvider,
                sequencerBindingProvider);

        this.shareProvider = dagger.internal.DoubleCheck.provider(
                ShareBindingFactory.create(builder.featureBindingModule, storeProvider));

        // Also takes settingsPreferencesProvider, like PresetListLoaderFactory, so settings are
        // wired before both loaders.
        this.bannerSourceProvider = com.melvatia.drumpadmachine.banners.BannerInfoLoaderFactory.create(
                playbackControllerBindingProvider,
                exportServiceProvider,
                sequencerBindingProvider,
                shareProvider,
                settingsPreferencesProvider);

        this.bannerProvider = dagger.internal.DoubleCheck.provider(
                BannerBindingFactory.create(builder.featureBindingModule, bannerSourceProvider));
    }

    @Override
    public void inject(DrumPadMachineApplication app) {
        injectApplication(app);
    }

    /**
     * Each setter calls get on its provider at this point. settingsPreferencesProvider.get() runs
     * twice: once for the session settings and once for the new PresetListLoader.
     */
    private DrumPadMachineApplication injectApplication(DrumPadMachineApplication instance) {
        ApplicationInjector.setAppPreferences(instance, settingsPreferencesProvider.get());
        ApplicationInjector.setPresetManager(instance, presetRepositoryProvider.get());
        // Every inject call constructs a new PresetListLoader from the same five providers that
        // eventHandlerProvider uses.
        ApplicationInjector.setPresetsConfigLoader(instance, new PresetListLoader(
                playbackServiceProvider.get(),
                exportRepositoryProvider.get(),
                sequencerServiceProvider.get(),
                shareServiceProvider.get(),
                settingsPreferencesProvider.get()));
        ApplicationInjector.setSubscriptionManager(instance, configProvider.get());
        // Built straight from AppModule, with the context taken from provideContext. Every inject
        // call therefore creates a new Retrofit and a new PresetApi.
        ApplicationInjector.setBillingManager(instance, dagger.internal.Preconditions.checkNotNull(appModule.provideApi(
                dagger.internal.Preconditions.checkNotNull(appModule.provideRetrofit(
                        dagger.internal.Preconditions.checkNotNull(appModule.provideContext(),
                                "Cannot return null from a non-@Nullable @Provides method")),
                        "Cannot return null from a non-@Nullable @Provides method")),
                "Cannot return null from a non-@Nullable @Provides method"));
        ApplicationInjector.setDatabase(instance, databaseProvider.get());
        ApplicationInjector.setAppExecutor(instance, networkProvider.get());
        ApplicationInjector.setStartupHelper(instance, settingsProvider.get());
        ApplicationInjector.setBannerManager(instance, bannerProvider.get());
        return instance;
    }

    /**
     * Builder has no setters, so build always falls back to new default modules.
     */
    public static final class Builder {
        private AppModule appModule;

        private RepositoryBindingModule repositoryBindingModule;

        private DatabaseModule databaseModule;

        private FeatureBindingModule featureBindingModule;

        private Builder() {
        }

        /**
         * Each null module is replaced by a new instance before the component is constructed.
         * initialize reads builder.appModule and the other modules directly, so none may still be
         * null there.
         */
        public AppComponent build() {
            if (appModule == null) {
                this.appModule = new AppModule();
            }
            if (repositoryBindingModule == null) {
                this.repositoryBindingModule = new RepositoryBindingModule();
            }
            if (databaseModule == null) {
                this.databaseModule = new DatabaseModule();
            }
            if (featureBindingModule == null) {
                this.featureBindingModule = new FeatureBindingModule();
            }
            return new AppComponentImpl(this);
        }
    }
}
