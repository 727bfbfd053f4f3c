/*
 * Follows a locked preset from its popup to the paywall, through a store purchase that leaves it
 * unpaid, and then to the popup's Unlock button. Each activity is built from the intent the
 * previous one started, so extras such as the target preset id carry through as in the app.
 * Analytics events are captured before any interaction, and the week SKU details are registered
 * before the paywall looks them up. The checks cover screen text, started intents, the sub_result
 * event and premium and preset state.
 */
package com.melvatia.drumpadmachine;

import com.lorrafen.Modules;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.drumpad.machine.maker.R;
import com.lorrafen.Await;
import com.lorrafen.analytics.event.Event;
import com.melvatia.drumpadmachine.activities.PresetPopup;
import com.melvatia.drumpadmachine.activities.SubscriptionIntroActivity;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Preset popup of a locked preset -> paywall with the store's week price -> a purchase the store leaves unpaid;
 * then the popup's Unlock, without and with a rewarded video.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @Test
    public void lockedPresetLeadsToPaywallWhosePurchaseStaysUnpaid() throws Exception {
        // Registered before the paywall is built, so its price lookup finds the week product.
        BillingClient.addTestSkuDetails(new SkuDetails(
                "{\"productId\":\"com.drumpad.machine.maker.1week\",\"type\":\"subs\",\"price\":\"$4.99\",\"price_currency_code\":\"USD\"}"));
        DrumPadMachineApplication app = (DrumPadMachineApplication) RuntimeEnvironment.getApplication();
        List<Event> events = Modules.captureEvents();
        // Flushes queued startup work before the popup is shown.
        shadowOf(Looper.getMainLooper()).idle();

        // the popup shows the locked preset; subscribe opens the paywall with the preset as its target
        PresetInfoDTO locked = app.getPresetManager().getPreset(3);
        PresetPopup.show(app, locked, null);
        // PresetPopup.show starts its activity on the application, so its intent is taken from the
        // application's queue.
        PresetPopup popup = Robolectric.buildActivity(PresetPopup.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(locked.getTitle(), ((TextView) popup.findViewById(R.id.title)).getText().toString());
        popup.findViewById(R.id.subscribe_btn).performClick();
        // The paywall is started from the popup itself, so its intent is taken from the popup's
        // shadow.
        Intent paywallIntent = shadowOf(popup).getNextStartedActivity();
        assertEquals(3, paywallIntent.getIntExtra("SubscriptionIntroActivity.target_preset_id", -1));

        // week and year offers; the week price comes from the store's details
        SubscriptionIntroActivity paywall = Robolectric.buildActivity(SubscriptionIntroActivity.class, paywallIntent).setup().get();
        TextView price = paywall.findViewById(R.id.subs_price);
        // The price fills in asynchronously, so the test polls for it.
        assertTrue(Await.until(() -> price.getText().toString().contains("$4.99")));
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.subs_year).getVisibility());
        assertTrue(paywall.findViewById(R.id.subs_week).isEnabled());

        // the store stand-in answers the purchase unpaid: no premium, sub_result with its response
        paywall.findViewById(R.id.subs_week).performClick();
        assertTrue(Await.until(() -> events.stream().anyMatch(e -> e.getName().equals("sub_result"))));
        Event result = events.stream().filter(e -> e.getName().equals("sub_result")).findFirst().get();
        // The event records the store's response code as a string, and the placement of the popup
        // that opened the paywall.
        assertEquals("4", result.getData().getString("response"));
        assertEquals("preset_popup", result.getData().getString("placement"));
        // The first premium state value must be 2, and the preferences must still say not premium.
        assertEquals(Integer.valueOf(2), app.getSubscriptionManager().observePremiumState().blockingFirst());
        assertFalse(app.getAppPreferences().isPremium());
        assertFalse(app.getPresetManager().isPresetActive(3));

        // Unlock: without a video only the toast; a watched video unlocks the preset and opens its download
        popup.findViewById(R.id.unlock_btn).performClick();
        // With no rewarded video, only a toast shows; the preset stays locked and the popup stays
        // open.
        assertEquals(app.getString(R.string.rewarded_video_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getPresetManager().isPresetActive(3));
        assertFalse(popup.isFinishing());
        // After a video is registered, the same click unlocks preset 3, starts its download popup
        // and finishes the popup.
        ActivityShareHelper.addTestRewardedVideo();
        popup.findViewById(R.id.unlock_btn).performClick();
        assertTrue(app.getPresetManager().isPresetActive(3));
        assertEquals(3, PadsTest.nextStarted(DownloadingPresetPopup.class).getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -1));
        assertTrue(popup.isFinishing());
    }
}
