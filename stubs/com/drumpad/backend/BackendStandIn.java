package com.drumpad.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had on this machine: the modules' API
 * (https://api-&lt;project&gt;-android.gamestudio.example: /api.php actions config, promo, adid,
 * firebase_config; /api.php/gdpr; /api.php/terms), the content host (https://cdn-content.example:
 * preset list, per-preset JSON, preset zips, covers, banner lists) and the cross-promo files and
 * tracking urls. It answers from the data it holds (BackendData), on 127.0.0.1 only. Runs point the
 * app at it with the system properties lorrafen.api.base and melvatia.content.base, both set to
 * the address start returns. Every GET with a body carries an ETag and answers 304 to a matching
 * If-None-Match. Each request is logged to stdout.
 * <pre>
 *   java -cp target/classes com.drumpad.backend.BackendStandIn [port]     (default 8080)
 * </pre>
 */
public final class BackendStandIn {

    /** The countries where GDPR applies: the list ConsentManager checks the device locale against. */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO", "CH"));

    private static final Pattern PRESET_INFO = Pattern.compile("/dpm/presets_config_v10/presets/(\\d+)");
    private static final Pattern PRESET_FILE = Pattern.compile("/(content|covers)/(\\d+)\\.(zip|png)");

    private static HttpServer server;

    /** Device locale (as the modules' device field "locale" sends it) by client address. */
    private final Map<String, String> deviceLocales = new ConcurrentHashMap<>();
    private final Map<String, Integer> tracked = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> zips = new ConcurrentHashMap<>();

    private BackendStandIn() {
    }

    /**
     * Starts the stand-in on 127.0.0.1 (port 0: any free port) and returns the bound address; the
     * base url for the settings is "http://127.0.0.1:" + its port. A port in use throws
     * UncheckedIOException.
     */
    public static synchronized InetSocketAddress start(int port) {
        if (server != null) {
            return server.getAddress();
        }
        final BackendStandIn backend = new BackendStandIn();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            try {
                backend.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    backend.send(exchange, 500, "text/plain", BackendData.utf8(String.valueOf(e)), null);
                } catch (IOException | RuntimeException ignored) {
                    // the answer had begun
                }
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server.getAddress();
    }

