package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Server stand-in, chat groups (join, get, leave, disband, kick, do-not-disturb, lists by topic) area. Paths
 * are added in {@link #register} (see {@link ApiServer} for how).
 *
 * Records: "im_group" (name, description, icon, "topic_id", "creator_id", "post_id"; made by
 * /post/create_chat together with the post that announces it). Links: "group_member" user -> group (the
 * creator is the first member), "group_no_disturb" user -> group.
 */
final class ChatGroups {

    /** Only the group's creator or its topic's manager may do this. */
    static final int ERR_NOT_GROUP_OWNER = 40001;

    private ChatGroups() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;
        ChatSocket.register(s);

        s.route("/post/create_chat", req -> {
            long me = req.me();
            long tid = req.num("topic_id", -1);
            st.need("topic", tid);
            String name = req.need("im_group_name");
            JsonObject post = st.get("post", Posts.create(s, req, me).get("id").getAsLong());
            JsonObject g = create(st, tid, me, name, req.str("content", ""), req.str("im_group_icon"));
            g.addProperty("post_id", post.get("id").getAsLong());
            post.addProperty("im_group_id", g.get("id").getAsLong());
            post.addProperty("type", "group_chat");
            JsonObject out = Posts.post(s, post, me);
            out.add("group_chat", group(s, g, me, false));
            return out;
        });

        s.route("/im/group/get", req -> group(s, live(st, req), req.meOrNull(), true));

        s.route("/im/group/join", req -> {
            long me = req.me();
            long gid = live(st, req).get("id").getAsLong();
            st.link("group_member", me, gid);
            return ApiServer.result(true);
        });

        s.route("/im/group/leave", req -> {
            long me = req.me();
            long gid = live(st, req).get("id").getAsLong();
            boolean left = st.unlink("group_member", me, gid);
            st.unlink("group_no_disturb", me, gid);
            return ApiServer.result(left);
        });

        s.route("/im/group/disband", req -> {
            long me = req.me();
            JsonObject g = live(st, req);
            needOwner(st, g, me);
            long gid = g.get("id").getAsLong();
            for (long uid : st.sources("group_member", gid)) {
                st.unlink("group_member", uid, gid);
                st.unlink("group_no_disturb", uid, gid);
            }
            st.table("im_group").remove(gid);
            return ApiServer.result(true);
        });

        s.route("/im/group/kick", req -> {
            long me = req.me();
            JsonObject g = live(st, req);
            needOwner(st, g, me);
            long member = req.num("member_id", -1);
            long gid = g.get("id").getAsLong();
            boolean kicked = member != me && st.unlink("group_member", member, gid);
            st.unlink("group_no_disturb", member, gid);
            return ApiServer.result(kicked);
        });

        s.route("/im/group/setup_no_disturb", req -> {
            long me = req.me();
            st.link("group_no_disturb", me, live(st, req).get("id").getAsLong());
            return ApiServer.result(true);
        });

        s.route("/im/group/unset_no_disturb", req -> {
            long me = req.me();
            st.unlink("group_no_disturb", me, live(st, req).get("id").getAsLong());
            return ApiServer.result(true);
        });

        s.route("/im/group/list_by_topic", req -> {
            long tid = req.num("topic_id", -1);
            Long me = req.meOrNull();
            List<JsonElement> items = new ArrayList<JsonElement>();
            for (JsonObject g : st.newestFirst("im_group")) {
                if (g.get("topic_id").getAsLong() == tid) {
                    items.add(group(s, g, me, false));
                }
            }
            return s.page(req, "groups", items);
        });

        s.route("/im/group/list_by_me_in_topic", req -> {
            long tid = req.num("topic_id", -1);
            long me = req.me();
            List<JsonElement> items = new ArrayList<JsonElement>();
            for (JsonObject g : st.newestFirst("im_group")) {
                if (g.get("topic_id").getAsLong() == tid && st.linked("group_member", me, g.get("id").getAsLong())) {
                    items.add(group(s, g, me, false));
                }
            }
            return s.page(req, "groups", items);
        });
    }

    /** A new group of the topic, its creator its first member. */
    static JsonObject create(Store st, long topicId, long creator, String name, String description, String icon) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("description", description == null ? "" : description);
        if (icon != null && !icon.isEmpty()) {
            g.addProperty("icon", icon);
        }
        g.addProperty("topic_id", topicId);
        g.addProperty("creator_id", creator);
        st.insert("im_group", g);
        st.link("group_member", creator, g.get("id").getAsLong());
        return g;
    }

    /** The group named by "group_id" (or "gid"), or error 10002. */
    private static JsonObject live(Store st, Req req) throws ApiError {
        long gid = req.num("group_id", req.num("gid", -1));
        return st.need("im_group", gid);
    }

    private static void needOwner(Store st, JsonObject g, long me) throws ApiError {
        if (g.get("creator_id").getAsLong() == me) {
            return;
        }
        JsonObject topic = st.get("topic", g.get("topic_id").getAsLong());
        if (topic != null && topic.has("manager_id") && topic.get("manager_id").getAsLong() == me) {
            return;
        }
        throw new ApiError(ERR_NOT_GROUP_OWNER, "only the group's creator or topic manager may do this");
    }

    /**
     * The group as the app reads it (LZGroupChatData): its members (the creator first) when asked, the
     * member count, the viewer's do-not-disturb setting, its topic and the post that announced it.
     */
    static JsonObject group(ApiServer s, JsonObject g, Long viewer, boolean withMembers) {
        Store st = s.store;
        JsonObject o = new JsonObject();
        long gid = g.get("id").getAsLong();
        for (String k : new String[] {"id", "name", "description", "icon", "create_time"}) {
            if (g.has(k)) {
                o.add(k, g.get(k));
            }
        }
        List<Long> members = new ArrayList<Long>();
        long creator = g.get("creator_id").getAsLong();
        List<Long> linked = st.sources("group_member", gid);
        if (linked.contains(creator)) {
            members.add(creator);
        }
        for (long uid : linked) {
            if (uid != creator) {
                members.add(uid);
            }
        }
        o.addProperty("member_count", members.size());
        o.addProperty("no_disturb", viewer != null && st.linked("group_no_disturb", viewer, gid));
        o.addProperty("is_member", viewer != null && members.contains(viewer));
        if (withMembers) {
            JsonArray arr = new JsonArray();
            for (long uid : members) {
                arr.add(Accounts.user(s, uid, viewer));
            }
            o.add("members", arr);
        }
        JsonObject topic = st.get("topic", g.get("topic_id").getAsLong());
        if (topic != null) {
            o.add("topic", Topics.topic(s, topic, viewer));
        }
        if (g.has("post_id")) {
            JsonObject post = st.get("post", g.get("post_id").getAsLong());
            if (post != null) {
                JsonObject p = Posts.post(s, post, viewer);
                p.remove("group_chat");
                o.add("post", p);
            }
        }
        return o;
    }
}
