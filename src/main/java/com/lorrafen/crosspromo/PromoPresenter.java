package com.lorrafen.crosspromo;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.lorrafen.crosspromo.analytics.AnalyticsTracker;
import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoCampaign;
import com.lorrafen.crosspromo.model.CrossPromoWebCampaign;
import com.lorrafen.crosspromo.render.DialogCampaignRenderer;
import com.lorrafen.crosspromo.render.FullCampaignRenderer;
import com.lorrafen.crosspromo.render.PlayableCampaignRenderer;
import com.lorrafen.crosspromo.render.WebCampaignRenderer;
import com.lorrafen.lifecycle.LifecycleManager;
import com.lorrafen.lifecycle.session.SessionInfo;
import com.lorrafen.util.AppInfo;
import com.lorrafen.util.FragmentUtils;
import com.lorrafen.util.StringUtils;

/**
 * <p>
 * Class that shows the cross promotion and
 * handles its events.
 */
public class PromoPresenter implements SessionListener {

    /**
     * Tracker of impressions and click redirects.
     */
    private final ImpressionTracker tracker;

    /**
     * Analytics tracker of campaign events.
     */
    private final AnalyticsTracker analyticsTracker;

    private final io.reactivex.subjects.PublishSubject<Integer> events;

    /**
     * Used for storing last app-shown session number
     */
    private final CrossPromoPrefs impressions;

    /**
     * Helper for getting campaign asset paths
     */
    private final CacheFileResolver cache;

    /**
     * CrossPromo in dialog form.
     */
    private final DialogCampaignRenderer dialogHandler;

    /**
     * CrossPromo in full-screen mode.
     */
    private final FullCampaignRenderer fullHandler;

    /**
     * CrossPromo full-screen web.
     */
    private final WebCampaignRenderer webHandler;

    /**
     * Playable fullscreen
     */
    private final PlayableCampaignRenderer playableHandler;

    /**
     * This will fill internal fields
     * with the given helpers and create the renderers.
     *
     * @param tracker    impression and redirect tracker
     * @param analyticsTracker analytics tracker of campaign events
     */
    PromoPresenter(final ImpressionTracker tracker,
                   final AnalyticsTracker analyticsTracker,
                   io.reactivex.subjects.PublishSubject<Integer> events,
                   CrossPromoPrefs impressions,
                   CacheFileResolver cache,
                   SessionInfo session) {
        this.tracker = tracker;
        this.session = session;
        this.analyticsTracker = analyticsTracker;
        this.events = events;
        this.impressions = impressions;
        this.cache = cache;

        dialogHandler = new DialogCampaignRenderer();
        fullHandler = new FullCampaignRenderer();
        webHandler = new WebCampaignRenderer();
        playableHandler = new PlayableCampaignRenderer();
    }

    /**
     * Current session info.
     */
    private SessionInfo session;

    /**
     * Will present CrossPromo stuff to
     * current given {@link FragmentActivity}
     * to be shown to user through some activity.
     *
     * @param context  is activity to be presented inside him
     * @param campaign campaign to show
     * @return showing campaigns result (true on success)
     */
    boolean showCampaign(FragmentActivity context, Campaign campaign) {
        CrossPromoLog.debug("Preparing cross promo show");

        // Checks run in this order: already on screen, already shown this session, activity
        // lifecycle. Only then is the type-specific show attempted.
        if (isShowing(context)) {
            CrossPromoLog.warning("Already shown. Ignore show");
            return false;
        }

        // The session number is stored only after a successful show. A blocked attempt, such as
        // assets not cached yet, can be retried in the same session.
        if (wasShownThisSession()) {
            CrossPromoLog.info("Was shown during this session. Ignore show");
            return false;
        }

        if (!lifecycleAllowsShow(context)) {
            CrossPromoLog.info("Lifecycle conditions is not met. Ignore show");
            return false;
        }

        boolean isShown = showOfType(context, campaign);

        if(isShown) {
            impressions.setLastSessionNumber(session.getId());
        }
        return isShown;
    }

    /**
     * Dismissing any shown campaign view widgets from
     * the form of dialog/fullscreen etc.
     *
     * @param context activity the campaign is shown in
     */
    void dismissPromo(FragmentActivity context) {
        // Hides only the first renderer found showing, checked in the same order as isShowing.
        if (dialogHandler.isShown(context)) {
            dialogHandler.hide(context);
        } else if (fullHandler.isShown(context)) {
            fullHandler.hide(context);
        } else if (playableHandler.isShown(context)) {
            playableHandler.hide(context);
        } else if (webHandler.isShown(context)) {
            webHandler.hide(context);
        }
    }

