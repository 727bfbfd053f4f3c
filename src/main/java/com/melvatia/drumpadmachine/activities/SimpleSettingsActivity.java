/*
 * Shows the settings screen. Two switches mirror boolean values in the application's shared
 * preferences: each reads its stored value when the screen is built and writes every toggle
 * straight back. The back button finishes the activity. An insets listener leaves fullscreen when
 * the display has a top cutout. The debug views are looked up, but the section is hidden. Each
 * time the window regains focus, a screen-opened event is logged.
 */
package com.melvatia.drumpadmachine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.melvatia.drumpadmachine.utils.analytics.Analytics.AnalyticsParams;
import com.drumpad.machine.maker.R;

public class SimpleSettingsActivity extends AppCompatActivity {

    View debugSection;
    Switch premiumAccess;
    CheckBox premiumAccessControl;
    Button simulateAnrButton;

    public static void start(final Context context) {
        context.startActivity(new Intent(context, SimpleSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_settings);

        View backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this::onBackClick);

        TextView title = findViewById(R.id.label);
        title.setText(R.string.settings);

        SharedPreferences appPreferences = DrumPadMachineApplication.getPrefs();
        Switch settingSwitch = findViewById(R.id.settings_auto_lock);
        // Auto lock defaults to off when the key has never been written. The key string must match
        // the one saveAutoLock writes.
        settingSwitch.setChecked(appPreferences.getBoolean("prefs_auto_lock", false));
        settingSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> saveAutoLock(appPreferences, buttonView, isChecked))
        );

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), this::onApplyInsets);

        // The local variable is reused for the second switch; the first switch keeps the listener
        // already attached to it.
        settingSwitch = findViewById(R.id.settings_auto_clean);
        // Unlike auto lock, auto clean defaults to on, so a fresh install shows this switch
        // checked.
        settingSwitch.setChecked(appPreferences.getBoolean("prefs_auto_clean", true));
        settingSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> saveAutoClean(appPreferences, buttonView, isChecked))
        );

        debugSection = findViewById(R.id.debug_section);
        premiumAccess = findViewById(R.id.premium_access);
        premiumAccessControl = findViewById(R.id.premium_access_control);
        simulateAnrButton = findViewById(R.id.simulate_anr);

        // The four debug fields are assigned first and the section is then hidden, so nothing here
        // ever makes it visible.
        debugSection.setVisibility(View.GONE);
    }

    private void onBackClick(View v) {
        finish();
    }

    private static void saveAutoLock(SharedPreferences appPreferences, CompoundButton buttonView, boolean isChecked) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process already see the new value.
        appPreferences.edit().putBoolean("prefs_auto_lock", isChecked).apply();
    }

    /**
     * Clears FLAG_FULLSCREEN only when the cutout reports a positive top safe inset. For example,
     * a notch with a top inset of 80 px shows the status bar, while a cutout with inset 0 keeps
     * fullscreen. The cutout is consumed so child views do not receive it again.
     */
    private WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        androidx.core.view.DisplayCutoutCompat cutout = insets.getDisplayCutout();
        if (cutout != null) {
            int topInset = cutout.getSafeInsetTop();
            if (topInset > 0) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        return insets.consumeDisplayCutout();
    }

    private static void saveAutoClean(SharedPreferences appPreferences, CompoundButton buttonView, boolean isChecked) {
        appPreferences.edit().putBoolean("prefs_auto_clean", isChecked).apply();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Fires on every focus gain, not only on first display, so returning from a dialog or
        // another app logs the event again.
        if (hasFocus) {
            Analytics.logEvent("screen_opened", AnalyticsParams.of("placement", "settings"));
        }
    }
}
