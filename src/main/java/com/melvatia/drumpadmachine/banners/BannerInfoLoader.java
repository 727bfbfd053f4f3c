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

/**
 * Loads banners from the network only, and returns result before the request emits anything.
 */
public class BannerInfoLoader implements BannerInfoSource {
  protected static final String TAG = PresetListLoader.class.getSimpleName();

  private BannerSource bannerApi;
  private BannerCache presetStorage;
  private com.melvatia.drumpadmachine.datasource.file.BannerCache sampleStorage;
  private BannerNetworkSource settingsStorage;
  private final SessionSettings networkMonitor;

  @Inject
  public BannerInfoLoader(BannerSource bannerApi,
                          BannerCache presetStorage,
                          com.melvatia.drumpadmachine.datasource.file.BannerCache sampleStorage,
                          BannerNetworkSource settingsStorage,
                          SessionSettings networkMonitor) {
    this.bannerApi = bannerApi;
    this.presetStorage = presetStorage;
    this.sampleStorage = sampleStorage;
    this.settingsStorage = settingsStorage;
    this.networkMonitor = networkMonitor;
  }

  @Override
  public Observable<BannerInfoListDTO> load() {
    // Replays the list, so a caller subscribing after the request has already ended still gets it.
    io.reactivex.subjects.ReplaySubject<BannerInfoListDTO> result = io.reactivex.subjects.ReplaySubject.create();
    // When offline, result completes at once with no item, so callers must handle an empty
    // completion.
    if (networkMonitor.isNetworkAvailable()) {
      debug(TAG, "Request updates from network");
      // Each item, error and completion from the network request is passed on to result.
      settingsStorage.observe()
          .take(1L)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .subscribe(
              dto -> publishSuccess(result, dto),
              e -> this.publishError(result, e),
              () -> publishComplete(result)
          );
    } else {
      debug(TAG, "Request updates from network, but network temporary disabled skip updating");
      result.onComplete();
    }
    return result;
  }

  private static void publishSuccess(io.reactivex.subjects.ReplaySubject<BannerInfoListDTO> result, BannerInfoListDTO dto) throws Exception {
    result.onNext(dto);
  }

  /**
   * Logs the error first, then forwards the same throwable to result.
   */
  private void publishError(io.reactivex.subjects.ReplaySubject<BannerInfoListDTO> result, Throwable e1) throws Exception {
    logError(e1);
    result.onError(e1);
  }

  private static void publishComplete(io.reactivex.subjects.ReplaySubject<BannerInfoListDTO> result) throws Exception {
    result.onComplete();
  }

  private void logError(Throwable e1) {
    logException(
        TAG,
        String.format("Unhandled error while loading presets info: %s", e1.getMessage()),
        e1);
  }
}
