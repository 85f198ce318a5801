package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Server stand-in, accounts and auth area: sign up and sign in by phone with password or SMS code, the SMS
 * code itself (kept in the store where a test reads it: {@link Store#lastSmsCode}), sign out, account get,
 * profile update, phone bind, password create and reset, and the "may post" check (/post/try_create).
 */
final class Accounts {

    /** Experience a mission gives the first time it is done in a day. */
    static final int MISSION_EXPERIENCE = 5;

    /** Profile fields /account/profile/update takes, as the user record (LZUser) names them. */
    private static final String[] PROFILE_FIELDS = {"nickname", "avatar_url", "cover_url", "gender", "signature",
            "birthday", "honmei", "attributes", "skills", "constellation", "blood_type", "location", "school",
            "community", "age"};

    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;

        s.route("/auth/send_sms_code", req -> {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            String key = Store.phoneKey(req.str("area_code"), req.need("phone"));
            st.smsSent.put(key, code);
            st.smsCodes.put(key, code);
            return ApiServer.result(true);
        });

        // sign up with phone and password (A: the code was checked on the device)
        s.route("/auth/signup/mobile", req -> {
            String key = Store.phoneKey(req.str("area_code"), req.need("phone"));
            if (st.phones.containsKey(key)) {
                throw new ApiError(Store.ERR_PHONE_TAKEN, "phone already registered");
            }
            String nickname = req.str("nickname");
            checkNickname(st, nickname, null);
            JsonObject u = st.createUser(req.str("area_code"), req.str("phone"), req.need("password"), nickname);
            return login(s, u.get("id").getAsLong(), true);
        });

        // sign up (or in, when the phone is known) with the SMS code
        s.route("/auth/signup/captcha", req -> {
            String key = checkCode(st, req);
            Long uid = st.phones.get(key);
            boolean isNew = uid == null;
            if (isNew) {
                uid = st.createUser(req.str("area_code"), req.str("phone"), null, null).get("id").getAsLong();
            }
            return login(s, uid, isNew);
        });

        s.route("/auth/signin/captcha", req -> {
            String key = Store.phoneKey(req.str("area_code"), req.need("phone"));
            if (!st.phones.containsKey(key)) {
                throw new ApiError(Store.ERR_PHONE_UNKNOWN, "phone not registered");
            }
            checkCode(st, req);
            return login(s, st.phones.get(key), false);
        });

        s.route("/auth/signin/mobile", req -> {
            Long uid = st.phones.get(Store.phoneKey(req.str("area_code"), req.need("phone")));
            if (uid == null) {
                throw new ApiError(Store.ERR_PHONE_UNKNOWN, "phone not registered");
            }
            String password = st.passwords.get(uid);
            if (password == null || !password.equals(req.str("password"))) {
                throw new ApiError(Store.ERR_WRONG_PASSWORD, "wrong phone or password");
            }
            return login(s, uid, false);
        });

        s.route("/auth/signout", req -> {
            String token = req.str("access_token");
            boolean known = token != null && st.tokens.remove(token) != null;
            st.tokenEnds.remove(token);
            return ApiServer.result(known);
        });

        // the tab a user's page opens on: "short_video" when the user's newest post is a short video, else "post"
        s.route("/account/page/default_tab", req -> {
            long uid = st.need("user", req.num("uid", -1)).get("id").getAsLong();
            for (JsonObject p : Posts.livePosts(st)) {
                if (Posts.owner(p) == uid) {
                    return ApiServer.result(p.has("video_url") && !p.get("video_url").isJsonNull() ? "short_video" : "post");
                }
            }
            return ApiServer.result("post");
        });

        s.route("/account/get", req -> {
            Long viewer = req.meOrNull();
            if (req.has("uid")) {
                return user(s, st.need("user", req.num("uid", -1)).get("id").getAsLong(), viewer);
            }
            String nickname = req.need("nickname");
            for (JsonObject u : st.table("user").values()) {
                if (nickname.equals(str(u, "nickname"))) {
                    return user(s, u.get("id").getAsLong(), viewer);
                }
            }
            throw new ApiError(Store.ERR_NOT_FOUND, "no user named " + nickname);
        });

        // user search by nickname (UserManager.searchUsers: keyword, cursor, count)
        s.route("/account/search", req -> {
            String keyword = req.str("keyword", "");
            List<JsonElement> found = new ArrayList<JsonElement>();
            for (JsonObject u : st.table("user").values()) {
                String nick = str(u, "nickname");
                if (nick != null && nick.contains(keyword)) {
                    found.add(user(s, u.get("id").getAsLong(), req.meOrNull()));
                }
            }
            return s.page(req, "users", found);
        });

        // "1" when the number has an account, "0" when not (the login page reads these strings)
        s.route("/account/phone/is_exist", req ->
                ApiServer.result(st.phones.containsKey(Store.phoneKey(req.str("area_code"), req.need("phone"))) ? "1" : "0"));

        s.route("/account/phone/update", req -> {
            long me = req.me();
            String key = checkCode(st, req);
            Long owner = st.phones.get(key);
            if (owner != null && owner != me) {
                throw new ApiError(Store.ERR_PHONE_TAKEN, "phone already registered");
            }
            st.phones.values().remove(me);
            st.phones.put(key, me);
            st.need("user", me).addProperty("phone", req.str("phone"));
            return ApiServer.result(true);
        });

        s.route("/account/password/create", req -> {
            st.passwords.put(req.me(), req.need("password"));
            return ApiServer.result(true);
        });

        s.route("/account/password/reset", req -> {
            String key = Store.phoneKey(req.str("area_code"), req.need("phone"));
            Long uid = st.phones.get(key);
            if (uid == null) {
                throw new ApiError(Store.ERR_PHONE_UNKNOWN, "phone not registered");
            }
            String password = req.need("password");
            checkCode(st, req);
            st.passwords.put(uid, password);
            return ApiServer.result(true);
        });

        s.route("/account/profile/update", req -> {
            long me = req.me();
            JsonObject u = st.need("user", me);
            if (req.has("nickname")) {
                checkNickname(st, req.str("nickname"), me);
            }
            for (String f : PROFILE_FIELDS) {
                // an empty signature clears it; other empty fields are left as they are
                if (req.has(f) || ("signature".equals(f) && req.params.containsKey(f))) {
                    u.addProperty(f, req.str(f));
                }
            }
            return ApiServer.result(true);
        });

        // missions (signin, follow_topic, share, invite_friend): each counts once a day, worth MISSION_EXPERIENCE experience
        // (added to the user's "experience"); records "mission" {user_id, mission, day}; the answer carries
        // gain_experience only when the mission counted; /mission/web is the page of the user's missions
        s.routePrefix("/mission/", req -> {
            long me = req.me();
            String mission = req.path.substring("/mission/".length());
            if (mission.isEmpty()) {
                throw new ApiError(Store.ERR_NOT_FOUND, "no mission " + mission);
            }
            if ("web".equals(mission)) {
                return missionPage(st, me);
            }
            String day = java.time.LocalDate.now().toString();
            synchronized (st) {
                for (JsonObject m : st.table("mission").values()) {
                    if (m.get("user_id").getAsLong() == me && mission.equals(str(m, "mission")) && day.equals(str(m, "day"))) {
                        return ApiServer.result(true);
                    }
                }
                st.insert("mission", ApiServer.obj("user_id", me, "mission", mission, "day", day));
                JsonObject u = st.need("user", me);
                u.addProperty("experience", (u.has("experience") ? u.get("experience").getAsInt() : 0) + MISSION_EXPERIENCE);
            }
            return ApiServer.obj("result", true, "gain_experience", MISSION_EXPERIENCE);
        });

        // topics recommended after the personality test: the most followed topics first, ten at most
        s.route("/recommendation/topics/test", req -> {
            List<JsonObject> all = new ArrayList<JsonObject>(st.table("topic").values());
            all.sort((a, b) -> st.sources("topic_follow", b.get("id").getAsLong()).size()
                    - st.sources("topic_follow", a.get("id").getAsLong()).size());
            Long viewer = req.meOrNull();
            JsonArray topics = new JsonArray();
            for (int i = 0; i < all.size() && i < 10; i++) {
                topics.add(Topics.topic(s, all.get(i), viewer));
            }
            return topics;
        });

        // may the user post or comment: only with a bound phone
        s.route("/post/try_create", req -> {
            long me = req.me();
            if (!st.phones.containsValue(me)) {
                throw new ApiError(Store.ERR_NO_PHONE, "bind a phone number first");
            }
            return ApiServer.result("true");
        });
    }

    /** The mission page (/mission/web): the user's experience and which of today's missions are done. */
    private static ApiServer.Raw missionPage(Store st, long me) throws ApiError {
        String day = java.time.LocalDate.now().toString();
        JsonObject u = st.need("user", me);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>等级与任务</title></head><body>");
        html.append("<h3>经验 ").append(u.has("experience") ? u.get("experience").getAsInt() : 0).append("</h3><ul>");
        String[][] missions = {{"signin", "每日签到"}, {"follow_topic", "关注5个次元"}, {"share", "分享"},
                {"invite_friend", "邀请5位好友"}};
        for (String[] m : missions) {
            boolean done = false;
            for (JsonObject r : st.table("mission").values()) {
                done |= r.get("user_id").getAsLong() == me && m[0].equals(str(r, "mission")) && day.equals(str(r, "day"));
            }
            html.append("<li>").append(m[1]).append(done ? " 已完成" : " 未完成").append(" +").append(MISSION_EXPERIENCE)
                    .append("</li>");
        }
        return new ApiServer.Raw("text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    /** The signed-in answer (LZLoginUser): token, its lifetime, whether the account is new, the user. */
    static JsonObject login(ApiServer s, long uid, boolean isNew) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.store.issueToken(uid));
        o.addProperty("expire_in", Store.TOKEN_LIFETIME);
        o.addProperty("is_new", isNew);
        o.add("user", user(s, uid, uid));
        return o;
    }

    /**
     * The user record as the answers carry it (LZUser), with counts and relations computed from the store:
     * followers and followees from the "follow" links (follower -> followee), my_followee / my_follower as
     * seen by the viewer, the phone to its owner only, post_count from the "post" records whose "user_id" is
     * the user. Other areas answer users through this.
     */
    static JsonObject user(ApiServer s, long uid, Long viewer) {
        Store st = s.store;
        JsonObject u = st.get("user", uid).deepCopy();
        if (viewer == null || viewer != uid) {
            u.remove("phone");
        }
        u.addProperty("followers_count", st.sources("follow", uid).size());
        u.addProperty("followees_count", st.targets("follow", uid).size());
        u.addProperty("my_followee", viewer != null && st.linked("follow", viewer, uid));
        u.addProperty("my_follower", viewer != null && st.linked("follow", uid, viewer));
        u.addProperty("blocked", viewer != null && st.linked("block", viewer, uid));
        u.addProperty("following_topics_count", st.targets("topic_follow", uid).size());
        int posts = 0;
        for (Map.Entry<Long, JsonObject> e : st.table("post").entrySet()) {
            JsonElement owner = e.getValue().get("user_id");
            if (owner != null && owner.getAsLong() == uid) {
                posts++;
            }
        }
        u.addProperty("post_count", posts);
        int pictureComments = 0;
        for (JsonObject c : st.table("comment").values()) {
            JsonElement image = c.get("image_url");
            if (c.get("user_id").getAsLong() == uid && !Posts.isTrue(c, "deleted") && image != null
                    && !image.isJsonNull() && !image.getAsString().isEmpty()) {
                pictureComments++;
            }
        }
        u.addProperty("image_comment_count", pictureComments);
        return u;
    }

    /** The phone's key when the code is the last one sent to it (then used up); else error. */
    private static String checkCode(Store st, Req req) throws ApiError {
        String key = Store.phoneKey(req.str("area_code"), req.need("phone"));
        String sent = st.smsCodes.get(key);
        if (sent == null || !sent.equals(req.str("code"))) {
            throw new ApiError(Store.ERR_WRONG_CODE, "wrong verification code");
        }
        st.smsCodes.remove(key);
        return key;
    }

    private static void checkNickname(Store st, String nickname, Long self) throws ApiError {
        if (nickname == null || nickname.isEmpty()) {
            return;
        }
        for (JsonObject u : st.table("user").values()) {
            if (nickname.equals(str(u, "nickname")) && (self == null || u.get("id").getAsLong() != self)) {
                throw new ApiError(Store.ERR_NICKNAME_TAKEN, "nickname already used");
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
