/*
 * Three-state GDPR flag whose getValue string is what IabConsentPrefs.saveGdprStatus writes to
 * preferences.
 */
package com.lorrafen.consent.b;

public enum GdprStatus {
    CMPGDPRUnknown("-1"),
    CMPGDPRDisabled("0"),
    CMPGDPREnabled("1");

    private final String value;

    GdprStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
