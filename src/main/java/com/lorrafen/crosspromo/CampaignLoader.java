package com.lorrafen.crosspromo;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.lorrafen.config.ConfigManager;
import com.lorrafen.crosspromo.provider.CampaignSelector;
import com.lorrafen.crosspromo.config.CrossPromoConfigAdapterV1;
import com.lorrafen.crosspromo.download.CampaignDownloader;
import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoConfig;
import com.lorrafen.lifecycle.session.SessionInfo;
import com.lorrafen.util.AppInfo;
import com.lorrafen.util.StringUtils;

import java.util.ArrayList;

/**
 * Class responsible for campaign loading
 * and storing of some collection of promos.
 * <p>
 * Includes logic for remote config
 * interaction and campaign selection.
 */
class CampaignLoader implements SessionListener {

    /**
     * Application context
     */
    private final Context context;
    /**
     * Source of config updates.
     */
    private final ConfigManager configProvider;
    /**
     * Downloader of campaign data.
     */
    private final CampaignDownloader downloader;
    /**
     * Resolver of cached campaign files.
     */
    private final CacheFileResolver cache;
    /**
     * Stored config reference used to compare on next update tick
     */
    private CrossPromoConfig config;
    /**
     * Current session info.
     */
    private SessionInfo session;
    /**
     * Campaign selector.
     */
    private final CampaignSelector campaignSelector;
    /**
     * Adapter used to parse the crosspromo config.
     */
    private final CrossPromoConfigAdapterV1 configAdapter;
    /**
     * Subject publishing config updates
     */
    private final io.reactivex.subjects.BehaviorSubject<CrossPromoConfig> configSubject;

    /**
     * Creating of a new campaign loader
     *
     * @param context          current app context
     * @param configProvider   source of config updates
     * @param cache            write/read cache file methods
     * @param downloader       campaign data downloader
     * @param session          current session info
     * @param campaignSelector campaign selector
     */
    CampaignLoader(Context context,
                   ConfigManager configProvider,
                   CacheFileResolver cache,
                   CampaignDownloader downloader,
                   SessionInfo session,
                   CampaignSelector campaignSelector) {
        this.context = context;
        this.session = session;
        this.configProvider = configProvider;
        // The default config must exist before the subject below is seeded with it. Observers get
        // it before any remote config arrives.
        this.config = CrossPromoConfig.createDefault();
        this.cache = cache;
        this.downloader = downloader;
        configAdapter = new CrossPromoConfigAdapterV1();
        configSubject = io.reactivex.subjects.BehaviorSubject.createDefault(config);
        this.campaignSelector = campaignSelector;
        // Subscribes last, because config callbacks read the campaign selector, the cache and the
        // subject set above.
        subscribeToConfig();
    }

