/*
 * Reads this app's package, label, version name and code, debug flag and manifest meta-data,
 * checks whether another package is installed, and opens links with ACTION_VIEW intents. The
 * version getters share getPackageInfo and turn a failed lookup into an empty string instead of
 * null, and getAppId builds on getAppVersionCode.
 */
package com.lorrafen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Facts about this app and other installed apps, read from the PackageManager.
 */
public final class AppInfo {

    /**
     * Identifies this build: package name and version code.
     */
    public static String getAppId(Context context) {
        // For package a.b at version code 42 this gives "a.b_42". If the package info can't be
        // read, the result ends in a bare underscore.
        return context.getPackageName() + "_" + getAppVersionCode(context);
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package and a missing versionName both give "", so callers never get null
        // here.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return the manifest meta-data value under key, or null when absent
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Any value type is turned into text, so an integer meta-data value 5 comes back as
            // "5". A missing bundle or key gives null.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * Opens a market:// link in the store app, or as a web page when no store app is there.
     */
    public static void openMarket(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            openUrl(activity, url.replace("market://", "https://play.google.com/store/apps/"));
        }
    }

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // nothing can show the link
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
