/*
 * Keeps per-process session flags in memory and persists only the premium flag and the content
 * group to shared preferences. Several setters publish a fixed key string through stateSubject
 * when their value changes, and observeChanges delivers those keys on the main thread; the other
 * setters change state silently. Because stateSubject is a PublishSubject, a subscriber sees only
 * changes made after it subscribes and must read current values through the getters.
 */
package com.melvatia.drumpadmachine.session;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import io.reactivex.Observable;

import com.melvatia.drumpadmachine.ActivityShareHelper;
import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.utils.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

public class DefaultSessionSettings implements SessionSettings {

    private static final String TAG = "e";

    private Context context;
    private int interstitialCount;
    /**
     * Reward timeout in seconds. It is -1 until set, which makes refreshExpiryTime produce a time
     * one second in the past.
     */
    private double interTimeoutReward = -1;
    private long expiryTime = -1;
    private boolean premium;
    private boolean networkAvailable = false;
    /**
     * Base time for isSessionExpired. It is 0 until touchSession runs, so before that the interval
     * is the whole time since boot.
     */
    private long lastActiveTime;
    private boolean ready;
    /**
     * Plain HashMap keyed by placement type; getPlacement returns null for a type that was never
     * set.
     */
    private HashMap<String, String> placementMap = new HashMap<>();
    private boolean localPushEnabled = false;
    private boolean bannerInLibraryEnabled = false;
    private io.reactivex.subjects.Subject<String> stateSubject = io.reactivex.subjects.PublishSubject.create();
    private int pendingPresetId = -1;
    private boolean consentGiven = false;
    private int supportCount = 0;


    /**
     * Copy-on-write list, so the loop in isBannerPlacement runs over a snapshot even if the list
     * is replaced meanwhile.
     */
    private CopyOnWriteArrayList<String> bannerPlacements = new CopyOnWriteArrayList<>();
    private boolean trialActive = false;

    @Inject
    public DefaultSessionSettings(Context context) {
        this.context = context;
    }

    @Override
    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    @Override
    public void setNetworkAvailable(boolean networkAvailable) {
        // Notifies only on an actual change, so repeated reports of the same network state emit
        // nothing.
        if (this.networkAvailable!=networkAvailable) {
            this.networkAvailable = networkAvailable;
            notifySessionChanged("ISessionSettings.SETT_NETWORK_STATE_CHANGED");
        }
    }

    @Override
    public void setInterstitialCount(int count) {
        this.interstitialCount = count;
    }

    @Override
    public int getInterstitialCount() {
        return this.interstitialCount;
    }

    @Override
    public void setInterTimeoutReward(double interTimeoutReward) {
        Logger2.debug(TAG,String.format("Set 'intertimeout_reward' value as %s",interTimeoutReward));

        this.interTimeoutReward=interTimeoutReward;
    }

    @Override
    public long getExpiryTime() {
        return expiryTime;
    }

    @Override
    public void refreshExpiryTime() {
        // Example: a reward of 2.5 gives now plus 2500 ms; the cast drops any fraction below a
        // millisecond.
        expiryTime = System.currentTimeMillis() + (long) (1000 * interTimeoutReward);
    }

    @Override
    public void setPremium(boolean isPremium) {

        Logger2.debug(TAG, "Premium user: " + isPremium);

        // The share-helper hooks and the change event fire only on a transition. The initial value
        // is false, so a first setPremium(false) is silent.
        if(premium!=isPremium) {
            premium = isPremium;
            if(premium) {
                ActivityShareHelper.onPremiumActivated();
            } else {
                ActivityShareHelper.onPremiumDeactivated();
            }

            notifySessionChanged("ISessionSettings.SETT_PREMIUM_CHANGED");
        }

        // The preference is written on every call, even when the value did not change.
        DrumPadMachineApplication.getPrefs().edit().putBoolean("prefs.premium_user", isPremium).apply();


    }

    @Override
    public boolean isPremium() {
        return premium;
    }

