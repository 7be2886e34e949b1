// Stand-in for the game server's share report (?ct=game&ac=download): counts each user's shares by channel, content and stage.
package com.belvilio.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A share is reported twice: state 0 when the share dialog opens, state 1 when the post is made.
 * The reply carries the user's counts for that channel and content so far.
 */
public class SocialEndpoints {

    public static final int CODE_MISSING = 400;

    /** "user|share_type|type|state" to count. */
    private final Map<String, Integer> counts = new HashMap<>();

    static void register(GameServer server) {
        SocialEndpoints social = new SocialEndpoints();
        server.register("game.download", social::shareReport);
    }

    private String shareReport(GameServer.Call call) throws JSONException {
        String userId = call.param("user_id");
        String shareType = call.param("share_type");
        String type = call.param("type");
        String state = call.param("state");
        if (call.missing("user_id", "share_type", "type") != null || !("0".equals(state) || "1".equals(state))) {
            return GameServer.error(CODE_MISSING, "missing user_id, share_type, type or state");
        }
        String prefix = userId + "|" + shareType + "|" + type + "|";
        synchronized (counts) {
            counts.merge(prefix + state, 1, Integer::sum);
            return GameServer.ok(new JSONObject()
                    .put("share_type", shareType)
                    .put("type", type)
                    .put("started", counts.getOrDefault(prefix + "0", 0))
                    .put("finished", counts.getOrDefault(prefix + "1", 0)));
        }
    }
}
