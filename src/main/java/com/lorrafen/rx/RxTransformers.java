package com.lorrafen.rx;

import b.b.aa;
import b.b.f_2;
import b.b.g_2;
import b.b.v;
import b.b.z;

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
    public static <T> aa<T, T> singleTransformer() {
        return upstream -> applySingleSchedulers(upstream);
    }

    /**
     * Raw types let one helper serve the generic transformer; T is not checked here.
     */
    private static z applySingleSchedulers(v upstream) {
        // The first call takes the IO scheduler and the second the main thread, in the order the
        // doc above describes.
        return upstream
                .b(Schedulers.io())
                .a(Schedulers.mainThread());
    }

    /**
     * This transformers binds it's subscriptions to IO thread-pool and
     * observes results on main thread
     *
     * @return Completable transformer
     */
    public static <T> g_2 completableTransformer() {
        // The type parameter T plays no part in the returned transformer.
        return upstream -> applyCompletableSchedulers(upstream);
    }

    private static f_2 applyCompletableSchedulers(b.b.b_2 upstream) {
        return upstream
                .b(Schedulers.io())
                .a(Schedulers.mainThread());
    }
}
