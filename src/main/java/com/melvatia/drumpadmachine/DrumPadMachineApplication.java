/*
 * Builds the app's dependency graph at startup, injects the shared services into itself and hands
 * them out to the rest of the app through the static getInstance and the instance getters.
 * initModules runs the startup steps in this order: injection, a background check for the bundled
 * preset, error and network hooks, support and A/B setup, and a remote-config subscription that
 * copies values into the session settings. A process lifecycle observer then counts sessions and
 * logs analytics on each start, and touches the session on each stop. The static instance is
 * assigned in initModules, so getInstance, getPrefs and syncOnNetworkUp depend on that having run.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.melvatia.drumpadmachine.banners.BannerInfoSource;
import com.melvatia.drumpadmachine.billing.BillingManager;
import com.melvatia.drumpadmachine.config.ExtendedParams;
import com.melvatia.drumpadmachine.config.ExtendedParamsDeserializer;
import com.melvatia.drumpadmachine.injection.component.AppComponent;
import com.melvatia.drumpadmachine.injection.component.AppComponentImpl;
import com.melvatia.drumpadmachine.download.PresetApi;
import com.melvatia.drumpadmachine.executor.TaskRunner;
import com.melvatia.drumpadmachine.presets.PresetListLoader;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.rx.RxErrorHandler;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.session.SessionTimer;
import com.melvatia.drumpadmachine.storage.DPMDataBase;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.NetworkStateReceiver;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.drumpad.machine.maker.R;
import com.lorrafen.abtest.AbTestModule;
import com.lorrafen.config.ConfigManager;
import com.lorrafen.modules.ModuleApplication;
import com.lorrafen.modules.log.LogConfigurator;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.inject.Inject;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * Application class holder
 */
public class DrumPadMachineApplication extends ModuleApplication {
    /**
     * Log tag shared by this class and its lifecycle observer.
     */
    public static final String TAG = DrumPadMachineApplication.class.getSimpleName();

    /**
     * Stays null until initModules assigns it, so getInstance returns null before then.
     */
    private static DrumPadMachineApplication instance;
    private static AppComponent appComponent;
    /**
     * Package-visible and set only after injection. MainActivityDPM reads it to decide whether to
     * fetch the store banners file.
     */
    static boolean initialized = false;
    private static boolean inForeground = true;

    @Inject
    SessionSettings appPreferences;
    @Inject
    PresetRepository presetManager;
    @Inject
    PresetListLoader presetsConfigLoader;
    @Inject
    BillingManager subscriptionManager;
    @Inject
    PresetApi presetApi;
    @Inject
    DPMDataBase database;
    @Inject
    TaskRunner appExecutor;
    @Inject
    SessionTimer sessionTimer;
    @Inject
    BannerInfoSource bannerManager;

    static {
        // Placed in a static block so it takes effect when the class loads, before any view is
        // inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    static void setInForeground(boolean inForeground) {
        DrumPadMachineApplication.inForeground = inForeground;
    }

