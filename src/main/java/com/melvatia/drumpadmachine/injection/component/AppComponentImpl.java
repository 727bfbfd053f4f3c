/*
 * Assembles the application's object graph by hand and injects it into DrumPadMachineApplication.
 * Builder.build fills in default modules and calls the constructor, which runs initialize once.
 * Initialize chains factories so each provider is built from providers assigned before it, and
 * wraps shared bindings in DoubleCheck.provider so the first get creates the object and later gets
 * return it. Inject then calls get on the providers and hands the results to ApplicationInjector
 * setters. Two parallel chains, one for presets and one for banners, each combine a memory cache,
 * a bundled source, a file cache, a network source and a loader, with session settings feeding
 * both.
 */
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
 * injectApplication. Field names follow their types, except that configStoreProvider supplies
 * DefaultBillingManager and configProvider supplies BillingManager.
 */
public final class AppComponentImpl implements AppComponent {

    /**
     * Not memoized; each get goes through ContextFactory to AppModule.provideContext, which
     * returns DrumPadMachineApplication.getInstance().
     */
    private javax.inject.Provider<Context> contextProvider;

    private javax.inject.Provider<DefaultSessionSettings> defaultSessionSettingsProvider;

    private javax.inject.Provider<SessionSettings>
            sessionSettingsProvider;

    /**
     * Not memoized, so every get calls provideGson and returns a new Gson.
     */
    private javax.inject.Provider<Gson> gsonProvider;

    /**
     * Memory cache from the cache package. Its type is the imported PresetCache, while
     * presetFileCacheProvider uses the fully qualified datasource.file.PresetCache.
     */
    private javax.inject.Provider<PresetCache>
            presetMemoryCacheProvider;

    private javax.inject.Provider<BundledPresetSource>
            bundledPresetSourceProvider;

    private javax.inject.Provider<PresetSource>
            presetSourceProvider;

    private javax.inject.Provider<FilePresetCache>
            filePresetCacheProvider;

    private javax.inject.Provider<com.melvatia.drumpadmachine.datasource.file.PresetCache>
            presetFileCacheProvider;

    private javax.inject.Provider<PresetNetworkLoader>
            presetNetworkLoaderProvider;

    private javax.inject.Provider<PresetNetworkSource>
            presetNetworkSourceProvider;

    private javax.inject.Provider<PresetListLoader>
            presetListLoaderProvider;

    private javax.inject.Provider<DPMDataBase> databaseProvider;

    private javax.inject.Provider<TaskRunner> taskRunnerProvider;

    private javax.inject.Provider<PresetManager> presetManagerProvider;

    private javax.inject.Provider<PresetRepository>
            presetRepositoryProvider;

    private javax.inject.Provider<DefaultBillingManager> configStoreProvider;

    private javax.inject.Provider<BillingManager>
            configProvider;

    /**
     * Kept because injectApplication calls provideApi, provideRetrofit and provideContext on it
     * directly rather than through providers.
     */
    private AppModule appModule;

    private javax.inject.Provider<DefaultSessionTimer> defaultSessionTimerProvider;

    private javax.inject.Provider<SessionTimer>
            sessionTimerProvider;

    /**
     * Fully qualified because the imported BannerCache is the file-backed one from
     * datasource.file, the reverse of the preset fields, where the memory cache type is the
     * imported one.
     */
    private javax.inject.Provider<com.melvatia.drumpadmachine.cache.BannerCache> bannerMemoryCacheProvider;

    private javax.inject.Provider<BundledBannerSource>
            bundledBannerSourceProvider;

    private javax.inject.Provider<BannerSource>
            bannerSourceProvider;

    private javax.inject.Provider<FileBannerCache>
            fileBannerCacheProvider;

    private javax.inject.Provider<BannerCache>
            bannerFileCacheProvider;

    private javax.inject.Provider<BannerNetworkLoader> bannerNetworkLoaderProvider;

    private javax.inject.Provider<BannerNetworkSource> bannerNetworkSourceProvider;

    private javax.inject.Provider<BannerInfoLoader>
            bannerInfoLoaderProvider;

    private javax.inject.Provider<BannerInfoSource> bannerInfoSourceProvider;

