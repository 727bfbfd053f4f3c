/*
 * Routes each launch intent to a screen. handlePushIntent first records the load type. It treats
 * an intent carrying either push extra as a push, unless the consent value is exactly 100. Remote
 * pushes open a preset by its parsed id, local pushes switch on a named action, and everything
 * else is recorded as an icon launch. onCreate and onNewIntent both finish the splash when it
 * returns true. If it returns false, onCreate opens the main screen itself once the consent value
 * reaches 101.
 */
package com.melvatia.drumpadmachine.activities;

import android.content.Intent;
import android.os.Bundle;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.MainActivityDPM;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.melvatia.drumpadmachine.utils.analytics.Analytics.AnalyticsParams;
import com.lorrafen.consent.ConsentActivity;
import com.lorrafen.consent.ConsentManager;

import java.util.Locale;

/**
 * Entry screen. A push opens its screen; with consent given it goes straight to the main screen,
 * otherwise the consent gate shows first and onConsentAcquired opens the main screen.
 */
public class SplashActivity extends ConsentActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Every debug call in this class passes logTag, which is null, rather than TAG.
     */
    private static final String logTag = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a new intent delivered to an instance that is already running, using the same
        // routing as onCreate.
        if (handlePushIntent(intent)) {
            finish();
        }
    }

    @Override
    protected void onConsentAcquired() {
        MainActivityDPM.startMain(this, true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push routing is tried before the consent check. blockingFirst reads the consent value
        // synchronously on the main thread, waiting until the observable emits.
        if (handlePushIntent(getIntent())) {
            finish();
        } else if (ConsentManager.getInstance().observeConsentValue().blockingFirst() >= 101) {
            onConsentAcquired();
        }
    }

    protected boolean handlePushIntent(Intent intent) {
        // Runs on every call, including the one from onNewIntent, before any push check.
        DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("load_type", "new");

        Logger2.debug(logTag, "Check if activity launched from push message");

        // Either extra marks a push, but a consent value of exactly 100 sends the intent to the
        // else branch. There it is logged and recorded as a manual icon launch.
        if (intent != null && (intent.hasExtra("SplashActivity.extra_from_push") || intent.hasExtra("action")) && ConsentManager.getInstance().observeConsentValue().blockingFirst() != 100)
        {
            if (intent.hasExtra("action")) {
                Logger2.debug(logTag, "Remote push action exist");
                // The remote preset id arrives as a string. A missing or unparsable value becomes
                // -1: "12" opens preset 12, while "abc" returns false so the caller goes on to the
                // consent check. This branch never sets the started_by placement.
                int presetId = CommonUtils.parseIntOrDefault(intent.getStringExtra("presetId"), -1);

                if (presetId >= 0) {
                    Logger2.debug(logTag, String.format(Locale.US, "Launched from remote push, try to open library for presetId %d", presetId));

                    MainActivityDPM.startWithPresetId(this, presetId);
                    return true;

                } else {
                    Logger2.debug(logTag, "Can't extract preset id from remote push");
                    return false;
                }
            }

            // A switch on a String throws NullPointerException when the value is null. So an
            // intent that has only SplashActivity.extra_from_push must also carry this action
            // extra.
            String action = intent.getStringExtra("SplashActivity.action");
            Logger2.debug(logTag, String.format("Push action: %s", action));

            switch (action) {
                case "action_open_preset":
                    // If the intent has no preset id extra, the preset manager's default preset is
                    // opened.
                    int presetId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id",
                            DrumPadMachineApplication.getInstance().getPresetManager().getDefaultPresetId());
                    Logger2.debug(logTag, String.format("Launched from push, try to open preset with id %s", presetId));

                    MainActivityDPM.startWithPresetId(this, presetId);

                    Analytics.logEvent("push_opened");
                    DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("started_by", "push");
                    break;

                case "action_open_library":
                    Logger2.debug(logTag, "Launched from push, try to open library");
                    MainActivityDPM.startLibrary(this);
                    // The day and text extras are forwarded as analytics parameters; either is
                    // null when the extra is absent.
                    Analytics.logEvent("local_push_opened",
                            AnalyticsParams.of("day", intent.getStringExtra("SplashActivity.extra_local_push_day")),
                            AnalyticsParams.of("text", intent.getStringExtra("SplashActivity.extra_local_push_text")));
                    DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("started_by", "local");
                    // Only this case finishes here; the other cases finish through
                    // the caller (this method returns true) or
                    // onConsentAcquired.
                    finish();
                    break;

                case "action_open_beatschool":
                // The beatschool action and any unknown action open the main screen through
                // onConsentAcquired, which also finishes the splash.
                default:
                    onConsentAcquired();
                    break;
            }

            // Reached by all three cases, so the caller also calls finish, even after this method
            // has already finished the activity.
            return true;

        } else {
            Logger2.debug(logTag, "Manual launch");
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("started_by", "icon");
            return false;
        }
    }
}
