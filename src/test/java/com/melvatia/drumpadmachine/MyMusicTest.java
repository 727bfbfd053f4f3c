/*
 * Checks that a played pack shows in the My music tab. Removing it must move its folder to a trash
 * folder and show an undo snackbar, whose action moves it back. Pack 1, the bundled one, is the
 * played pack, and 3 is made current so that pack 1 can be removed.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drumpad.machine.maker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrafen.Await;
import com.melvatia.drumpadmachine.presets.PresetRepository;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    @Test
    public void playedPackIsListedRemovedToTheTrashAndRestoredByUndo() throws Exception {
        DrumPadMachineApplication app = DrumPadMachineApplication.getInstance();
        PresetRepository presets = app.getPresetManager();
        // Gives pack 1 a play time in recs one second in the past.
        app.getSharedPreferences("recs", Context.MODE_PRIVATE).edit().putString("1", "" + (System.currentTimeMillis() - 1000)).commit();
        presets.setCurrentPresetId(3); // makes 3 the current pack: the current one can't be removed
        assertTrue(Await.until(() -> presets.hasValidDownload(1))); // the bundled pack is extracted at start
        File pack = new File(AppUtils.getDownloadDir(app, "1"));
        // The trash folder is the download folder named t followed by the preset id.
        File trash = new File(AppUtils.getDownloadDir(app, "t1"));

        MainActivityDPM main = Robolectric.buildActivity(MainActivityDPM.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_packs);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.list);
        // Pack 1 is the only row.
        assertTrue(Await.until(() -> list.getChildCount() == 1));
        assertEquals("Starter Kit", ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());

        // a context item other than remove, on the phone layout that has no records list
        androidx.fragment.app.Fragment packs = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The false result means the fragment leaves this item unhandled.
        assertFalse(packs.onContextItemSelected(new PopupMenu(main, list).getMenu().add(0, R.id.menu_rename, 0, "")));

        RowMenus.pick(list.getChildAt(0), 0); // "remove pack (N MB)"
        // Once the snackbar action exists, the pack folder must already be in the trash.
        assertTrue(Await.until(() -> main.findViewById(R.id.snackbar_action) != null));
        assertTrue(trash.isDirectory());
        assertTrue(!pack.exists());

        main.findViewById(R.id.snackbar_action).performClick(); // undo
        // Undo restores the folder and the download state asynchronously, hence the wait.
        assertTrue(Await.until(() -> pack.isDirectory() && !trash.exists() && presets.hasValidDownload(1)));
    }
}
