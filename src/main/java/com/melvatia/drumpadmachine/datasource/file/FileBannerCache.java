/*
 * Stores a banner list as JSON in one file under the app's private files directory and reads it
 * back reactively. save serializes with Gson and overwrites the file on the calling thread.
 * loadOnce defers the read to the io scheduler and passes each parsed list to the injected
 * handler's saveBanners before emitting it. Read failures are logged instead of thrown, so a
 * missing or unreadable file surfaces as an empty Maybe.
 */
package com.melvatia.drumpadmachine.datasource.file;

import android.content.Context;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Inject;

public class FileBannerCache implements BannerCache {

    /**
     * Resolves to feed_banners_v1.json; changing the number moves save and readBanners to a new
     * file and leaves any older file unread.
     */
    private static final String bannerFileName =
            String.format("feed_banners_v%s.json", 1);

    private final String tag = FileBannerCache.class.getSimpleName();

    private final String charsetName = "UTF-8";

    private final Context context;
    private final com.melvatia.drumpadmachine.cache.BannerCache bannerListHandler;
    private final Gson gson;


    @Inject
    public FileBannerCache(Gson gson, Context context, com.melvatia.drumpadmachine.cache.BannerCache bannerListHandler) {
        this.context = context;
        this.bannerListHandler = bannerListHandler;
        this.gson = gson;
    }

    public File getCacheFile(){
        return new File(context.getFilesDir(), bannerFileName);
    }

    @Override
    public void save(BannerInfoListDTO bannerList) {
        File cacheFile = getCacheFile();
        // Opening with append set to false truncates the file, so each save replaces the earlier
        // list rather than adding to it. Only IOException is caught here and it is logged, so
        // callers get no failure signal.
        try(OutputStream os = new FileOutputStream(cacheFile, false)) {
            Logger2.debug(tag, String.format("Try to save %s banners into %s",
                    bannerList.getFeedBanners() != null ? bannerList.getFeedBanners().size() : 0,
                    cacheFile.getAbsolutePath()));
            os.write(gson.toJson(bannerList).getBytes(charsetName));
            os.flush();
            Logger2.debug(tag, String.format("%s banners saved successful",
                    bannerList.getFeedBanners() != null ? bannerList.getFeedBanners().size() : 0));
        } catch (IOException e) {
            Logger2.logException(tag, String.format("Can't save banners into %s due reason: %s",
                    cacheFile.getAbsolutePath(), e.toString()), e);
        }
    }

    @Override
    public Maybe<BannerInfoListDTO> loadOnce() {
        // Nothing is read until subscription, and each subscription reads the file again. A null
        // from readBanners makes fromCallable complete empty, so saveBanners runs only for a
        // parsed list.
        return Maybe.fromCallable(this::readBanners)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSuccess(bannerListHandler::saveBanners);
    }

    @Override
    public Observable<BannerInfoListDTO> observe() {
        // Emits at most one list and then completes; later saves are not pushed to existing
        // subscribers.
        return loadOnce().toObservable();
    }

    private BannerInfoListDTO readBanners() throws Exception {
        BannerInfoListDTO bannerInfoListDTO = null;
        File cacheFile = getCacheFile();
        Logger2.debug(tag, String.format("Try to load banners from %s", cacheFile.getAbsolutePath()));
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(cacheFile);
            bannerInfoListDTO = gson.fromJson(AppUtils.readStream(inputStream), BannerInfoListDTO.class);
            Logger2.debug(tag, String.format("Successfully extracted %s banners from %s",
                    bannerInfoListDTO.getFeedBanners() != null ? bannerInfoListDTO.getFeedBanners().size() : 0,
                    cacheFile.getAbsolutePath()));
        } catch (Exception e) {
            // Any exception is logged and swallowed here, including a missing file on first run or
            // malformed JSON, so the method returns null.
            Logger2.logException(tag, String.format("Can't extract banners from %s due reason: %s",
                    cacheFile.getAbsolutePath(),
                    e.getMessage()), e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return bannerInfoListDTO;
    }
}