    public static void main(String[] args) {
        InetSocketAddress address = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String base = "http://127.0.0.1:" + address.getPort();
        System.out.println("Backend stand-in on " + base + "; point the app at it with");
        System.out.println("  -Dlorrafen.api.base=" + base + " -Dmelvatia.content.base=" + base);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = urlEncoded(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        Matcher m;

        if (path.equals("/api.php") && method.equals("POST")) {
            Map<String, String> form = form(exchange);
            rememberDevice(client, form);
            String action = String.valueOf(form.get("action"));
            log(exchange, "action=" + action);
            switch (action) {
                case "config":
                    json(exchange, BackendData.config());
                    return;
                case "promo":
                    json(exchange, BackendData.promo(base));
                    return;
                case "adid":
                case "firebase_config":
                    log(exchange, "adid=" + form.get("adid") + " firebase_config=" + form.get("firebase_config"));
                    json(exchange, BackendData.obj("status", "ok"));
                    return;
                default:
                    send(exchange, 400, "application/json", BackendData.utf8("{\"error\":\"unknown action\"}"), null);
                    return;
            }
        }
        if (path.equals("/api.php/gdpr") && method.equals("GET")) {
            String locale = deviceLocales.get(client);
            String country = locale == null ? "" : country(locale);
            // A device whose country is unknown is treated as one where GDPR applies.
            int applies = country.isEmpty() || GDPR_COUNTRIES.contains(country) ? 1 : 0;
            exchange.getResponseHeaders().set("gdpr-applies", String.valueOf(applies));
            log(exchange, "locale=" + locale + " gdpr-applies=" + applies);
            send(exchange, 200, "application/json", BackendData.utf8("{\"gdpr_applies\":" + applies + "}"), null);
            return;
        }
        if (path.equals("/api.php/terms") && method.equals("POST")) {
            Map<String, String> form = form(exchange);
            String consent = BackendData.consentString(form, System.currentTimeMillis());
            log(exchange, "terms_accepted=" + form.get("terms_accepted") + " iab=" + consent);
            json(exchange, BackendData.obj("iab_consent_string", consent));
            return;
        }
        if (path.startsWith("/promo/track/") && method.equals("GET")) {
            String[] parts = path.split("/");
            String app = parts.length == 5 ? BackendData.campaignApp(parts[4]) : null;
            if (app == null) {
                send(exchange, 404, "text/plain", BackendData.utf8("no such campaign"), null);
            } else if (parts[3].equals("show")) {
                tracked.merge(parts[4], 1, Integer::sum);
                log(exchange, "impressions=" + tracked.get(parts[4]));
                send(exchange, 200, "text/plain", BackendData.utf8("ok"), null);
            } else {
                exchange.getResponseHeaders().set("Location", "market://details?id=" + app);
                send(exchange, 302, "text/plain", BackendData.utf8("redirect"), null);
            }
            return;
        }
        if (!method.equals("GET")) {
            send(exchange, 405, "text/plain", BackendData.utf8("method not allowed"), null);
            return;
        }
        if (path.equals("/dpm/presets_config_v1.json")) {
            log(exchange, "group=" + query.get("group"));
            json(exchange, BackendData.presetList(base));
        } else if (path.equals("/dpm/feed_banners_v1.json")) {
            String type = query.get("type");
            Object banners = type == null ? BackendData.feedBanners() : BackendData.banners(type);
            if (banners == null) {
                send(exchange, 404, "text/plain", BackendData.utf8("no banners of type " + type), null);
            } else {
                json(exchange, banners);
            }
        } else if ((m = PRESET_INFO.matcher(path)).matches()) {
            Map<String, Object> preset = BackendData.preset(base, Integer.parseInt(m.group(1)));
            if (preset == null) {
                send(exchange, 404, "text/plain", BackendData.utf8("no such preset"), null);
            } else {
                json(exchange, preset);
            }
        } else if ((m = PRESET_FILE.matcher(path)).matches()
                && BackendData.preset(base, Integer.parseInt(m.group(2))) != null) {
            int id = Integer.parseInt(m.group(2));
            switch (m.group(1) + "." + m.group(3)) {
                case "content.zip":
                    byte[] zip = zips.get(id);
                    if (zip == null) {
                        zips.put(id, zip = BackendData.presetZip(id));
                    }
                    file(exchange, "application/zip", zip);
                    break;
                case "covers.png":
                    file(exchange, "image/png", BackendData.cover(id));
                    break;
                default:
                    send(exchange, 404, "text/plain", BackendData.utf8("not found"), null);
            }
        } else if (path.startsWith("/promo/files/") && BackendData.promoFile(path.substring(13)) != null) {
            String name = path.substring(13);
            file(exchange, name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", BackendData.promoFile(name));
        } else {
            send(exchange, 404, "text/plain", BackendData.utf8("not found"), null);
        }
    }

    private void rememberDevice(String client, Map<String, String> form) {
        String locale = form.get("locale");
        if (locale != null && !country(locale).isEmpty()) {
            deviceLocales.put(client, locale);
        }
    }

    /** "en_US" or "en-US" gives "US"; a bare language gives "". */
    private static String country(String locale) {
        String[] parts = locale.trim().split("[_-]");
        return parts.length > 1 && parts[1].matches("[A-Za-z]{2}") ? parts[1].toUpperCase(Locale.US) : "";
    }

    // ---- HTTP helpers

    private void json(HttpExchange exchange, Object value) throws IOException {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        byte[] body = BackendData.utf8(out.toString());
        if (exchange.getRequestMethod().equals("GET")) {
            file(exchange, "application/json; charset=utf-8", body);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", body, null);
        }
    }

    /** A GET's body with its ETag, or 304 when the request's If-None-Match names that tag. */
    private void file(HttpExchange exchange, String type, byte[] body) throws IOException {
        String etag = etag(body);
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null) {
            for (String tag : ifNoneMatch.split(",")) {
                // An exact string match, so a weak W/ tag never matches, though HTTP compares
                // If-None-Match weakly.
                if (tag.trim().equals(etag) || tag.trim().equals("*")) {
                    exchange.getResponseHeaders().set("ETag", etag);
                    send(exchange, 304, null, null, etag);
                    return;
                }
            }
        }
        exchange.getResponseHeaders().set("ETag", etag);
        send(exchange, 200, type, body, etag);
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body, String etag) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (type != null) headers.set("Content-Type", type);
        boolean noBody = body == null || code == 304;
        exchange.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> " + code + (noBody ? "" : " " + body.length + " bytes") + (etag != null ? " ETag " + etag : ""));
    }

    private static void log(HttpExchange exchange, String what) {
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + what);
    }

    private static String etag(byte[] body) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(body);
            StringBuilder tag = new StringBuilder("\"");
            for (int i = 0; i < 8; i++) tag.append(String.format("%02x", digest[i]));
            return tag.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's form fields: multipart/form-data (the modules' requests) or url-encoded. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String raw = new String(body, "ISO-8859-1");
        if (type == null || !type.startsWith("multipart/")) {
            return urlEncoded(raw);
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        Map<String, String> fields = new HashMap<>();
        if (!boundary.find()) {
            return fields;
        }
        Pattern name = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"([^\"]*)\"");
        for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher n = name.matcher(part.substring(0, split));
            if (!n.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            fields.put(n.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
        return fields;
    }

    private static Map<String, String> urlEncoded(String raw) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (raw == null || raw.isEmpty()) return fields;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                writeJson(out, String.valueOf(e.getKey()));
                out.append(':');
                writeJson(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                writeJson(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        } else {
            out.append(value); // numbers, booleans, null
        }
    }
}
