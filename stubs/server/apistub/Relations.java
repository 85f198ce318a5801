package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Server stand-in, relations and users (follow, followers, blacklist, hot users, user search, friends by phone or weibo) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 * Following is the "follow" relation (from follower to followee), blocking the "block" relation
 * (from the user who blocks); each list is computed from them.
 */
final class Relations {

    private Relations() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;

        s.route("/relation/follow", req -> {
            long me = req.me();
            long uid = st.need("user", req.num("uid", -1)).get("id").getAsLong();
            st.link("follow", me, uid);
            return ApiServer.result(true);
        });

        s.route("/relation/unfollow", req -> {
            long me = req.me();
            st.unlink("follow", me, req.num("uid", -1));
            return ApiServer.result(true);
        });

        s.route("/relation/followers", req -> {
            long uid = st.need("user", req.num("uid", -1)).get("id").getAsLong();
            return s.page(req, "users", users(s, st.sources("follow", uid), req.meOrNull()));
        });

        s.route("/relation/followees", req -> {
            long uid = st.need("user", req.num("uid", -1)).get("id").getAsLong();
            return s.page(req, "users", users(s, st.targets("follow", uid), req.meOrNull()));
        });

        s.route("/relation/blacklist/add", req -> {
            long me = req.me();
            long uid = st.need("user", req.num("uid", -1)).get("id").getAsLong();
            st.link("block", me, uid);
            return ApiServer.result(true);
        });

        s.route("/relation/blacklist/remove", req -> {
            long me = req.me();
            st.unlink("block", me, req.num("uid", -1));
            return ApiServer.result(true);
        });

        s.route("/relation/blacklist/list", req -> {
            long me = req.me();
            return s.page(req, "users", users(s, st.targets("block", me), me));
        });

        // friends with accounts: "phones" (comma-separated numbers from the contacts) answers the users of those
        // phones, each with its phone (which the caller sent) so the app can match its contacts; "uids" (Weibo ids)
        // answers the users whose record has that "weibo_id"
        s.route("/social/phone/find", req -> {
            Long me = req.meOrNull();
            JsonArray out = new JsonArray();
            for (String phone : req.need("phones").split(",")) {
                Long uid = st.phones.get(Store.phoneKey(null, phone.trim()));
                if (uid != null && (me == null || uid.longValue() != me)) {
                    JsonObject u = Accounts.user(s, uid, me);
                    u.addProperty("phone", phone.trim());
                    out.add(u);
                }
            }
            return out;
        });

        s.route("/social/weibo/find", req -> {
            List<String> weiboIds = java.util.Arrays.asList(req.need("uids").split(","));
            JsonArray out = new JsonArray();
            for (JsonObject u : st.table("user").values()) {
                if (u.has("weibo_id") && weiboIds.contains(u.get("weibo_id").getAsString())) {
                    out.add(Accounts.user(s, u.get("id").getAsLong(), req.meOrNull()));
                }
            }
            return out;
        });

        // hot users: every user, most followers first
        s.route("/recommendation/users/hot", req -> {
            List<Long> ids = new ArrayList<Long>(st.table("user").keySet());
            ids.sort((a, b) -> st.sources("follow", b).size() - st.sources("follow", a).size());
            return s.page(req, "users", users(s, ids, req.meOrNull()));
        });
    }

    private static List<JsonElement> users(ApiServer s, List<Long> ids, Long viewer) {
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (long uid : ids) {
            out.add(Accounts.user(s, uid, viewer));
        }
        return out;
    }
}
