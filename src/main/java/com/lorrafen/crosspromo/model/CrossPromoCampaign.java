/*
 * A full-screen image campaign model; getImageUrls collects the image urls that are set, and
 * getCacheUrls returns them, which makes hasCacheFiles true as soon as one image url is set.
 */
package com.lorrafen.crosspromo.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "full": an image for each orientation and a close button image, all shown from the cache, with
 * an optional toolbar title.
 */
public class CrossPromoCampaign extends Campaign {

    private String toolbarTitle;
    private String portraitImageUrl;
    private String landscapeImageUrl;
    private String closeButtonImageUrl;
    /**
     * Both default to true, so a config without them puts the close button top right.
     */
    private boolean closeButtonOnRight = true;
    private boolean closeButtonOnTop = true;
    /**
     * In px; 0 keeps the layout's margins.
     */
    private int closeButtonMargin;

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public String getPortraitImageUrl() {
        return portraitImageUrl;
    }

    public String getLandscapeImageUrl() {
        return landscapeImageUrl;
    }

    public String getCloseButtonImageUrl() {
        return closeButtonImageUrl;
    }

    public boolean isCloseButtonOnRight() {
        return closeButtonOnRight;
    }

    public boolean isCloseButtonOnTop() {
        return closeButtonOnTop;
    }

    public int getCloseButtonMargin() {
        return closeButtonMargin;
    }

    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        // Fixed order: portrait, landscape, close button; null or empty urls are dropped. Example:
        // only portrait and close set gives a list of two, portrait first.
        for (String url : new String[]{portraitImageUrl, landscapeImageUrl, closeButtonImageUrl}) {
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    @Override
    public List<String> getCacheUrls() {
        return getImageUrls();
    }
}
