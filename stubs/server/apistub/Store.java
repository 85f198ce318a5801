package apistub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server stand-in's memory (see {@link ApiServer}): records by kind ("user", "post", "topic", ...) as
 * the JSON objects the answers carry, one id counter per kind, links between ids by relation ("follow":
 * follower -> followee, "like_post": user -> post, ...), and the account secrets (passwords, tokens, SMS
 * codes) that no answer shows. A record that belongs to a user keeps its id as "user_id" (answers show the
 * user through Accounts.user). Handlers run one at a time under the store's lock; a test that seeds or
 * reads it while the app runs synchronises on it too.
 */
public final class Store {

    // error codes the answers use (the app tests 20201 and 20009 itself)
    public static final int ERR_PARAM = 10001;
    public static final int ERR_NOT_FOUND = 10002;
    public static final int ERR_SERVER = 10500;
    public static final int ERR_WRONG_PASSWORD = 20001;
    public static final int ERR_PHONE_UNKNOWN = 20002;
    public static final int ERR_PHONE_TAKEN = 20003;
    public static final int ERR_NICKNAME_TAKEN = 20004;
    public static final int ERR_WRONG_CODE = 20005;
    public static final int ERR_NO_PHONE = 20009;
    public static final int ERR_RELOGIN = 20201;

    /** Seconds a token lasts (the app stores it as expire_in). */
    public static final long TOKEN_LIFETIME = 30L * 24 * 3600;

    private final Map<String, Long> counters = new HashMap<String, Long>();
    private final Map<String, Map<Long, JsonObject>> tables = new HashMap<String, Map<Long, JsonObject>>();
    private final Map<String, Map<Long, Set<Long>>> links = new HashMap<String, Map<Long, Set<Long>>>();

    /** Account secrets by user id: phone (area code + number), password. */
    public final Map<Long, String> passwords = new HashMap<Long, String>();
    public final Map<String, Long> phones = new HashMap<String, Long>();
    /** access_token -> user id, and when it ends (seconds). */
    public final Map<String, Long> tokens = new HashMap<String, Long>();
    public final Map<String, Long> tokenEnds = new HashMap<String, Long>();
    /** The last SMS code sent to each phone ("86" + number): the SMS as delivered, and the codes not yet used. */
    public final Map<String, String> smsSent = new HashMap<String, String>();
    public final Map<String, String> smsCodes = new HashMap<String, String>();

    public synchronized long nextId(String kind) {
        Long n = counters.get(kind);
        long id = n == null ? 1 : n + 1;
        counters.put(kind, id);
        return id;
    }

    /** The records of a kind by id, oldest first (live map). */
    public synchronized Map<Long, JsonObject> table(String kind) {
        Map<Long, JsonObject> t = tables.get(kind);
        if (t == null) {
            t = new LinkedHashMap<Long, JsonObject>();
            tables.put(kind, t);
        }
        return t;
    }

    /** Gives the record the next id of its kind ("id"), and the current time ("create_time", seconds). */
    public synchronized JsonObject insert(String kind, JsonObject rec) {
        long id = nextId(kind);
        rec.addProperty("id", id);
        if (!rec.has("create_time")) {
            rec.addProperty("create_time", now());
        }
        table(kind).put(id, rec);
        return rec;
    }

    public synchronized JsonObject get(String kind, long id) {
        return table(kind).get(id);
    }

    /** The record, or error 10002. */
    public synchronized JsonObject need(String kind, long id) throws ApiServer.ApiError {
        JsonObject o = get(kind, id);
        if (o == null) {
            throw new ApiServer.ApiError(ERR_NOT_FOUND, kind + " " + id + " not found");
        }
        return o;
    }

    /** Records of a kind, newest first. */
    public synchronized List<JsonObject> newestFirst(String kind) {
        List<JsonObject> all = new ArrayList<JsonObject>(table(kind).values());
        java.util.Collections.reverse(all);
        return all;
    }

    // ---- links ----

    private Map<Long, Set<Long>> rel(String relation) {
        Map<Long, Set<Long>> m = links.get(relation);
        if (m == null) {
            m = new HashMap<Long, Set<Long>>();
            links.put(relation, m);
        }
        return m;
    }

    /** Adds from -> to; false when it was there. */
    public synchronized boolean link(String relation, long from, long to) {
        Set<Long> s = rel(relation).get(from);
        if (s == null) {
            s = new LinkedHashSet<Long>();
            rel(relation).put(from, s);
        }
        return s.add(to);
    }

    public synchronized boolean unlink(String relation, long from, long to) {
        Set<Long> s = rel(relation).get(from);
        return s != null && s.remove(to);
    }

    public synchronized boolean linked(String relation, long from, long to) {
        Set<Long> s = rel(relation).get(from);
        return s != null && s.contains(to);
    }

    /** What from links to, newest first. */
    public synchronized List<Long> targets(String relation, long from) {
        Set<Long> s = rel(relation).get(from);
        List<Long> out = s == null ? new ArrayList<Long>() : new ArrayList<Long>(s);
        java.util.Collections.reverse(out);
        return out;
    }

    /** Who links to to. */
    public synchronized List<Long> sources(String relation, long to) {
        List<Long> out = new ArrayList<Long>();
        for (Map.Entry<Long, Set<Long>> e : rel(relation).entrySet()) {
            if (e.getValue().contains(to)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    // ---- accounts ----

    public static String phoneKey(String areaCode, String phone) {
        return (areaCode == null || areaCode.isEmpty() ? "86" : areaCode) + phone;
    }

    /** A new account with its public user record; phone may be null (accounts of the social sign-ins). */
    public synchronized JsonObject createUser(String areaCode, String phone, String password, String nickname) {
        JsonObject u = new JsonObject();
        u.addProperty("nickname", nickname);
        u.addProperty("avatar_url", (String) null);
        u.addProperty("gender", "");
        u.addProperty("signature", "");
        u.addProperty("level", 1);
        insert("user", u);
        long id = u.get("id").getAsLong();
        if (phone != null) {
            phones.put(phoneKey(areaCode, phone), id);
            u.addProperty("phone", phone);
        }
        if (password != null) {
            passwords.put(id, password);
        }
        return u;
    }

    /** A new access token for the user. */
    public synchronized String issueToken(long uid) {
        String token = "tok" + uid + "x" + nextId("token") + "x" + Long.toHexString(System.nanoTime());
        tokens.put(token, uid);
        tokenEnds.put(token, now() + TOKEN_LIFETIME);
        return token;
    }

    public synchronized Long userForToken(String token) {
        Long uid = token == null ? null : tokens.get(token);
        if (uid == null || tokenEnds.get(token) < now()) {
            return null;
        }
        return uid;
    }

    /** The last SMS code sent to the phone (area code "86"), or null: what a test reads as the SMS. */
    public synchronized String lastSmsCode(String phone) {
        return smsSent.get(phoneKey("86", phone));
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
