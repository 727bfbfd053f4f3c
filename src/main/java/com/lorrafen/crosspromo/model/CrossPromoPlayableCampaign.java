/*
 * A playable model whose cache list is its page url, one entry or none, which turns isCached on.
 */
package com.lorrafen.crosspromo.model;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * "playable": a web campaign whose page is pre-cached and shown from the cache.
 */
public class CrossPromoPlayableCampaign extends CrossPromoWebCampaign {

    @Override
    public List<String> getCacheUrls() {
        return TextUtils.isEmpty(getUrl()) ? Collections.<String>emptyList() : Collections.singletonList(getUrl());
    }
}