    @Override
    protected void initModules() {
        //Save application instance
        instance = this;

        // Build the dependency graph and inject this application
        appComponent = AppComponentImpl.builder().build();
        // Must come before any use of the injected fields below.
        appComponent.inject(this);

        presetManager.getPreset(0);

        // Set only after injection, so code that checks this flag sees filled services.
        initialized = true;

        // Handed to the task runner instead of running inline in startup.
        appExecutor.executeConcurrently(() -> extractInternalPresetIfNeeded());
        // Routes Rx errors that would otherwise go unhandled to RxErrorHandler.handleError.
        com.lorrafen.rx.RxErrorHandler.setDefaultErrorHandler(RxErrorHandler::handleError);
        // Registered on the application itself, so it receives connectivity broadcasts for the
        // life of the process.
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initServices();

        AbTestModule.init(this);

        ConfigManager.getInstance()
                .registerConfigAdapter(ExtendedParams.class, new ExtendedParamsDeserializer(ExtendedParams.class))
                .doOnNext(params -> applyRemoteConfig(params))
                .subscribe();


        // ProcessLifecycleOwner reports the whole process, so ON_START fires when the app comes to
        // the foreground and ON_STOP after its last activity stops, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
            public void startForeground() {
                Logger2.verbose(TAG, "App started from background");
                // load_type is a one-shot value: it is read here, falls back to altTab when empty,
                // and is cleared below so later starts report altTab unless something sets it
                // again.
                String loadType = appPreferences.getPlacement("load_type");
                if (TextUtils.isEmpty(loadType)) {
                    loadType = "altTab";
                }
                Analytics.logEvent("app_opened", Analytics.AnalyticsParams.of("loadType", loadType));
                appPreferences.setPlacement("load_type", "");

                // The session work runs only when the settings report the session as expired.
                // Otherwise the start counts as a return to the same session and only app_opened
                // is logged.
                if (appPreferences.isSessionExpired()) {
                    presetsConfigLoader.requestUpdates();
                    // Stamping the check time here stops MainActivityDPM.onResume from requesting
                    // the same updates again within its 30-minute window.
                    getPrefs().edit().putLong("presets-config-last-check", System.currentTimeMillis()).apply();
                    bannerManager.load();
                    appExecutor.executeConcurrently(() -> cleanupDownloads());
                    // The value reported is the one read before the increment. With nothing
                    // stored, the first session logs count 1 and stores 2.
                    int sessionCount = getPrefs().getInt("prefs_session_count", 1);
                    getPrefs().edit().putInt("prefs_session_count", sessionCount + 1).apply();
                    // A one-shot value like load_type: it defaults to other and is cleared once
                    // read.
                    String startedBy = appPreferences.getPlacement("started_by");
                    if (TextUtils.isEmpty(startedBy)) {
                        startedBy = "other";
                    }
                    appPreferences.setPlacement("started_by", "");
                    Analytics.logEvent("start_session",
                            Analytics.AnalyticsParams.of("count", "" + sessionCount),
                            Analytics.AnalyticsParams.of("loadType", loadType),
                            Analytics.AnalyticsParams.of("by", startedBy));
                }
            }

            private void cleanupDownloads() {
                getPresetManager().cleanupDownloads();
            }

            @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
            public void moveBackground() {
                Logger2.verbose(TAG, "App moved to foreground");
                Analytics.logEvent("app_inBackground");
                Logger2.debug(TAG, "Notify session end");
                // Records the end of the session in the settings each time the process goes to the
                // background.
                getInstance().getAppPreferences().touchSession();
            }
        });
    }

    /**
     * Extracts the bundled preset only when the default preset has no valid download.
     */
    private void extractInternalPresetIfNeeded() {
        if (!presetManager.hasValidDownload(presetManager.getDefaultPresetId())) {
            DownloadingPresetPopup.extractInternalPreset();
        }
    }

    /**
     * Runs the share helper setup, the support SDK setup and the A/B content request, in that
     * order.
     */
    private void initServices() {
        ActivityShareHelper.init();
        initZendesk();
        requestAbTestContentGroup();
    }

    /**
     * Called for each config that ConfigManager emits. It copies four values into the session
     * settings, where observers such as the banner-flag watcher in MainActivityDPM can react.
     */
    private void applyRemoteConfig(ExtendedParams config) throws Exception {
        appPreferences.setInterTimeoutReward(config.getIntertimeoutReward());
        appPreferences.setLocalPushEnabled(config.isLocalNotifications());
        appPreferences.setBannerInLibraryEnabled(config.isAdsBannerLibraryShown());
        appPreferences.setBannerPlacements(config.getBannerPlacements());
    }

    private void initZendesk() {
        appPreferences.setNetworkAvailable(true);
        sessionTimer.reset();
        Zendesk.INSTANCE.init(this, getString(R.string.zendesk_url),
                getString(R.string.zendesk_app_id), getString(R.string.zendesk_client_id));
        // Starts with an empty anonymous identity. A later call to setZendeskIdentity can replace
        // it with a name and email.
        setZendeskIdentity("", "");
        // Support is set up on top of the core instance, so this must come after
        // Zendesk.INSTANCE.init.
        Support.INSTANCE.init(Zendesk.INSTANCE);
    }

    private void requestAbTestContentGroup() {
        Logger2.debug(TAG, "AB content test: requesting content group from module");
        // Takes the first non-empty group for ab_test_content. If none arrives within 3 seconds,
        // the timeout error goes to onContentGroupFailed, which puts the user in
        // ab_test_content_out.
        AbTestModule.getInstance().observeGroup("ab_test_content")
                .filter(s -> !TextUtils.isEmpty(s))
                .take(1L).timeout(3L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .doOnNext(s -> applyContentGroup(s))
                .doOnError(error -> onContentGroupFailed(error))
                .subscribe();
    }

    private void applyContentGroup(String contentGroup) throws Exception {
        Logger2.debug(TAG, String.format("AB content test: content group is '%s'", contentGroup));
        appPreferences.setContentGroup(contentGroup);
    }

    private void onContentGroupFailed(Throwable error) throws Exception {
        Logger2.debug(TAG, "AB content test: test group still not set from ads module");
        // Writes the fallback group to both the test module and the settings, so the two agree.
        AbTestModule.getInstance().setGroup("ab_test_content", "ab_test_content_out");
        appPreferences.setContentGroup("ab_test_content_out");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs as soon as the base context is attached, early in application startup.
        LogConfigurator.setLogLevel(Level.OFF);
    }

    /**
     * Builds an anonymous identity from the given name and email and makes it the current support
     * identity.
     */
    public static void setZendeskIdentity(final String name, final String email) {
        Identity identity = new AnonymousIdentity.Builder()
                .withEmailIdentifier(email)
                .withNameIdentifier(name)
                .build();
        Zendesk.INSTANCE.setIdentity(identity);
    }


    public static DrumPadMachineApplication getInstance() {
        return instance;
    }

    public PresetRepository getPresetManager() {
        return presetManager;
    }

    public SessionSettings getAppPreferences() {
        return appPreferences;
    }

    public BillingManager getSubscriptionManager() {
        return subscriptionManager;
    }

    public PresetApi getPresetApi() {
        return presetApi;
    }

    public DPMDataBase getDatabase() {
        return database;
    }

    public TaskRunner getExecutor() {
        return appExecutor;
    }

    public SessionTimer getSessionTimer() {
        return sessionTimer;
    }

    /**
     * The Library's banner carousel asks it for the banner list.
     */
    public BannerInfoSource getBannerManager() {
        return bannerManager;
    }

    public static String getNullString() {
        return null;
    }

    /**
     * Opens the private prefs file on each call. It throws NullPointerException if called before
     * initModules, because getInstance is still null then.
     */
    public static SharedPreferences getPrefs() {
        return getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Runs the three billing queries and the preset update request on the task runner. The finally
     * block only guarantees the completion log, so an exception from any query skips the calls
     * after it.
     */
    public static void syncOnNetworkUp() {
        getInstance().getExecutor().executeConcurrently(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "Network is up, try to sync");
                try {
                    BillingManager subsManager = getInstance().getSubscriptionManager();
                    subsManager.queryInAppHistory();
                    subsManager.queryPurchases();
                    subsManager.querySubsDetails();

                    PresetRepository presetManager = getInstance().getPresetManager();

                    presetManager.requestPresetUpdates();
                } finally {
                    Logger2.debug(TAG, "Update job for subscriptions is done");
                }
            }
        });
    }


}
