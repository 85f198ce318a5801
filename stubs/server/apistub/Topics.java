/*
 * Answers topic requests by registering one handler per path on the ApiServer in register; each
 * handler reads the request's parameters, finds the topic record in the shared Store (topicId
 * accepts "tid", "topic" or "topic_id"), checks manager rights where needed with needManager, and
 * then changes the record or the user-to-topic links. Single topics go out through topic(), which
 * works on a deep copy, strips manager_id, core_members and editor_pick, and adds the viewer's
 * followed and favourite flags, the counts and up to six followers. Most directory lists start
 * from hottest (newest first, then stably re-sorted by follower count, highest first), filter that
 * list, map each entry through topics() and page the result with ApiServer.page.
 */
package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Server stand-in, topics area: create, get, update, follow and unfollow, favourites, visits, the creating
 * quota, join requests of private topics and their approval, followers, core members (titles, order) and
 * removing members, the topic directories (newest, hot, editor picks, certified, by category or attribute,
 * by phone, search), the home list (the followed topics, favourites first) and the counts; a private
 * topic's posts are for its members (to others its timelines hold none, checked by the posts area). Paths are added in
 * {@link #register} (see {@link ApiServer} for how).
 *
 * Records: "topic" (its creator under "manager_id"; "core_members": [{"user": id, "title": ..}] in order;
 * "editor_pick", "certified", "attribute" and "categories" as seeded), "topic_application" (topic, user,
 * description, state pending/confirmed/rejected), "topic_invite". Links: "topic_follow" user -> topic,
 * "topic_favorite" user -> topic, "topic_visit" user -> topic.
 */
final class Topics {

    /** Topics one user may create. */
    static final int CREATING_QUOTA = 3;
    // Codes as the app's ErrorCodeTable reads them: 60001 and 60007 carry its meanings; the others are
    // codes it has no entry for (it shows its general message), none taken by another meaning.
    /** No such topic. */
    static final int ERR_TOPIC_NOT_FOUND = 60001;
    /** The topic is private: its posts are for members, and it takes members by request. */
    static final int ERR_PRIVATE = 60007;
    /** The topic needs a request that its manager approves: follow refused. */
    static final int ERR_NEED_APPLY = ERR_PRIVATE;
    /** Only the topic's manager may do this. */
    static final int ERR_NOT_MANAGER = 60002;
    /** A topic of that title exists. */
    static final int ERR_TITLE_TAKEN = 60003;
    /** No creating quota left. */
    static final int ERR_NO_QUOTA = 60004;
    /** The manager cannot leave or be removed from the topic. */
    static final int ERR_MANAGER_STAYS = 60005;

    private Topics() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;

        s.route("/topic/get", req -> {
            Long me = req.meOrNull();
            if (req.has("title")) {
                JsonObject t = byTitle(st, req.str("title"));
                if (t == null) {
                    throw new ApiError(ERR_TOPIC_NOT_FOUND, "topic " + req.str("title") + " not found");
                }
                return topic(s, t, me);
            }
            JsonObject t = st.get("topic", topicId(req));
            if (t == null) {
                throw new ApiError(ERR_TOPIC_NOT_FOUND, "no topic " + topicId(req));
            }
            return topic(s, t, me);
        });

        s.route("/topic/creating_quota", req -> ApiServer.obj("quota", quota(st, req.me())));

        s.route("/topic/create", req -> {
            long me = req.me();
            String title = req.need("title").trim();
            if (byTitle(st, title) != null) {
                throw new ApiError(ERR_TITLE_TAKEN, "topic title already used");
            }
            if (quota(st, me) <= 0) {
                throw new ApiError(ERR_NO_QUOTA, "no topic creating quota left");
            }
            JsonObject t = new JsonObject();
            t.addProperty("title", title);
            t.addProperty("description", req.str("description", ""));
            t.addProperty("index_url", req.str("index_image", req.str("image")));
            t.addProperty("color", req.str("color"));
            t.addProperty("is_private", flag(req.str("private")));
            t.addProperty("apply_to_follow", flag(req.str("apply_to_follow")));
            JsonArray categories = new JsonArray();
            if (req.has("category")) {
                categories.add(req.str("category"));
            }
            t.add("categories", categories);
            t.addProperty("manager_id", me);
            t.add("core_members", new JsonArray());
            st.insert("topic", t);
            st.link("topic_follow", me, t.get("id").getAsLong());
            return topic(s, t, me);
        });

        s.route("/topic/update", req -> {
            long me = req.me();
            JsonObject t = st.need("topic", topicId(req));
            needManager(t, me);
            if (req.params.containsKey("image") && req.has("image")) {
                t.addProperty("index_url", req.str("image"));
            }
            if (req.params.containsKey("description")) {
                t.addProperty("description", req.str("description"));
            }
            if (req.has("color")) {
                t.addProperty("color", req.str("color"));
            }
            if (req.params.containsKey("link")) {
                t.addProperty("hyperlink_title", req.str("link_title"));
                t.addProperty("hyperlink_url", req.str("link"));
            }
            if (req.has("require_apply")) {
                t.addProperty("apply_to_follow", flag(req.str("require_apply")));
            }
            return ApiServer.result(true);
        });

        s.route("/topic/follow", req -> {
            long me = req.me();
            JsonObject t = st.need("topic", topicId(req));
            if (bool(t, "apply_to_follow") && !isManager(t, me)) {
                throw new ApiError(ERR_NEED_APPLY, "this topic takes members by request");
            }
            st.link("topic_follow", me, id(t));
            return ApiServer.result(true);
        });

        s.route("/topic/unfollow", req -> {
            long me = req.me();
            JsonObject t = st.need("topic", topicId(req));
            if (isManager(t, me)) {
                throw new ApiError(ERR_MANAGER_STAYS, "the manager cannot leave the topic");
            }
            removeMember(st, t, me);
            return ApiServer.result(true);
        });

        s.route("/topic/stick", req -> {
            st.link("topic_stick", req.me(), id(st.need("topic", topicId(req))));
            return ApiServer.result(true);
        });

        s.route("/topic/unstick", req -> {
            st.unlink("topic_stick", req.me(), id(st.need("topic", topicId(req))));
            return ApiServer.result(true);
        });

        s.route("/topic/visit", req -> {
            st.link("topic_visit", req.me(), id(st.need("topic", topicId(req))));
            return ApiServer.result(true);
        });

        s.route("/topic/favorite/add", req -> {
            st.link("topic_favorite", req.me(), id(st.need("topic", topicId(req))));
            return ApiServer.result(true);
        });

        s.route("/topic/favorite/remove", req -> {
            st.unlink("topic_favorite", req.me(), id(st.need("topic", topicId(req))));
            return ApiServer.result(true);
        });

        s.route("/topic/apply_follow", req -> {
            long me = req.me();
            JsonObject t = st.need("topic", topicId(req));
            if (st.linked("topic_follow", me, id(t))) {
                return ApiServer.result(false);
            }
            JsonObject a = pendingApplication(st, id(t), me);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("topic", id(t));
                a.addProperty("user", me);
                a.addProperty("state", "pending");
                st.insert("topic_application", a);
            }
            a.addProperty("description", req.str("description", ""));
            return ApiServer.result(true);
        });

        s.route("/topic/application/list", req -> {
            long me = req.me();
            JsonObject t = st.need("topic", topicId(req));
            needManager(t, me);
            List<JsonElement> items = new ArrayList<JsonElement>();
            for (JsonObject a : st.newestFirst("topic_application")) {
                if (a.get("topic").getAsLong() == id(t) && "pending".equals(Accounts.str(a, "state"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.get("id").getAsLong());
                    o.add("user", Accounts.user(s, a.get("user").getAsLong(), me));
                    o.addProperty("description", Accounts.str(a, "description"));
                    o.addProperty("create_time", a.get("create_time").getAsLong());
                    items.add(o);
                }
            }
            return s.page(req, "applications", items);
        });

        s.route("/topic/application/confirm", req -> decide(s, req, true));
        s.route("/topic/application/reject", req -> decide(s, req, false));

        s.route("/topic/followers", req -> {
            JsonObject t = st.need("topic", topicId(req));
            return s.page(req, "users", users(s, followers(st, t), req.meOrNull()));
        });

        s.route("/search/user_in_topic", req -> {
            JsonObject t = st.need("topic", topicId(req));
            String q = req.str("query", "");
            List<Long> found = new ArrayList<Long>();
            for (long uid : followers(st, t)) {
                String nick = Accounts.str(st.get("user", uid), "nickname");
                if (nick != null && nick.contains(q)) {
                    found.add(uid);
                }
            }
            return s.page(req, "users", users(s, found, req.meOrNull()));
        });

        // core members: the manager first, then the others in their order, each with its title
        s.route("/topic/core_member/list", req -> {
            JsonObject t = st.need("topic", topicId(req));
            JsonArray out = new JsonArray();
            Long me = req.meOrNull();
            JsonObject manager = Accounts.user(s, t.get("manager_id").getAsLong(), me);
            manager.addProperty("topic_title", "领主");
            out.add(manager);
            for (JsonElement e : t.getAsJsonArray("core_members")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject u = Accounts.user(s, m.get("user").getAsLong(), me);
                u.addProperty("topic_title", Accounts.str(m, "title"));
                out.add(u);
            }
            return out;
        });

        s.route("/topic/core_member/add", req -> {
            JsonObject t = st.need("topic", topicId(req));
            needManager(t, req.me());
            long uid = req.num("user", -1);
            st.need("user", uid);
            if (!st.linked("topic_follow", uid, id(t))) {
                throw new ApiError(Store.ERR_PARAM, "user is not a member of the topic");
            }
            if (core(t, uid) == null && !isManager(t, uid)) {
                JsonObject m = new JsonObject();
                m.addProperty("user", uid);
                m.addProperty("title", req.str("title", ""));
                t.getAsJsonArray("core_members").add(m);
            }
            return ApiServer.result(true);
        });

        s.route("/topic/core_member/remove", req -> {
            JsonObject t = st.need("topic", topicId(req));
            needManager(t, req.me());
            JsonObject m = core(t, req.num("user", -1));
            if (m != null) {
                t.getAsJsonArray("core_members").remove(m);
            }
            return ApiServer.result(m != null);
        });

        s.route("/topic/core_member/update_title", req -> {
            JsonObject t = st.need("topic", topicId(req));
            needManager(t, req.me());
            JsonObject m = core(t, req.num("user", -1));
            if (m == null) {
                throw new ApiError(Store.ERR_NOT_FOUND, "not a core member");
            }
            m.addProperty("title", req.str("title", ""));
            return ApiServer.result(true);
        });

        // ordered_users: the core members' ids joined by commas, in their new order
        s.route("/topic/core_member/order", req -> {
            JsonObject t = st.need("topic", topicId(req));
            needManager(t, req.me());
            JsonArray old = t.getAsJsonArray("core_members");
            JsonArray sorted = new JsonArray();
            for (String part : req.need("ordered_users").split(",")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                JsonObject m = core(t, Long.parseLong(part.trim()));
                if (m != null && !sorted.contains(m)) {
                    sorted.add(m);
                }
            }
            for (JsonElement e : old) {
                if (!sorted.contains(e)) {
                    sorted.add(e);
                }
            }
            t.add("core_members", sorted);
            return ApiServer.result(true);
        });

        s.route("/topic/kickout", req -> {
            JsonObject t = st.need("topic", topicId(req));
            needManager(t, req.me());
            long uid = req.num("user", -1);
            if (isManager(t, uid)) {
                throw new ApiError(ERR_MANAGER_STAYS, "the manager cannot be removed");
            }
            removeMember(st, t, uid);
            return ApiServer.result(true);
        });

        // A: invite friends (uids joined by commas) to a topic; each invitation is kept
        s.route("/topic/invite", req -> {
            long me = req.me();
            JsonObject t = st.need("topic", topicId(req));
            int n = 0;
            for (String part : req.str("uids", "").split(",")) {
                if (!part.trim().isEmpty()) {
                    JsonObject inv = new JsonObject();
                    inv.addProperty("topic", id(t));
                    inv.addProperty("from", me);
                    inv.addProperty("to", Long.parseLong(part.trim()));
                    st.insert("topic_invite", inv);
                    n++;
                }
            }
            return ApiServer.result(n > 0);
        });

        // ---- lists ----

        s.route("/topic/newests", req -> s.page(req, "topics", topics(s, st.newestFirst("topic"), req)));
        s.route("/topic/hotests", req -> s.page(req, "topics", topics(s, hottest(st), req)));
        s.route("/recommendation/topics/hot", req -> s.page(req, "topics", topics(s, hottest(st), req)));

        s.route("/topic/followees", req -> {
            long uid = req.has("uid") ? req.num("uid", -1) : req.me();
            return s.page(req, "topics", topics(s, byIds(st, st.targets("topic_follow", uid)), req));
        });

        // the home list: the user's followed topics, the signed-in user's favourites among them first
        s.route("/topic/favorite/list", req -> {
            long uid = req.has("uid") ? req.num("uid", -1) : req.me();
            List<JsonObject> followed = byIds(st, st.targets("topic_follow", uid));
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject t : followed) {
                if (st.linked("topic_favorite", req.me(), id(t))) {
                    out.add(t);
                }
            }
            for (JsonObject t : followed) {
                if (!out.contains(t)) {
                    out.add(t);
                }
            }
            return s.page(req, "topics", topics(s, out, req));
        });

        s.route("/topic/created_by_me", req -> {
            long me = req.me();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject t : st.newestFirst("topic")) {
                if (isManager(t, me)) {
                    mine.add(t);
                }
            }
            return s.page(req, "topics", topics(s, mine, req));
        });

        s.route("/topic/managed_by", req -> {
            long uid = req.has("uid") ? req.num("uid", -1) : req.me();
            List<JsonObject> managed = new ArrayList<JsonObject>();
            for (JsonObject t : st.newestFirst("topic")) {
                if (isManager(t, uid) || core(t, uid) != null) {
                    managed.add(t);
                }
            }
            return s.page(req, "topics", topics(s, managed, req));
        });

        s.route("/topic/certified/list", req -> s.page(req, "topics", topics(s, flagged(st, "certified"), req)));
        s.route("/recommendation/topics/editor", req ->
                s.page(req, "topics", topics(s, flagged(st, "editor_pick"), req)));

        // by category (list_by_hot?category=) or by any field the directory names (?attribute=, ?category=)
        s.route("/recommendation/topics/list_by_hot", req -> s.page(req, "topics", topics(s, matching(st, req), req)));
        s.route("/recommendation/topics/list", req -> s.page(req, "topics", topics(s, matching(st, req), req)));
        // the directory by one field: /topic/attribute/list?attribute=, /topic/category/list?category=
        s.route("/topic/attribute/list", req -> s.page(req, "topics", topics(s, matching(st, req), req)));
        s.route("/topic/category/list", req -> s.page(req, "topics", topics(s, matching(st, req), req)));

        s.route("/search/topic", req -> s.page(req, "topics", topics(s, search(st, req.str("query", "")), req)));
        s.route("/topic/search", req -> s.page(req, "topics", topics(s, search(st, req.str("keyword", "")), req)));

        // topics created by the people whose phones are given (comma separated)
        s.route("/social/topic/find_by_phone", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (String phone : req.str("phones", "").split(",")) {
                Long uid = st.phones.get(Store.phoneKey(null, phone.trim()));
                if (uid == null) {
                    continue;
                }
                for (JsonObject t : st.newestFirst("topic")) {
                    if (isManager(t, uid) && !found.contains(t)) {
                        found.add(t);
                    }
                }
            }
            return ApiServer.obj("topics", toArray(topics(s, found, req)));
        });

        // the signed-in user's followed topics
        s.route("/topic/count", req -> ApiServer.obj("count", st.targets("topic_follow", req.me()).size()));
    }

    // ---- rules ----

    /** A private topic's posts are closed to those who do not follow it: their timelines hold no posts. */
    static boolean member(Store st, long tid, Long viewer) {
        JsonObject t = st.get("topic", tid);
        return t == null || !bool(t, "is_private") || (viewer != null && st.linked("topic_follow", viewer, tid));
    }

    /** Topics one may still create: the quota less the topics one manages. */
    static int quota(Store st, long uid) {
        int created = 0;
        for (JsonObject t : st.table("topic").values()) {
            if (isManager(t, uid)) {
                created++;
            }
        }
        return Math.max(0, CREATING_QUOTA - created);
    }

    private static Object decide(ApiServer s, Req req, boolean confirm) throws ApiError {
        Store st = s.store;
        JsonObject t = st.need("topic", topicId(req));
        needManager(t, req.me());
        long applicant = req.num("applicant", -1);
        JsonObject a = pendingApplication(st, id(t), applicant);
        if (a == null) {
            throw new ApiError(Store.ERR_NOT_FOUND, "no pending request of user " + applicant);
        }
        a.addProperty("state", confirm ? "confirmed" : "rejected");
        if (confirm) {
            st.link("topic_follow", applicant, id(t));
        }
        return ApiServer.result(true);
    }

    private static JsonObject pendingApplication(Store st, long tid, long uid) {
        for (JsonObject a : st.table("topic_application").values()) {
            if (a.get("topic").getAsLong() == tid && a.get("user").getAsLong() == uid
                    && "pending".equals(Accounts.str(a, "state"))) {
                return a;
            }
        }
        return null;
    }

    private static void removeMember(Store st, JsonObject t, long uid) {
        st.unlink("topic_follow", uid, id(t));
        st.unlink("topic_favorite", uid, id(t));
        JsonObject m = core(t, uid);
        if (m != null) {
            t.getAsJsonArray("core_members").remove(m);
        }
    }

    static boolean isManager(JsonObject t, long uid) {
        return t.get("manager_id").getAsLong() == uid;
    }

    private static void needManager(JsonObject t, long uid) throws ApiError {
        if (!isManager(t, uid)) {
            throw new ApiError(ERR_NOT_MANAGER, "only the topic's manager may do this");
        }
    }

    private static JsonObject core(JsonObject t, long uid) {
        for (JsonElement e : t.getAsJsonArray("core_members")) {
            if (e.getAsJsonObject().get("user").getAsLong() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The topic's id from "tid" (A) or "topic" (B). */
    private static long topicId(Req req) throws ApiError {
        long id = req.num("tid", req.num("topic", req.num("topic_id", -1)));
        if (id < 0) {
            throw new ApiError(Store.ERR_PARAM, "missing parameter tid");
        }
        return id;
    }

    private static boolean flag(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static long id(JsonObject t) {
        return t.get("id").getAsLong();
    }

    private static JsonObject byTitle(Store st, String title) {
        for (JsonObject t : st.table("topic").values()) {
            if (title != null && title.equals(Accounts.str(t, "title"))) {
                return t;
            }
        }
        return null;
    }

    /** The users who follow the topic. */
    private static List<Long> followers(Store st, JsonObject t) {
        List<Long> out = st.sources("topic_follow", id(t));
        Collections.reverse(out);
        return out;
    }

    private static List<JsonObject> byIds(Store st, List<Long> ids) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (long id : ids) {
            JsonObject t = st.get("topic", id);
            if (t != null) {
                out.add(t);
            }
        }
        return out;
    }

    private static List<JsonObject> hottest(final Store st) {
        List<JsonObject> all = st.newestFirst("topic");
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return st.sources("topic_follow", id(b)).size() - st.sources("topic_follow", id(a)).size();
            }
        });
        return all;
    }

    private static List<JsonObject> flagged(Store st, String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : hottest(st)) {
            if (bool(t, key)) {
                out.add(t);
            }
        }
        return out;
    }

    /** The six attributes a topic may have, by the keys the directories ask with. */
    private static final String[][] ATTRIBUTES = {{"meng", "萌"}, {"ran", "燃"}, {"zhai", "宅"}, {"ao", "傲"},
            {"jian", "贱"}, {"fu", "腐"}};

    /** The attribute a key names ("meng" is "萌"); any other value stands for itself. */
    private static String attribute(String key) {
        for (String[] a : ATTRIBUTES) {
            if (a[0].equals(key)) {
                return a[1];
            }
        }
        return key;
    }

    /** Topics whose attribute or one of whose categories equals the parameter given. */
    private static List<JsonObject> matching(Store st, Req req) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : hottest(st)) {
            boolean ok = true;
            if (req.has("attribute")) {
                ok = attribute(req.str("attribute")).equals(Accounts.str(t, "attribute"));
            }
            if (ok && req.has("category")) {
                ok = t.has("categories") && t.getAsJsonArray("categories").contains(new JsonPrimitive(req.str("category")));
            }
            if (ok) {
                out.add(t);
            }
        }
        return out;
    }

    private static List<JsonObject> search(Store st, String q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : hottest(st)) {
            String title = Accounts.str(t, "title");
            if (title != null && title.contains(q)) {
                out.add(t);
            }
        }
        return out;
    }

    // ---- answers ----

    /** The topic as the answers carry it (LZTopic), seen by the viewer. */
    static JsonObject topic(ApiServer s, JsonObject t, Long viewer) {
        Store st = s.store;
        JsonObject o = t.deepCopy();
        long tid = id(t);
        o.remove("manager_id");
        o.remove("core_members");
        o.remove("editor_pick");
        o.add("manager", Accounts.user(s, t.get("manager_id").getAsLong(), viewer));
        List<Long> followers = followers(st, t);
        o.addProperty("followed", viewer != null && st.linked("topic_follow", viewer, tid));
        o.addProperty("my_favorite", viewer != null && st.linked("topic_favorite", viewer, tid));
        o.addProperty("followers_count", followers.size());
        o.addProperty("posts_count", postsCount(st, tid));
        JsonArray newest = new JsonArray();
        for (int i = 0; i < followers.size() && i < 6; i++) {
            newest.add(Accounts.user(s, followers.get(i), viewer));
        }
        o.add("newest_followers", newest);
        return o;
    }

    /** Posts whose "topic_id" (or "tid") is the topic. */
    private static int postsCount(Store st, long tid) {
        int n = 0;
        for (Map.Entry<Long, JsonObject> e : st.table("post").entrySet()) {
            JsonElement t = e.getValue().has("topic_id") ? e.getValue().get("topic_id") : e.getValue().get("tid");
            if (t != null && !t.isJsonNull() && t.getAsLong() == tid) {
                n++;
            }
        }
        return n;
    }

    private static List<JsonElement> topics(ApiServer s, List<JsonObject> ts, Req req) {
        Long me = req.meOrNull();
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject t : ts) {
            out.add(topic(s, t, me));
        }
        return out;
    }

    private static List<JsonElement> users(ApiServer s, List<Long> ids, Long viewer) {
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (long uid : ids) {
            out.add(Accounts.user(s, uid, viewer));
        }
        return out;
    }

    private static JsonArray toArray(List<JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }
}
