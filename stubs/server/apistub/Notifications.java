package apistub;

import apistub.ApiServer.Req;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Server stand-in, notifications (events, likes, official, unread counts, push settings) area. Paths are
 * added in {@link #register} (see {@link ApiServer} for how).
 *
 * The notifications are not stored: each answer is worked out from what the other areas stored. Events
 * (LZNotification) of a user: "commented" (a comment on one of the user's posts, or a reply to one of the
 * user's comments), "mention" (a post or comment of someone else naming "@nickname"), and the topic
 * affairs ("topic_apply" for a request to join a topic the user manages, "topic_apply_confirm" /
 * "topic_apply_reject" for the user's own requests). Likes: one entry a like on the user's posts.
 * Officials: records "official" {from (user id), message, image, url, time} (seeded; no path makes them).
 * Records "notification_seen" (by user id): {likes, officials, followees} counts the user has seen, which
 * the unread counts are measured from; reading the list marks its kind seen.
 * Records "push_setting" (by user id): the user's push settings, as sent. Records "measurement_event"
 * {event, ids, user_id}: the views the app reports under /measurement/event/ (an official article opened).
 */
final class Notifications {

    private Notifications() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;

        s.route("/notification/event", req -> {
            long me = req.me();
            return s.page(req, "notifications", events(s, me, req.str("type", "")));
        });

        s.route("/notification/like", req -> {
            long me = req.me();
            List<JsonElement> likes = likes(s, me);
            seen(st, me).addProperty("likes", likes.size());
            return s.page(req, "notifications", likes);
        });

        s.route("/notification/official", req -> {
            long me = req.me();
            List<JsonElement> items = officials(s, me);
            seen(st, me).addProperty("officials", items.size());
            return s.page(req, "notifications", items);
        });

        s.route("/notification/unread_count", req -> {
            long me = req.me();
            JsonObject seen = seen(st, me);
            List<JsonElement> likes = likes(s, me);
            List<JsonElement> officials = officials(s, me);
            int followers = st.sources("follow", me).size();
            JsonObject o = new JsonObject();
            o.addProperty("likes", String.valueOf(Math.max(0, likes.size() - seen.get("likes").getAsInt())));
            o.addProperty("officials", String.valueOf(Math.max(0, officials.size() - seen.get("officials").getAsInt())));
            o.addProperty("followees", Math.max(0, followers - seen.get("followees").getAsInt()));
            if (!likes.isEmpty()) {
                o.add("last_liker", likes.get(0).getAsJsonObject().get("liker"));
            }
            if (!officials.isEmpty()) {
                o.add("last_official", officials.get(0));
            }
            return o;
        });

        // views and shares the app reports, e.g. /measurement/event/official_notification/<id>: kept as
        // records "measurement_event" {event, ids, user_id}
        s.routePrefix("/measurement/event/", req -> {
            String[] parts = req.path.substring("/measurement/event/".length()).split("/");
            JsonObject e = new JsonObject();
            e.addProperty("event", parts[0]);
            com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
            for (int i = 1; i < parts.length; i++) {
                ids.add(parts[i]);
            }
            e.add("ids", ids);
            Long me = req.meOrNull();
            if (me != null) {
                e.addProperty("user_id", me);
            }
            st.insert("measurement_event", e);
            return ApiServer.result(true);
        });

        // as PushSet reads it: the no-disturb window (sent as no_disturb, nd_from, nd_to) as no_disturb {from, to}, only when on
        s.route("/notification/push/setting", req -> {
            JsonObject o = pushSetting(st, req.me()).deepCopy();
            boolean on = "1".equals(str(o, "no_disturb"));
            JsonObject window = new JsonObject();
            window.addProperty("from", str(o, "nd_from"));
            window.addProperty("to", str(o, "nd_to"));
            for (String k : new String[] {"no_disturb", "nd_from", "nd_to", "nd_timezone"}) {
                o.remove(k);
            }
            if (on) {
                o.add("no_disturb", window);
            }
            return o;
        });

        s.route("/notification/push/setting/update", req -> {
            JsonObject set = pushSetting(st, req.me());
            for (String k : req.params.keySet()) {
                if (!"token".equals(k) && !"access_token".equals(k)) {
                    set.addProperty(k, req.str(k));
                }
            }
            return ApiServer.result(true);
        });
    }

    /** The user's events of one kind ("mentions", "comments", "topics"; any other: all), newest first. */
    static List<JsonElement> events(ApiServer s, long me, String kind) {
        Store st = s.store;
        boolean all = !"mentions".equals(kind) && !"comments".equals(kind) && !"topics".equals(kind);
        List<JsonObject> out = new ArrayList<JsonObject>();
        String nickname = Accounts.str(st.get("user", me), "nickname");
        String at = nickname == null || nickname.isEmpty() ? null : "@" + nickname;
        for (JsonObject c : st.table("comment").values()) {
            if (isTrue(c, "deleted") || owner(c) == me) {
                continue;
            }
            JsonObject p = st.get("post", c.get("post_id").getAsLong());
            if (p == null || isTrue(p, "deleted")) {
                continue;
            }
            boolean onMine = owner(p) == me;
            if (c.has("replyed_id") && !c.get("replyed_id").isJsonNull()) {
                JsonObject replied = st.get("comment", c.get("replyed_id").getAsLong());
                onMine = onMine || replied != null && owner(replied) == me;
            }
            if (onMine && (all || "comments".equals(kind))) {
                out.add(event(s, "commented", c.get("create_time").getAsLong(), owner(c), p, c, me));
            } else if (at != null && str(c, "content").contains(at) && (all || "mentions".equals(kind))) {
                out.add(event(s, "mention", c.get("create_time").getAsLong(), owner(c), p, c, me));
            }
        }
        if (at != null && (all || "mentions".equals(kind))) {
            for (JsonObject p : Posts.livePosts(st)) {
                if (owner(p) != me && str(p, "content").contains(at)) {
                    out.add(event(s, "mention", p.get("create_time").getAsLong(), owner(p), p, null, me));
                }
            }
        }
        if (all || "topics".equals(kind)) {
            for (JsonObject a : st.table("topic_application").values()) {
                JsonObject t = st.get("topic", a.get("topic").getAsLong());
                if (t == null) {
                    continue;
                }
                long applicant = a.get("user").getAsLong();
                String state = str(a, "state");
                String type = null;
                if ("pending".equals(state) && t.has("manager_id") && t.get("manager_id").getAsLong() == me) {
                    type = "topic_apply";
                } else if (applicant == me && "confirmed".equals(state)) {
                    type = "topic_apply_confirm";
                } else if (applicant == me && "rejected".equals(state)) {
                    type = "topic_apply_reject";
                }
                if (type != null) {
                    JsonObject e = new JsonObject();
                    e.addProperty("type", type);
                    e.addProperty("time", a.get("create_time").getAsLong());
                    e.add("user", Accounts.user(s, applicant, me));
                    e.add("topic", Topics.topic(s, t, me));
                    e.addProperty("description", str(a, "description"));
                    out.add(e);
                }
            }
        }
        out.sort(Comparator.comparingLong((JsonObject e) -> -e.get("time").getAsLong()));
        return new ArrayList<JsonElement>(out);
    }

    private static JsonObject event(ApiServer s, String type, long time, long who, JsonObject post, JsonObject comment, long me) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("time", time);
        e.add("follower", Accounts.user(s, who, me));
        e.add("post", Posts.post(s, post, me));
        if (comment != null) {
            e.add("comment", Posts.comment(s, comment, me, true));
        }
        return e;
    }

    /** Likes on the user's live posts by others (LZLikeNotification), newest post first. */
    static List<JsonElement> likes(ApiServer s, long me) {
        Store st = s.store;
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject p : Posts.livePosts(st)) {
            if (owner(p) != me) {
                continue;
            }
            List<Long> likers = st.sources("like_post", p.get("id").getAsLong());
            for (int i = likers.size() - 1; i >= 0; i--) {
                if (likers.get(i) == me) {
                    continue;
                }
                JsonObject e = new JsonObject();
                e.addProperty("time", p.get("create_time").getAsLong());
                e.add("liker", Accounts.user(s, likers.get(i), me));
                e.add("post", Posts.post(s, p, me));
                out.add(e);
            }
        }
        return out;
    }

    /** The official notifications (LZOfficial), newest first. */
    static List<JsonElement> officials(ApiServer s, long me) {
        Store st = s.store;
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject o : st.newestFirst("official")) {
            JsonObject e = new JsonObject();
            for (String k : new String[] {"message", "image", "url", "time"}) {
                if (o.has(k)) {
                    e.add(k, o.get(k));
                }
            }
            if (!e.has("time")) {
                e.add("time", o.get("create_time"));
            }
            if (o.has("from") && st.get("user", o.get("from").getAsLong()) != null) {
                e.add("from", Accounts.user(s, o.get("from").getAsLong(), me));
            }
            out.add(e);
        }
        return out;
    }

    /** What the user has seen of the likes and officials lists (the follower count is measured from 0). */
    private static JsonObject seen(Store st, long me) {
        JsonObject o = st.get("notification_seen", me);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("id", me);
            o.addProperty("likes", 0);
            o.addProperty("officials", 0);
            o.addProperty("followees", 0);
            st.table("notification_seen").put(me, o);
        }
        return o;
    }

    private static JsonObject pushSetting(Store st, long me) {
        JsonObject o = st.get("push_setting", me);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("id", me);
            // a new account's settings, as the app's defaults have them: likes and follows not pushed, followees' posts
            // not pushed (the push tip asks), the rest pushed for everyone; no quiet hours
            for (String k : new String[] {"mention", "comment", "image_comment", "message", "schedule", "topic_apply"}) {
                o.addProperty(k, "all");
            }
            for (String k : new String[] {"follow", "like", "followee_post"}) {
                o.addProperty(k, "no");
            }
            st.table("push_setting").put(me, o);
        }
        return o;
    }

    private static long owner(JsonObject rec) {
        return rec.get("user_id").getAsLong();
    }

    private static boolean isTrue(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
