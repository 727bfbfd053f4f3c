/*
 * Builds every content backend address from one base that getBaseUrl resolves afresh on each call,
 * falling back to CONTENT_HOST. The preset list, banner list, Retrofit base and rewritten content
 * addresses all start from that base, so changing the property while running moves all of them
 * together.
 */
package com.melvatia.drumpadmachine;

/**
 * Addresses of the content backend (the preset list and the banner list) and the ids of the
 * presets the app ships with.
 * <p>
 * The base is read from the system property {@code melvatia.content.base} when it is set (runs and
 * tests on this machine point it at a local server, e.g. {@code http://127.0.0.1:8080}); otherwise
 * it is the content host.
 */
public class ApiUrls {

    /**
     * The preset bundled with the app: raw/i0 holds its pack and raw/presets_config_v1 lists it.
     * It is the current preset until the user picks another.
     */
    public static final int DEFAULT_PRESET_ID = 1;

    /**
     * A preset that is current only while its pack is on disk; otherwise the default replaces it.
     */
    public static final int SECONDARY_PRESET_ID = 2;

    private static final String CONTENT_HOST = "https://cdn-content.example";

    /**
     * The preset list for a content group (see SessionSettings.getContentGroup), as
     * PresetListDTO reads it.
     */
    public static String getPresetsUrl(String contentGroup) {
        String url = getBaseUrl() + "/dpm/presets_config_v1.json";
        // The group is appended as given, so group "b" yields presets_config_v1.json?group=b. Null
        // or "" leaves the query off.
        return contentGroup == null || contentGroup.isEmpty() ? url : url + "?group=" + contentGroup;
    }

    /**
     * The Library's banner list, as BannerInfoListDTO reads it.
     */
    public static String getBannersUrl() {
        return getBaseUrl() + "/dpm/feed_banners_v1.json";
    }

    /**
     * The content base with a trailing slash, as Retrofit's baseUrl wants it.
     */
    public static String getContentBaseUrl() {
        return getBaseUrl() + "/";
    }

    /**
     * A content address (e.g. a preset zip from the string content_url) with its scheme and host
     * replaced by the content base, so the setting applies to it too.
     */
    public static String getContentUrl(String url) {
        java.net.URI uri = java.net.URI.create(url);
        String query = uri.getRawQuery();
        // Only path and query are kept, so an address ending in "/packs/x.zip?v=2" becomes the
        // base plus "/packs/x.zip?v=2" and any fragment is dropped. URI.create throws
        // IllegalArgumentException on a malformed address.
        return getBaseUrl() + uri.getRawPath() + (query == null ? "" : "?" + query);
    }

    private static String getBaseUrl() {
        String base = System.getProperty("melvatia.content.base");
        if (base == null || base.isEmpty()) {
            return CONTENT_HOST;
        }
        // Exactly one trailing slash is removed, so "base/" and "base" give the same result and
        // the paths added after it can start with "/".
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
