package com.drumpad.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the backend stand-in holds (see BackendStandIn): the remote config, the cross-promo config,
 * the preset list, the banner lists, and the files they name (preset zips of plain tones, covers,
 * campaign images and pages), made here in code. Links are absolute, on the base the request came
 * to.
 */
final class BackendData {

    private BackendData() {
    }

    // ---- remote config (action=config): read by ConfigAdapter("extended_params") and AbTestConfigDeserializerV1

    static Map<String, Object> config() {
        return obj("extended_params", obj(
                        "intertimeout_reward", 60,
                        "ads_banner_library_show", 1,
                        "local_notifications", 1,
                        "banner_placements", Arrays.asList("my_music", "my_records", "more")),
                "ab_groups", Arrays.asList(obj(
                        "name", "ab_test_content",
                        "group", "ab_test_content_medium",
                        "custom_events", Arrays.asList(obj("n", "ab_test_content_medium")))));
    }

    // ---- cross-promo (action=promo): CrossPromoConfigAdapterV1, one campaign of each type

    /** Campaign id, type, promoted app; each is shown every 4th session from its own first one. */
    static final String[][] CAMPAIGNS = {
            {"full1", "full", "com.example.promo.full"},
            {"dialog1", "dialog", "com.example.promo.dialog"},
            {"web1", "web", "com.example.promo.web"},
            {"play1", "playable", "com.example.promo.playable"},
    };

    static Map<String, Object> promo(String base) {
        List<Object> campaigns = new ArrayList<>();
        for (int i = 0; i < CAMPAIGNS.length; i++) {
            String id = CAMPAIGNS[i][0];
            String type = CAMPAIGNS[i][1];
            Map<String, Object> c = obj("type", type, "id", id, "app", CAMPAIGNS[i][2],
                    "firstSession", i + 1, "interval", CAMPAIGNS.length, "targetImpressions", 3,
                    "impressionUrl", base + "/promo/track/show/" + id,
                    "redirectUrl", base + "/promo/track/click/" + id);
            if (type.equals("full")) {
                c.putAll(obj("toolbarTitle", "Featured app",
                        "portraitImageUrl", base + "/promo/files/" + id + "_portrait.png",
                        "landscapeImageUrl", base + "/promo/files/" + id + "_landscape.png",
                        "closeButtonImageUrl", base + "/promo/files/" + id + "_close.png"));
            } else if (type.equals("dialog")) {
                c.putAll(obj("title", "New from us", "message", "Try our other music app.",
                        "positiveButtonText", "Get it", "negativeButtonText", "Later"));
            } else {
                c.putAll(obj("url", base + "/promo/files/" + id + ".html", "closeButtonHidden", type.equals("web")));
            }
            campaigns.add(c);
        }
        return obj("enabled", true, "cacheEnabled", true,
                "main", obj("enabled", true, "limit", CAMPAIGNS.length, "campaigns", campaigns));
    }

    static String campaignApp(String id) {
        for (String[] c : CAMPAIGNS) {
            if (c[0].equals(id)) return c[2];
        }
        return null;
    }

    /** A campaign file by name: images of the full campaign, pages of the web and playable ones. */
    static byte[] promoFile(String name) {
        for (String[] c : CAMPAIGNS) {
            if (name.equals(c[0] + "_portrait.png")) return png(90, 160, 0x3050C0);
            if (name.equals(c[0] + "_landscape.png")) return png(160, 90, 0x3050C0);
            if (name.equals(c[0] + "_close.png")) return png(24, 24, 0xFFFFFF);
            if (name.equals(c[0] + ".html")) {
                return utf8("<!DOCTYPE html><html><head><title>" + c[2] + "</title></head><body>"
                        + "<h1>" + c[1] + " campaign " + c[0] + "</h1><p>Promotes " + c[2] + ".</p></body></html>");
            }
        }
        return null;
    }

    // ---- presets: PresetListDTO / PresetInfoDTO, zips as the bundled raw/i0 (<id>_01..48.wav + version)

    /** Id, title, bpm, premium, tags. 1-3 are also in the app's bundled list; 4 and 5 are not. */
    private static final Object[][] PRESETS = {
            {1, "Starter Kit", 120, false, Arrays.asList("new", "electronic")},
            {2, "Night Drive", 100, false, Arrays.asList("new", "hip-hop")},
            {3, "Deep Bass", 128, true, Arrays.asList("electronic")},
            {4, "Sunset Groove", 96, false, Arrays.asList("new", "hip-hop")},
            {5, "Neon Rush", 140, true, Arrays.asList("new", "electronic")},
    };

    private static final String[] PAD_KINDS = {"beat loop", "bass loop", "kick", "snare", "hat", "clap",
            "synth loop", "pad loop", "lead", "vox", "fx", "perc"};

    static Map<String, Object> presetList(String base) {
        Map<String, Object> presets = new LinkedHashMap<>();
        for (Object[] p : PRESETS) {
            presets.put(String.valueOf(p[0]), preset(base, (Integer) p[0]));
        }
        return obj("categories", Arrays.asList(
                        obj("title", "new", "filter", obj("tags", Arrays.asList("new"))),
                        obj("title", "Electronic", "filter", obj("tags", Arrays.asList("electronic"))),
                        obj("title", "Hip Hop", "filter", obj("tags", Arrays.asList("hip-hop")))),
                "presets", presets);
    }

