/*
 * Drives the bundled preset's pad screen and checks the engine through its log. sent() parses the
 * ShadowLog entries of tag "b" into receiver=value strings, and each phase clears the log first so
 * its checks see only its own sends. nextStarted drains the application's started-activity queue
 * to catch intents the app launches itself; these are then given to Robolectric controllers to
 * build real activities. The fxs shared preferences carry effect state from one pads instance to
 * the next. find and nextStarted are also used by other tests in this package.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drumpad.machine.maker.R;
import com.google.android.material.tabs.TabLayout;
import com.lorrafen.Await;
import com.melvatia.drumpadmachine.activities.SubscriptionIntroActivity;
import com.melvatia.drumpadmachine.ui.SoundBtn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The pads of the bundled preset as the main screen opens them: the engine loads its samples
 * (loadsamples, then on samplesloaded bpm, length, sound and clock on), a pad touch plays its
 * group's column, stop all resets every column; the FX tabs past the first are locked to the
 * paywall while unpaid; hold and XY position are saved for the preset and restored when its pads
 * open again, and opening it again in the same screen loads the samples again.
 */
@RunWith(RobolectricTestRunner.class)
public class PadsTest {

    @Test
    public void bundledPresetPlaysStopsAndKeepsItsEffects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Await.until(() -> DrumPadMachineApplication.getInstance().getPresetManager().hasValidDownload(1)));
        MainActivityDPM main = Robolectric.buildActivity(MainActivityDPM.class).setup().get();
        Intent padsIntent = nextStarted(PadsActivity.class);
        // A copy is built so that changes the activity makes to its intent do not reach
        // padsIntent, which is reused for the second build.
        ActivityController<PadsActivity> controller = Robolectric.buildActivity(PadsActivity.class, new Intent(padsIntent)).setup();
        PadsActivity pads = controller.get();
        // bpm=120.0 is awaited because the class comment puts bpm after samplesloaded; once it
        // appears, the sends checked on the next line have already been logged.
        assertTrue(Await.until(() -> sent().contains("bpm=120.0")));
        assertTrue(sent().containsAll(Arrays.asList("loadsamples", "length=16.0", "silence=1.0", "startmetro=1.0")));
        assertEquals("Starter Kit", ((TextView) pads.findViewById(R.id.label)).getText().toString());

        // Searches every SoundBtn under scenes_container depth first for sample 9.
        SoundBtn kick = find(pads.findViewById(R.id.scenes_container), SoundBtn.class, pad -> pad.getSample() == 9);
        assertEquals("Kick 1", kick.getTitle());
        // Cleared so the playCol check sees only the sends caused by the touch.
        ShadowLog.clear();
        touch(kick, 1, 1, MotionEvent.ACTION_DOWN);
        assertTrue(Await.until(() -> pads.findViewById(R.id.stop_sound).getVisibility() == View.VISIBLE));
        // The receiver name comes from the pad's group; for example, group 3 would give
        // playCol3=9.0.
        assertTrue(sent().contains("playCol" + kick.getGroup() + "=9.0"));
        ShadowLog.clear();
        pads.findViewById(R.id.stop_sound).performClick();
        // Of the per-column stops, only columns 1 and 12 are spot-checked, alongside silencepad.
        assertTrue(sent().containsAll(Arrays.asList("silencepad=0.0", "stopCol1=0.0", "stopCol12=0.0")));
        assertEquals(View.INVISIBLE, pads.findViewById(R.id.stop_sound).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        pads.findViewById(R.id.bpmBtnMain).performClick();
        // Advances the looper a virtual second so that delayed work after the bpm click runs
        // before the tabs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TabLayout tabs = pads.findViewById(R.id.effects);
        assertEquals("Reverb", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.fx_tab_title)).getText().toString());
        // Removing the promo's intent first makes the next nextStarted return the intent the
        // locked tab starts.
        nextStarted(SubscriptionIntroActivity.class); // the first-launch promo
        tabs.getTabAt(2).select();
        // While unpaid, selecting tab 2 snaps back to tab 0 and opens the paywall with placement
        // "effects".
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("effects", nextStarted(SubscriptionIntroActivity.class).getStringExtra("SubscriptionIntroActivity.placement"));

        pads.findViewById(R.id.hold).performClick();
        View panel = pads.findViewById(R.id.effects_panel);
        // A down and an up at a quarter of the panel's width and height set the position of effect
        // 0.
        touch(panel, panel.getWidth() / 4f, panel.getHeight() / 4f, MotionEvent.ACTION_DOWN);
        touch(panel, panel.getWidth() / 4f, panel.getHeight() / 4f, MotionEvent.ACTION_UP);
        // Copied into a new PointF so the expected value stays fixed whatever the controller later
        // does with its own point.
        PointF position = new PointF(pads.fxController.getEffectPosition(0).x, pads.fxController.getEffectPosition(0).y);
        assertTrue(pads.fxController.isEffectActive(0));
        // The later fxs check after pause and stop shows that state is written by then; destroy
        // must also dispose the activity's subscriptions.
        controller.pause().stop().destroy();
        assertTrue(pads.subscriptions.isDisposed());

        ShadowLog.clear();
        ActivityController<PadsActivity> again = Robolectric.buildActivity(PadsActivity.class, padsIntent).setup();
        assertTrue(Await.until(() -> sent().contains("bpm=120.0")));
        assertTrue(((CheckedTextView) again.get().findViewById(R.id.hold)).isChecked());
        // PointF.equals compares x and y, so the restored position must match exactly.
        assertEquals(position, again.get().fxController.getEffectPosition(0));

        ShadowLog.clear(); // the soundbar's open of the same preset, delivered to this screen
        // launch() starts a new pads intent; newIntent hands it to the running instance instead of
        // building another activity.
        PadsActivity.launch(main, 1, false);
        again.newIntent(nextStarted(PadsActivity.class));
        assertTrue(Await.until(() -> sent().contains("bpm=120.0")));
        // Samples load again even though the same preset is already open.
        assertTrue(sent().contains("loadsamples"));
        again.pause().stop().destroy();

        // a preset not on disk with no download left: the error dialog, cancelled with back, opens
        // the bundled preset once, and its state is kept under its own id
        ShadowLog.clear();
        PadsActivity.launch(main, 2, true, false);
        ActivityController<PadsActivity> error = Robolectric.buildActivity(PadsActivity.class,
                nextStarted(PadsActivity.class)).setup();
        // Polls until the error dialog fragment is attached under its tag.
        assertTrue(Await.until(() -> error.get().getSupportFragmentManager().findFragmentByTag("alert_dialog") != null));
        ((DialogFragment) error.get().getSupportFragmentManager().findFragmentByTag("alert_dialog")).getDialog().cancel();
        assertTrue(Await.until(() -> sent().contains("bpm=120.0")));
        // frequency counts every occurrence, so a second open after the cancel would make this 2.
        assertEquals(1, Collections.frequency(sent(), "loadsamples"));
        // Cleared after loading so that the keys present after pause and stop come only from this
        // save; the single key "1" shows the state went under the bundled preset's id, not the
        // requested 2.
        app.getSharedPreferences("fxs", Context.MODE_PRIVATE).edit().clear().commit();
        error.pause().stop();
        assertEquals(Collections.singleton("1"), app.getSharedPreferences("fxs", Context.MODE_PRIVATE).getAll().keySet());

        // a saved state without the filter turns an active filter off in the engine too
        error.get().fxController.setEffectActive(0, true);
        // Stores a state for preset 2 in which effect 0 was just turned on. Loading it must switch
        // that effect off, and the engine must receive activefilter=0.0.
        app.getSharedPreferences("fxs", Context.MODE_PRIVATE).edit().putString("2", "{\"c\":{\"1\":false}}").commit();
        ShadowLog.clear();
        error.get().fxController.loadEffects(2);
        assertTrue(sent().contains("activefilter=0.0"));
    }

    /** Successful sends of the engine (its log), as "receiver=value" or the receiver of a symbol. */
    private static List<String> sent() {
        List<String> sends = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("b")) {
            String msg = item.msg;
            if (msg.startsWith("Sending float value [") && msg.contains(": success")) {
                String value = msg.substring(msg.indexOf('[') + 1, msg.indexOf(']'));
                String receiver = msg.substring(msg.indexOf("receiver [") + 10, msg.indexOf("]:"));
                sends.add(receiver + "=" + value);
            } else if (msg.startsWith("Sending symbol to receiver [") && msg.contains(": success")) {
                sends.add(msg.substring(msg.indexOf('[') + 1, msg.indexOf(']')));
            }
        }
        return sends;
    }

    /** The first view of the type under root (root included) that matches, depth first. */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        // The instanceof check sits in the loop condition, so leaf views skip the loop and fall
        // through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds a single-pointer event with down time and event time both set to now, at view-local
     * coordinates, and dispatches it straight to the view.
     */
    private static void touch(View view, float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Pops started intents until one targets the given class. Intents popped on the way are
     * discarded, so earlier launches are lost. Await.until retries because the launch may come
     * later from other work. The one-element array lets the lambda hand the intent out, and
     * assertNotNull fails with the class name if none appears.
     */
    static Intent nextStarted(Class<?> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        Await.until(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(type.getSimpleName() + " started", found[0]);
        return found[0];
    }
}