    /**
     * Private and reached only through Builder.build, which makes sure every module in the builder
     * is non-null before initialize reads them.
     */
    private AppComponentImpl(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Runs once per component. Each create call receives the current value of earlier fields, so a
     * provider must be assigned before any statement that passes it; moving a line above its
     * dependency would pass null. DoubleCheck-wrapped providers hold the single instance for this
     * component, and unwrapped ones defer to their factory on every get.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {

        this.contextProvider = ContextFactory.create(builder.appModule);

        // SessionSettingsFactory reads the context provider. This provider stays unwrapped and is
        // passed only to SettingsStoreFactory below.
        this.defaultSessionSettingsProvider = com.melvatia.drumpadmachine.session.SessionSettingsFactory.create(contextProvider);

        // Memoized: the first get builds the settings object and every later get, from any
        // consumer or from injectApplication, returns that same object.
        this.sessionSettingsProvider =
                dagger.internal.DoubleCheck.provider(SettingsStoreFactory.create(builder.appModule, defaultSessionSettingsProvider));

        this.gsonProvider = GsonFactory.create(builder.appModule);

        // Built first in the preset chain because the bundled source, file cache, network loader
        // and list loader all take it, and DoubleCheck makes them share one memory cache.
        // PresetMemoryCacheFactory.asFactory() supplies the PresetMemoryCache.
        this.presetMemoryCacheProvider = dagger.internal.DoubleCheck.provider(
                PresetMemoryCacheBindingFactory.create(
                        builder.repositoryBindingModule,
                        com.melvatia.drumpadmachine.cache.PresetMemoryCacheFactory.asFactory()));

        // Not memoized itself; only presetSourceProvider, which wraps it, is passed on.
        this.bundledPresetSourceProvider = BundledPresetSourceFactory.create(
                        contextProvider, gsonProvider, presetMemoryCacheProvider);

        // Memoized PresetSource. Both presetListLoaderProvider and injectApplication's new
        // PresetListLoader read from this one instance.
        this.presetSourceProvider = dagger.internal.DoubleCheck.provider(
                RepositoryBindingFactory.create(
                        builder.repositoryBindingModule, bundledPresetSourceProvider));

        this.filePresetCacheProvider = FilePresetCacheFactory.create(
                        gsonProvider, contextProvider, presetMemoryCacheProvider);

        // Memoized so the network loader, PresetListLoader and the application share one file
        // cache.
        this.presetFileCacheProvider = dagger.internal.DoubleCheck.provider(
                FilePresetCacheBindingFactory.create(
                        builder.repositoryBindingModule, filePresetCacheProvider));

        // Takes presetFileCacheProvider, which is why that provider is built just
        // above.
        this.presetNetworkLoaderProvider = PresetNetworkLoaderFactory.newInstance(
                        contextProvider,
                        gsonProvider,
                        presetMemoryCacheProvider,
                        presetFileCacheProvider);

        // Memoized wrapper over the unwrapped presetNetworkLoaderProvider, so consumers receive
        // one PresetNetworkSource.
        this.presetNetworkSourceProvider = dagger.internal.DoubleCheck.provider(
                PresetNetworkSourceBindingFactory.create(
                        builder.repositoryBindingModule, presetNetworkLoaderProvider));

        // Only consumed by presetManagerProvider. The PresetListLoader handed to the application is
        // constructed separately in injectApplication.
        this.presetListLoaderProvider = PresetListLoaderFactory.create(
                        presetSourceProvider,
                        presetMemoryCacheProvider,
                        presetFileCacheProvider,
                        presetNetworkSourceProvider,
                        sessionSettingsProvider);

        // Memoized because provideDatabase builds a new Room database on each call; without
        // DoubleCheck every get would build another database object for presets.db.
        this.databaseProvider = dagger.internal.DoubleCheck.provider(
                DatabaseFactory.create(builder.databaseModule, contextProvider));

        // TaskRunner is backed by ThreadPoolTaskRunner through AppModule.bindTaskRunner.
        this.taskRunnerProvider = dagger.internal.DoubleCheck.provider(
                NetworkClientFactory.create(
                        builder.appModule, TaskRunnerFactory.getInstance()));

        // Unwrapped, so each get defers to PresetRepositoryFactory; presetRepositoryProvider below
        // is the memoized form handed to the application.
        this.presetManagerProvider = PresetRepositoryFactory.create(
                        contextProvider,
                        sessionSettingsProvider,
                        presetListLoaderProvider,
                        gsonProvider,
                        databaseProvider,
                        taskRunnerProvider);

        this.presetRepositoryProvider = dagger.internal.DoubleCheck.provider(
                PresetRepositoryBindingFactory.create(builder.repositoryBindingModule, presetManagerProvider));

        // DefaultBillingManager also reads session settings, so sessionSettingsProvider must
        // be set first.
        this.configStoreProvider = BillingManagerFactory.create(contextProvider, sessionSettingsProvider);

        // Memoized, so the BillingManager given to setSubscriptionManager is one object for the
        // component's lifetime.
        this.configProvider = dagger.internal.DoubleCheck.provider(ConfigStoreFactory.create(builder.appModule, configStoreProvider));

        // Its position doesn't matter, since only injectApplication reads it, after initialize has
        // finished.
        this.appModule = builder.appModule;

        this.defaultSessionTimerProvider = com.melvatia.drumpadmachine.session.SessionTimerFactory.create(contextProvider);

        // Follows the same pattern as session settings: an unwrapped DefaultSessionTimer built
        // from the context, then a memoized SessionTimer.
        this.sessionTimerProvider = dagger.internal.DoubleCheck.provider(
                SettingsManagerFactory.create(builder.appModule, defaultSessionTimerProvider));

        // First in the banner chain. The memoized banner memory cache is shared by the bundled
        // source, the file cache, the network loader and BannerInfoLoader.
        this.bannerMemoryCacheProvider = dagger.internal.DoubleCheck.provider(
                ExportBindingFactory.create(
                        builder.featureBindingModule,
                        BannerMemoryCacheFactory.asFactory()));

        this.bundledBannerSourceProvider = BundledBannerSourceFactory.create(contextProvider, gsonProvider, bannerMemoryCacheProvider);

        // Memoized BannerSource passed to BannerInfoLoaderFactory.
        this.bannerSourceProvider = dagger.internal.DoubleCheck.provider(
                PlaybackBindingFactory.create(builder.featureBindingModule, bundledBannerSourceProvider));

        this.fileBannerCacheProvider = FileBannerCacheFactory.create(gsonProvider, contextProvider, bannerMemoryCacheProvider);

        // Memoized file banner cache. The network loader and BannerInfoLoader both take this
        // provider, so they share it.
        this.bannerFileCacheProvider = dagger.internal.DoubleCheck.provider(
                SequencerBindingFactory.create(builder.featureBindingModule, fileBannerCacheProvider));

        // Takes bannerFileCacheProvider from the statement just above.
        this.bannerNetworkLoaderProvider = BannerNetworkLoaderFactory.newInstance(
                contextProvider,
                gsonProvider,
                bannerMemoryCacheProvider,
                bannerFileCacheProvider);

        this.bannerNetworkSourceProvider = dagger.internal.DoubleCheck.provider(
                ShareBindingFactory.create(builder.featureBindingModule, bannerNetworkLoaderProvider));

        // Also takes sessionSettingsProvider, like PresetListLoaderFactory, so settings are
        // wired before both loaders.
        this.bannerInfoLoaderProvider = com.melvatia.drumpadmachine.banners.BannerInfoLoaderFactory.create(
                bannerSourceProvider,
                bannerMemoryCacheProvider,
                bannerFileCacheProvider,
                bannerNetworkSourceProvider,
                sessionSettingsProvider);

        // Assigned last because it depends on the whole banner chain; setBannerManager reads it.
        this.bannerInfoSourceProvider = dagger.internal.DoubleCheck.provider(
                BannerBindingFactory.create(builder.featureBindingModule, bannerInfoLoaderProvider));
    }

    /**
     * Nothing records that injection already happened. Calling inject again reuses the memoized
     * objects but builds a fresh PresetApi chain.
     */
    @Override
    public void inject(DrumPadMachineApplication app) {
        injectApplication(app);
    }

    /**
     * Each setter calls get on its provider at this point. sessionSettingsProvider.get() runs
     * twice: once for the session settings and once for the new PresetListLoader.
     */
    private DrumPadMachineApplication injectApplication(DrumPadMachineApplication instance) {
        ApplicationInjector.setAppPreferences(instance, sessionSettingsProvider.get());
        // Memoized. The database and TaskRunner passed further down come from the same memoized
        // providers that feed PresetManager's wiring.
        ApplicationInjector.setPresetManager(instance, presetRepositoryProvider.get());
        // Every inject call constructs a new PresetListLoader from the same five providers that
        // presetListLoaderProvider uses.
        ApplicationInjector.setPresetsConfigLoader(instance, new PresetListLoader(
                presetSourceProvider.get(),
                presetMemoryCacheProvider.get(),
                presetFileCacheProvider.get(),
                presetNetworkSourceProvider.get(),
                sessionSettingsProvider.get()));
        ApplicationInjector.setSubscriptionManager(instance, configProvider.get());
        // Built fresh on every inject. provideContext, provideRetrofit and provideApi are called
        // directly, so each call creates a new Retrofit and PresetApi proxy. The checks run
        // innermost first (context, then Retrofit, then the API), and a null at any level throws
        // NullPointerException after the four setters above have already run.
        ApplicationInjector.setPresetApi(instance, dagger.internal.Preconditions.checkNotNull(appModule.provideApi(
                dagger.internal.Preconditions.checkNotNull(appModule.provideRetrofit(
                        dagger.internal.Preconditions.checkNotNull(appModule.provideContext(),
                                "Cannot return null from a non-@Nullable @Provides method")),
                        "Cannot return null from a non-@Nullable @Provides method")),
                "Cannot return null from a non-@Nullable @Provides method"));
        // The remaining gets are all memoized, so repeated injections hand out the same database,
        // TaskRunner, SessionTimer and BannerInfoSource.
        ApplicationInjector.setDatabase(instance, databaseProvider.get());
        ApplicationInjector.setAppExecutor(instance, taskRunnerProvider.get());
        ApplicationInjector.setSessionTimer(instance, sessionTimerProvider.get());
        ApplicationInjector.setBannerManager(instance, bannerInfoSourceProvider.get());
        return instance;
    }

    /**
     * Holds the four modules for initialize. Nothing in this class assigns the fields before
     * build, so the first build fills each with a new default module.
     */
    public static final class Builder {
        private AppModule appModule;

        private RepositoryBindingModule repositoryBindingModule;

        private DatabaseModule databaseModule;

        private FeatureBindingModule featureBindingModule;

        private Builder() {
        }

        /**
         * Each build call makes a new AppComponentImpl with its own DoubleCheck providers, so two
         * components from one Builder share module objects but not singletons.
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
