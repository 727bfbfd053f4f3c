/*
 * Assembles consent strings as text of '0' and '1' characters, field by field, then packs those
 * bits into bytes and encodes them as Base64 for ConsentStringParser. Every string starts with the
 * same header: 132 zero bits, the purpose bits as given, a 16-bit maximum vendor id and one
 * encoding bit. bitField and ranges then append the vendor section for their encoding.
 */
package com.lorrafen.consent;

import android.util.Base64;

/** Builds IAB consent strings (v1 layout) for tests. */
final class ConsentStrings {

    /**
     * Left-pads the binary form to width, so bits(5, 4) gives 0101. A value that needs more than
     * width bits is not cut, so it would shift every field after it.
     */
    private static String bits(int value, int width) {
        StringBuilder s = new StringBuilder(Integer.toBinaryString(value));
        while (s.length() < width) s.insert(0, '0');
        return s.toString();
    }

    /**
     * Pads with zeros to a whole byte, then reads each 8 characters as one byte. For example, the
     * 173-bit header plus two vendor bits makes 175 bits, which becomes 22 bytes. The (byte) cast
     * keeps values above 127 as negatives with the same bits. The flags give the URL-safe
     * alphabet, no line breaks and no trailing '='.
     */
    private static String encode(String bits) {
        StringBuilder padded = new StringBuilder(bits);
        while (padded.length() % 8 != 0) padded.append('0');
        byte[] bytes = new byte[padded.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(padded.substring(i * 8, i * 8 + 8), 2);
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String header(String purposes, int maxVendorId, char encoding) {
        return bits(0, 132) + purposes + bits(maxVendorId, 16) + encoding;
    }

    /** One bit per vendor, from vendor 1. */
    static String bitField(String purposes, String vendorBits) {
        // The maximum vendor id written in the header is the length of vendorBits, so "01"
        // declares two vendors.
        return encode(header(purposes, vendorBits.length(), '0') + vendorBits);
    }

    /** Default consent, then entries: {id} single, {start, end} range. */
    static String ranges(String purposes, int maxVendorId, char defaultConsent, int[]... entries) {
        // After the header come the default-consent bit and a 12-bit entry count. Each entry is
        // then either a 0 flag with one 16-bit id, or a 1 flag with a 16-bit start and end id.
        StringBuilder s = new StringBuilder(header(purposes, maxVendorId, '1'));
        s.append(defaultConsent).append(bits(entries.length, 12));
        for (int[] entry : entries) {
            if (entry.length == 1) {
                s.append('0').append(bits(entry[0], 16));
            } else {
                s.append('1').append(bits(entry[0], 16)).append(bits(entry[1], 16));
            }
        }
        return encode(s.toString());
    }
}
