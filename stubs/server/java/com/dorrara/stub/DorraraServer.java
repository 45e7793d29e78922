// Stand-in for Dorrara's own server (a game's server): accounts, the channel list, Google Play
// orders and records, and the web payment pages. It serves https on 127.0.0.1:443 under the host
// names that the SDK uses (stubs/hosts maps them, stubs/server.jks is its certificate), and
// answers from what each request carries: a signedRequest is checked with the app's secret key.
package com.dorrara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DorraraServer {

    private static final Map<String, String> SECRET_KEYS = Map.of("YOUR_APP_ID", "YOUR_SECRET_KEY");
    private static HttpsServer server;
    private static boolean paid;
    private static String channels;
    private static int lastPlayerId = 10000;
    private static final Map<String, String> guestPlayers = new HashMap<>();
    private static final Map<String, String> facebookPlayers = new HashMap<>();
    private static final Map<String, String> playerFacebookIds = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        channels = new String(Files.readAllBytes(Paths.get("stubs/server/channels.json")), StandardCharsets.UTF_8);
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("stubs/server.jks")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", DorraraServer::handle);
        server.start();
    }

    /** Unpaid unless a test's own call sets it: then payment pages and records answer paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** What a browser does with a payment page: asks for it and tells where it leads. */
    public static String follow(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.getResponseCode();
        return conn.getHeaderField("Location");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            // /{appId}/{channel or "user"}/{action}, or /{appId}/channels
            String[] path = exchange.getRequestURI().getPath().split("/");
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String secret = SECRET_KEYS.get(path[1]);
            if (secret == null) {
                answer(exchange, 404, "unknown app");
            } else if (path.length == 3 && path[2].equals("channels")) {
                answer(exchange, 200, channels);
            } else {
                JSONObject signed = verify(query.get("signedRequest"), secret);
                if (signed == null)
                    answer(exchange, 403, "bad signedRequest");
                else if (path[2].equals("user"))
                    answer(exchange, 200, player(path[3], signed).toString());
                else
                    payment(exchange, path[2], path[3], signed, query, secret);
            }
        } catch (Exception e) {
            answer(exchange, 400, String.valueOf(e));
        }
    }

    private static JSONObject player(String action, JSONObject signed) throws Exception {
        String playerId;
        String facebookId = signed.optString("facebook_id");
        if (action.equals("guest")) {
            playerId = guestPlayers.computeIfAbsent(signed.getString("device_id"), d -> newPlayer());
        } else if (action.equals("facebook")) {
            playerId = facebookPlayers.computeIfAbsent(facebookId, f -> newPlayer());
            playerFacebookIds.put(playerId, facebookId);
        } else {
            playerId = signed.getString("player_id");
            String owner = facebookPlayers.get(facebookId);
            String bound = playerFacebookIds.get(playerId);
            if (owner != null && !owner.equals(playerId))
                return new JSONObject().put("error", "Facebook bind other user");
            if (bound != null && !bound.equals(facebookId))
                return new JSONObject().put("error", "Has already be bound with a facebook account.");
            facebookPlayers.put(facebookId, playerId);
            playerFacebookIds.put(playerId, facebookId);
        }
        return new JSONObject().put("player_id", playerId).put("facebook_id", playerFacebookIds.getOrDefault(playerId, ""));
    }

    private static String newPlayer() {
        return String.valueOf(++lastPlayerId);
    }

    private static void payment(HttpExchange exchange, String channel, String action, JSONObject signed,
            Map<String, String> query, String secret) throws Exception {
        if (action.equals("prePayment")) {
            answer(exchange, 200, new JSONObject().put("order", signed.getString("remark"))
                    .put("productId", signed.getString("productId")).put("snid", query.get("snid")).toString());
        } else if (action.equals("record")) {
            if (paid)
                answer(exchange, 200, hmac(signed.getString("json"), secret));
            else
                answer(exchange, 402, "unpaid");
        } else if (action.equals("payment") && hasChannel(channel)) {
            String order = channel + ":" + signed.optString("itemId") + ":" + query.get("snid");
            String to = signed.getString("returnUrl") + (paid ? "?payment_sig=" + hmac(order, secret) : "?error=unpaid");
            exchange.getResponseHeaders().set("Location", to);
            answer(exchange, 302, "");
        } else {
            answer(exchange, 404, "unknown");
        }
    }

    private static boolean hasChannel(String name) throws Exception {
        JSONArray list = new JSONObject(channels).getJSONArray("channels");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("name").equals(name))
                return true;
        return false;
    }

    /** "signature.payload", both URL-safe base64; null unless the signature is the payload's HMAC-SHA256. */
    private static JSONObject verify(String signedRequest, String secret) throws Exception {
        if (signedRequest == null || !signedRequest.contains("."))
            return null;
        String[] parts = signedRequest.split("\\.", 2);
        byte[] expected = mac(parts[1], secret);
        if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[0])))
            return null;
        return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
    }

    private static String hmac(String value, String secret) throws Exception {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac(value, secret));
    }

    private static byte[] mac(String value, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
