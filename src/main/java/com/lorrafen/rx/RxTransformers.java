package com.lorrafen.rx;

import io.reactivex.SingleTransformer;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Collection of scheduler transformers
 */
public class RxTransformers {

    /**
     * This transformers binds it's subscriptions to IO thread-pool and
     * observes results on main thread
     *
     * @return Single transformer
     */
    public static <T> SingleTransformer<T, T> singleTransformer() {
        return upstream -> applySingleSchedulers(upstream);
    }

    /**
     * Raw types let one helper serve the generic transformer; T is not checked here.
     */
    private static SingleSource applySingleSchedulers(Single upstream) {
        // The first call takes the IO scheduler and the second the main thread, in the order the
        // doc above describes.
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread());
    }

    /**
     * This transformers binds it's subscriptions to IO thread-pool and
     * observes results on main thread
     *
     * @return Completable transformer
     */
    public static <T> CompletableTransformer completableTransformer() {
        // The type parameter T plays no part in the returned transformer.
        return upstream -> applyCompletableSchedulers(upstream);
    }

    private static CompletableSource applyCompletableSchedulers(io.reactivex.Completable upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread());
    }
}
