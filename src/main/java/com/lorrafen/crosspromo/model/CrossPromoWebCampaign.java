/*
 * Web campaign model: a page url and a close-button flag.
 */
package com.lorrafen.crosspromo.model;

/**
 * "web": a page loaded from its url, with a close button that may stay hidden for the first
 * seconds.
 */
public class CrossPromoWebCampaign extends Campaign {

    private String url;
    private boolean closeButtonHidden;

    public String getUrl() {
        return url;
    }

    public boolean isCloseButtonHidden() {
        return closeButtonHidden;
    }

    /**
     * @return true when the page is pre-cached and may be loaded from the cache file
     */
    public boolean isCached() {
        // Plain web campaigns inherit an empty cache list, so this is false; the playable subclass
        // returns its url and makes it true.
        return hasCacheFiles();
    }
}