    /** @return the preset's PresetInfoDTO JSON object, or null for an id the list lacks */
    static Map<String, Object> preset(String base, int id) {
        for (Object[] p : PRESETS) {
            if ((Integer) p[0] != id) continue;
            List<String> pads = new ArrayList<>();
            for (int i = 0; i < 48; i++) {
                pads.add(PAD_KINDS[i / 4] + " " + (i % 4 + 1));
            }
            return obj("id", id, "orderBy", id, "title", p[1], "author", "Drum Pad Team", "bpm", p[2],
                    "loopLength", 16, "coverUrl", base + "/covers/" + id + ".png", "premium", p[3],
                    "pads", pads, "tags", p[4], "DELETED", false);
        }
        return null;
    }

    /** The preset's pack: 48 tones a semitone apart, from a base note that differs per preset. */
    static byte[] presetZip(int id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int n = 1; n <= 48; n++) {
                entry(zip, String.format(Locale.US, "%d_%02d.wav", id, n), tone(110.0 * Math.pow(2, (id + n - 2) / 12.0)));
            }
            entry(zip, "version", utf8("1\n"));
        }
        return bytes.toByteArray();
    }

    static byte[] cover(int id) {
        return png(64, 64, 0x202020 + 0x301008 * id);
    }

    // ---- banners: BannerInfoListDTO for the Library; JSON arrays for banners_store / banners_presets

    static Map<String, Object> feedBanners() {
        return obj("feedBanners", Arrays.asList(obj("type", "subscription"), obj("type", "new-pack"),
                obj("type", "notifications"),
                obj("type", "app-promo", "appstore-url", "market://details?id=com.example.promo.full",
                        "url-scheme", "examplepromo://open")));
    }

    /** @return the banners of one place ("store": the subscription offer, "presets": new packs) */
    static List<Object> banners(String type) {
        if ("store".equals(type)) return Arrays.<Object>asList(obj("type", "subscription"));
        if ("presets".equals(type)) return Arrays.<Object>asList(obj("type", "new-pack"));
        return null;
    }

    // ---- consent: IAB consent string v1 (the layout com.lorrafen.consent.b.ConsentStringParser reads)

    static final int CMP_ID = 1;
    static final int CMP_VERSION = 1;
    static final int VENDOR_LIST_VERSION = 1;
    static final int VENDOR_COUNT = 12;
    static final int PURPOSE_COUNT = 5;

    /**
     * Built from the terms request: terms_accepted gives every purpose and vendor or none,
     * timestamp the creation time, locale the consent language, page_count the consent screen.
     */
    static String consentString(Map<String, String> form, long now) {
        boolean accepted = "1".equals(form.get("terms_accepted"));
        long created = now;
        try {
            created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(form.get("timestamp")).getTime();
        } catch (ParseException | NullPointerException ignored) {
            // no or bad timestamp: now
        }
        String language = form.get("locale") == null ? "" : form.get("locale").toLowerCase(Locale.US);
        if (!language.matches("[a-z]{2}.*")) language = "en";
        int screen = 1;
        try {
            screen = Math.max(0, Math.min(63, Integer.parseInt(form.get("page_count"))));
        } catch (NumberFormatException ignored) {
            // keep 1
        }
        StringBuilder bits = new StringBuilder();
        bits(bits, 1, 6);                    // version
        bits(bits, created / 100, 36);       // created, deciseconds
        bits(bits, created / 100, 36);       // last updated
        bits(bits, CMP_ID, 12);
        bits(bits, CMP_VERSION, 12);
        bits(bits, screen, 6);
        bits(bits, language.charAt(0) - 'a', 6);
        bits(bits, language.charAt(1) - 'a', 6);
        bits(bits, VENDOR_LIST_VERSION, 12);
        for (int purpose = 1; purpose <= 24; purpose++) {
            bits.append(accepted && purpose <= PURPOSE_COUNT ? '1' : '0');
        }
        bits(bits, VENDOR_COUNT, 16);
        bits.append('0');                    // bit field encoding
        for (int vendor = 1; vendor <= VENDOR_COUNT; vendor++) {
            bits.append(accepted ? '1' : '0');
        }
        while (bits.length() % 8 != 0) bits.append('0');
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void bits(StringBuilder out, long value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            out.append((value >> i & 1) == 1 ? '1' : '0');
        }
    }

    // ---- file makers

    /** A mono 16-bit 11025 Hz sine of 0.15 s with 10 ms fades, as tools/make_raw.py makes the bundled pack. */
    static byte[] tone(double freq) {
        int rate = 11025, frames = (int) (rate * 0.15), fade = (int) (rate * 0.01);
        byte[] wav = new byte[44 + frames * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + frames * 2).put(ascii("WAVE")).put(ascii("fmt ")).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put(ascii("data")).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            double env = Math.min(1.0, Math.min((double) i / fade, (double) (frames - 1 - i) / fade));
            b.putShort((short) (12000 * env * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return wav;
    }

    /** A plain RGB PNG of one colour. */
    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[(1 + width * 3) * height];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String kind, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(ascii(kind));
        crc.update(data);
        byte[] head = java.nio.ByteBuffer.allocate(8).putInt(data.length).put(ascii(kind)).array();
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(1577836800000L); // fixed, so a pack's bytes and ETag stay the same
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
