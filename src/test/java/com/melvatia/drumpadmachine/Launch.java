/*
 * Drives the app end to end under Robolectric, either through main or as a plain test. It walks
 * from the splash screen through consent, the main tabs, settings, my records, a category, the
 * paywall, a downloaded preset and the cross-promo dialog, printing and saving each screen.
 * Screens are reached by clicking real views and then starting whatever activity the last one
 * asked for, so run's steps only work in the order written. idle, follow and waitForDialog sleep
 * between main-looper runs so that results posted from other threads get a chance to arrive, and
 * show numbers the images through the screens counter.
 */
package com.melvatia.drumpadmachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drumpad.machine.maker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrafen.crosspromo.CrossPromoManager;
import com.melvatia.drumpadmachine.session.SessionSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as its host: the application from the manifest, the launcher
 * SplashActivity, then each screen it leads to. Prints each screen's view tree and writes a PNG of
 * it under target/screens/.
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.melvatia.drumpadmachine.Launch -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Counts the images saved. JUnit makes a new instance for each test, so numbering starts over
     * for each run, and show pre-increments the counter so the first file is 01.
     */
    private int screens;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Robolectric");
        // the app's backend: the stand-in in stubs/ on this machine, which the settings point at
        String backend = "http://127.0.0.1:" + com.drumpad.backend.BackendStandIn.start(0).getPort();
        // Both base URLs point at the same local server, whose actual port is read back after
        // start(0). They are set before any test runs so the application started under the runner
        // sees them.
        System.setProperty("lorrafen.api.base", backend);
        System.setProperty("melvatia.content.base", backend);
        System.out.println("== backend stand-in at " + backend);
        // Old images are deleted so this run's numbered files aren't mixed with a longer earlier
        // run's. listFiles returns null when the folder doesn't exist yet.
        File[] old = new File("target/screens").listFiles();
        if (old != null) for (File file : old) file.delete();
        // Running through JUnitCore lets the Robolectric runner set up the Android environment.
        // Failures are printed with their traces and turn into exit status 1.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the system starts the manifest's providers; Robolectric leaves that to its caller
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
        // Twenty seconds of device time let delayed work queued at start-up run before the splash
        // screen is built.
        idle(Duration.ofSeconds(20));
        Activity splash = Robolectric.buildActivity(com.melvatia.drumpadmachine.activities.SplashActivity.class).setup().get();
        show(splash, "splash");
        // Accepts consent dialogs one after another until none appears within waitForDialog's 100
        // tries, so any number of them, including none, is passed.
        for (View terms; (terms = waitForDialog((FragmentActivity) splash, "ConsentTermsDialog")) != null; ) {
            System.out.println("== consent: " + ((TextView) terms.findViewById(R.id.tvTitle)).getText() + " -> Accept");
            terms.findViewById(R.id.btnAccept).performClick();
            idle(Duration.ZERO);
        }
        MainActivityDPM main = (MainActivityDPM) follow();
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        show(main, "library");
        SessionSettings settings = DrumPadMachineApplication.getInstance().getAppPreferences();
        System.out.println("== config delivered: banner in library " + settings.isBannerInLibraryEnabled()
                + ", placement my_music " + settings.isBannerPlacement("my_music"));
        // the main screen opens the bundled preset's pads once, on the first start
        Activity pads = follow();
        show(pads, "pads");
        pads.finish();
        navigation.setSelectedItemId(R.id.menu_packs);
        show(main, "my-music");
        navigation.setSelectedItemId(R.id.menu_more);
        show(main, "more");
        // Intents queued by earlier steps are dropped so that follow returns the activity this
        // click starts and not an older one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.more_settings).performClick();
        show(follow(), "settings");
        navigation.setSelectedItemId(R.id.menu_packs);
        idle(Duration.ZERO);
        main.findViewById(R.id.my_records_section).performClick();
        show(main, "my-records");
        main.onBackPressed();
        navigation.setSelectedItemId(R.id.menu_library);
        // The second child of the library list is the row whose see-all button is used. The idle
        // lets the tab switch finish before that row is read.
        idle(Duration.ZERO);
        ((ViewGroup) main.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.see_all).performClick();
        show(main, "category");
        main.findViewById(R.id.back_btn).performClick();
        idle(Duration.ZERO);
        // the store's catalogue entry for the week offer (the billing stand-in has none of its own)
        com.android.billingclient.api.BillingClient.addTestSkuDetails(new com.android.billingclient.api.SkuDetails(
                "{\"productId\":\"com.drumpad.machine.maker.1week\",\"type\":\"subs\",\"price\":\"$4.99\",\"price_currency_code\":\"USD\"}"));
        // Searches the same second row's cards for the first one with a visible price indicator.
        // If none has one, nothing starts and the next follow fails with an AssertionError.
        ViewGroup cards = ((ViewGroup) main.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.category_list);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.findViewById(R.id.priceIndicator).getVisibility() == View.VISIBLE) {
                card.performClick();
                break;
            }
        }
        Activity popup = follow();
        show(popup, "preset-popup");
        popup.findViewById(R.id.subscribe_btn).performClick();
        show(follow(), "paywall");

        // a preset the backend added to the list: downloaded through the popup, then on the pads
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        System.out.println("== preset list refreshed, the backend's preset 4: "
                + DrumPadMachineApplication.getInstance().getPresetManager().getPreset(4).getTitle());
        ((View) PadsTest.find(main.getWindow().getDecorView(), TextView.class,
                text -> "Sunset Groove".contentEquals(text.getText())).getParent()).performClick();
        // The clicked view is the parent of the title text, that is, the card. The first screen
        // started is the download popup, and the one it starts next is the pads screen with the
        // downloaded preset.
        Activity download = follow();
        show(download, "download");
        Activity downloaded = follow();
        System.out.println("== downloaded preset 4: " + DrumPadMachineApplication.getInstance().getPresetManager().hasValidDownload(4));
        show(downloaded, "pads-downloaded");

        // the cross-promo module's show, as the app's screens call it
        boolean shown = CrossPromoManager.getInstance().show(main);
        System.out.println("== cross-promo show: " + shown);
        // One second of device time lets any dialog the show call added come up before the
        // fragments are searched.
        idle(Duration.ofSeconds(1));
        // Saves every dialog fragment of main that has a live dialog, named after the fragment
        // class. Nothing is written if the cross-promo showed nothing.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                show(((DialogFragment) fragment).getDialog().getWindow().getDecorView(),
                        fragment.getClass().getSimpleName(), "cross-promo");
            }
        }
    }

    /** Runs the main looper (and Rx threads' results on it) for a while of real and device time. */
    private static void idle(Duration deviceTime) throws InterruptedException {
        // Thirty rounds of a 10 ms sleep give about 300 ms of real time for other threads to post
        // to the main looper, and each round runs what has arrived. idleFor then moves the device
        // clock forward by deviceTime, running delayed work that falls due.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(deviceTime);
    }

    /**
     * Returns the view once a dialog fragment with that tag exists and has a view. It tries up to
     * 100 times, roughly 30 s of real time at about 300 ms per idle, and null means no such dialog
     * appeared.
     */
    private static View waitForDialog(FragmentActivity activity, String tag) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog instanceof DialogFragment && dialog.getView() != null) return dialog.getView();
            idle(Duration.ZERO);
        }
        return null;
    }

    /** Starts the activity the last screen started, as the system would. */
    private Activity follow() throws Exception {
        Intent next = null;
        // Polls up to 300 times, and each failed try idles about 300 ms, so a screen has roughly
        // 90 s of real time to start the next one.
        for (int i = 0; i < 300 && next == null; i++) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) idle(Duration.ZERO);
        }
        if (next == null) throw new AssertionError("no screen was started");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private void show(Activity activity, String name) throws Exception {
        show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), name);
    }

    private void show(View root, String what, String name) throws Exception {
        // Half a second of device time lets layout and pending posts settle, so the dump and the
        // image match what is drawn.
        idle(Duration.ofMillis(500));
        System.out.println("== screen " + name + ": " + what);
        dump(root, "  ");
        // createBitmap rejects a zero width or height, so a view not yet laid out gives a 1 by 1
        // image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names carry the running count. For example, settings is the sixth screen saved in run,
        // after splash, library, pads, my-music and more, so it goes to 06-settings.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   wrote " + file);
    }

    private static void dump(View view, String indent) {
        // Invisible and gone views are skipped together with all their children, so the dump lists
        // only what could be seen.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + safeName(view);
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            // Ids with no resource entry, such as ones made at runtime, make getResourceEntryName
            // throw, and the raw number is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
