/*
 * Fetches the banner list over HTTP on the io scheduler, sending a stored ETag so the GET is
 * conditional, and parses the JSON body with Gson. A successful result is written first to the
 * in-memory BannerCache and then to the file-backed local source. Any failure, including a non-200
 * reply, is logged and replaced by whatever the local source loads. observe() wraps the same
 * one-shot load, so each subscription runs a fresh request.
 */
package com.melvatia.drumpadmachine.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.melvatia.drumpadmachine.ApiUrls;
import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.cache.BannerCache;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.inject.Inject;

public class BannerNetworkLoader implements BannerNetworkSource {

    private static final String TAG = "c";

    private final Gson gson;
    private final Context context;
    private final BannerCache bannerCache;
    /**
     * File-backed store whose simple name matches the injected memory cache, hence the full name;
     * it receives saved results and also serves the fallback.
     */
    private final com.melvatia.drumpadmachine.datasource.file.BannerCache localSource;

    @Inject
    public BannerNetworkLoader(Context context, Gson gson, BannerCache bannerCache, com.melvatia.drumpadmachine.datasource.file.BannerCache localSource) {
        this.gson = gson;
        this.context = context;
        this.bannerCache = bannerCache;
        this.localSource = localSource;
    }


    @Override
    public Maybe<BannerInfoListDTO> loadOnce() {
        // fromCallable defers the request until subscription, and subscribeOn moves it off the
        // caller's thread; both doOnSuccess steps run on that io thread, memory cache first.
        return Maybe.fromCallable(() -> fetchBanners())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSuccess(bannerCache::saveBanners)
                .doOnSuccess(localSource::save)
                .doOnError(BannerNetworkLoader::logError)
                // A failed fetch is answered with the list the local source holds (a 304 for the
                // stored ETag means that list is still current).
                .onErrorResumeNext(localSource.loadOnce());
    }

    /**
     * Returns the parsed list only on HTTP 200 and throws otherwise; parse and I/O errors are
     * logged here and rethrown so loadOnce can fall back.
     */
    private BannerInfoListDTO fetchBanners() throws Exception {
        Logger2.debug(TAG, "Start loading banner's config from network");

        InputStream is = null;
        BannerInfoListDTO model;
        try {

            URL url = new URL(ApiUrls.getBannersUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // The stored ETag makes the request conditional
            SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // The tag lives in the "prefs" file (private to the app) under a
            // banner-specific key.
            connection.setRequestProperty("If-None-Match", sharedPref.getString("PRESET_E_TAG_BANNER_1", ""));
            // Because the request asks for gzip itself, the connection hands back the raw body,
            // which is unzipped below when Content-Encoding says gzip.
            connection.setRequestProperty("Accept-Encoding","gzip");
            connection.setRequestMethod("GET");

            // Timeouts are in milliseconds: 30 s to connect, 60 s between reads.
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(60_000);

            int responseCode = connection.getResponseCode();

            // Any other code, such as 304 when the If-None-Match tag still matches, takes the else
            // branch and becomes an IOException.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String encoding = connection.getContentEncoding();

                if (encoding != null && encoding.equals("gzip"))  {
                    is =  new GZIPInputStream(connection.getInputStream());
                } else {
                    is = connection.getInputStream();
                }

                Logger2.debug(TAG, String.format("Using target url: %s", url.toString()));
                String inputConfig = AppUtils.readStream(is);
                model = gson.fromJson(inputConfig, BannerInfoListDTO.class);

                Logger2.debug(TAG, String.format("Loaded %s banners from network", model.getFeedBanners() != null ? model.getFeedBanners().size() : 0));

                // The new tag is stored only after the body parsed, so a failed parse keeps the
                // old tag; an empty or missing header leaves it unchanged, and apply writes in the
                // background.
                String tag = connection.getHeaderField("ETag");

                if (!TextUtils.isEmpty(tag)) {
                    SharedPreferences.Editor prefsEditor = sharedPref.edit();
                    prefsEditor.putString("PRESET_E_TAG_BANNER_1", tag);
                    prefsEditor.apply();
                }

                connection.disconnect();

                return model;
            } else {
                String errorMessage = String.format("Invalid response code from server: %s", responseCode);
                Logger2.debug(TAG, errorMessage);
                connection.disconnect();
                throw new IOException(errorMessage);
            }

        } catch (JsonSyntaxException | IOException ex) {
            Logger2.logException(TAG, String.format("Can't load banner's config from network: %s", ex), ex);
            throw ex;
        } finally {
            // is stays null on the non-200 path; closeQuietly accepts null and ignores close
            // errors.
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Logs only the message; fetchBanners already logged the full exception for parse and I/O
     * errors.
     */
    private static void logError(Throwable throwable) throws Exception {
        Logger2.debug(TAG, String.format("Can't load banners from network, due reason: %s", throwable.getMessage()));
    }

    @Override
    public Observable<BannerInfoListDTO> observe() {
        return loadOnce().toObservable();
    }
}
