/*
 * Base campaign model, filled by Gson and compared by its JSON through GsonValue. isScheduled
 * tells whether a session number is a showing session. getCacheUrls, overridden per type, lists
 * the files to cache before showing. The parcel code writes and reads the same two strings in one
 * order.
 */
package com.lorrafen.crosspromo.model;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

/**
 * One campaign of the "promo" config, parsed by Gson from the keys named like its fields. The type
 * picks the subclass (CampaignAdapter); a campaign of an unknown type stays this class.
 * It is shown in the sessions firstSession, firstSession + interval, ... until it has been shown
 * targetImpressions times.
 * <p>
 * Parcelled as its class name and its JSON, so the one CREATOR gives back every subclass.
 */
public class Campaign extends GsonValue implements Parcelable {

    private String type;
    private String id;
    /**
     * Package name of the promoted app.
     */
    private String app;
    private String impressionUrl;
    private String redirectUrl;
    /**
     * Field initializers stand whenever a key is missing, since Gson builds the object with the
     * no-argument constructor; with these defaults a campaign is active and is shown every session
     * from session 1, once.
     */
    private boolean active = true;
    private int firstSession = 1;
    private int interval = 1;
    private int targetImpressions = 1;
    private boolean rewarded;

    /**
     * @return "dialog", "full", "web" or "playable"; "" when the config names none
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public String getId() {
        return id;
    }

    public String getApp() {
        return app;
    }

    public String getPackageName() {
        return app;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean isActive() {
        return active;
    }

    public int getFirstSession() {
        return firstSession;
    }

    public int getInterval() {
        return interval;
    }

    public int getTargetImpressions() {
        return targetImpressions;
    }

    public boolean isScheduled(int session) {
        // interval > 0 is checked first so the modulo never divides by zero. Example: firstSession
        // 2 and interval 3 give sessions 2, 5, 8; session 5 passes since (5-2) % 3 == 0, session 4
        // fails, session 1 fails the first bound.
        return interval > 0 && session >= firstSession && (session - firstSession) % interval == 0;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    /**
     * @return urls of the files the campaign's dialog reads from the cache
     */
    public List<String> getCacheUrls() {
        return Collections.emptyList();
    }

    public boolean hasCacheFiles() {
        // True only when a subclass returns urls; the base list is always empty.
        return !getCacheUrls().isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        // Serializes the runtime class, so subclass fields are written too.
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            try {
                // Read in writeToParcel's order: class name, then JSON.
                Class<?> campaignClass = Class.forName(in.readString());
                return (Campaign) GSON.fromJson(in.readString(), campaignClass);
            } catch (ClassNotFoundException e) {
                throw new BadParcelableException(e);
            }
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };
}
