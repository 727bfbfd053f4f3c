package com.lorrafen.crosspromo;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;

import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.prefs.PreferencesStorage;

/**
 * Класс для работы с хранилищем cross-promo
 */
public class CrossPromoPrefs extends PreferencesStorage {

    CrossPromoPrefs(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesName() {
        // Store name; changing it leaves previously saved counters and session numbers behind
        // under the old name.
        return "com.lorrafen.ads.CROSS_PROMO_SETTINGS";
    }

    /**
     * method for update impression counter
     *
     * @param campaignId package id to update
     */
    void trackImpression(String campaignId) {
        if (TextUtils.isEmpty(campaignId)) {
            CrossPromoLog.debug("CampaignId is empty. Ignore impression increment");
            return;
        }
        // Key is built per campaign, e.g. id "abc" gives "cross_promo_abc_impressions".
        String impressionsId = fillCampaignId("cross_promo_<campaign_id>_impressions", campaignId);
        if (TextUtils.isEmpty(impressionsId)) {
            return;
        }
        incrementImpressions(impressionsId);
    }

    /**
     * Returns the stored impression count of a campaign
     *
     * @param id package id to get impression count
     * @return impression count, or -1 when the id is empty
     */
    public Observable<Integer> getImpressions(String id) {
        if (TextUtils.isEmpty(id)) {
            CrossPromoLog.debug("CampaignId is empty. Ignore");
            return Observable.just(-1);
        }
        String impressionsId = fillCampaignId("cross_promo_<campaign_id>_impressions", id);
        if (TextUtils.isEmpty(impressionsId)) {
            return Observable.just(-1);
        }
        return observeInt(impressionsId, 0);
    }

    /**
     * Method for increment saved package impression count
     *
     * @param key impressions key
     */
    private void incrementImpressions(String key) {
        // Reads the current count, which defaults to 0 when nothing is stored, adds one and writes
        // the result back under the same key.
        observeInt(key, 0)
                .take(1L)
                .map(impressions -> impressions + 1)
                .doOnNext(impressions -> saveImpressions(key, impressions))
                .subscribe();
    }

    private void saveImpressions(String key, Integer impressions) {
        putInt(key, impressions);
    }

    void setLastSessionNumber(int sessionNumber) {
        putInt("last_promo_session_number", sessionNumber);
    }

    /**
     * Returns 0 until setLastSessionNumber has been called.
     */
    int getLastSessionNumber() {
        return getInt("last_promo_session_number", 0);
    }

    public String getRewardedImpressions() {
        return getString("campaign_rewarded_impressions", "");
    }

    /**
     * Returns an empty key when either argument is empty; callers then skip the read or write.
     */
    private String fillCampaignId(String template, String campaignId) {
        if (TextUtils.isEmpty(template)) return "";
        if (TextUtils.isEmpty(campaignId)) return "";
        return template.replace("<campaign_id>", campaignId);
    }
}
