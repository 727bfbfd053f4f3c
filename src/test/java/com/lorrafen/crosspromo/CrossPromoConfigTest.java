/*
 * Parses cross-promo JSON through Gson with CrossPromoConfigAdapterV1 registered and checks the
 * resulting CrossPromoConfig. The tests cover which campaigns survive and as which class, their
 * scheduling and cache data, value equality, the defaults for missing groups, where cached files
 * go, and campaigns coming back intact from a Parcel. The JSON is written with single quotes,
 * which parse turns into double quotes.
 */
package com.lorrafen.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrafen.crosspromo.config.CrossPromoConfigAdapterV1;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoCampaign;
import com.lorrafen.crosspromo.model.CrossPromoConfig;
import com.lorrafen.crosspromo.model.CrossPromoPlayableCampaign;
import com.lorrafen.crosspromo.model.CrossPromoSimpleCampaign;
import com.lorrafen.crosspromo.model.CrossPromoWebCampaign;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoConfigTest {

    /**
     * Ten main campaigns: four well-formed ones, one of each type, then six the test expects
     * dropped. The dropped ones are one with no type, one with an unknown type, a full one with
     * only a portrait image, a dialog with interval 0, a web one with an empty id, and a playable
     * one without a url.
     */
    static final String PROMO = "{'enabled':true,'cacheEnabled':true,"
            + "'main':{'limit':3,'campaigns':["
            + "{'type':'full','id':'full1','app':'com.example.full','firstSession':1,'interval':2,'targetImpressions':3,"
            + "'portraitImageUrl':'http://h/p.png','landscapeImageUrl':'http://h/l.png','closeButtonImageUrl':'http://h/c.png'},"
            + "{'type':'dialog','id':'dialog1','firstSession':2,'interval':2,'title':'New','message':'Try it',"
            + "'positiveButtonText':'Get','negativeButtonText':'Later'},"
            + "{'type':'playable','id':'play1','url':'http://h/play.html'},"
            + "{'type':'web','id':'web1','url':'http://h/page','closeButtonHidden':true},"
            + "{'id':'notype','message':'m'},"
            + "{'type':'banner','id':'unknown'},"
            + "{'type':'full','id':'noimages','portraitImageUrl':'http://h/p.png'},"
            + "{'type':'dialog','id':'zero','interval':0,'message':'m','positiveButtonText':'a','negativeButtonText':'b'},"
            + "{'type':'web','id':'','url':'http://h/page'},"
            + "{'type':'playable','id':'nourl'}]},"
            + "'rewarded':{'storeEnabled':true,'campaigns':[{'type':'dialog','id':'r1','message':'m',"
            + "'positiveButtonText':'a','negativeButtonText':'b'}]}}";

    /**
     * Only CrossPromoConfig gets the custom adapter, and every config in these tests is read
     * through it.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(CrossPromoConfig.class, new CrossPromoConfigAdapterV1()).create();

    static CrossPromoConfig parse(String json) {
        // Swaps every single quote for a double quote, so no value in the test JSON may contain an
        // apostrophe of its own.
        return GSON.fromJson(json.replace('\'', '"'), CrossPromoConfig.class);
    }

    /**
     * Reduces campaigns to their ids in list order, so assertions check both which campaigns
     * survived and their order.
     */
    static List<String> ids(List<Campaign> campaigns) {
        return campaigns.stream().map(Campaign::getId).collect(Collectors.toList());
    }

    @Test
    public void campaignsParseIntoTheirTypesAndInvalidOnesAreDropped() {
        CrossPromoConfig config = parse(PROMO);
        assertTrue(config.isEnabled());
        assertTrue(config.isCacheEnabled());
        // Only the first four main campaigns survive, in their JSON order.
        assertEquals(Arrays.asList("full1", "dialog1", "play1", "web1"), ids(config.getMainCampaigns().getCampaigns()));
        // The limit 3 here is the one given under 'main'.
        assertEquals(3, config.getSessionGroup().getLimit());
        // The 'rewarded' object is what both getFallbackGroup and getExtraCampaigns expose here.
        assertEquals(Arrays.asList("r1"), ids(config.getFallbackGroup().getCampaigns()));
        assertTrue(config.getExtraCampaigns().isStoreEnabled());
        assertTrue(config.isSessionEnabled() && config.isFallbackEnabled());

        List<Campaign> main = config.getMainCampaigns().getCampaigns();
        CrossPromoCampaign full = (CrossPromoCampaign) main.get(0);
        // Cache urls come in portrait, landscape, close-button order.
        assertEquals(Arrays.asList("http://h/p.png", "http://h/l.png", "http://h/c.png"), full.getCacheUrls());
        assertEquals("com.example.full", full.getPackageName());
        // With firstSession 1 and interval 2, sessions 1, 3, 5 and so on are scheduled, while 2 is
        // not.
        assertTrue(full.isScheduled(1) && full.isScheduled(3));
        assertFalse(full.isScheduled(2));
        assertEquals("Try it", ((CrossPromoSimpleCampaign) main.get(1)).getMessage());
        assertFalse(main.get(1).hasCacheFiles());
        CrossPromoPlayableCampaign playable = (CrossPromoPlayableCampaign) main.get(2);
        // A playable campaign counts as cached, with its page url as its one cache url; the web
        // campaign below does not count as cached.
        assertTrue(playable.isCached());
        assertEquals(Arrays.asList("http://h/play.html"), playable.getCacheUrls());
        CrossPromoWebCampaign web = (CrossPromoWebCampaign) main.get(3);
        assertFalse(web.isCached());
        assertTrue(web.isCloseButtonHidden());
        // web1 gives no interval, so it reads as 1.
        assertEquals("defaults", 1, web.getInterval());
        assertTrue(web.isActive());
        // findCampaign looks a campaign up by id and returns one equal to the parsed campaign.
        assertEquals(config.getSessionGroup().findCampaign("web1"), web);
    }

    @Test
    public void configsCompareByValueAndMissingGroupsAreEmpty() {
        // Two separate parses compare equal and hash alike, so equality goes by value, not by
        // identity.
        assertEquals(parse(PROMO), parse(PROMO));
        assertEquals(parse(PROMO).hashCode(), parse(PROMO).hashCode());
        // Changing only full1's interval from 2 to 3 is enough to break equality.
        assertNotEquals(parse(PROMO), parse(PROMO.replace("'interval':2,'targetImpressions':3", "'interval':3,'targetImpressions':3")));

        // With no 'rewarded' key, the fallback group is empty rather than null and fallback is
        // off.
        CrossPromoConfig bare = parse("{'enabled':true,'main':{'campaigns':[]}}");
        assertTrue(bare.getFallbackGroup().getCampaigns().isEmpty());
        assertFalse(bare.isFallbackEnabled());
        // The config from createDefault is disabled and has an empty main group.
        assertFalse(CrossPromoConfig.createDefault().isEnabled());
        assertTrue(CrossPromoConfig.createDefault().getMainCampaigns().getCampaigns().isEmpty());
    }

    @Test
    public void cachedFilesStayInTheModuleFolder() {
        // The expected folder is modules-crosspromo under the app's cache dir.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "modules-crosspromo");
        // getCachePath names the file from the url. The check is that the file's parent is still
        // exactly the module folder, so the name adds no subdirectory.
        assertEquals("a url whose Base64 has a '/'", folder,
                new File(CacheFileResolver.getCachePath(RuntimeEnvironment.getApplication(), "http://h/p.png?v=2")).getParentFile());
    }

    @Test
    public void campaignsKeepTheirClassThroughAParcel() {
        for (Campaign campaign : parse(PROMO).getMainCampaigns().getCampaigns()) {
            Bundle args = new Bundle();
            // Each campaign is written inside a Bundle under the key cross_promo_campaign.
            args.putParcelable("cross_promo_campaign", campaign);
            Parcel parcel = Parcel.obtain();
            args.writeToParcel(parcel, 0);
            // Rewinds the parcel so the read starts at the Bundle just written.
            parcel.setDataPosition(0);
            // Campaign's class loader lets the Bundle find each campaign subclass when
            // unparcelling.
            Bundle read = parcel.readBundle(Campaign.class.getClassLoader());
            Campaign back = read.getParcelable("cross_promo_campaign");
            // Both class and value must come back unchanged, so a subclass must not be read back
            // as a plain campaign.
            assertEquals(campaign.getClass(), back.getClass());
            assertEquals(campaign, back);
            // Returns the parcel to its pool; each pass of the loop obtains a fresh one.
            parcel.recycle();
        }
    }
}
