/*
 * Wraps the list of feed banners; toString prints "[]" for a null list, otherwise each banner's
 * own JSON text inside brackets.
 */
package com.melvatia.drumpadmachine.storage.dto;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.List;

@Keep
public class BannerInfoListDTO {
    private List<BannerInfoDTO> feedBanners;

    public List<BannerInfoDTO> getFeedBanners() {
        return feedBanners;
    }

    public void setFeedBanners(List<BannerInfoDTO> feedBanners) {
        this.feedBanners = feedBanners;
    }

    @Override
    public String toString() {
        return feedBanners == null ? "[]" : Arrays.toString(feedBanners.toArray());
    }
}
