package com.lorrafen.crosspromo;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

import com.lorrafen.config.ConfigManager;
import com.lorrafen.crosspromo.analytics.AnalyticsTracker;
import com.lorrafen.crosspromo.provider.CampaignSelector;
import com.lorrafen.crosspromo.download.CampaignDownloader;
import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoConfig;
import com.lorrafen.lifecycle.LifecycleManager;
import com.lorrafen.lifecycle.session.SessionInfo;
import com.lorrafen.util.FragmentUtils;
import com.lorrafen.web.NetworkClient;

import java.util.ArrayList;
import java.util.Objects;

/**
 * <p>
 * Main entry-point of CrossPromo module.
 * Controlling application's content lifecycle, events processing.
 */
public class CrossPromoManager implements SessionListener {

    /**
     * Singleton instance
     */
    private static volatile CrossPromoManager instance;

    /**
     * All external events are sending using this event-bus-like API
     */
    private final io.reactivex.subjects.PublishSubject<Integer> events = io.reactivex.subjects.PublishSubject.create();

    /**
     * Campaign loading and handling of its mutable changes
     */
    private final CampaignLoader configLoader;

    /**
     * Campaign rendering and control of any UI related info
     */
    private final PromoPresenter presenter;

    /**
     * Helper used to collect and send all analytics-related info
     */
    private final AnalyticsTracker analyticsTracker;

    /**
     * Network client, also used to check network availability
     */
    private final NetworkClient webClient;

    /**
     * Used in every session-number related calculations and checks
     */
    private SessionInfo session = LifecycleManager.observeSessionsGlobal().blockingFirst();

    /**
     * Campaign selector
     */
    private final CampaignSelector campaignSelector;

    /**
     * Listeners for any session-related events.
     */
    private final ArrayList<SessionListener> listeners;

    /**
     * Campaign selected for the last show attempt
     */
    private Campaign campaign;

    /**
     * Is current module enabled. True if cross promo allowed to load and show.
     */
    private boolean enabled;

    /**
     * Creating of cross-promo module instance. Not public by default.
     * For listening to local/global events use {@link #getInstance()}
     * or {@link #getOrCreate(Context)}.
     *
     * @param context used to get Application from.
     */
    private CrossPromoManager(Context context) {
        CacheFileResolver cache = new CacheFileResolver(context);
        CrossPromoPrefs impressionRepository = new CrossPromoPrefs(context);
        analyticsTracker = new AnalyticsTracker(impressionRepository);

        webClient = new NetworkClient(context, "modules-crosspromo");
        CampaignDownloader downloader = new CampaignDownloader(context, webClient);
        campaignSelector = new CampaignSelector(context, impressionRepository);

        configLoader = new CampaignLoader(
                context,
                ConfigManager.getInstance(),
                cache,
                downloader,
                session,
                campaignSelector);

        ImpressionTracker tracker = new ImpressionTracker(analyticsTracker, downloader);
        presenter = new PromoPresenter(
                tracker,
                analyticsTracker,
                events,
                impressionRepository,
                cache,
                session);

        // Keeps the module's enabled flag in step with every config the loader publishes, starting
        // with the default one the loader is seeded with.
        configLoader.observeConfig()
                .doOnNext(this::onConfigUpdated)
                .doOnError(CrossPromoManager::logConfigError)
                .subscribe();

        // Order matters: the manager stores the new session first, then the loader and the
        // presenter. This means pre-caching in onNewSession already sees the new session id.
        listeners = new ArrayList<SessionListener>() {{
            add(CrossPromoManager.this);
            add(configLoader);
            add(presenter);
        }};

        // Only the foreground state 101 passes the filter. Each time it does, the last selected
        // campaign is reported.
        LifecycleManager.observeAppStateGlobal()
                .filter(CrossPromoManager::isForeground)
                .doOnNext(this::onForeground)
                .subscribe();

        // Only sessions in state 101 pass the filter and reach onNewSession. Errors are logged,
        // not rethrown.
        LifecycleManager.observeSessionsGlobal()
                .filter(CrossPromoManager::isSessionRunning)
                .doOnNext(this::onNewSession)
                .doOnError(CrossPromoManager::logSessionError)
                .retry(5L)
                .subscribe();
    }

    /**
     * Session-related error callback
     *
     * @param throwable occurred error
     */
    private static void logSessionError(Throwable throwable) throws Exception {
        CrossPromoLog.debug("Error on Session update", throwable);
    }

    /**
     * Predicate method checking for the session state 101
     *
     * @param info current session info
     * @return true if passed session state is 101
     */
    private static boolean isSessionRunning(SessionInfo info) throws Exception {
        // Any other state, including later changes to the same session, is filtered out.
        return info.getState() == 101;
    }

    /**
     * Filter-method for distinguish current event.
     *
     * @param appState app state code
     * @return true if the app came to the foreground
     */
    private static boolean isForeground(Integer appState) throws Exception {
        return appState == 101;
    }

