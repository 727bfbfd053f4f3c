/*
 * Reacts to connectivity broadcasts by starting a subscription sync in the background once an
 * active network is connected. onReceive runs on the main thread, so it only hands
 * launchSubscriptionUpdates to AsyncTask's serial executor and returns at once.
 */
package com.melvatia.drumpadmachine.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;

public class NetworkStateReceiver extends BroadcastReceiver {

  private static final String tag = "NetworkStateReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger2.debug(tag, "Receive connectivity state change");
    AsyncTask.execute(() -> launchSubscriptionUpdates(context));
    Logger2.debug(tag, "Free broadcast");
  }

  private static void launchSubscriptionUpdates(Context context) {
    Logger2.debug(tag, "Launch background updates for subscriptions");

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (null != cm) {
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      // Only a connected active network triggers the sync. A null ConnectivityManager skips both
      // the sync and the log line.
      if (networkInfo != null && networkInfo.isConnected()) {
        DrumPadMachineApplication.syncOnNetworkUp();
      } else {
        Logger2.debug(tag, "Network is down, skip syncing");
      }
    }
  }
}
