/*
 * Static facade the screens call for ads, banner list addresses, preset unlocks and a path check.
 * Every ad entry point first asks isPremium, which reads the application's SessionSettings and
 * treats a missing application or settings as not premium. Shared static state ties the calls
 * together: prepareForShare sets a one-shot skip flag that the next showStartupAd or
 * showInterstitial consumes, queueInterstitial leaves a placement for the next showInterstitial,
 * and addTestRewardedVideo arms a single rewarded video. Preset unlock calls go straight to
 * AppUtils.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.Logger2;

/**
 * The app's ads facade, with preset unlocks, banner list URLs and path checks.
 *
 * The ad network is a plain stand-in: no ad SDK is linked, so no real ad is ever loaded or shown.
 * Premium users get no ads. Otherwise a banner is a grey placeholder view in the given container,
 * interstitials are only logged, no startup ad is ever available, and a rewarded video only once a
 * test's addTestRewardedVideo provides one.
 */
public final class ActivityShareHelper {

    private static final String TAG = ActivityShareHelper.class.getSimpleName();

    /**
     * The banner view carries this tag so showBanner can find it and hideBanner can remove it
     * without keeping a reference.
     */
    private static final String BANNER_TAG = "ActivityShareHelper.banner";
    private static final int BANNER_HEIGHT_DP = 50;

    /**
     * Set by prepareForShare: the next startup ad or interstitial is skipped once, so coming back
     * from the share sheet shows no ad.
     */
    private static volatile boolean skipNextAd;
    /**
     * Guarded by the class lock in queueInterstitial and showInterstitial; null means nothing is
     * queued.
     */
    private static String queuedInterstitial;
    private static volatile boolean testRewardedVideo;

    private ActivityShareHelper() {
    }

    public static void init() {
        Logger2.debug(TAG, "Ads stand-in initialised: no ad network is linked");
    }

    /**
     * Shows the placeholder banner in the container, or hides it for premium users. A null
     * container is ignored.
     */
    public static void showBanner(FrameLayout container) {
        if (container == null) {
            return;
        }
        if (isPremium()) {
            hideBanner(container);
            return;
        }
        // Checking the tag first keeps repeated calls from stacking a second banner in the same
        // container. The banner is 50 dp tall, converted to pixels for this context.
        if (container.findViewWithTag(BANNER_TAG) == null) {
            View banner = new View(container.getContext());
            banner.setTag(BANNER_TAG);
            banner.setBackgroundColor(Color.LTGRAY);
            container.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    CommonUtils.dpToPx(BANNER_HEIGHT_DP, container.getContext())));
        }
        container.setVisibility(View.VISIBLE);
    }

    public static void hideBanner(FrameLayout container) {
        if (container == null) {
            return;
        }
        View banner = container.findViewWithTag(BANNER_TAG);
        if (banner != null) {
            container.removeView(banner);
        }
        // The container itself is hidden too, so it takes no layout space without a banner.
        container.setVisibility(View.GONE);
    }

    /**
     * Banner list whose entries set the "has_store_banner" flag.
     */
    public static String getStoreBannersUrl() {
        return bannersUrl("store");
    }

    /**
     * Banner list whose entries set the "has_presets_banner" flag.
     */
    public static String getPresetsBannersUrl() {
        return bannersUrl("presets");
    }

    private static String bannersUrl(String type) {
        // appendQueryParameter encodes the value and adds it to the banner list address, giving
        // feed_banners_v1.json?type=store for the store list.
        return Uri.parse(ApiUrls.getBannersUrl()).buildUpon()
                .appendQueryParameter("type", type)
                .build()
                .toString();
    }

    /**
     * A queued interstitial goes first. Nothing is shown to premium users or right after
     * prepareForShare.
     */
    public static void showInterstitial(String placement) {
        String queued;
        synchronized (ActivityShareHelper.class) {
            // The queued placement is taken and cleared before the premium and skip checks. A
            // premium user or a skipped call therefore drops it instead of keeping it for later.
            queued = queuedInterstitial;
            queuedInterstitial = null;
        }
        // consumeSkip runs only for non-premium users because of short-circuiting. A premium
        // user's skip flag stays set until a non-premium call uses it.
        if (isPremium() || consumeSkip()) {
            return;
        }
        Logger2.debug(TAG, String.format("Interstitial '%s' (stand-in, no ad shown)",
                queued != null ? queued : placement));
    }

    /**
     * Keeps the placement for the next showInterstitial; a later call replaces an earlier one.
     */
    public static void queueInterstitial(String placement) {
        synchronized (ActivityShareHelper.class) {
            // There is no premium check here; premium is tested when the queued placement is used.
            queuedInterstitial = placement;
        }
    }

    /**
     * @return whether a startup ad was shown: never, as the stand-in has none to show
     */
    public static boolean showStartupAd(Activity activity) {
        if (isPremium() || consumeSkip()) {
            return false;
        }
        Logger2.debug(TAG, "No startup ad available (stand-in)");
        return false;
    }

    /**
     * A rewarded video for an unlock. The stand-in has no ad network, so no video is available
     * unless a test's addTestRewardedVideo made the next one so; that one counts as watched, and
     * onRewarded runs as the ad network would call it after the video.
     *
     * @return whether a video was shown
     */
    public static boolean showRewardedVideo(Activity activity, Runnable onRewarded) {
        // The flag is cleared before onRewarded runs, so one addTestRewardedVideo call yields
        // exactly one reward. onRewarded runs on the caller's thread before true is returned.
        if (!testRewardedVideo) {
            return false;
        }
        testRewardedVideo = false;
        onRewarded.run();
        return true;
    }

    /**
     * Makes the next rewarded video available. Only tests call it.
     */
    public static void addTestRewardedVideo() {
        testRewardedVideo = true;
    }

    /**
     * True for the absolute path of an existing file or folder. A preset id (PresetManager.isPresetCustom)
     * is no such path, so no catalogue pack counts as custom and the auto-clean may remove old packs.
     */
    public static boolean isValidPath(String path) {
        // A relative path is rejected even when it exists from the working directory. Null or ""
        // gives false without touching the file system.
        return !TextUtils.isEmpty(path) && new java.io.File(path).isAbsolute() && new java.io.File(path).exists();
    }

    public static boolean isPresetUnlocked(Context context, int presetId) {
        return AppUtils.isPresetUnlocked(context, presetId);
    }

    /**
     * @return true only when the preset was not unlocked before
     */
    public static boolean unlockPreset(Context context, int presetId) {
        return AppUtils.unlockPreset(context, presetId);
    }

    /**
     * Nothing to do: each call here reads the premium state, and the screens showing a banner hide
     * it themselves on a premium change.
     */
    public static void onPremiumActivated() {
    }

    /**
     * Banners come back when the screens next call showBanner.
     */
    public static void onPremiumDeactivated() {
    }

    /**
     * Called before the user leaves for the share sheet.
     */
    public static void prepareForShare(Activity activity) {
        skipNextAd = true;
    }

    private static boolean consumeSkip() {
        // The flag is read, then cleared, so only the first ad call after prepareForShare sees
        // true.
        boolean skip = skipNextAd;
        skipNextAd = false;
        return skip;
    }

    private static boolean isPremium() {
        DrumPadMachineApplication app = DrumPadMachineApplication.getInstance();
        SessionSettings settings = app != null ? app.getAppPreferences() : null;
        return settings != null && settings.isPremium();
    }
}
