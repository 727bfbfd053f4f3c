/*
 * Records twice on the bundled preset's pads and checks the results on disk. Storage permission
 * and a mounted state are set first, and the test waits for the preset download and the
 * first-launch sync flag. record() then toggles the record button and waits for a name dialog it
 * has not seen yet. The first dialog is checked for its default name and text contrast and
 * confirmed with a new name; the second is cancelled. After each, the temporary file at
 * temp/11.wav must be gone, replaced by the named WAV or by nothing.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drumpad.machine.maker.R;
import com.lorrafen.Await;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Recording on the pads with the storage permission and mounted storage: a finished recording is
 * offered under "<preset title> dd-MM-yyyy hh-mm" and saved under the name given as <name>.wav in
 * the records folder; cancelling the name dialog deletes the recording. The dialog's text is readable on its panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PadsRecordingTest {

    @Test
    public void recordingIsRenamedToWavOrDeletedOnCancel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Preset 1 must have a valid download before the main screen opens its pads; assertTrue
        // fails if the condition never holds.
        assertTrue(Await.until(() -> DrumPadMachineApplication.getInstance().getPresetManager().hasValidDownload(1)));
        Robolectric.buildActivity(MainActivityDPM.class).setup(); // opens the bundled preset's pads
        // The pads are built from the exact intent the main screen started, so the preset id and
        // extras match a real launch.
        PadsActivity pads = Robolectric.buildActivity(PadsActivity.class,
                PadsTest.nextStarted(PadsActivity.class)).setup().get();
        File records = new File(Environment.getExternalStorageDirectory(), pads.getString(R.string.records_folder));
        // The in-progress recording; its existence is checked after each dialog closes.
        File recording = new File(records, "temp/11.wav");

        // the first-launch subscription sync shows its wait dialog first
        assertTrue(Await.until(() -> DrumPadMachineApplication.getPrefs().contains("subs_f_l")));
        // The sync's wait dialog is passed as previous, so record() waits for a different dialog,
        // the name dialog.
        AlertDialog nameDialog = record(pads, ShadowAlertDialog.getLatestAlertDialog());
        EditText name = PadsTest.find(nameDialog.getWindow().getDecorView(), EditText.class, edit -> true);
        // Only the shape is checked because the clock is not fixed: the preset title, then
        // two-digit day and month, a four-digit year and two-digit hour and minute.
        assertTrue(name.getText().toString().matches("Starter Kit \\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d"));
        // readable: the message and the field stand out from the dialog's panel
        Drawable panel = nameDialog.getWindow().getDecorView().getBackground();
        // The decor background may be wrapped in one InsetDrawable; unwrap it to reach the
        // GradientDrawable. The cast on the next line fails the test with ClassCastException if
        // the panel is any other type.
        panel = panel instanceof InsetDrawable ? ((InsetDrawable) panel).getDrawable() : panel;
        int background = ((GradientDrawable) panel).getColor().getDefaultColor();
        assertNotEquals(background, ((TextView) nameDialog.findViewById(android.R.id.message)).getCurrentTextColor());
        assertNotEquals(background, name.getCurrentTextColor());
        name.setText("My beat");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(records, "My beat.wav").isFile());
        assertFalse(recording.exists());

        // The first name dialog is passed as previous, so the wait cannot return the dialog that
        // was just confirmed.
        AlertDialog second = record(pads, nameDialog);
        // The file exists before cancel, so the later check shows that cancel deletes it, not that
        // it was never written.
        assertTrue(recording.isFile());
        second.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recording.exists());
    }

    /** Taps record twice and returns the name dialog shown for the recording. */
    private static AlertDialog record(PadsActivity pads, AlertDialog previous) throws InterruptedException {
        pads.findViewById(R.id.toggleButtonRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pads.findViewById(R.id.toggleButtonRecord).performClick();
        assertTrue(Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
