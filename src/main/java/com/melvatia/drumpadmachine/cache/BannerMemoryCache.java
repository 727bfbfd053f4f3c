/*
 * Keeps the last saved banner list in memory and pushes each save into a replaying subject, so
 * one-shot reads and long-lived observers see the same latest list.
 */
package com.melvatia.drumpadmachine.cache;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;

import javax.inject.Inject;

public class BannerMemoryCache implements BannerCache {

    private static final String TAG = "c";

    /**
     * Null until the first save; while it is, loadOnce completes empty.
     */
    private BannerInfoListDTO banners;

    /**
     * A BehaviorSubject replays its latest value to each new subscriber and emits nothing before
     * the first save.
     */
    private io.reactivex.subjects.BehaviorSubject<BannerInfoListDTO> subject = io.reactivex.subjects.BehaviorSubject.create();

    @Inject
    public BannerMemoryCache() {
        //empty
    }

    @Override
    public void saveBanners(BannerInfoListDTO banners) {
        // The argument must not be null, because this line reads it; a null feed list is logged as
        // 0.
        Logger2.debug(TAG, String.format("Save banners in memory cache, saved %s banners", banners.getFeedBanners() != null ? banners.getFeedBanners().size() : 0));

        this.banners = banners;
        subject.onNext(this.banners);
    }

    @Override
    public Maybe<BannerInfoListDTO> loadOnce() {
        Logger2.debug(TAG, String.format("Requested banners from memory cache, size: %s", banners != null && banners.getFeedBanners() != null ?  banners.getFeedBanners().size() : 0));

        return banners == null ? Maybe.<BannerInfoListDTO>empty() : Maybe.just(banners);
    }

    @Override
    public Observable<BannerInfoListDTO> observe() {
        Logger2.debug(TAG, "Requested banners as observable");
        return subject;
    }
}
