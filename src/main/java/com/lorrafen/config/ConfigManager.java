package com.lorrafen.config;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.lorrafen.config.analytics.ConfigLoadTracker;
import com.lorrafen.config.log.ConfigLogger;
import com.lorrafen.config.request.ConfigRequests;
import com.lorrafen.config.rx.FirebaseConfigSource;
import com.lorrafen.consent.ConsentManager;
import com.lorrafen.lifecycle.LifecycleManager;
import com.lorrafen.lifecycle.session.SessionInfo;
import com.lorrafen.web.NetworkClient;
import com.lorrafen.web.identity.IdentityProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton. The default config is ensured before consent; update requests start only after
 * consent is granted.
 */
public class ConfigManager {

    /**
     * Minimal interval between config requests, ms
     */
    private static final long CONFIG_REQUEST_INTERVAL = 10000L;

    /**
     * Written once under the class lock. Volatile, so the unlocked first read in getInstance sees
     * a fully built instance.
     */
    private static volatile ConfigManager instance;

    /**
     * Lifecycle disposables
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Used to store configs
     */
    private final ConfigStorage configStorage;

    /**
     * Used to analyze loading time
     */
    private final ConfigLoadTracker loadTracker;

    /**
     * Network client
     */
    private final NetworkClient networkClient;

    /**
     * Used to perform config requests
     */
    private final ConfigRequests configFetcher;

    /**
     * Default in-app config
     */
    private final DefaultConfigReader defaultConfigReader;

    /**
     * Remember registered type adapters
     */
    private final HashMap<Type, JsonDeserializer> typeAdapters = new HashMap<>();

    /**
     * Types-dependent Gson instance
     */
    private Gson gson;

    /**
     * Remember previous config request timestamp
     */
    private long configRequestTime;

    /**
     * Remember previous crosspromo config request timestamp
     */
    private long crossPromoRequestTime;

    /**
     * True indicates that config already was updated on this session
     */
    private boolean configUpdatedThisSession;

    private io.reactivex.disposables.Disposable configDisposable;

    private io.reactivex.disposables.Disposable crossPromoDisposable;

    /**
     * True indicates that adid already was sent
     */
    private boolean adidSent;

