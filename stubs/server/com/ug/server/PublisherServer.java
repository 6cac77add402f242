// Stands in for the game publisher's HTTP server (config, account, token, order and role API) that the SDK
// talks to. It speaks the client's wire format and keeps its state in memory; tests and the start example
// run it in-process on the port that ug.server.url names.
package com.ug.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wire layer of the server stand-in: form values arrive as Base64(UTF-8 XOR 2) and are checked against
 * appID and the MD5 sign; replies are {"code","msg","data"}, wrapped as {"body": Base64(JSON XOR 2)} for
 * every endpoint the client reaches through ApiRequest._execute and plain for the four old /user/* ones.
 * The state and the endpoint rules live in {@link Endpoints}; the hooks below are for tests.
 */
public class PublisherServer {

    public static final int DEFAULT_PORT = 18765;

    private final int port;
    private final Endpoints endpoints;
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean reachable = true;

    public PublisherServer(int port) {
        this(port, "10001", "ug-dev-app-key");
    }

    public PublisherServer(int port, String appId, String appKey) {
        this.port = port;
        this.endpoints = new Endpoints(appId, appKey, "http://127.0.0.1:" + port);
    }

    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "publisher-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", this::handle);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException("publisher server cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    // ------------------------------------------------------------------ test hooks

    /** Creates an LMD account (phone and/or email with a password) that already logs into a game account; returns its uid. */
    public String seedLmdAccount(String phonePrefix, String phone, String email, String password) {
        return endpoints.seedLmd(phonePrefix, phone, email, password, true);
    }

    /** Creates an LMD account that no game account owns yet, as /account/app/v2/createLMDAccount leaves it (for bind tests). */
    public void seedUnboundLmdAccount(String phonePrefix, String phone, String email, String password) {
        endpoints.seedLmd(phonePrefix, phone, email, password, false);
    }

    /** Creates an e-mail account of the old /user/* API, as /user/register leaves it; returns its uid. */
    public String seedEmailAccount(String email, String password) {
        return endpoints.seedEmail(email, password);
    }

    /** The last code "sent" by SMS or e-mail to this phone number or address, or null. */
    public String lastCode(String phoneOrEmail) {
        return endpoints.lastCode(phoneOrEmail);
    }

    /** The version object of the init config (an update prompt shows when versionCode exceeds the app's 15). */
    public void setVersion(int versionCode, String versionName, String url, int forceUpdate) {
        endpoints.setVersion(versionCode, versionName, url, forceUpdate);
    }

    /** The getMultilingual answer: open 1 applies the language name ("TW", "EN", "CN"). */
    public void setLanguage(int open, String name) {
        endpoints.setLanguage(open, name);
    }

    /** false: every request gets HTTP 503, which the client treats like an unreachable server. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** Every access token issued so far counts as expired, so the next postType-1 call gets 801. */
    public void expireAccessTokens() {
        endpoints.expireAccessTokens();
    }

    /** The next request to this path (after the appID/sign check) is answered with this code and message. */
    public void failNext(String path, int code, String msg) {
        endpoints.failNext(path, code, msg);
    }

    /** The next valid order completion answers this checkState (Constants.OrderCheckResult) instead of 1. */
    public void setNextCheckState(int checkState) {
        endpoints.setNextCheckState(checkState);
    }

    /** Result of a real-name certification: the age, and the play seconds left for a minor. */
    public void setRealNameAge(int age, int minorSurplusSeconds) {
        endpoints.setRealNameAge(age, minorSurplusSeconds);
    }

    /** Lifetimes of tokens issued from now on (defaults: access 2 hours, refresh 30 days). */
    public void setTokenLifetimes(long accessSeconds, long refreshSeconds) {
        endpoints.setTokenLifetimes(accessSeconds, refreshSeconds);
    }

    /** Adds or replaces an entry of the Adjust event list (event name -> event token). */
    public void setAdjustEvent(String name, String token) {
        endpoints.setAdjustEvent(name, token);
    }

    // ------------------------------------------------------------------ read-only views (copies)

    /** One account in the shape of data.accounts, or null. */
    public JSONObject account(String uid) {
        return endpoints.account(uid);
    }

    public List<JSONObject> orders() {
        return endpoints.orders();
    }

    /** The roles of one account, in the shape of /account/app/roleList. */
    public List<JSONObject> roles(String uid) {
        return endpoints.roles(uid);
    }

    /** Every /account/role/upload request, its decoded parameters. */
    public List<JSONObject> roleUploads() {
        return endpoints.roleUploads();
    }

    /** uid -> last Firebase token uploaded. */
    public Map<String, String> firebaseTokens() {
        return endpoints.firebaseTokens();
    }

    public List<JSONObject> comments() {
        return endpoints.comments();
    }

    public List<JSONObject> agreementClicks() {
        return endpoints.agreementClicks();
    }

    /** Paths of every API request received, in order. */
    public List<String> requests() {
        return endpoints.requests();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!reachable) {
                send(ex, 503, "text/plain; charset=utf-8", "service unavailable");
                return;
            }
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if ("GET".equals(ex.getRequestMethod())) {
                String page = endpoints.page(path);
                if (page == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found");
                } else {
                    send(ex, 200, "text/html; charset=utf-8", page);
                }
                return;
            }
            Integer route = Endpoints.ROUTES.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject reply;
            Map<String, String> params = decodeForm(body);
            if (params == null) {
                reply = Endpoints.envelope(1, "bad parameter encoding", new JSONObject());
            } else {
                reply = endpoints.handle(path, params, ex.getRequestHeaders().getFirst("Authorization"));
            }
            String json = ascii(reply.toString());
            if (route != Endpoints.PLAIN) {
                json = new JSONObject().put("body", encodeValue(json)).toString();
            }
            send(ex, 200, "application/json; charset=utf-8", json);
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ codec

    /** Parses a url-encoded form and decodes every value; null if a value is not valid encoding. */
    static Map<String, String> decodeForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            try {
                params.put(name, decodeValue(value));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return params;
    }

    /** Base64 (either alphabet, padding optional; a '+' that form decoding turned into ' ' is restored) -> XOR 2 -> UTF-8. */
    static String decodeValue(String value) {
        StringBuilder s = new StringBuilder(value.replace(' ', '+').replaceAll("\\s", "")
                .replace('-', '+').replace('_', '/'));
        while (s.length() % 4 != 0) {
            s.append('=');
        }
        byte[] bytes = Base64.getDecoder().decode(s.toString());
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ 2);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** UTF-8 -> XOR 2 -> standard Base64 with padding. */
    static String encodeValue(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ 2);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Lowercase hex MD5 of the sorted k=v pairs (without sign and empty values) joined by '&', plus "&key=" + appKey. */
    static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append("&key=").append(appKey);
        return md5(sb.toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Escapes every non-ASCII character so the XOR on bytes and on chars give the same text. */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
