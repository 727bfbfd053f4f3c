/*
 * Contract for mutable session-wide state that many parts of the app read and write through paired
 * getters and setters. Some setters also announce the change as a string key on observeChanges, so
 * a screen can react instead of polling; which setters do this is up to the implementation.
 */
package com.melvatia.drumpadmachine.session;

import io.reactivex.Observable;

import java.util.List;

public interface SessionSettings {

    //Network connection
    boolean isNetworkAvailable();

    void setNetworkAvailable(boolean isNetworkAvailable);

    //Interstitial
    void setInterstitialCount(int count);

    int getInterstitialCount();

    void setInterTimeoutReward(double reward);

    /**
     * In DefaultSessionSettings this value changes only on refreshExpiryTime; setting a new reward
     * alone does not move it.
     */
    long getExpiryTime();

    void refreshExpiryTime();

    //Premium mode
    void setPremium(boolean isPremium);

    boolean isPremium();

    //Session activity
    void touchSession();

    boolean isSessionExpired();

    //States
    void setReady(boolean isReady);

    boolean isReady();

    void setTrialActive(boolean isActive);

    boolean isTrialActive();

    //Content group
    void setContentGroup(String value);

    String getContentGroup();

    //Placements
    String getPlacement(String type);

    void setPlacement(String type, String value);

    //Pushes
    void setLocalPushEnabled(boolean enabled);

    boolean isLocalPushEnabled();

    //Banners
    void setBannerInLibraryEnabled(boolean enabled);

    boolean isBannerInLibraryEnabled();

    void setBannerPlacements(List<String> placements);

    boolean isBannerPlacement(String placement);

    //Subscribe
    Observable<String> observeChanges();

    void setPendingPresetId(int presetId);

    int getPendingPresetId();

    boolean isConsentGiven();

    void setConsentGiven(boolean isGiven);

    //Support
    void setSupportCount(int count);

    int getSupportCount();
}