    /**
     * Shows the campaign with the renderer of its type,
     * if its required assets are cached.
     *
     * @param context  this will be injected with dialog, fullscreen view or webview in itself.
     * @param campaign this is related asset data.
     */
    private boolean showOfType(FragmentActivity context, Campaign campaign) {
        String campaignType = campaign.getType();

        // The type must not be null, since switching on a null string throws. The type string must
        // match the campaign's class, or the casts below throw.
        switch (campaignType) {
            case "full":
                // A "full" campaign is shown only when every one of its images is cached.
                if (!cache.isAllCached((CrossPromoCampaign) campaign)) {
                    CrossPromoLog.info("Promo images not cached. Ignore show");
                    return false;
                }
                fullHandler.show(context, campaign);
                break;

            // "web" and "dialog" campaigns are shown without any cache check.
            case "web":
                webHandler.show(context, campaign);
                break;

            case "playable":
                // A "playable" campaign needs only its main url cached.
                CrossPromoWebCampaign webCampaign = (CrossPromoWebCampaign) campaign;
                if (!cache.isCached(webCampaign.getUrl())) {
                    CrossPromoLog.info("Playable campaign not cached. Ignore show");
                    return false;
                }
                playableHandler.show(context, campaign);
                break;

            case "dialog":
                dialogHandler.show(context, campaign);
                break;

            default:
                CrossPromoLog.warning("Promo type unknown %s. Ignore show", campaign.getType());
                return false;
        }
        return true;
    }

    /*
     * CrossPromo events
     */

    /**
     * Impression event
     *
     * @param campaign shown campaign
     */
    public void onImpression(Campaign campaign) {
        CrossPromoLog.verbose("onImpression");
        analyticsTracker.trackShow(campaign);

        tracker.trackImpression(campaign);
        // impression event code
        events.onNext(101);

        //Save local promo info if Id exist
        if (StringUtils.isNotEmpty(campaign.getId())) {
            // Impressions are counted per campaign id. Campaigns with an empty id are still
            // tracked and emit the event, but are not counted.
            impressions.trackImpression(campaign.getId());

            // The total is read only for the log line below.
            int totalImpressions = impressions.getImpressions(campaign.getId()).take(1L).singleOrError().blockingGet();
            int sessionNumber =  session.getId();
            CrossPromoLog.info("Show: totalImpressions: %d sessionNumber: %d", totalImpressions, sessionNumber);
        } else {
            CrossPromoLog.warning("CrossPromoCampaign has empty Id");
        }
    }

    /**
     * Click event, opens the tracked link
     */
    public void onClick(Campaign campaign) {
        CrossPromoLog.verbose("onClick");
        analyticsTracker.trackClick(campaign);

        // The link is opened only after the redirect tracking produces it. Tracking errors are
        // logged and no link is opened.
        tracker.trackRedirect(campaign)
                .doOnSuccess(PromoPresenter::logTrackingLink)
                .doOnSuccess(this::openLink)
                .doOnError(PromoPresenter::logClickTrackingError)
                .onErrorReturnItem("")
                .subscribe();
    }

    /**
     * Log tracking link
     *
     * @param link final link
     */
    private static void logTrackingLink(String link) throws Exception {
        CrossPromoLog.debug("Tracking link %s", link);
    }

    /**
     * Log tracking click Error
     */
    private static void logClickTrackingError(Throwable e) throws Exception {
        CrossPromoLog.debug("Error on click tracking", e);
    }

    /**
     * Closing promo action handler
     */
    public void onClose(Campaign campaign) {
        CrossPromoLog.verbose("onClose");
        analyticsTracker.trackClose(campaign);
        // close event code
        events.onNext(102);
    }

    void openLink(String url) {
        Activity activity = LifecycleManager.getActivityTrackerGlobal().getCurrentActivity();
        // Without a current activity, the link is dropped.
        if (activity == null) {
            return;
        }

        if (url.startsWith("market://details?")) {
            AppInfo.openMarket(activity, url);
        } else {
            AppInfo.openUrl(activity, url);
        }
    }

    /**
     * Campaign reward
     */
    public void onReward() {
        CrossPromoLog.verbose("onReward");
        // reward event code
        events.onNext(103);
    }

    @Override
    public void onSessionUpdated(SessionInfo session) {
        this.session = session;
    }

    /**
     * Evaluate, whether any campaign is still showing.
     *
     * @param context activity to check
     * @return true if any campaign is shown
     */
    private boolean isShowing(FragmentActivity context) {
        return dialogHandler.isShown(context)
                || fullHandler.isShown(context)
                || playableHandler.isShown(context)
                || webHandler.isShown(context);
    }

    /**
     * CrossPromo should be shown
     * once at the one session
     *
     * @return whether crosspromo was shown in current session
     */
    private boolean wasShownThisSession() {
        // For example, stored number 7 with current session id 7 blocks a show. A new session id 8
        // allows one again.
        return impressions.getLastSessionNumber() == session.getId();
    }

    /**
     * Checks the activity lifecycle state.
     *
     * @param context activity to check
     * @return true if the activity allows showing.
     */
    private boolean lifecycleAllowsShow(FragmentActivity context) {
        return FragmentUtils.isActive(context).blockingGet();
    }
}
