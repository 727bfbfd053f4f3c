/*
 * Gson-mapped extended config values whose defaults remain when a key is absent; the two int flags
 * read as true only when they are exactly 1, so 0 or any other number means off.
 */
package com.melvatia.drumpadmachine.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExtendedParams {

    @SerializedName("intertimeout_reward")
    private int intertimeoutReward = 60;

    @SerializedName("ads_banner_library_show")
    private int adsBannerLibraryShow = 0;

    @SerializedName("local_notifications")
    private int localNotifications = 0;

    @SerializedName("banner_placements")
    private List<String> bannerPlacements = new ArrayList<>();

    public int getIntertimeoutReward() {
        return intertimeoutReward;
    }

    public boolean isAdsBannerLibraryShown() {
        return adsBannerLibraryShow == 1;
    }

    public boolean isLocalNotifications() {
        return localNotifications == 1;
    }

    public List<String> getBannerPlacements() {
        return bannerPlacements;
    }
}
