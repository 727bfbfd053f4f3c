package com.sina;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for the com.sina SDK's rate dialog (not served by any registry): a plain dialog that
 * asks the user to rate the app. The choice is written through the given editor under the keys its
 * callers read: "rate" opens the app's store page and, like "don't show again", sets
 * "dontshowagain"; "later" sets "click_later". With finishOnChoice, choosing "later" or "don't show
 * again" also finishes the activity, completing the back press the dialog was shown for.
 */
public final class RateDialogHelper {

    private RateDialogHelper() {
    }

    public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor, final boolean finishOnChoice) {
        if (activity.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy the app, please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    editor.putBoolean("dontshowagain", true).apply();
                    openStorePage(activity);
                })
                .setNeutralButton("Later", (dialog, which) -> {
                    editor.putBoolean("click_later", true).apply();
                    if (finishOnChoice) {
                        activity.finish();
                    }
                })
                .setNegativeButton("Don't show again", (dialog, which) -> {
                    editor.putBoolean("dontshowagain", true).apply();
                    if (finishOnChoice) {
                        activity.finish();
                    }
                })
                .show();
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // No store and no browser: nothing to open.
            }
        }
    }
}
