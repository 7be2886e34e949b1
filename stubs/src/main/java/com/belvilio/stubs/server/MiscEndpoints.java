// Stand-in for the game server's exit-dialog files, terms page and translator settings, and for the translator they point at.
package com.belvilio.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The translator setting hands each game a subscription key made from its game id; the translator
 * (POST /translator?api-version=3.0&to=LANG, body [{"Text":...}]) accepts only an issued key in the
 * Ocp-Apim-Subscription-Key header and answers [{"translations":[{"text":"[LANG] text","to":LANG}]}].
 */
public class MiscEndpoints {

    public static final int CODE_MISSING = 400;

    /** Subscription keys handed out by Translate.translate. */
    private final Set<String> keys = new HashSet<>();

    static void register(GameServer server) {
        MiscEndpoints misc = new MiscEndpoints();
        server.register("Translate.translate", call -> misc.translateSettings(server, call));
        server.context("/translator", misc::translator);
        server.context("/files/exit.png", MiscEndpoints::exitImage);
        server.register("GET /pages/exit", call -> GameServer.htmlPage("Event", "The event page of the exit dialog."));
        server.register("GET index.terms", call -> GameServer.htmlPage("Terms of Service",
                "Terms of service and privacy policy (language: " + call.param("language") + ")."));
    }

    private String translateSettings(GameServer server, GameServer.Call call) throws JSONException {
        String gameId = call.param("game_id");
        if (call.missing("game_id") != null) {
            return GameServer.error(CODE_MISSING, "missing game_id");
        }
        String key = GameServer.md5("translator:" + gameId);
        synchronized (keys) {
            keys.add(key);
        }
        return GameServer.ok(new JSONObject()
                .put("translate_api_url", server.apiHead() + "translator?api-version=3.0")
                .put("subscription_key", key));
    }

    private void translator(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key");
        String to = null;
        String query = exchange.getRequestURI().getQuery();
        // Keeps only the last to= value, taken as written without URL decoding, whereas the public
        // Translator v3 API accepts several to parameters and returns one translation per
        // language.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("to=")) {
                to = pair.substring(3);
            }
        }
        int status;
        String body;
        boolean known;
        synchronized (keys) {
            known = key != null && keys.contains(key);
        }
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                body = error(405, "POST only");
            } else if (!known) {
                status = 401;
                body = error(401, "invalid subscription key");
            } else if (to == null || to.isEmpty()) {
                status = 400;
                body = error(400, "missing to");
            } else {
                // Each text comes back as "[LANG] " followed by the original text, unlike the real
                // translator service, which returns the text translated into the target language.
                JSONArray texts = new JSONArray(new String(GameServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JSONArray result = new JSONArray();
                for (int i = 0; i < texts.length(); i++) {
                    JSONObject translation = new JSONObject()
                            .put("text", "[" + to + "] " + texts.getJSONObject(i).getString("Text"))
                            .put("to", to);
                    result.put(new JSONObject().put("translations", new JSONArray().put(translation)));
                }
                status = 200;
                body = result.toString();
            }
        } catch (JSONException e) {
            status = 400;
            body = "{\"error\":{\"code\":400,\"message\":\"bad body\"}}";
        }
        GameServer.send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }

    /** A 320x180 PNG, the size the exit dialog shows. */
    private static void exitImage(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x21, 0x95, 0xF3));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        GameServer.send(exchange, 200, "image/png", out.toByteArray());
    }
}