    public static ConfigManager getInstance() {
        // Throws until getInstance(Context) has created the instance.
        if (instance == null) {
            throw new NullPointerException();
        }
        return instance;
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    // context is checked only on first creation; later calls ignore it.
                    if (context == null) {
                        throw new NullPointerException();
                    }
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    private ConfigManager(Context context) {
        // Built first because configFetcher and defaultConfigReader both take it. networkClient
        // must also exist before configFetcher.
        configStorage = new ConfigStorage(context);
        loadTracker = new ConfigLoadTracker();
        networkClient = new NetworkClient(context, "modules-config");
        configFetcher = new ConfigRequests(context, networkClient, configStorage);
        defaultConfigReader = new DefaultConfigReader(context, configStorage);

        // Runs last, since it uses every field set above.
        observeConsent(context);
    }

    /**
     * Wait for user consent
     */
    private void observeConsent(Context context) {
        //Plan defaults observation
        loadDefaultConfig();

        // Consent values of 101 and above count as granted.
        ConsentManager.observeConsentState().filter(consent -> consent >= 101) //Has consent
                .take(1L) //Only once
                .ignoreElements()
                .doOnComplete(this::onConsentGranted)
                .subscribe();
    }

    /**
     * Triggered when user consent earned
     */
    private void onConsentGranted() throws Exception {
        //Config already was loaded
        if (configStorage.isConfigUpToDate()) {
            //Ignore
        } else {
            // Skipped when a config saved with the current app version exists. Session and
            // reconnect triggers can still request one later.
            requestConfigUpdate();
        }

        //Config observation
        subscribeToCachedConfig();

        //Lifecycle observation
        observeAppLifecycle();

        //Connectivity
        observeConnectivity();
    }

    /**
     * Once when no config exists will load default config
     */
    private void loadDefaultConfig() {
        //Observe empty config
        configStorage.observeConfig()
                .filter(TextUtils::isEmpty)
                .take(1L) //Once
                .firstElement() //Map to Maybe
                .flatMapCompletable(s -> readDefaultConfig(s)) //Load from assets
                .doOnComplete(this::logDefaultConfigEnsured)
                .doOnError(this::logDefaultConfigError)
                .subscribe();
    }

    /**
     * Loads default config from assets and saves it
     */
    private CompletableSource readDefaultConfig(String s) throws Exception {
        return defaultConfigReader.loadDefaultConfig();
    }

    private void logDefaultConfigEnsured() throws Exception {
        ConfigLogger.info("Default config ensured");
    }

    private void logDefaultConfigError(Throwable error) throws Exception {
        ConfigLogger.log("Error on default config", error);
    }

    /**
     * Request configuration update,
     * limit request frequency to one per app session
     */
    private void requestConfigUpdate() {
        //Ignore duplicated calls
        if (configUpdatedThisSession) {
            // Set by markConfigUpdated and cleared by resetConfigUpdatedFlag on each new session.
            ConfigLogger.info("Config already was updated on this session. Ignore");
            return;
        }

        //Control sending interval by config request time
        long timeFromLastRequest = SystemClock.elapsedRealtime() - configRequestTime;
        // configRequestTime starts at 0 and is stamped when a chain is built, not when it runs.
        // Example: built at 50,000 ms and called again at 55,000 ms gives 5,000 < 10,000, so the
        // call is skipped.
        if (timeFromLastRequest < CONFIG_REQUEST_INTERVAL) {
            ConfigLogger.info("Config request was send less than %d sec ago. Ignore",
                    TimeUnit.MILLISECONDS.toSeconds(CONFIG_REQUEST_INTERVAL));
            return;
        }

        // Only the newest chain is kept in configDisposable; the older one is disposed before
        // it is dropped.
        if (configDisposable != null) {
            configDisposable.dispose();
            configDisposable = null;
        }

        // updateConfigs() is called while this chain is built. configRequestTime is therefore
        // stamped now, before identifiers arrive, and the throttle counts from this moment.
        configDisposable = 
            //Wait for identifiers first
            IdentityProvider.getInstance()
                    .observeGoogleAdAndFirebase() //Listen to identifiers
                    .doOnComplete(this::logIdentification) //Got ids
                    .doOnComplete(this::syncFirebaseRemoteConfig) //Request remote config from Firebase
                    .andThen(updateConfigs()) //Send config request to server
                    .subscribe();

        // Also held in disposables, so the background handler reaches it.
        disposables.add(configDisposable);
    }

    private void logIdentification() throws Exception {
        ConfigLogger.info("Identification. One of required IDs received");
    }

    /**
     * Observe config changes
     */
    private void subscribeToCachedConfig() {
        configStorage.observeConfig()
                .ignoreElements()
                .doOnComplete(this::logConfigUpdated)
                .doOnError(this::logConfigUpdateError)
                .subscribe();
    }

    private void logConfigUpdateError(Throwable error) throws Exception {
        ConfigLogger.log("Config update error: ", error);
    }

    /**
     * Requests Firebase remote config and sends it to the server
     */
    private void syncFirebaseRemoteConfig() {
        ConfigLogger.info("Sync FirebaseRemoteConfig");
        // Taken before fetchConfig is called and passed on to trackFirebaseConfigLoaded.
        final long loadStart = SystemClock.elapsedRealtime();

        // This chain is not added to disposables, so clearDisposables does not reach it.
        FirebaseConfigSource.fetchConfig() //Try to get from firebase
                .doOnSuccess(firebaseConfig -> trackFirebaseConfigLoaded(loadStart, firebaseConfig))
                .flatMapCompletable(configFetcher::requestFirebaseConfig) //Send config from Firebase
                .doOnError(this::logFirebaseSyncError)
                .onErrorComplete()
                .subscribe();
    }

    private void trackFirebaseConfigLoaded(long loadStart, String firebaseConfig) throws Exception {
        //Register time of loading Firebase remote config
        loadTracker.trackFirebaseConfigLoaded(loadStart);
    }

    private void logFirebaseSyncError(Throwable error) throws Exception {
        ConfigLogger.log("Sync FirebaseRemoteConfig failed", error);
    }

    /**
     * Build bulk update request
     */
    private io.reactivex.Completable updateConfigs() {
        // Stamped on every call. The same value feeds the 10-second throttle and
        // trackConfigLoaded.
        configRequestTime = SystemClock.elapsedRealtime();
        // markConfigUpdated comes first, so the session flag is set before the adid and
        // cross-promo steps.
        return configFetcher.requestConfig()
                .doOnComplete(this::markConfigUpdated) //Completed successfully
                .doOnComplete(this::trackConfigLoaded) //Register time of loading config
                .doOnComplete(this::sendAdid) //Then send adid
                .doOnComplete(this::updateCrossPromo) //Then request CrossPromo config
                .doOnError(this::logConfigUpdateFailed);
    }

    private void markConfigUpdated() throws Exception {
        //Remember that we already did updated config on this session
        configUpdatedThisSession = true;
    }

    private void trackConfigLoaded() throws Exception {
        loadTracker.trackConfigLoaded(configRequestTime);
    }

    private void logConfigUpdateFailed(Throwable error) throws Exception {
        ConfigLogger.log("Config update failed ", error);
    }

    /**
     * Once per app session client should send adid
     */
    private void sendAdid() {
        // adidSent is never cleared. Once set, the adid is not sent again while this instance
        // lives, even across new sessions.
        if (adidSent) {
            ConfigLogger.info("Adid already was sent. Ignore");
            return;
        }

        //Request adid
        IdentityProvider.getInstance()
                .observeAdjustId().ignoreElement()
                .andThen(configFetcher.requestAdid()) //Send adid to server
                .doOnComplete(this::markAdidSent) //Save flag
                .onErrorComplete()
                .subscribe();
    }

    private void markAdidSent() throws Exception {
        //Remember that we already sent adid
        adidSent = true;
    }

    private void updateCrossPromo() {
        //Ignore while previous request is in progress
        if (crossPromoDisposable != null && !crossPromoDisposable.isDisposed()) {
            return;
        }

        //Remember crosspromo config request time
        crossPromoRequestTime = SystemClock.elapsedRealtime();
        // Kept so the check above can look at this request on the next call.
        crossPromoDisposable =
                configFetcher.requestCrossPromoConfig()
                        .doOnComplete(this::trackCrossPromoConfigLoaded)
                        .doOnError(this::logCrossPromoUpdateFailed)
                        .subscribe();

        //Link to global disposable storage
        disposables.add(crossPromoDisposable);
    }

    private void trackCrossPromoConfigLoaded() throws Exception {
        loadTracker.trackCrossPromoConfigLoaded(crossPromoRequestTime);
    }

    private void logCrossPromoUpdateFailed(Throwable error) throws Exception {
        ConfigLogger.log("CrossPromoConfig: update failed ", error);
    }

    private void logConfigUpdated() {
        ConfigLogger.info("Config updated ");
    }

    /**
     * Resets update flag and requests config on each new session
     */
    private void observeSessions() {
        // Not added to disposables, so it outlives clearDisposables on background. The flag is
        // reset before the request so the previous session does not block it; the 10-second
        // throttle still applies.
        LifecycleManager.observeSessionChanges()
                .flatMap(SessionInfo::observeState) //Session state
                .filter(status -> status == 101) //Only new
                .doOnNext(this::logNewSession) //Session change
                .doOnNext(this::resetConfigUpdatedFlag) //Reset update flag
                .doOnNext(this::requestConfigOnSession) //Request config on session start
                .doOnError(this::logSessionError)
                .subscribe();
    }

    private void logNewSession(Integer status) throws Exception {
        ConfigLogger.log("New session");
    }

    private void resetConfigUpdatedFlag(Integer status) throws Exception {
        configUpdatedThisSession = false;
    }

    private void requestConfigOnSession(Integer status) throws Exception {
        requestConfigUpdate();
    }

    private void logSessionError(Throwable error) throws Exception {
        ConfigLogger.log("Error on session monitoring", error);
    }

    /**
     * Observes sessions and clears pending requests when the app goes to background
     */
    private void observeAppLifecycle() {
        // Session observation starts only from onConsentGranted, that is after consent.
        observeSessions();

        // State 100 is handled as background. This subscription is not in disposables itself.
        LifecycleManager.observeAppState()
                .filter(status -> status == 100)
                .doOnNext(this::logAppInBackground)
                .doOnNext(this::clearDisposables)
                .subscribe();
    }

    private void logAppInBackground(Integer status) throws Exception {
        ConfigLogger.log("App in background");
    }

    private void clearDisposables(Integer status) throws Exception {
        // disposables holds the config and cross-promo subscriptions. The session, app-state and
        // connectivity subscriptions are outside it.
        disposables.clear();
    }

    /**
     * Once and if client reconnect to the lost Internet connection, request config again
     */
    private void observeConnectivity() {
        // Below API 21 no connectivity observer is set up, so reconnects trigger nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Kept out of disposables: it lives on through background, so reconnects after a trip to
        // background still request the config.
        networkClient.observeNetworkState()
                .skip(1L) //Skip first state emission
                .doOnNext(this::logConnectivityChanged)
                .filter(state -> state == 101)
                .doOnNext(this::requestConfigOnReconnect)
                .doOnError(this::logConnectivityError)
                .subscribe();
    }

    private void logConnectivityChanged(Integer state) throws Exception {
        // Any state other than 101 is logged as DISCONNECTED.
        ConfigLogger.log("Connectivity state changed to %s",
                state == 101 ? "CONNECTED" : "DISCONNECTED");
    }

    private void requestConfigOnReconnect(Integer state) throws Exception {
        requestConfigUpdate();
    }

    private void logConnectivityError(Throwable error) throws Exception {
        ConfigLogger.log("Error on connectivity monitoring", error);
    }

    private void logConfigSent(Type type, Object config) throws Exception {
        ConfigLogger.log("Sending config to: " + type + "\n" + config);
    }

    private void logConfigParseError(Throwable error) throws Exception {
        ConfigLogger.verbose("Error on config parsing: %s", error.getLocalizedMessage());
    }

    private void logCrossPromoSent(Type type, Object config) throws Exception {
        ConfigLogger.log("Sending CrossPromoConfig to: " + type + "\n" + config);
    }

    private void logCrossPromoParseError(Throwable error) throws Exception {
        ConfigLogger.verbose("Error on CrossPromoConfig parsing: %s", error.getLocalizedMessage());
    }

    /**
     * Adds new type to config adapters
     */
    public <T> Observable<T> registerConfigAdapter(Type type, JsonDeserializer<T> deserializer) {
        ConfigLogger.log("Register config update adapter " + type);

        //Add new and update current Gson instance
        addTypeAdapter(type, deserializer);

        // The shared Gson is rebuilt first. The returned stream skips empty config and parses with
        // whichever Gson is current when a value arrives.
        return configStorage.observeConfig()
                .filter(s -> !TextUtils.isEmpty(s))
                .flatMap(s -> this.<T>parseConfig(type, s))
                .doOnNext(config -> logConfigSent(type, config))
                .doOnError(this::logConfigParseError);
    }

    private <T> ObservableSource<T> parseConfig(Type type, String config) throws Exception {
        // Read into a local once, so the null check and fromJson use the same instance while
        // addTypeAdapter may replace the field.
        Gson gson = this.gson;
        if (gson == null) {
            throw new IllegalStateException("No Gson instance");
        }
        return Observable.just((T) gson.fromJson(config, type));
    }

    /**
     * Deprecated. Safe only for unhandled config data receiving
     *
     * @param config config update
     */
    @Deprecated
    public void saveConfig(String config) {
        //check config
        try {
            // Only input that parses as a JSON object is stored; anything else is logged and
            // nothing changes. No app version is saved, so isConfigUpToDate is unaffected.
            new JSONObject(config);
            //Valid config
            configStorage.saveConfig(config);
        } catch (JSONException e) {
            ConfigLogger.info("Error parsing config");
        }
    }

    /**
     * Register given type and update current type-based Gson instance
     */
    private void addTypeAdapter(Type type, JsonDeserializer deserializer) {
        //Lock to prevent modules racing condition
        synchronized (typeAdapters) {
            // Config and cross-promo adapters share this map. Registering a type again replaces
            // its deserializer.
            typeAdapters.put(type, deserializer);

            //Rebuild Gson
            GsonBuilder gsonBuilder = new GsonBuilder();
            for (Type t : typeAdapters.keySet()) {
                gsonBuilder.registerTypeAdapter(t, typeAdapters.get(t));
            }
            // Assigned inside the lock, so concurrent registrations cannot publish a Gson that
            // lacks another caller's adapter.
            gson = gsonBuilder.create();
        }

        ConfigLogger.verbose("Config adapters list updated");
    }

    public <T> Observable<T> registerCrossPromoAdapter(Type type, JsonDeserializer<T> deserializer) {
        ConfigLogger.log("Register CrossPromoConfig update adapter " + type);

        //Add new and update current Gson instance
        addTypeAdapter(type, deserializer);

        // Uses the same shared Gson as registerConfigAdapter but observes the cross-promo key.
        return configStorage.observeCrossPromoConfig()
                .filter(s -> !TextUtils.isEmpty(s))
                .flatMap(s -> this.<T>parseCrossPromoConfig(type, s))
                .doOnNext(config -> logCrossPromoSent(type, config))
                .doOnError(this::logCrossPromoParseError);
    }

    private <T> ObservableSource<T> parseCrossPromoConfig(Type type, String crossPromoConfig) throws Exception {
        // Local copy for the same reason as in parseConfig.
        Gson gson = this.gson;
        if (gson == null) {
            throw new IllegalStateException("No Gson instance");
        }
        return Observable.just((T) gson.fromJson(crossPromoConfig, type));
    }
}
