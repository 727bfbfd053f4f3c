package com.lorrafen.crosspromo;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.lorrafen.crosspromo.file.FileUtils;
import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoCampaign;

import okhttp3.Response;

/**
 * Class, responsible for the local cache paths
 * of crossPromo assets.
 */
public class CacheFileResolver {

    /**
     * File system path to crosspromo used by default
     */
    private final String cacheDir;

    /**
     * Creating reading instance with some given context.
     */
    CacheFileResolver(Context context) {
        // Must build the same directory as getCachePath, or files written through one are not
        // found through the other.
        cacheDir = context.getCacheDir() + "/modules-crosspromo/";
    }

    /**
     * For use without any instantiations using context.
     *
     * @param context local context
     * @param url     url to encode
     * @return local path from given context app storage + encoded URL
     */
    public static String getCachePath(Context context, String url) {
        // Gives the same result as getPath for the same url, for callers that have only a Context.
        return context.getCacheDir() + "/modules-crosspromo/" + FileUtils.encodeFileName(url);
    }

    /**
     * Get path to any crossPromo cached file
     *
     * @param url url of local asset
     * @return local path of the asset
     */
    String getPath(String url) {
        return cacheDir + FileUtils.encodeFileName(url);
    }

    /**
     * Stores the body of an OkHttp3 {@link okhttp3.Response} to the local path
     * resolved from its request url.
     *
     * @param response webResponse instance
     * @return cache-call instance
     */
    Single<String> saveResponse(Response response) {
        // The file is named from the url first requested, before any redirect: the same key that
        // isCached and clearCampaignFiles resolve.
        Response first = response;
        while (first.priorResponse() != null) {
            first = first.priorResponse();
        }
        String localPath = getPath(String.valueOf(first.request().url()));
        return FileUtils.saveResponse(response, localPath);
    }

    /**
     * Checks whether the file for given url is cached.
     *
     * @param url url of the asset
     * @return true if the cached file exists
     */
    boolean isCached(String url) {
        String filePath = getPath(url);
        return FileUtils.fileExists(filePath);
    }

    /**
     * Check if all campaign images are cached
     *
     * @param campaign campaign
     * @return boolean result
     */
    boolean isAllCached(CrossPromoCampaign campaign) {
        // A null campaign counts as not cached, so it is never shown as "full".
        if (campaign == null) {
            return false;
        }

        // Returns false at the first missing image. A campaign with no image urls counts as fully
        // cached.
        for (String url : campaign.getImageUrls()) {
            boolean isCached = isCached(url);
            if (!isCached) {
                return false;
            }
        }
        return true;
    }

    /**
     * Helper, which removes campaign cache files
     *
     * @param campaign campaign to remove files from
     */
    io.reactivex.Completable clearCampaignFiles(Campaign campaign) {
        // Null campaigns and campaigns without cache files complete at once without deleting
        // anything.
        if (campaign == null) {
            return io.reactivex.Completable.complete();
        }

        if (!campaign.hasCacheFiles()) {
            return io.reactivex.Completable.complete();
        }

        // Each cache url is mapped to its local path, logged and deleted.
        return Observable.fromIterable(campaign.getCacheUrls())
                .map(this::getPath)
                .doOnNext(CacheFileResolver::logRemoved)
                .flatMapCompletable(FileUtils::deleteFileAsync);
    }

    /**
     * Log any file removing
     *
     * @param path is removed file path
     */
    private static void logRemoved(String path) throws Exception {
        CrossPromoLog.verbose("Remove %s", path);
    }
}
