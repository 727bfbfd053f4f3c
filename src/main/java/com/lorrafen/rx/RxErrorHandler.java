/*
 * Installs a global RxJava error handler only if none is set and plugins are not locked down, so
 * the first caller wins.
 */
package com.lorrafen.rx;

import io.reactivex.functions.Consumer;

public class RxErrorHandler {

    public static void setDefaultErrorHandler(Consumer<? super Throwable> handler) {
        if (io.reactivex.plugins.RxJavaPlugins.isLockdown() || io.reactivex.plugins.RxJavaPlugins.getErrorHandler() != null) {
            return;
        }

        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(handler);
    }
}
