/*
 * Turns connectivity changes into an RxJava stream of Integer codes. Used as the
 * ObservableOnSubscribe of an Observable, subscribe stores the emitter, makes itself the emitter's
 * disposable and registers a callback for networks with internet capability. When the subscriber
 * disposes, dispose clears the emitter and unregisters the callback, so any later callbacks emit
 * nothing.
 */
package com.lorrafen.web.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class NetworkStatusSource implements Disposable, ObservableOnSubscribe<Integer> {

    private final ConnectivityManager connectivityManager;
    /**
     * The field is volatile because the callbacks and dispose() can run on different threads.
     */
    private volatile ObservableEmitter<Integer> emitter;
    private NetworkRequest networkRequest;

    // Emits 101 when a network becomes available and 102 when it is lost
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        // The emitter null check covers callbacks arriving after dispose() has cleared it; each
        // callback reads it once, so a dispose() on another thread can't clear it in between.
        @Override
        public void onAvailable(Network network) {
            ObservableEmitter<Integer> current = emitter;
            if (current != null) {
                current.onNext(101);
            }
        }

        @Override
        public void onLost(Network network) {
            ObservableEmitter<Integer> current = emitter;
            if (current != null) {
                current.onNext(102);
            }
        }
    };

    public NetworkStatusSource(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) {
        this.emitter = emitter;
        // Downstream disposal now calls dispose() below, which is what unregisters the callback.
        this.emitter.setDisposable(this);
        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    @Override
    public void dispose() {
        emitter = null;
        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkRequest = null;
    }

    @Override
    public boolean isDisposed() {
        // networkRequest is non-null only between subscribe() and dispose(), so it serves as the
        // disposed flag. Before subscribe() runs, the source also reports itself disposed.
        return networkRequest == null;
    }
}
