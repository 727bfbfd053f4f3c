/*
 * Keeps a started Service alive while a session runs, so the app hears through onTaskRemoved when
 * its task is removed. At that point it force-stops the global session and stops itself.
 * SessionTracker starts and stops it through the two static helpers.
 */
package com.lorrafen.lifecycle.session;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorrafen.lifecycle.LifecycleManager;

public class SessionService extends Service {

    static void startSession(Context context) {
        context.startService(new Intent(context, SessionService.class));
    }

    static void stopSession(Context context) {
        context.stopService(new Intent(context, SessionService.class));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SessionProvider manager = LifecycleManager.getSessionManagerGlobal();
        // The stop is forced only when the global provider is a SessionTracker; any other provider
        // is left alone.
        if (manager instanceof SessionTracker) {
            ((SessionTracker) manager).forceStop();
        }
        stopSelf();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
