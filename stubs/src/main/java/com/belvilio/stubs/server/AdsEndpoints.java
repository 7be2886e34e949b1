// Stand-in for the game server's ad, role-report, online, VIP, push and log endpoints, and the hot-fix download.
package com.belvilio.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One instance per server, found with {@link #of(GameServer)}; its public fields are the server-side
 * settings: the ad network and placement it picks, whether ads are switched on, the VIP roles and
 * the hot-fix file. Every report needs the user id it is made for.
 */
public class AdsEndpoints {

    public static final int CODE_MISSING = 400;
    public static final int CODE_REFUSED = 2;

    private static final String[] ROLE_EVENTS = {"select", "create", "enter", "levelup", "completenewbie", "quit",
            "joingameguild", "completealldaily"};
    private static final Map<GameServer, AdsEndpoints> SERVERS = new WeakHashMap<>();

    /** The network advert_channel picks (unity, vungle, facebook, google, applovin, ...). */
    public volatile String network = "unity";
    /** The placement advert_channel hands out with the network. */
    public volatile String position = "rewardedVideo";
    /** The adsready switch: false answers that no ad may be shown now. */
    public volatile boolean adsOn = true;
    /** Role ids the guibin config lists as VIP. */
    public final Set<String> vipRoles = new HashSet<>();
    /** Content of the file served at ?ct=game&ac=download. */
    public volatile String downloadContent = "hotfix-package-7306";

    static void register(GameServer server) {
        AdsEndpoints ads = new AdsEndpoints();
        synchronized (SERVERS) {
            SERVERS.put(server, ads);
        }
        server.register("advert.advert", ads::advert);
        for (String event : ROLE_EVENTS) {
            server.register("user." + event, call -> roleEvent(call, event));
        }
        server.register("UserOnline.android_online", call -> report(call, "user_id", "role_id", "server_id"));
        server.register("Config.guibin", ads::guibin);
        server.register("push.token", call -> report(call, "push_id", "push_token"));
        server.register("RecordScreen.record_android_log", call -> report(call, "user_id", "recordscreen_event"));
        server.register("Sdklog.google", call -> report(call, "user_id", "loginfo_type"));
        server.register("GET game.download", call -> ads.downloadContent);
    }

    /** The settings object of a server. */
    public static AdsEndpoints of(GameServer server) {
        synchronized (SERVERS) {
            return SERVERS.get(server);
        }
    }

    private String advert(GameServer.Call call) throws JSONException {
        String type = call.param("advert_type");
        if ("advert".equals(type)) {
            return report(call, "user_id", "ads_type", "ads_event", "ads_state");
        }
        if (!"advert_channel".equals(type)) {
            return GameServer.error(CODE_MISSING, "unknown advert_type " + type);
        }
        String missing = call.missing("user_id", "switch_type");
        if (missing != null) {
            return GameServer.error(CODE_MISSING, "missing " + missing);
        }
        switch (call.param("switch_type")) {
            case "adsselect":
                return GameServer.ok(new JSONObject().put("ads_type", network).put("ads_position", position));
            case "adsready":
                return adsOn ? GameServer.ok(null) : GameServer.error(CODE_REFUSED, "ads switched off");
            default:
                return GameServer.error(CODE_MISSING, "unknown switch_type " + call.param("switch_type"));
        }
    }

    private static String roleEvent(GameServer.Call call, String event) throws JSONException {
        String missing = call.missing("user_id", "type", "role_id");
        if (missing != null) {
            return GameServer.error(CODE_MISSING, "missing " + missing);
        }
        if (!event.equals(call.param("type"))) {
            return GameServer.error(CODE_MISSING, "type " + call.param("type") + " on user." + event);
        }
        return GameServer.ok(new JSONObject().put("type", event).put("role_id", call.param("role_id")));
    }

    private String guibin(GameServer.Call call) throws JSONException {
        String missing = call.missing("user_id", "role_id", "server_id");
        if (missing != null) {
            return GameServer.error(CODE_MISSING, "missing " + missing);
        }
        synchronized (vipRoles) {
            if (!vipRoles.contains(call.param("role_id"))) {
                return GameServer.error(CODE_REFUSED, "not vip");
            }
        }
        return GameServer.ok(new JSONObject().put("role_id", call.param("role_id")));
    }

    /** Accepts a report that carries every named parameter. */
    private static String report(GameServer.Call call, String... names) throws JSONException {
        String missing = call.missing(names);
        return missing == null ? GameServer.ok(null) : GameServer.error(CODE_MISSING, "missing " + missing);
    }
}
