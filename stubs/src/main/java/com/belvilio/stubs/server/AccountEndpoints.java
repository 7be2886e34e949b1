// Stand-in for the game server's accounts: login, register, guest and third-party login, binding, password by mail code, security mail, login types, feedback.
package com.belvilio.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Accounts are kept in memory, one set per server, found with {@link #of(GameServer)}. A login
 * replies with the user: user_id, token (new on every login), user_type (the login type: "1"
 * account, "4" guest, else the third-party open_type), user_name, nick_name and bind_mail (the
 * security mail, "" when none). Passwords arrive as md5. Guests are keyed by their device's
 * guest_token, third-party users by open_type and code_token. Binding a guest turns that user into
 * the account (or third-party user) and frees the device, so its next guest login is a new guest.
 * Mail codes are six digits made here; instead of mailing them, the server keeps the last code sent
 * to each address: {@link #lastMailCode(String)} is the stand-in's mailbox.
 */
public class AccountEndpoints {

    public static final int CODE_INVALID_CREDENTIALS = 102;
    public static final int CODE_ACCOUNT_EXISTS = 103;
    public static final int CODE_MISSING = 105;
    public static final int CODE_INVALID_SESSION = 106;
    public static final int CODE_WRONG_CODE = 107;
    public static final int CODE_UNKNOWN_MAIL = 108;
    public static final int CODE_NOT_GUEST = 109;

    /**
     * Stored as user_type; third-party users carry their open_type there instead.
     */
    private static final String TYPE_ACCOUNT = "1";
    private static final String TYPE_GUEST = "4";

    /**
     * Weak keys let an unreferenced server drop its accounts; every access locks the map because
     * WeakHashMap is not thread-safe.
     */
    private static final Map<GameServer, AccountEndpoints> SERVERS = new WeakHashMap<>();

    /** Login type ("1".."7") to its setting: 0 off, above 0 on; all on until a test changes it. */
    public final Map<String, Integer> loginTypes = new LinkedHashMap<>();

    /**
     * One record can sit in two indexes at once: users by user_id, plus one of accounts, guests or
     * thirdUsers. bindRegister and thirdBindGuest move the same record from guests to another
     * index without changing its user_id.
     */
    private static class User {
        String userId;
        String type;
        String userName;
        String password;
        String nickname;
        /**
         * Replaced on every login, so only the latest token passes sessionUser.
         */
        String token;
        /**
         * Starts empty rather than null, so loggedIn always sends a bind_mail string and
         * userByMail can compare against it.
         */
        String bindMail = "";
    }

    private final SecureRandom random = new SecureRandom();
    /**
     * Every user by user_id; guestOf and sessionUser resolve a call's user_id against this index.
     */
    private final Map<String, User> users = new HashMap<>();
    /**
     * Accounts by user_name; only these can log in by password or be found by mail.
     */
    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, User> guests = new HashMap<>();
    /**
     * Keyed by "open_type:code_token"; for example, open_type 2 with code_token abc gives the key
     * 2:abc.
     */
    private final Map<String, User> thirdUsers = new HashMap<>();
    /**
     * Address to the last code mailed there. A new mail overwrites the old code, and a successful
     * check removes it, so each code works once.
     */
    private final Map<String, String> mailbox = new HashMap<>();
    /** Password retrieval: token of the sent code to its address, then edit token to its user. */
    private final Map<String, String> codeTokens = new HashMap<>();
    /**
     * Step-two tokens to the user whose password they may set; each is removed on use.
     */
    private final Map<String, User> editTokens = new HashMap<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    /**
     * Ids are handed out in order from 10001, so the first user made is 10001 and, if a guest, is
     * named guest10001.
     */
    private int nextUserId = 10001;

    /**
     * Creates this server's account store, turns all seven login types on and maps each endpoint
     * key to a method of this instance, so each server keeps its own users.
     */
    static void register(GameServer server) {
        AccountEndpoints accounts = new AccountEndpoints();
        for (int type = 1; type <= 7; type++) {
            accounts.loginTypes.put(String.valueOf(type), 1);
        }
        synchronized (SERVERS) {
            SERVERS.put(server, accounts);
        }
        server.register("user.login", accounts::login);
        server.register("user.register", accounts::register);
        server.register("user.thirdLogin", accounts::thirdLogin);
        server.register("user.bindLogin", accounts::bindLogin);
        server.register("user.bindRegister", accounts::bindRegister);
        server.register("user.thirdBindGuest", accounts::thirdBindGuest);
        server.register("user.sendMail", accounts::sendMail);
        server.register("user.checkMailCode", accounts::checkMailCode);
        server.register("user.editPassword", accounts::editPassword);
        server.register("user.send_code_mail", accounts::sendSafeMailCode);
        server.register("user.send_bind_safemail", accounts::bindSafeMail);
        server.register("config.loginType", accounts::loginType);
        server.register("problem.feedback", accounts::feedback);
    }

    /**
     * Null when no accounts were registered for the server.
     */
    public static AccountEndpoints of(GameServer server) {
        synchronized (SERVERS) {
            return SERVERS.get(server);
        }
    }

    /** The stand-in's mailbox: the last code mailed to an address, or null when none was. */
    public synchronized String lastMailCode(String address) {
        return mailbox.get(address);
    }

    /**
     * The endpoint methods and lastMailCode are synchronized on this instance, so the private maps
     * are touched under one lock. A missing user_name finds no account and gets the same error as
     * a wrong password.
     */
    private synchronized String login(GameServer.Call call) throws JSONException {
        User user = accounts.get(call.param("user_name"));
        if (user == null || !user.password.equals(call.param("password"))) {
            return GameServer.error(CODE_INVALID_CREDENTIALS, "invalid username or password");
        }
        return loggedIn(user);
    }

    /**
     * Registering also logs in: the reply is the new user's session, just as login gives.
     */
    private synchronized String register(GameServer.Call call) throws JSONException {
        String missing = missing(call, "user_name", "password");
        if (missing != null) {
            return missing;
        }
        if (accounts.containsKey(call.param("user_name"))) {
            return GameServer.error(CODE_ACCOUNT_EXISTS, "account already exists");
        }
        return loggedIn(makeAccount(newUser(), call));
    }

    /**
     * Guest logins (open_type 4) key on guest_token; any other open_type is a third-party login
     * keyed on open_type and code_token. In both cases a user is made the first time its key is
     * seen, and the user gets a fresh token.
     */
    private synchronized String thirdLogin(GameServer.Call call) throws JSONException {
        String type = call.param("open_type");
        if (TYPE_GUEST.equals(type)) {
            String missing = missing(call, "guest_token");
            if (missing != null) {
                return missing;
            }
            User guest = guests.get(call.param("guest_token"));
            if (guest == null) {
                guest = newUser();
                guest.type = TYPE_GUEST;
                guest.userName = "guest" + guest.userId;
                guest.nickname = "Guest " + guest.userId;
                guests.put(call.param("guest_token"), guest);
            }
            return loggedIn(guest);
        }
        String missing = missing(call, "open_type", "code_token");
        if (missing != null) {
            return missing;
        }
        String key = type + ":" + call.param("code_token");
        User user = thirdUsers.get(key);
        if (user == null) {
            user = makeThirdUser(newUser(), type, key);
        }
        return loggedIn(user);
    }

    /**
     * The guest record is dropped from both guests and users, so its user_id no longer resolves,
     * and the reply is the existing account's session.
     */
    private synchronized String bindLogin(GameServer.Call call) throws JSONException {
        User guest = guestOf(call);
        if (guest == null) {
            return GameServer.error(CODE_NOT_GUEST, "no guest to bind");
        }
        User user = accounts.get(call.param("user_name"));
        if (user == null || !user.password.equals(call.param("password"))) {
            return GameServer.error(CODE_INVALID_CREDENTIALS, "invalid username or password");
        }
        // values().remove drops the guest's entry, freeing its guest_token so that device's next
        // guest login makes a new guest.
        guests.values().remove(guest);
        users.remove(guest.userId);
        return loggedIn(user);
    }

    /**
     * Unlike bindLogin, the guest record itself becomes the account and keeps its user_id; only
     * its guests entry is removed.
     */
    private synchronized String bindRegister(GameServer.Call call) throws JSONException {
        String missing = missing(call, "user_name", "password");
        if (missing != null) {
            return missing;
        }
        User guest = guestOf(call);
        if (guest == null) {
            return GameServer.error(CODE_NOT_GUEST, "no guest to bind");
        }
        if (accounts.containsKey(call.param("user_name"))) {
            return GameServer.error(CODE_ACCOUNT_EXISTS, "account already exists");
        }
        guests.values().remove(guest);
        return loggedIn(makeAccount(guest, call));
    }

    /**
     * Works like bindRegister for a third-party login: the guest keeps its user_id and is found
     * under open_type:code_token from then on. The call fails when that key already has a user.
     */
    private synchronized String thirdBindGuest(GameServer.Call call) throws JSONException {
        String missing = missing(call, "open_type", "code_token");
        if (missing != null) {
            return missing;
        }
        User guest = guestOf(call);
        if (guest == null) {
            return GameServer.error(CODE_NOT_GUEST, "no guest to bind");
        }
        String key = call.param("open_type") + ":" + call.param("code_token");
        if (thirdUsers.containsKey(key)) {
            return GameServer.error(CODE_ACCOUNT_EXISTS, "third-party account already bound");
        }
        guests.values().remove(guest);
        return loggedIn(makeThirdUser(guest, call.param("open_type"), key));
    }

    /** Password retrieval, step 1: token = Base64 of {"bind_mail": address, "sign": ...}. */
    private synchronized String sendMail(GameServer.Call call) throws JSONException {
        String missing = missing(call, "token");
        if (missing != null) {
            return missing;
        }
        String address;
        try {
            // A token that is not Base64 or not JSON counts as bad; an absent bind_mail becomes
            // "", and the address must then match an account's user name or bound mail.
            address = new JSONObject(new String(Base64.getDecoder().decode(call.param("token")),
                    StandardCharsets.UTF_8)).optString("bind_mail", "");
        } catch (IllegalArgumentException | JSONException e) {
            return GameServer.error(CODE_MISSING, "bad token");
        }
        if (userByMail(address) == null) {
            return GameServer.error(CODE_UNKNOWN_MAIL, "no account with this email");
        }
        // The token issued next maps back to the address, and checkMailCode reads that address's
        // code from the mailbox.
        mail(address);
        String codeToken = newToken();
        codeTokens.put(codeToken, address);
        return GameServer.ok(new JSONObject().put("token", codeToken).put("type", "2001"));
    }

    /** Password retrieval, step 2: the mailed code and the token of step 1. */
    private synchronized String checkMailCode(GameServer.Call call) throws JSONException {
        // A wrong code leaves the step-one token in place, so the client can retry with it; a
        // right code consumes both the token and the code.
        String address = codeTokens.get(call.param("token"));
        String code = address == null ? null : mailbox.get(address);
        if (code == null || !code.equals(call.param("code"))) {
            return GameServer.error(CODE_WRONG_CODE, "wrong verification code");
        }
        codeTokens.remove(call.param("token"));
        mailbox.remove(address);
        String editToken = newToken();
        // userByMail is run again here, so the edit token names whichever account matches the
        // address at this moment.
        editTokens.put(editToken, userByMail(address));
        return GameServer.ok(new JSONObject().put("token", editToken).put("type", "2002"));
    }

    /** Password retrieval, step 3: the new password (md5) and the token of step 2. */
    private synchronized String editPassword(GameServer.Call call) throws JSONException {
        String missing = missing(call, "password", "token");
        if (missing != null) {
            return missing;
        }
        // remove makes each edit token single-use; the password is stored exactly as sent.
        User user = editTokens.remove(call.param("token"));
        if (user == null) {
            return GameServer.error(CODE_INVALID_SESSION, "invalid token");
        }
        user.password = call.param("password");
        return GameServer.ok(new JSONObject().put("token", "").put("type", "2003"));
    }

    /** Security mail, step 1: the logged-in user asks for a code at the address to bind. */
    private synchronized String sendSafeMailCode(GameServer.Call call) throws JSONException {
        // bind_mail is checked before the session, so a call lacking both reports the missing
        // address.
        String missing = missing(call, "bind_mail");
        if (missing != null) {
            return missing;
        }
        if (sessionUser(call) == null) {
            return GameServer.error(CODE_INVALID_SESSION, "invalid session");
        }
        // Shares the mailbox with password retrieval, so this overwrites any pending retrieval
        // code for the same address.
        mail(call.param("bind_mail"));
        return GameServer.ok(new JSONObject().put("type", "2004"));
    }

    /** Security mail, step 2: the address and its mailed code bind the address to the user. */
    private synchronized String bindSafeMail(GameServer.Call call) throws JSONException {
        User user = sessionUser(call);
        if (user == null) {
            return GameServer.error(CODE_INVALID_SESSION, "invalid session");
        }
        String address = call.param("bind_mail");
        // A missing bind_mail finds no code and gets the wrong-code error. The address binds to
        // whoever holds the current token.
        String code = address == null ? null : mailbox.get(address);
        if (code == null || !code.equals(call.param("code"))) {
            return GameServer.error(CODE_WRONG_CODE, "wrong verification code");
        }
        mailbox.remove(address);
        // From now on userByMail finds this user by this address, but only if the user is an
        // account.
        user.bindMail = address;
        return GameServer.ok(new JSONObject().put("type", "2005"));
    }

    private synchronized String loginType(GameServer.Call call) throws JSONException {
        // Sends each login type's current setting, so a test can switch one off by putting 0 in
        // loginTypes.
        return GameServer.ok(new JSONObject().put("login_type_data", new JSONObject(loginTypes)));
    }

    private synchronized String feedback(GameServer.Call call) throws JSONException {
        String missing = missing(call, "problem_content");
        if (missing != null) {
            return missing;
        }
        // user_id and email are optional; String.valueOf stores an absent one as the string
        // "null".
        feedbacks.add(new JSONObject()
                .put("user_id", String.valueOf(call.param("user_id")))
                .put("email", String.valueOf(call.param("email")))
                .put("problem_content", call.param("problem_content")));
        // count is the total stored so far; for example, the third feedback answers 3.
        return GameServer.ok(new JSONObject().put("count", feedbacks.size()));
    }

    /**
     * Puts the id in users at once; the caller fills in the type and names.
     */
    private User newUser() {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        users.put(user.userId, user);
        return user;
    }

    /**
     * Also used by bindRegister on a guest: the same record gets type 1, and its nickname is reset
     * to the user name.
     */
    private User makeAccount(User user, GameServer.Call call) {
        user.type = TYPE_ACCOUNT;
        user.userName = call.param("user_name");
        user.password = call.param("password");
        user.nickname = user.userName;
        accounts.put(user.userName, user);
        return user;
    }

    /**
     * userName and nickname follow the id; for example, user 10002 becomes third10002 and "Player
     * 10002".
     */
    private User makeThirdUser(User user, String type, String key) {
        user.type = type;
        user.userName = "third" + user.userId;
        user.nickname = "Player " + user.userId;
        thirdUsers.put(key, user);
        return user;
    }

    /** The guest named by the call's user_id, or null when that user is not a guest. */
    private User guestOf(GameServer.Call call) {
        User user = users.get(call.param("user_id"));
        // A bound guest is no longer in guests, so it fails here even while it is still in users.
        return user != null && guests.containsValue(user) ? user : null;
    }

    /** The user whose user_id and current token the call carries, or null. */
    private User sessionUser(GameServer.Call call) {
        User user = users.get(call.param("user_id"));
        // The token must match the one from the user's latest login.
        return user != null && user.token != null && user.token.equals(call.param("token")) ? user : null;
    }

    /**
     * Only accounts are searched, matching either the user name or the bound mail; the first match
     * in map iteration order wins.
     */
    private User userByMail(String address) {
        for (User user : accounts.values()) {
            if (address.equals(user.userName) || address.equals(user.bindMail)) {
                return user;
            }
        }
        return null;
    }

    private void mail(String address) {
        // Uniform over 0 to 999999 and zero-padded; for example, 4217 becomes "004217".
        mailbox.put(address, String.format("%06d", random.nextInt(1000000)));
    }

    private String newToken() {
        // 32 hex characters: the UUID without its four hyphens.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String loggedIn(User user) throws JSONException {
        // Each login replaces the token, ending the previous session as far as sessionUser is
        // concerned.
        user.token = newToken();
        return GameServer.ok(new JSONObject()
                .put("user_id", user.userId)
                .put("token", user.token)
                .put("user_type", user.type)
                .put("user_name", user.userName)
                .put("nick_name", user.nickname)
                .put("bind_mail", user.bindMail));
    }

    /**
     * Gives a ready error envelope for the first absent or empty parameter, or null when all are
     * present, so callers return it as is whenever it is not null.
     */
    private static String missing(GameServer.Call call, String... names) throws JSONException {
        String name = call.missing(names);
        return name == null ? null : GameServer.error(CODE_MISSING, "missing " + name);
    }
}
