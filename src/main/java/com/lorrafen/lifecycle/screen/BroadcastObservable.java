package com.lorrafen.lifecycle.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import b.b.h_2;
import b.b.p;
import b.b.q;
import b.b.r;
import b.b.s;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * Wraps one receiver registration. j() unregisters it, and k() reports true once j() has run.
 */
public class BroadcastObservable implements b.b.b.b_2, r<Intent> {

    public static p<Intent> fromBroadcast(Context context, IntentFilter filter) {
        // Each call of the lambda builds a new BroadcastObservable, with its own receiver.
        return p.a((Callable<s<? extends Intent>>) () -> createSource(context, filter));
    }

    private static s createSource(Context context, IntentFilter filter) throws Exception {
        return p.a(new BroadcastObservable(context, filter));
    }

    private final WeakReference<Context> contextRef;
    private final IntentFilter filter;
    private BroadcastReceiver receiver;
    private h_2<? super Intent> observer;

    private BroadcastObservable(Context context, IntentFilter filter) {
        // The application context is held weakly. If it is gone at subscribe time, nothing is
        // registered and no intents arrive.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.filter = filter;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // observer stays null until subscribe runs.
                if (observer != null) {
                    observer.a(intent);
                }
            }
        };
    }

    @Override
    public void subscribe(q<Intent> observer) {
        this.observer = observer;

        Context context = contextRef.get();
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
        observer.a(this);
    }

    @Override
    public void j() {
        final Context context = contextRef.get();
        // Clearing receiver makes a second j() call do nothing. Unregistering an unknown receiver
        // throws IllegalArgumentException.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    @Override
    public boolean k() {
        return receiver == null;
    }
}