    /**
     * Subscribes to config updates.
     */
    private void subscribeToConfig() {
        configProvider.registerCrossPromoAdapter(CrossPromoConfig.class, configAdapter)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(this::shouldApplyConfig)
                .flatMapCompletable(this::applyConfigChanges)
                .doOnError(CampaignLoader::logConfigUpdateError)
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Error logger of config updating process.
     *
     * @param throwable any
     */
    private static void logConfigUpdateError(Throwable throwable) throws Exception {
        CrossPromoLog.debug("Error on processing config update", throwable);
    }

    /**
     * Checks whether a config update should be applied.
     * A disabled config clears the cached data instead.
     *
     * @param newConfig received config
     * @return true if the config is new and enabled
     */
    private boolean shouldApplyConfig(CrossPromoConfig newConfig) {
        // A config equal to the stored one is dropped, so repeated deliveries cause no clearing or
        // re-caching.
        if (androidx.core.util.ObjectsCompat.equals(config, newConfig)) {
            CrossPromoLog.verbose("Config is up to date");
            return false;
        }

        // A disabled config never reaches applyConfigChanges. It is stored and published only
        // after the old cache clearing finishes, or at once if caching was off.
        if (!newConfig.isEnabled()) {
            CrossPromoLog.verbose("Disabled via config");
            disableAndClear(newConfig);
            return false;
        }

        return true;
    }

    /**
     * Stores the config and notifies our config observers.
     *
     * @param config new config
     */
    private void applyConfig(CrossPromoConfig config) {
        this.config = config;
        configSubject.onNext(config);
    }

    /**
     * Clears outdated campaigns, stores the new config,
     * starts pre-caching and publishes the config.
     *
     * @param newConfig received config
     * @return completable of all steps in order
     */
    private io.reactivex.Completable applyConfigChanges(CrossPromoConfig newConfig) {
        // The order is required. Clearing compares the still-stored old config with the new one,
        // so it must run before the swap. Pre-caching reads the stored config and the configured
        // selector. Observers see the new config last.
        return clearOldCampaigns(newConfig)
                .doOnComplete(() -> updateCurrentConfig(newConfig))
                .doOnComplete(() -> storeCampaigns(newConfig))
                .doOnComplete(this::preCacheStep)
                .doOnComplete(() -> publishConfig(newConfig));
    }

    /**
     * Stores any received campaign config.
     *
     * @param newConfig config instance row
     */
    private void updateCurrentConfig(CrossPromoConfig newConfig) throws Exception {
        this.config = newConfig;
    }

    /**
     * Passes received config to the campaign selector.
     *
     * @param newConfig received config
     */
    private void storeCampaigns(CrossPromoConfig newConfig) throws Exception {
        campaignSelector.configure(newConfig);
    }

    /**
     * Starts caching of campaigns data.
     */
    private void preCacheStep() throws Exception {
        preCacheCampaigns();
    }

    /**
     * Updates any current subscriber for config changes
     *
     * @param newConfig new config version
     */
    private void publishConfig(CrossPromoConfig newConfig) throws Exception {
        configSubject.onNext(newConfig);
    }

    /**
     * Observable config provider.
     *
     * @return {@link CrossPromoConfig}
     */
    Observable<CrossPromoConfig> observeConfig() {
        return configSubject;
    }

    /**
     * Downloads not yet cached data of campaigns selected for the current session.
     *
     * @param config is actual cross promo campaigns list that may be cached
     * @return completable of the downloads
     */
    private io.reactivex.Completable preloadCampaigns(CrossPromoConfig config) {
        // With caching disabled, nothing is downloaded.
        if (!config.isCacheEnabled()) {
            return io.reactivex.Completable.complete();
        }

        // Reads the session at call time, so the campaigns picked belong to the session most
        // recently passed to onSessionUpdated.
        int sessionId = session.getId();

        // Only campaigns whose app is missing or unknown, and which have cache files, are kept.
        // Each of their cache urls is downloaded only if no local file exists yet.
        return Observable.fromIterable(campaignSelector.selectCampaigns(config, sessionId))
                .filter(this::needsCaching)
                .filter(Campaign::hasCacheFiles)
                .flatMapIterable(Campaign::getCacheUrls)
                .filter(this::isNotCached)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapSingle(this::downloadCampaignData, true)
                .toList()
                .ignoreElement();
    }

    /**
     * Clears cached data of current campaigns missing in the updated config
     *
     * @param updated received config
     */
    private io.reactivex.Completable clearOldCampaigns(CrossPromoConfig updated) {
        // Main and extra campaign lists are compared separately. A campaign is kept only if the
        // same list in the new config still contains it.
        return io.reactivex.Completable.mergeArray(
                clearOutdated(config.getMainCampaigns().getCampaigns(), updated.getMainCampaigns().getCampaigns()),
                clearOutdated(config.getExtraCampaigns().getCampaigns(), updated.getExtraCampaigns().getCampaigns())
        );
    }

    /**
     * Clear all campaigns, not included into fresh list
     *
     * @param staleCampaigns campaigns to be checked and cleared
     * @param freshCampaigns campaigns to be kept
     */
    private io.reactivex.Completable clearOutdated(ArrayList<Campaign> staleCampaigns,
                                  ArrayList<Campaign> freshCampaigns) {
        // An empty old list finishes at once.
        if (staleCampaigns.isEmpty()) {
            return io.reactivex.Completable.complete();
        }

        // Membership uses Campaign equality. A campaign that compares equal to one in the fresh
        // list keeps its files. Clearing errors are logged and don't stop the config update.
        return Observable.fromIterable(staleCampaigns)
                .filter(c -> !freshCampaigns.contains(c))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapCompletable(cache::clearCampaignFiles)
                .doOnError(CampaignLoader::logClearError)
                .onErrorComplete();
    }

    /**
     * Error log on campaign files clearing
     *
     * @param throwable exception stacktrace
     */
    private static void logClearError(Throwable throwable) throws Exception {
        CrossPromoLog.warning("Error on clearing old campaigns cached data");
    }

    /**
     * Helper method clearing cached data of given campaigns
     *
     * @param obsoleteCampaigns campaigns to clear
     * @return processing of obsolete campaigns
     */
    private io.reactivex.Completable clearCampaigns(ArrayList<Campaign> obsoleteCampaigns) {
        if (obsoleteCampaigns.isEmpty()) {
            return io.reactivex.Completable.complete();
        }

        return Observable.fromIterable(obsoleteCampaigns)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapCompletable(cache::clearCampaignFiles)
                .doOnError(CampaignLoader::logClearCampaignsError);
    }

    /**
     * Error log on campaign files clearing
     *
     * @param throwable exception stacktrace
     */
    private static void logClearCampaignsError(Throwable throwable) throws Exception {
        CrossPromoLog.warning("Error on clearing campaigns cached data");
    }

    /**
     * Stores updated session info.
     *
     * @param sessionInfo current session
     */
    @Override
    public void onSessionUpdated(SessionInfo sessionInfo) {
        this.session = sessionInfo;
    }

    /**
     * Downloading campaign data using url.
     *
     * @param url to be cached from the network
     * @return asynchronous network call to the downloader instance
     */
    private Single<String> downloadCampaignData(String url) {
        CrossPromoLog.info("Downloading CrossPromo data: %s", url);
        return downloader.downloadFile(url).flatMap(cache::saveResponse);
    }

    /**
     * Clears cached data of the current config if it was cached, then stores the new config
     */
    private void disableAndClear(CrossPromoConfig newConfig) {
        // Clears files of the campaigns in the still-stored old config, since nothing new was
        // cached for the disabled one.
        if (config.isCacheEnabled()) {
            io.reactivex.Completable.mergeArray(
                    clearCampaigns(config.getMainCampaigns().getCampaigns()),
                    clearCampaigns(config.getExtraCampaigns().getCampaigns())
            ).doOnError(CampaignLoader::logCacheClearError)
                    .onErrorComplete()
                    .doOnComplete(() -> storeAfterClear(newConfig))
                    .subscribe();
        } else {
            // Caching was off, so no files are expected and the config is applied directly.
            applyConfig(newConfig);
        }
    }

    /**
     * Campaigns cache logs, errors
     *
     * @param throwable error instance
     */
    private static void logCacheClearError(Throwable throwable) throws Exception {
        CrossPromoLog.debug("Error on clearing cache data", throwable);
    }

    private void storeAfterClear(CrossPromoConfig newConfig) throws Exception {
        applyConfig(newConfig);
    }

    /**
     * Starts caching of campaigns data
     */
    void preCacheCampaigns() {
        // Uses the stored config, so calls made before any remote config arrives work from the
        // default one. Failures are only logged.
        preloadCampaigns(config)
                .doOnError(CampaignLoader::logPreCacheError)
                .doOnSubscribe(CampaignLoader::logCachingStart)
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Logs errors of campaigns downloading
     *
     * @param throwable error instance
     */
    private static void logPreCacheError(Throwable throwable) throws Exception {
        CrossPromoLog.debug("Error on preCache campaigns data", throwable);
    }

    /**
     * Will log that campaigns downloading has been started
     *
     * @param disposable unused in this case
     */
    private static void logCachingStart(io.reactivex.disposables.Disposable disposable) throws Exception {
        CrossPromoLog.debug("Start caching");
    }

    /**
     * Checks whether the file of given url still has to be downloaded.
     *
     * @param url url of the file
     * @return is not cached
     */
    private boolean isNotCached(String url) {
        boolean isCached = cache.isCached(url);
        if (isCached) {
            CrossPromoLog.verbose("File %s already cached", url);
        }
        return !isCached;
    }

    /**
     * Campaign caching check.
     *
     * @param campaign campaign to check
     * @return true if the campaign's package is empty or its app is not installed
     */
    private boolean needsCaching(Campaign campaign) {
        // A campaign with an empty package name is always cached. Otherwise it is cached only
        // while its app is not installed.
        return !StringUtils.isNotEmpty(campaign.getPackageName())
                || !AppInfo.isAppInstalled(context, campaign.getPackageName());
    }

}
