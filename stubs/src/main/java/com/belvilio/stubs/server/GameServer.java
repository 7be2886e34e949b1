// Stand-in for the game server: a small HTTP server on 127.0.0.1 that answers the SDK's endpoints.
package com.belvilio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers each endpoint in the reply envelope the SDK reads: {"state":1,"message":"...","data":{...}};
 * any other state is an error code. Every POST must carry a "sign" made with the client secret the
 * SDK signs with (md5 of the sorted k=v pairs joined by "&" followed by the secret); a wrong one is
 * refused with {@link #CODE_SIGN_ERROR}. Endpoints are keyed by the "method" query value
 * (user.login) or by "ct.ac" (Config.guibin). Run: GameServer PORT CLIENT_SECRET (port 0 = any free).
 */
public class GameServer {

    public static final int CODE_SIGN_ERROR = 104;
    public static final int CODE_UNKNOWN_ENDPOINT = 404;

    /** One endpoint: reads the call, returns the reply envelope. */
    public interface Endpoint {
        String handle(Call call) throws JSONException;
    }

    /** One request as received: its endpoint key, query and form parameters. */
    public static class Call {
        public final String key;
        public final Map<String, String> query;
        public final Map<String, String> params;

        Call(String key, Map<String, String> query, Map<String, String> params) {
            this.key = key;
            this.query = query;
            this.params = params;
        }

        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : query.get(name);
        }

        /** The first of the names that this call lacks or leaves empty; null when it carries them all. */
        public String missing(String... names) {
            for (String name : names) {
                String value = param(name);
                if (value == null || value.isEmpty()) {
                    return name;
                }
            }
            return null;
        }
    }

    private final String clientSecret;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final Map<String, HttpHandler> contexts = new HashMap<>();
    private HttpServer server;

    public GameServer(String clientSecret) {
        this.clientSecret = clientSecret;
        register("user.init", call -> ok(null));
        register("user.active", call -> ok(null));
        register("AdjustConfig.event_token", call -> ok(eventTokens(call)));
        register("appAdvert.getExitResources", call -> ok(new JSONObject()
                .put("type", "1")
                .put("image_url", apiHead() + "files/exit.png")
                .put("jump_link", apiHead() + "pages/exit")));
        AdsEndpoints.register(this);
        MiscEndpoints.register(this);
        PayEndpoints.register(this);
        SocialEndpoints.register(this);
        AccountEndpoints.register(this);
    }

    public synchronized void register(String key, Endpoint endpoint) {
        endpoints.put(key, endpoint);
    }

    /** A plain HTTP handler for a path of its own (no envelope, no sign): binary files, outside APIs. */
    public synchronized void context(String path, HttpHandler handler) {
        contexts.put(path, handler);
        if (server != null) {
            server.createContext(path, handler);
        }
    }

    public GameServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        contexts.forEach(server::createContext);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the SDK's UNLOCK_API_HEAD setting. */
    public String apiHead() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Requests received so far on an endpoint key, signed or not, oldest first. */
    public synchronized List<Call> calls(String key) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.key.equals(key)) {
                found.add(call);
            }
        }
        return found;
    }

    public static String ok(JSONObject data) throws JSONException {
        JSONObject root = new JSONObject().put("state", 1).put("message", "success");
        if (data != null) {
            root.put("data", data);
        }
        return root.toString();
    }

    public static String error(int state, String message) throws JSONException {
        return new JSONObject().put("state", state).put("message", message).toString();
    }

    /** A plain HTML page with a title and one paragraph. */
    public static String htmlPage(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p></body></html>";
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** sign = md5("k1=v1&k2=v2..." in key order, without "sign", followed by the client secret). */
    public boolean signOk(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return md5(sb + clientSecret).equals(params.get("sign"));
    }

    private JSONObject eventTokens(Call call) throws JSONException {
        JSONObject data = new JSONObject();
        for (String name : new String[]{"RegisterGameAccount", "CompleteNewbieTask", "LoginAfter7DaysFromActivation",
                "LoginTwiceWithin5DaysFromActivation", "FiveLoginsInDay", "OnlineOver90MinutesInDay",
                "NumberOfSuccessfulPayment", "CompleteAllDailyTask", "JoinGameGuild",
                "AccumulatedThreeTimesSuccessfulPayment", "AccumulatedTenTimesSuccessfulPayment"}) {
            data.put(name, md5(call.param("game_id") + name).substring(0, 6));
        }
        return data;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String key = query.containsKey("method") ? query.get("method") : query.get("ct") + "." + query.get("ac");
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                Endpoint page = page(exchange.getRequestURI().getPath(), key);
                Call call = new Call(key, query, new HashMap<>());
                record(call);
                reply = page == null ? null : page.handle(call).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Call call = new Call(key, query, parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                record(call);
                Endpoint endpoint;
                synchronized (this) {
                    endpoint = endpoints.get(key);
                }
                if (!signOk(call.params)) {
                    reply = error(CODE_SIGN_ERROR, "sign error").getBytes(StandardCharsets.UTF_8);
                } else if (endpoint == null) {
                    reply = error(CODE_UNKNOWN_ENDPOINT, "unknown endpoint " + key).getBytes(StandardCharsets.UTF_8);
                } else {
                    reply = endpoint.handle(call).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, 200, type, reply);
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** Pages and files served on GET: "GET " + path, or "GET " + endpoint key for query pages. */
    private synchronized Endpoint page(String path, String key) {
        Endpoint byPath = endpoints.get("GET " + path);
        return byPath != null ? byPath : endpoints.get("GET " + key);
    }

    private synchronized void record(Call call) {
        calls.add(call);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String secret = args.length > 1 ? args[1] : "";
        GameServer server = new GameServer(secret).start(port);
        System.out.println("game server stand-in on " + server.apiHead());
    }
}
