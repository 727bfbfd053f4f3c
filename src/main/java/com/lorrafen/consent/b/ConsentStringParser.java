/*
 * Decodes a Base64 consent string into a string of '0'/'1' characters, reads purpose and vendor
 * consent bits from fixed offsets in it, and stores the raw string and the results in the default
 * shared preferences through IabConsentPrefs. parse is the entry point: it decodes, turns the
 * bytes into bits with toBitString, hands them to parseBitString, and ends with savePrefs. The
 * vendor part is read either as a plain bit field or as a list of single and range entries, which
 * buildVendorConsents expands into one character per vendor id. The private methods pass their
 * results through the instance fields, so calls on one instance share that state.
 */
package com.lorrafen.consent.b;

import android.content.Context;
import android.util.Base64;

import com.lorrafen.consent.c.ConsentLog;

import java.util.ArrayList;
import java.util.List;

public class ConsentStringParser {
    /**
     * Used for every preferences write, including the ones made from the constructor.
     */
    private final Context context;

    private String purposeConsents = "";
    private String vendorConsents = "";
    /**
     * Highest vendor id, read from bits 156..171; it sets how many characters vendorConsents gets.
     */
    private int maxVendorId;
    /**
     * Built only in range mode and read by buildVendorConsents.
     */
    private ConsentBlock vendorEntries;

    public ConsentStringParser(Context context) {
        this.context = context;
        // The CMP-present flag is written each time a parser is constructed.
        IabConsentPrefs.saveCmpPresent(context, true);
    }

    public void setSubjectToGdpr(GdprStatus gdprStatus) {
        IabConsentPrefs.saveGdprStatus(context, gdprStatus);
    }