    /**
     * Event-point representing the app's return to the foreground.
     *
     * @param appState app state code
     */
    private void onForeground(Integer appState) throws Exception {
        // The state value is not used; passing the filter is the only trigger.
        trackMissClick();
    }

    /**
     * Catch and log error during Config updates
     *
     * @param throwable exception
     */
    private static void logConfigError(Throwable throwable) throws Exception {
        CrossPromoLog.debug("Error on configUpdate", throwable);
    }

    /**
     * Getter of singleton instance. DO NOT FORGET TO CALL {@link #getOrCreate(Context)}
     * before calling this method or you will get an exception!
     *
     * @return current instance of crosspromo
     * @throws NullPointerException if the instance was not created yet
     */
    public static CrossPromoManager getInstance() {
        // Throws until getOrCreate has run once.
        return Objects.requireNonNull(instance);
    }

    /**
     * @param context current application context
     * @return instance of {@link CrossPromoManager}
     * @throws NullPointerException if context == null
     */
    public static CrossPromoManager getOrCreate(Context context) {
        // Double-checked locking on the volatile field creates at most one instance. The context
        // is checked and used only on that first creation. Later calls return the existing
        // instance whatever context is passed.
        if (instance == null) {
            synchronized (CrossPromoManager.class) {
                if (instance == null) {
                    instance = new CrossPromoManager(Objects.requireNonNull(context));
                }
            }
        }
        return instance;
    }

    /**
     * Observable-like getter used for subscribing for crosspromo events.
     *
     * @return stream of crosspromo event codes
     */
    public Observable<Integer> getEvents() {
        return events;
    }

    /**
     * Returns enabled state of current module
     *
     * @return is current crossPromo enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Method for manual {@link CrossPromoManager} call.
     * Can be called from anywhere whenever it's need.
     *
     * @param context activity context
     * @return true if CrossPromo WILL be shown (now or async)
     */
    public boolean show(FragmentActivity context) {
        if (!canShow(context)) {
            return false;
        }

        // The selection is stored even when it is null, so a failed selection also clears the
        // campaign that trackMissClick would report.
        campaign = campaignSelector.getSessionProvider().getCampaignForSession(session.getId());

        if (campaign == null) {
            return false;
        }

        return presenter.showCampaign(context, campaign);
    }

    /**
     * Presenter getter.
     *
     * @return presenter of UI
     */
    public PromoPresenter getPresenter() {
        return presenter;
    }

    /**
     * Reports the currently selected campaign to analytics.
     */
    private void trackMissClick() {
        // Nothing is reported until show has selected a campaign.
        if (campaign == null) {
            return;
        }

        analyticsTracker.trackMissClick(campaign);
    }

    /**
     * Callback for {@link SessionInfo} updates.
     *
     * @param session new session or
     *                existing session state.
     */
    private void onNewSession(SessionInfo session) {
        CrossPromoLog.debug("onNewSession " + session);

        // Listeners get the session before any dismissal or pre-caching below runs.
        for (SessionListener listener : listeners) {
            listener.onSessionUpdated(session);
        }

        Activity parent = LifecycleManager.getActivityTrackerGlobal().getResumedActivity();
        if (parent instanceof FragmentActivity) {
            // Only a FragmentActivity can hold a promo dialog; other activities are skipped.
            FragmentActivity activity = (FragmentActivity) parent;
            presenter.dismissPromo(activity);
        }

        // A promo still on screen is dismissed even when the module is disabled. Only pre-caching
        // depends on the enabled flag.
        if (!isEnabled()) {
            return;
        }

        configLoader.preCacheCampaigns();
    }

    @Override
    public void onSessionUpdated(SessionInfo session) {
        this.session = session;
    }

    /**
     * Config update-callback.
     *
     * @param config CrossPromo configuration abstraction instance.
     */
    private void onConfigUpdated(CrossPromoConfig config) {
        CrossPromoLog.debug("Config updated %s", config);

        // Every published config sets the flag, including the disabled one published after its
        // cache is cleared.
        this.enabled = config.isEnabled();
    }

    /**
     * Could CrossPromo be shown.
     * This will check for network availability,
     * enabled state and activity status
     *
     * @param context current activity
     * @return true if crosspromo be shown
     */
    private boolean canShow(FragmentActivity context) {
        // Checked in this order: network, enabled flag, activity state. The first failing check is
        // the one that gets logged.
        if (!webClient.isNetworkAvailable()) {
            CrossPromoLog.info("Network not available. Ignore show");
            return false;
        }

        if (!isEnabled()) {
            CrossPromoLog.info("Attempt to show. Cross promo is disabled");
            return false;
        }

        if (FragmentUtils.isDestroyedOrFinishing(context)) {
            CrossPromoLog.info("Activity is dead. Ignore show");
            return false;
        }
        return true;
    }
}