    @Override
    public void touchSession() {
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean isSessionExpired() {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect expiry.
        // Example: touched at 5000 and checked at 15000 gives 10000, still active; at 15001 it
        // counts as expired.
        long interval = SystemClock.elapsedRealtime() - lastActiveTime;

        Logger2.verbose(TAG, String.format(Locale.US, "Session inactive %d ms", interval));

        // a session idle for more than 10 seconds counts as expired
        if (interval > 10000L) {
            Logger2.verbose(TAG, "Session overtime inactibe period and mark as expired");
            return true;
        }

        Logger2.verbose(TAG, "Session still active");
        return false;
    }

    @Override
    public void setReady(boolean state) {
        this.ready = state;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setTrialActive(boolean inTrial) {
        trialActive = inTrial;
    }

    @Override
    public boolean isTrialActive() {
        return trialActive;
    }

    @Override
    public void setContentGroup(String value) {

        //check if group was changed
        String abGroup = DrumPadMachineApplication.getPrefs().getString("prefs_ab_group", "");

        // When the stored group is empty, every call counts as a change; otherwise only a value
        // different from the stored one triggers the persist, cache reset, update request and
        // event.
        if (TextUtils.isEmpty(abGroup) || !abGroup.equals(value)) {
            //persist new value
            DrumPadMachineApplication.getPrefs().edit().putString("prefs_ab_group", value).apply();

            DrumPadMachineApplication.getInstance().getPresetManager().clearPresetCache();

            DrumPadMachineApplication.getInstance().getPresetManager().requestPresetUpdates();

            notifySessionChanged("ISessionSettings.SETT_CONTENT_GROUP_CHANGED");
        }
    }

    @Override
    public String getContentGroup() {

        // Reads the stored raw group, defaulting to an empty string, and returns it mapped through
        // AppUtils.getAbTestContent.
        return AppUtils.getAbTestContent(DrumPadMachineApplication.getPrefs().getString("prefs_ab_group", ""));
    }

    @Override
    public String getPlacement(String type) {
        return placementMap.get(type);
    }

    @Override
    public void setPlacement(String type, String value) {
        Logger2.verbose(TAG,String.format("Placemnt '%s'=%s",type,value));
        // A later value for the same type replaces the earlier one.
        placementMap.put(type, value);
    }

    @Override
    public void setLocalPushEnabled(boolean enabled) {
        if (this.localPushEnabled!=enabled) {
            this.localPushEnabled = enabled;
            notifySessionChanged("ISessionSettings.SETT_LOCAL_PUSH_ENABLED");
        }
    }

    @Override
    public boolean isLocalPushEnabled() {
        return localPushEnabled;
    }

    @Override
    public void setBannerInLibraryEnabled(boolean enabled) {
        if (this.bannerInLibraryEnabled!=enabled) {
            this.bannerInLibraryEnabled = enabled;
            notifySessionChanged("ISessionSettings.SETT_BANNER_IN_LIBRARY_ENABLED");
        }
    }

    @Override
    public boolean isBannerInLibraryEnabled() {
        return bannerInLibraryEnabled;
    }

    @Override
    public void setBannerPlacements(List<String> bannerPlacements) {

        // Cleared first, so passing null empties the list; the event fires on every call, even
        // when the contents are unchanged.
        this.bannerPlacements.clear();

        if (bannerPlacements!=null) {
            this.bannerPlacements.addAll(bannerPlacements);
        }

        notifySessionChanged("ISessionSettings.SETT_BANNER_PLACEMENTS");
    }

    @Override
    public boolean isBannerPlacement(String placement) {
        // Matching is exact and case-sensitive; a null or empty placement, or an empty list, gives
        // false.
        if (bannerPlacements==null || bannerPlacements.size() == 0) {
            return false;
        }

        if (TextUtils.isEmpty(placement)) {
            return false;
        }

        for (String p:bannerPlacements){
            if (placement.equals(p)) {
                return true;
            }
        }


        return false;
    }

    @Override
    public Observable<String> observeChanges() {

        // Events may be emitted on any thread; observeOn hands them over so that subscribers
        // always run on the main thread.
        return stateSubject.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public void setPendingPresetId(int presetId) {
        this.pendingPresetId = presetId;
    }

    @Override
    public int getPendingPresetId() {
        return this.pendingPresetId;
    }

    @Override
    public boolean isConsentGiven() {
        return consentGiven;
    }

    @Override
    public void setConsentGiven(boolean consentGiven) {
        this.consentGiven = consentGiven;
    }

    /**
     * The number of the user's support requests with unread updates, shown as the badge of the
     * support row.
     */
    @Override
    public void setSupportCount(int count) {
        this.supportCount = count;
    }

    @Override
    public int getSupportCount() {
        return supportCount;
    }

    private void notifySessionChanged(String state) {
        stateSubject.onNext(state);
        Logger2.debug(TAG, String.format("Session parameter %s was updated", state));
    }

}
