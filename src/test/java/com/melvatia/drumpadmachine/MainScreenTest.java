/*
 * Opens the main screen once the bundled config's extended parameters are read, then switches
 * through the three bottom tabs, checking which fragment fills main_container. It then checks the
 * exit flow. A first back shows a rate dialog instead of finishing, and once its neutral button is
 * pressed the activity finishes and a newly built main screen finishes on its first back.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.drumpad.machine.maker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrafen.Await;
import com.melvatia.drumpadmachine.activities.fragments.LibraryFragment;
import com.melvatia.drumpadmachine.activities.fragments.MoreFragment;
import com.melvatia.drumpadmachine.activities.fragments.MyMusicFragment;
import com.melvatia.drumpadmachine.session.SessionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsRateDialogOnBackAndRemoteParams() throws Exception {
        SessionSettings settings = DrumPadMachineApplication.getInstance().getAppPreferences();
        // The check on an unknown placement guards against isBannerPlacement answering true for
        // any name.
        assertTrue("extended_params of the bundled config", Await.until(() -> settings.isBannerInLibraryEnabled()
                && settings.isBannerPlacement("my_records") && !settings.isBannerPlacement("nowhere")));

        MainActivityDPM main = Robolectric.buildActivity(MainActivityDPM.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        Class<?>[] fragments = {MyMusicFragment.class, MoreFragment.class, LibraryFragment.class};
        int[] items = {R.id.menu_packs, R.id.menu_more, R.id.menu_library};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            Class<?> expected = fragments[i];
            // A tab switch may commit its fragment later, so each check waits instead of asserting
            // at once.
            assertTrue(expected.getSimpleName(), Await.until(() ->
                    expected.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_container))));
        }

        main.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // A fresh activity shows that the choice outlives the activity that made it.
        MainActivityDPM again = Robolectric.buildActivity(MainActivityDPM.class).setup().get();
        again.onBackPressed();
        assertTrue("after \"later\" back leaves at once", again.isFinishing());
    }
}
