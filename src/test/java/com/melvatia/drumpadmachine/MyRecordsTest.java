/*
 * Creates two empty recordings, tells Robolectric's media player how to treat each, then drives
 * the records list. It covers ordering, playback with a timer, a player that fails to open,
 * renaming through a dialog, deleting through a confirming PopupMessage and sharing through a
 * chooser. Every player created is tracked in players and set to fail on calls its state forbids,
 * so a call made in the wrong order ends the test.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drumpad.machine.maker.R;
import com.lorrafen.Await;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest {

    @Test
    public void recordingsAreListedPlayedRenamedDeletedAndShared() throws Exception {
        File dir = new File(AppUtils.getStoragePath(DrumPadMachineApplication.getInstance().getString(R.string.records_folder)));
        File older = new File(dir, "older.wav");
        File newer = new File(dir, "newer.wav");
        // older gets a last-modified time of 1,000,000 ms, long before newer's. The list is
        // expected newest first, so newer is row 0.
        assertTrue(dir.mkdirs() && older.createNewFile() && newer.createNewFile() && older.setLastModified(1_000_000L));
        // newer plays as a 65-second clip with no preparation delay, while opening older throws
        // IOException.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(older.getAbsolutePath()), new IOException("unreadable"));
        // a call in a state the player doesn't allow throws, as on a device
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });

        MainActivityDPM main = Robolectric.buildActivity(MainActivityDPM.class).setup().get();
        main.showMyRecords(); // what the My music tab's "My records" section opens
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.list);
        assertTrue(Await.until(() -> list.getChildCount() == 2));
        assertEquals("newer", label(list, 0));

        list.getChildAt(0).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of device time, the playing row's duration label shows the elapsed
        // 00:03.
        assertTrue(Await.until(() -> ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString().equals("00:03")));
        list.getChildAt(0).findViewById(R.id.play).performClick();
        list.getChildAt(0).findViewById(R.id.play).performClick(); // play, then stop before it is prepared
        // The clicks alternate play and stop on the same row. With ASSERT set, any call made in a
        // state the player forbids would fail here.
        list.getChildAt(0).findViewById(R.id.play).performClick();
        list.getChildAt(1).findViewById(R.id.play).performClick(); // a record that can't be read: its player is let go
        // The last player created belongs to the unreadable record and must have been released,
        // which is state END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        list.getChildAt(1).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RowMenus.pick(list.getChildAt(1), 0); // rename "older"
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename field is the only child of the dialog's custom frame and starts with the name
        // without its .wav extension.
        EditText name = (EditText) ((FrameLayout) rename.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("older", name.getText().toString());
        name.setText("take two");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dir, "take two.wav").exists());
        // The renamed file stays in row 1.
        assertTrue(Await.until(() -> list.getChildCount() == 2 && label(list, 1).equals("take two")));

        RowMenus.pick(list.getChildAt(0), 1); // delete "newer": PopupMessage confirms
        // Deletion is confirmed through a PopupMessage started for result. The test builds it,
        // presses OK and passes its result code back to main.
        Intent confirm = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity popup = Robolectric.buildActivity(PopupMessage.class, confirm).setup().get();
        popup.findViewById(R.id.buttonOKText).performClick();
        shadowOf(main).receiveResult(confirm, shadowOf(popup).getResultCode(), null);
        // Only the renamed file remains on disk.
        assertArrayEquals(new String[]{"take two.wav"}, dir.list());
        assertTrue(Await.until(() -> list.getChildCount() == 1 && label(list, 0).equals("take two")));

        RowMenus.pick(list.getChildAt(0), 2); // share
        // The started activity is a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the app's provider, with the space in the file name
        // encoded as %20.
        assertEquals(Uri.parse("content://com.drumpad.machine.maker.provider/external/" + dir.getName() + "/take%20two.wav"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.label)).getText().toString();
    }
}
