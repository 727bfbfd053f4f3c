/*
 * Holds two checks. The first clicks each More row and checks the paywall intent and its
 * placement, the support badge and the terms dialog, then flips the settings switches, whose
 * stored values the pads screen reads. The second sets up two downloaded packs with play times and
 * calls the private auto-clean method to see which pack it removes.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.drumpad.machine.maker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrafen.Await;
import com.melvatia.drumpadmachine.activities.SimpleSettingsActivity;
import com.melvatia.drumpadmachine.activities.SubscriptionIntroActivity;
import com.melvatia.drumpadmachine.presets.PresetManager;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAndSettingsTest {

    @Test
    public void moreTabRowsAndSettingsSwitchesReadByThePadsAndTheAutoClean() throws Exception {
        MainActivityDPM main = Robolectric.buildActivity(MainActivityDPM.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_more);
        shadowOf(Looper.getMainLooper()).idle();
        // Intents left over from building the screen are dropped so the next started activity is
        // the one the premium row starts.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.more_premium).performClick();
        Intent paywall = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionIntroActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("settings", paywall.getStringExtra("SubscriptionIntroActivity.placement"));
        main.findViewById(R.id.more_support).performClick(); // help center stand-in: opens nothing
        assertEquals(View.GONE, main.findViewById(R.id.support_item_count).getVisibility());
        main.findViewById(R.id.more_terms).performClick();
        // The terms dialog comes through a fragment transaction, so the looper must run before it
        // can be found by its ppDialog tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment terms = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ppDialog");
        assertTrue(terms.getDialog().isShowing());
        terms.getDialog().findViewById(R.id.btn_ok).performClick();

        main.findViewById(R.id.more_settings).performClick();
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        // Built from the intent the settings row started, as the system would do.
        SimpleSettingsActivity settings = Robolectric.buildActivity(SimpleSettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.settings_auto_lock).performClick();
        settings.findViewById(R.id.settings_auto_clean).performClick();
        // Reading with the opposite defaults proves both values were written: auto lock is stored
        // true and auto clean is stored false.
        SharedPreferences prefs = DrumPadMachineApplication.getPrefs();
        assertTrue(prefs.getBoolean("prefs_auto_lock", false));
        assertFalse(prefs.getBoolean("prefs_auto_clean", true));
        PadsActivity pads = Robolectric.buildActivity(PadsActivity.class).setup().get();
        assertFalse(pads.findViewById(R.id.root).getKeepScreenOn());
    }

    /** The auto-clean rule keeps the most recently played downloaded packs (the free-space bands read the real disk). */
    @Test
    public void autoCleanKeepsTheMostRecentlyPlayedPacks() throws Exception {
        DrumPadMachineApplication app = DrumPadMachineApplication.getInstance();
        PresetManager presets = (PresetManager) app.getPresetManager();
        assertTrue(Await.until(() -> presets.hasValidDownload(1)));
        // Preset 2 is made to look downloaded by creating an empty file for each name in its file
        // map, then marking it downloaded at its current version.
        File older = new File(AppUtils.getDownloadDir(app, "2"));
        assertTrue(older.mkdirs());
        for (String file : presets.getPreset(2).getFiles().values()) {
            assertTrue(new File(older, file).createNewFile());
        }
        presets.updatePresetState(2, true, presets.getPreset(2).getVersion());
        long now = System.currentTimeMillis();
        // Play times in recs put pack 1 at now and pack 2 one minute earlier, so pack 2 is the
        // least recently played.
        app.getSharedPreferences("recs", Context.MODE_PRIVATE).edit().putString("1", "" + now).putString("2", "" + (now - 60_000)).commit();
        presets.setCurrentPresetId(3); // 3 is the current pack

        // deleteOldPacks is private, so it is called through reflection with 1 and -1L. With pack
        // 3 current, pack 2 must go and pack 1 must stay.
        Method deleteOldPacks = PresetManager.class.getDeclaredMethod("deleteOldPacks", int.class, long.class);
        deleteOldPacks.setAccessible(true);
        deleteOldPacks.invoke(presets, 1, -1L);
        assertTrue(Await.until(() -> !older.exists()));
        assertTrue(presets.hasValidDownload(1));
    }
}
