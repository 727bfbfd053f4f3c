/*
 * Feeds consent strings built by ConsentStrings through one ConsentStringParser and reads back
 * what it stores in the default SharedPreferences. Each check expects a parse to replace the
 * stored strings outright, never merging them with the result of the parse before it.
 */
package com.lorrafen.consent;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrafen.consent.b.ConsentStringParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentStringParserTest {

    @Test
    public void purposeAndVendorBitsFromBothEncodingsWithNothingCarriedOver() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ConsentStringParser parser = new ConsentStringParser(RuntimeEnvironment.getApplication());
        String purposes = "101000000000000000000011";

        // Vendors 3, 5 and 6 get consent over a default of no consent, so vendors 1 to 6 read
        // 001011.
        parser.parse(ConsentStrings.ranges(purposes, 6, '0', new int[]{3}, new int[]{5, 6}));
        assertEquals(purposes, prefs.getString("IABConsent_ParsedPurposeConsents", null));
        assertEquals("001011", prefs.getString("IABConsent_ParsedVendorConsents", null));

        // Four vendors with default consent and vendor 2 as the one exception give 1011, shorter
        // than the six bits stored before.
        parser.parse(ConsentStrings.ranges(purposes, 4, '1', new int[]{2}));
        assertEquals("default consent with an exception, not appended to the last string",
                "1011", prefs.getString("IABConsent_ParsedVendorConsents", null));

        parser.parse(ConsentStrings.bitField("111111111111111111111111", "01"));
        assertEquals("01", prefs.getString("IABConsent_ParsedVendorConsents", null));

        // A four-character string is too short to hold the header, and the assertion expects the
        // stored purposes to be emptied rather than left at the last value.
        parser.parse("AAAA");
        assertEquals("too short: nothing parsed", "", prefs.getString("IABConsent_ParsedPurposeConsents", null));
    }
}
