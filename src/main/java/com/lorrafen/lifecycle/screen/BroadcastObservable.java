/*
 * Turns a system broadcast registration into an RxJava Observable of Intents, with one receiver
 * per subscription. fromBroadcast defers construction so each subscriber gets a fresh instance.
 * Observable.create then calls subscribe, which stores the emitter, registers the receiver on the
 * application context and installs the instance as the emitter's Disposable. The receiver forwards
 * each matching Intent to the stored emitter until dispose unregisters it.
 */
package com.lorrafen.lifecycle.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.lang.ref.WeakReference;

/**
 * Wraps one receiver registration. dispose() unregisters it, and isDisposed() reports true once dispose() has run.
 */
public class BroadcastObservable implements io.reactivex.disposables.Disposable, ObservableOnSubscribe<Intent> {

    public static Observable<Intent> fromBroadcast(Context context, IntentFilter filter) {
        // Deferring matters because an instance is single-use: once disposed, its receiver is gone
        // and isDisposed stays true.
        return Observable.defer(() -> createSource(context, filter));
    }

    private static ObservableSource createSource(Context context, IntentFilter filter) throws Exception {
        return Observable.create(new BroadcastObservable(context, filter));
    }

    private final WeakReference<Context> contextRef;
    private final IntentFilter filter;
    private BroadcastReceiver receiver;
    private Emitter<? super Intent> observer;

    private BroadcastObservable(Context context, IntentFilter filter) {
        // Only the application context is held, and only weakly; if it has been collected,
        // subscribe registers nothing and the stream stays silent.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.filter = filter;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (observer != null) {
                    observer.onNext(intent);
                }
            }
        };
    }

    @Override
    public void subscribe(ObservableEmitter<Intent> observer) {
        // The emitter is stored before registration so an Intent arriving right after
        // registerReceiver already has somewhere to go.
        this.observer = observer;

        Context context = contextRef.get();
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
        // Ties disposal of the subscriber's chain to dispose below, which unregisters the
        // receiver.
        observer.setDisposable(this);
    }

    @Override
    public void dispose() {
        final Context context = contextRef.get();
        // Clearing receiver makes a second dispose() call do nothing. Unregistering an unknown receiver
        // throws IllegalArgumentException.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    @Override
    public boolean isDisposed() {
        return receiver == null;
    }
}
