/*
 * Builds the main screen against a local MockWebServer that serves only the banner list. It then
 * checks the library rows against the preset repository, the carousel's filtering, where card taps
 * lead, and the category grid reached by see all and its way back. It also checks that the
 * carousel hides once a purchase is known. The server records each request's If-None-Match value
 * in etags, which later shows that returning to the library asks again with the saved ETag and
 * gets a 304. cards, tap and types read the card lists and the pager's adapter.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drumpad.machine.maker.R;
import com.lorrafen.Await;
import com.melvatia.drumpadmachine.activities.PresetPopup;
import com.melvatia.drumpadmachine.banners.BannerPagerAdapter;
import com.melvatia.drumpadmachine.banners.TopBannerViewPager;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.ui.LinearListView;

import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Library tab: category rows of preset cards, "see all", card taps and the banner carousel. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void libraryShowsCategoriesCarouselAndRoutesTaps() throws Exception {
        // the banner list, answered 304 when asked with its ETag (the main screen's store files get 404)
        List<String> etags = new CopyOnWriteArrayList<>();
        // The list is copy-on-write because the dispatcher adds to it on the server's thread while
        // the test reads it on its own.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().equals("/dpm/feed_banners_v1.json")) return new MockResponse().setResponseCode(404);
                etags.add(request.getHeader("If-None-Match"));
                // A request carrying the ETag b1 gets an empty 304. Any other value, including an
                // empty one, gets the three-banner list along with that ETag.
                return "\"b1\"".equals(request.getHeader("If-None-Match")) ? new MockResponse().setResponseCode(304)
                        : new MockResponse().setHeader("ETag", "\"b1\"")
                        .setBody("{\"feedBanners\":[{\"type\":\"subscription\"},{\"type\":\"app-promo\"},{\"type\":\"new-pack\"}]}");
            }
        });
        server.start();
        // Set before the activity is built so its banner request goes to this server.
        System.setProperty("melvatia.content.base", server.url("/").toString());
        DrumPadMachineApplication app = (DrumPadMachineApplication) RuntimeEnvironment.getApplication();
        app.getAppPreferences().setNetworkAvailable(true); // the network is up
        PresetRepository presets = app.getPresetManager();

        MainActivityDPM activity = Robolectric.buildActivity(MainActivityDPM.class).setup().get();
        ViewGroup rows = activity.findViewById(android.R.id.list);
        TopBannerViewPager pager = activity.findViewById(R.id.banner_view_pager);
        // Three rows, one per bundled category, and an adapter on the pager mean both the presets
        // and the banner list have been bound.
        assertTrue(Await.until(() -> rows.getChildCount() == 3 && pager.getAdapter() != null));

        // the bundled categories, each a row of its presets
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
            titles.add(title);
            // Each row's card count must match the repository's list for the title shown in that
            // row.
            assertEquals(presets.getPresetsInCategory(title).size(), cards(rows.getChildAt(i)).getAdapter().getItemCount());
        }
        assertEquals(Arrays.asList("New", "Electronic", "Hip Hop"), titles);
        Adapter categories = ((LinearListView) rows).getAdapter(); // a row view reused for another category
        // A row view is made for category 1 and handed back as the convert view for category 2.
        // The check is that rebinding replaces the cards, so the first card must then show Hip
        // Hop's first preset.
        RecyclerView reused = cards(categories.getView(2, categories.getView(1, null, rows), rows));
        assertEquals(presets.getPresetsInCategory("Hip Hop").get(0).getTitle(), ((TextView) reused.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // the carousel: the banner list less app-promo, with its indicator
        assertEquals(Arrays.asList(""), etags);
        // So far there has been exactly one request, sent with an empty If-None-Match, so the full
        // list came back with a 200.
        assertEquals(Arrays.asList("subscription", "new-pack"), types(pager));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_pager_indicator).getVisibility());

        // a locked card (Deep Bass, premium) opens the preset popup, a free one not on disk the download popup
        tap(cards(rows.getChildAt(1)), presets.getPreset(3).getTitle());
        assertEquals(PresetPopup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(cards(rows.getChildAt(2)), presets.getPreset(2).getTitle());
        assertEquals(DownloadingPresetPopup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // "see all" opens the category's grid; back returns to the Library, which asks again with the
        // ETag: the 304 is answered with the list kept in the file cache
        rows.getChildAt(1).findViewById(R.id.see_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = activity.findViewById(R.id.label);
        RecyclerView grid = activity.findViewById(R.id.list);
        assertEquals("Electronic", label.getText().toString());
        assertTrue(Await.until(() -> grid.getAdapter() != null));
        assertEquals(presets.getPresetsInCategory("Electronic").size(), grid.getAdapter().getItemCount());
        activity.showMyRecords(); // My records over the category, and back: the grid still follows the presets
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = activity.findViewById(R.id.list);
        assertTrue(Await.until(() -> again.getAdapter() != null));
        RecyclerView.Adapter<?> shown = again.getAdapter();
        ((Subject<List<PresetInfoDTO>>) presets.observePresets()).onNext(presets.observePresets().blockingFirst());
        // Pushing the current list through the preset subject again must make the grid build a new
        // adapter. This shows the grid still observes the presets after the trip through My
        // records.
        assertTrue(Await.until(() -> again.getAdapter() != shown));
        activity.findViewById(R.id.back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second request arrives after back and carries the ETag, so the server answers 304.
        // The banner manager still yields all three banners, app-promo included, since the
        // filtering is only in the carousel.
        assertTrue(Await.until(() -> etags.size() == 2));
        assertEquals("\"b1\"", etags.get(1));
        assertEquals(3, app.getBannerManager().load().blockingFirst().getFeedBanners().size());

        // the Library still follows the premium state: a premium user sees no carousel
        BillingClient.addTestPurchase(new Purchase("{}", "signature"));
        // A test purchase is added and the purchases queried, so the subscription state changes
        // while the library is showing.
        app.getSubscriptionManager().queryPurchases();
        assertTrue(Await.until(() -> activity.findViewById(R.id.feed_banners).getVisibility() == View.GONE));
        server.shutdown();
    }

    private static RecyclerView cards(View row) {
        RecyclerView list = row.findViewById(R.id.category_list);
        // Measuring and laying out the list at exactly 2000 by 600 pixels makes the RecyclerView
        // create child views for the cards that fit. Without it getChildCount is 0 and tap finds
        // nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 600);
        return list;
    }

    private static void tap(RecyclerView list, String title) {
        // Searches only the cards currently attached as children. A title not found ends the test
        // with an AssertionError naming it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.title)).getText().toString())) {
                card.performClick();
                return;
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static List<String> types(TopBannerViewPager pager) {
        BannerPagerAdapter adapter = (BannerPagerAdapter) pager.getAdapter();
        List<String> types = new ArrayList<>();
        // Reads the adapter's banners in page order, so the result is what the carousel shows, not
        // what the server sent.
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getBanner(i).getType());
        }
        return types;
    }
}
