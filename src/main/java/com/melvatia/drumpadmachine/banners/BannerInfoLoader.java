/*
 * Loads the banner list as an Observable. When the session reports a network, it subscribes to the
 * network source on the IO scheduler, keeps only its first emission, and forwards that item, an
 * error or completion into a ReplaySubject. Without a network the subject completes empty. The
 * subject is returned at once, before any network result arrives.
 */
package com.melvatia.drumpadmachine.banners;

import static com.melvatia.drumpadmachine.utils.Logger2.debug;
import static com.melvatia.drumpadmachine.utils.Logger2.logException;

import io.reactivex.Observable;

import com.melvatia.drumpadmachine.datasource.bundled.BannerSource;
import com.melvatia.drumpadmachine.cache.BannerCache;
import com.melvatia.drumpadmachine.network.BannerNetworkSource;
import com.melvatia.drumpadmachine.presets.PresetListLoader;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoListDTO;

import javax.inject.Inject;

public class BannerInfoLoader implements BannerInfoSource {
  /**
   * The log tag comes from PresetListLoader's simple name, so messages from this loader appear
   * under that tag.
   */
  protected static final String TAG = PresetListLoader.class.getSimpleName();

  private BannerSource bundledBannerSource;
  private BannerCache bannerCache;
  private com.melvatia.drumpadmachine.datasource.file.BannerCache fileBannerCache;
  private BannerNetworkSource bannerNetworkSource;
  private final SessionSettings connectivityChecker;

  @Inject
  public BannerInfoLoader(BannerSource bundledBannerSource,
                          BannerCache bannerCache,
                          com.melvatia.drumpadmachine.datasource.file.BannerCache fileBannerCache,
                          BannerNetworkSource bannerNetworkSource,
                          SessionSettings connectivityChecker) {
    this.bundledBannerSource = bundledBannerSource;
    this.bannerCache = bannerCache;
    this.fileBannerCache = fileBannerCache;
    this.bannerNetworkSource = bannerNetworkSource;
    this.connectivityChecker = connectivityChecker;
  }

  @Override
  public Observable<BannerInfoListDTO> load() {
    // Replays the list, so a caller subscribing after the request has already ended still gets it.
    io.reactivex.subjects.ReplaySubject<BannerInfoListDTO> result = io.reactivex.subjects.ReplaySubject.create();
    // This check runs on each call to load, so each call decides on its own whether to reach the
    // network.
    if (connectivityChecker.isNetworkAvailable()) {
      debug(TAG, "Request updates from network");
      // take(1) ends the upstream after the first list and then completes the subject. If the
      // source completes without emitting, subscribers get completion with no items.
      bannerNetworkSource.observe()
          .take(1L)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .subscribe(
              dto -> publishSuccess(result, dto),
              e -> this.publishError(result, e),
              () -> publishComplete(result)
          );
    } else {
      debug(TAG, "Request updates from network, but network temporary disabled skip updating");
      // Offline callers get an empty completion, not an error, so they see the same result as a
      // source that emits nothing.
      result.onComplete();
    }
    // The subject is returned before the background subscription has delivered anything.
    return result;
  }

  private static void publishSuccess(io.reactivex.subjects.ReplaySubject<BannerInfoListDTO> result, BannerInfoListDTO dto) throws Exception {
    result.onNext(dto);
  }

  /**
   * The error is logged first and then passed on, and the subject replays it to later subscribers
   * as well.
   */
  private void publishError(io.reactivex.subjects.ReplaySubject<BannerInfoListDTO> result, Throwable error) throws Exception {
    logError(error);
    result.onError(error);
  }

  private static void publishComplete(io.reactivex.subjects.ReplaySubject<BannerInfoListDTO> result) throws Exception {
    result.onComplete();
  }

  private void logError(Throwable error) {
    logException(
        TAG,
        String.format("Unhandled error while loading presets info: %s", error.getMessage()),
        error);
  }
}