    public void parse(String consentString) {
        String normalizedString;
        byte[] decodedBytes;
        try {
            // Maps the URL-safe Base64 characters '_' and '-' onto '/' and '+' so Base64.DEFAULT
            // accepts them; the unmodified string is what gets saved.
            normalizedString = consentString.replaceAll("_", "/").replaceAll("-", "+");
            IabConsentPrefs.saveConsentString(context, consentString);
            // Base64.decode throws IllegalArgumentException on bad input, and the catch returns
            // before any field or parsed preference changes, though the raw string has already
            // been saved.
            decodedBytes = Base64.decode(normalizedString, Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            ConsentLog.error("Error parsing IABConsentString. " + ex.getLocalizedMessage());
            return;
        }
        ConsentLog.info("IABConsentString is " + normalizedString);
        // Each string is parsed on its own: nothing of an earlier parse carries over.
        purposeConsents = "";
        vendorConsents = "";
        // Each byte becomes eight characters, so a 30-byte string yields 240 bits.
        StringBuilder bitString = toBitString(decodedBytes);
        parseBitString(bitString);
        // Runs even when parseBitString returned early, so it saves whatever the fields hold
        // (empty strings when that part wasn't parsed).
        savePrefs();
    }

    private void savePrefs() {
        IabConsentPrefs.saveParsedPurposeConsents(context, purposeConsents);
        IabConsentPrefs.saveParsedVendorConsents(context, vendorConsents);
    }

    private void parseBitString(StringBuilder bitString) {
        // A string of 172 bits or fewer has no encoding-type bit at 172, so nothing is read and
        // parse saves the cleared fields.
        if (bitString.length() <= 172) {
            return;
        }
        // Sixteen bits give a value of 0..65535; for example "0000000000000011" yields 3.
        maxVendorId = parseBinary(bitString.substring(156, 172));
        char maxVendorEncodingType = bitString.charAt(172);
        // Purpose consents are the 24 characters at positions 132..155, kept as they are.
        purposeConsents = bitString.substring(132, 156);

        switch (maxVendorEncodingType) {
            // Bit field section
            case '0':
                // The bit field needs one bit per vendor after position 173; with maxVendorId 3
                // the string must hold at least 176 bits, and vendorConsents becomes bits
                // 173..175.
                if (bitString.length() < 173 + maxVendorId) {
                    return;
                }
                vendorConsents = bitString.substring(173, 173 + maxVendorId);
                break;
            // Range section
            case '1':
                if (bitString.length() < 186) {
                    return;
                }
                vendorEntries = new ConsentBlock();
                // Bit 173 is the default consent, and bits 174..185 give a 12-bit entry count, so
                // there are at most 4095 entries.
                char defaultConsent = bitString.charAt(173);
                vendorEntries.setDefaultConsent(defaultConsent);
                int numEntries = parseBinary(bitString.substring(174, 186));
                vendorEntries.setNumEntries(numEntries);

                // Each entry is a one-bit type followed by either a 16-bit id (17 bits) or a
                // 16-bit start and end (33 bits); a single entry and then a range, starting at
                // 186, end at 236.
                int vendorPosition = 186;
                for (int i = 0; i < numEntries; i++) {
                    // A truncated string stops the loop: the entries read so far stay in
                    // vendorEntries, but buildVendorConsents is skipped and vendorConsents stays
                    // empty.
                    if (vendorPosition >= bitString.length()) {
                        return;
                    }
                    final VendorEntry vendorEntry = new VendorEntry();
                    vendorEntries.getEntries().add(vendorEntry);

                    char singleOrRange = bitString.charAt(vendorPosition);
                    vendorEntry.setSingleOrRange(singleOrRange);
                    vendorPosition += 1;

                    if (singleOrRange == '0') {
                        if (bitString.length() < vendorPosition + 16) {
                            return;
                        }
                        String singleVendor = bitString.substring(vendorPosition, vendorPosition + 16);
                        vendorEntry.setSingleVendorId(singleVendor);
                        vendorPosition += 16;
                    } else {
                        if (bitString.length() < vendorPosition + 32) {
                            return;
                        }
                        String startVendor = bitString.substring(vendorPosition, vendorPosition + 16);
                        vendorEntry.setStartVendorId(startVendor);
                        vendorPosition += 16;
                        String endVendor = bitString.substring(vendorPosition, vendorPosition + 16);
                        vendorEntry.setEndVendorId(endVendor);
                        vendorPosition += 16;
                    }
                }
                // Expansion runs only once every declared entry has been read.
                buildVendorConsents();
                break;
        }
    }

    /**
     * Lists every vendor id the entries name, then writes one character for each id from 1 to
     * maxVendorId: listed ids get the opposite of the default, and all others follow it. With
     * maxVendorId 5, default '0', a single 2 and a range 4..5, the result is "01011"; with default
     * '1' it is "10100".
     */
    private void buildVendorConsents() {
        List<Integer> confirmedVendors = new ArrayList<Integer>();
        for (VendorEntry vendorEntry : vendorEntries.getEntries()) {
            if (vendorEntry.getSingleOrRange() == '0') {
                confirmedVendors.add(parseBinary(vendorEntry.getSingleVendorId()));
            } else {
                int startVendor = parseBinary(vendorEntry.getStartVendorId());
                int endVendor = parseBinary(vendorEntry.getEndVendorId());
                // A range whose start exceeds its end adds no ids.
                if (startVendor > endVendor) {
                    continue;
                }

                while (startVendor <= endVendor) {
                    confirmedVendors.add(startVendor);
                    startVendor++;
                }
            }
        }

        for (int vendorId = 1; vendorId <= maxVendorId; vendorId++) {
            // contains scans the list, so the cost grows with maxVendorId times the number of
            // listed ids.
            if (confirmedVendors.contains(vendorId)) {
                vendorConsents += vendorEntries.getDefaultConsent() == '0' ? "1" : "0";
            } else {
                vendorConsents += vendorEntries.getDefaultConsent() == '0' ? "0" : "1";
            }
        }
    }

    /**
     * Reads each byte from its top bit down. The signed byte widens to an int, and the 0x80 mask
     * tests bit 7 before each left shift, so 0xA5 yields "10100101" even though it is negative as
     * a byte.
     */
    private StringBuilder toBitString(byte[] bytes) {
        StringBuilder bits = new StringBuilder();
        for (int byteVal : bytes) {
            for (int i = 0; i < 8; i++) {
                bits.append((byteVal & 0x80) == 0 ? 0 : 1);
                byteVal <<= 1;
            }
        }
        return bits;
    }

    /**
     * Reads a '0'/'1' string as a binary number, e.g. "101" gives 5; the widest field here is 16
     * bits, so it fits in an int.
     */
    private int parseBinary(String value) {
        return Integer.parseInt(value, 2);
    }

    /**
     * One range-section entry, with its ids still held as 16-character bit strings; a
     * singleOrRange of '0' means only singleVendorId is set, and otherwise start and end are set.
     */
    class VendorEntry {
        private char singleOrRange;
        private String singleVendorId;
        private String startVendorId;
        private String endVendorId;

        char getSingleOrRange() {
            return singleOrRange;
        }

        void setSingleOrRange(char singleOrRange) {
            this.singleOrRange = singleOrRange;
        }

        String getSingleVendorId() {
            return singleVendorId;
        }

        void setSingleVendorId(String singleVendorId) {
            this.singleVendorId = singleVendorId;
        }

        String getStartVendorId() {
            return startVendorId;
        }

        void setStartVendorId(String startVendorId) {
            this.startVendorId = startVendorId;
        }

        String getEndVendorId() {
            return endVendorId;
        }

        void setEndVendorId(String endVendorId) {
            this.endVendorId = endVendorId;
        }

        @Override
        public String toString() {
            return "\nsingleOrRange=" + singleOrRange
                    + "\nsingleVendorId=" + singleVendorId
                    + "\nstartVendorId=" + startVendorId
                    + "\nendVendorId=" + endVendorId;
        }
    }

    /**
     * The range section: the default consent bit, the declared entry count and the entries read so
     * far; getEntries creates the list on first use.
     */
    class ConsentBlock {
        private char defaultConsent;
        private int numEntries;
        private List<VendorEntry> entries;

        char getDefaultConsent() {
            return defaultConsent;
        }

        void setDefaultConsent(char defaultConsent) {
            this.defaultConsent = defaultConsent;
        }

        void setNumEntries(int numEntries) {
            this.numEntries = numEntries;
        }

        List<VendorEntry> getEntries() {
            if (entries == null) entries = new ArrayList<VendorEntry>();
            return entries;
        }

        @Override
        public String toString() {
            return "\ndefaultConsent=" + defaultConsent
                    + "\nnumEntries=" + numEntries
                    + "\nentries=" + entries;
        }
    }
}
