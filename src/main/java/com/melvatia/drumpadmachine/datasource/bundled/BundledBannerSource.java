/*
 * Reads the banner list bundled as a raw JSON resource, parses it with Gson and saves each
 * successful result into the BannerCache. loadOnce runs the read on the IO scheduler. observe only
 * wraps loadOnce, so every subscription reads and parses the resource again.
 */
package com.melvatia.drumpadmachine.datasource.bundled;

import android.content.Context;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.cache.BannerCache;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.drumpad.machine.maker.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

public class BundledBannerSource implements BannerSource {
    private static final String TAG = "a";
    private final Context context;
    private final Gson gson;
    private final BannerCache bannerCache;

    @Inject
    public BundledBannerSource(Context context, Gson gson, BannerCache bannerCache) {
        this.context = context;
        this.gson = gson;
        this.bannerCache = bannerCache;
    }

    @Override
    public Observable<BannerInfoListDTO> observe() {
        return loadOnce().toObservable();
    }

    @Override
    public Maybe<BannerInfoListDTO> loadOnce() {
        // When the read returns null, the Maybe completes empty, so doOnSuccess is skipped and the
        // cache keeps its previous banners.
        return Maybe.fromCallable(this::readBundledBanners)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnSuccess(bannerCache::saveBanners);
    }

    private BannerInfoListDTO readBundledBanners() throws Exception {
        Logger2.debug(TAG, "Start loading default banner's config from internal resources");
        BannerInfoListDTO result = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.feed_banners);
            String bannersConfig = AppUtils.readStream(inputStream);
            // Gson maps the whole JSON text onto BannerInfoListDTO; the size log below runs only
            // when the banner list field is present.
            result = gson.fromJson(bannersConfig, BannerInfoListDTO.class);
            if (result.getFeedBanners() != null) {
                Logger2.debug(TAG, String.format("Extracting %s banners from default config", result.getFeedBanners().size()));
            }

        } catch (JsonSyntaxException | IOException e) {
            // JSON syntax and IO errors are logged here and leave result null instead of failing
            // the stream.
            Logger2.error(TAG, "Can't open internal banner's presets config: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // closeQuietly accepts a null stream and ignores close errors, so it is safe to run on
            // every path.
            IOUtils.closeQuietly(inputStream);
        }

        return result;
    }
}
