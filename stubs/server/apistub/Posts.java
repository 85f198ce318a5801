package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Server stand-in, posts and comments area: create, get, delete, timelines (following, topic, user,
 * hot, column, favourites, schedules), likes and likers, favourites, stick/unstick/announce, reports,
 * schedules (join, leave, cancel, joiners), votes and voters, post search, the comments of a post
 * (newest, hottest, create, reply, delete, like, likers, report), special subjects (list, one subject
 * with its posts, topics and users), and what the comment box and the
 * picture screens offer: kaomoji pages, sticker packs to pin, sticker packs of the shop.
 *
 * Records: "post" {user_id, topic_id, title, content, type, image_url, pic_urls, video_url, site_url,
 * reposted_id, annotation, geo, schedule, voting, sticky, deleted, column_id, im_group_id (the group chat it
 * announces, carried as its "group_chat" card; type "group_chat")}; "comment" {post_id,
 * user_id, content, image_url, replyed_id}; "report" {kind, target_id, user_id}; "special_subject"
 * {name, banner_url, description, post_ids, topic_ids, user_ids}. Links: "like_post",
 * "like_comment", "favorite_post" (user -> post / comment), "join_schedule" (user -> post),
 * "vote" (user -> option id), "follow" (user -> user, the relations area's), "topic_follow"
 * (user -> topic, the topics area's). Answers carry posts as LZNews names them, comments as LZComment names them.
 */
final class Posts {

    private Posts() {
    }

    static void register(final ApiServer s) {
        final Store st = s.store;

        // ---- posts ----

        s.route("/post/get", req -> post(s, livePost(st, postId(req)), req.meOrNull()));

        s.route("/post/create", req -> create(s, req, req.me()));

        s.route("/post/delete", req -> {
            long me = req.me();
            JsonObject p = livePost(st, postId(req));
            if (owner(p) != me && !isTopicManager(st, p, me)) {
                throw new ApiError(Store.ERR_PARAM, "only the author or the topic's managers may delete");
            }
            p.addProperty("deleted", true);
            return ApiServer.result(true);
        });

        s.route("/post/like", req -> like(s, req, true));
        s.route("/post/unlike", req -> like(s, req, false));

        s.route("/post/likers", req -> {
            livePost(st, postId(req));
            return userPage(s, req, st.sources("like_post", postId(req)));
        });

        s.route("/post/report", req -> report(st, req, "post", livePost(st, postId(req))));
        s.route("/report/post", req -> report(st, req, "post", livePost(st, postId(req))));

        s.route("/post/stick", req -> stick(st, req, true));
        s.route("/post/unstick", req -> stick(st, req, false));

        s.route("/topic/announce", req -> {
            long me = req.me();
            // NewsManager.announcePost names the post "post"
            JsonObject p = livePost(st, req.has("post") ? req.num("post", -1) : postId(req));
            if (!isTopicManager(st, p, me)) {
                throw new ApiError(Store.ERR_PARAM, "only the topic's managers may announce");
            }
            p.addProperty("announced", true);
            return ApiServer.result(true);
        });

        s.route("/favorite/posts/add", req -> {
            st.link("favorite_post", req.me(), livePost(st, postId(req)).get("id").getAsLong());
            return ApiServer.result(true);
        });
        s.route("/favorite/posts/remove", req -> {
            st.unlink("favorite_post", req.me(), postId(req));
            return ApiServer.result(true);
        });
        s.route("/favorite/posts/list", req -> {
            long me = req.me();
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (long id : st.targets("favorite_post", me)) {
                JsonObject p = st.get("post", id);
                if (p != null && !isTrue(p, "deleted")) {
                    list.add(p);
                }
            }
            return postPage(s, req, list, me);
        });

        // ---- timelines ----

        s.route("/post/timeline/following", req -> {
            long me = req.me();
            // scope "user": the followed users' posts; "topic": the followed topics' posts; none: both
            String scope = req.str("scope", "");
            boolean users = !"topic".equals(scope);
            boolean topics = !"user".equals(scope);
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject p : livePosts(st)) {
                long author = owner(p);
                long topic = num(p, "topic_id");
                if ((users && (author == me || st.linked("follow", me, author)))
                        || (topics && topic > 0 && st.linked("topic_follow", me, topic))) {
                    list.add(p);
                }
            }
            return postPage(s, req, list, me);
        });

        ApiServer.Handler topicTimeline = req -> {
            long tid = req.num("tid", req.num("topic_id", -1));
            boolean member = Topics.member(st, tid, req.meOrNull());
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject p : livePosts(st)) {
                if (member && num(p, "topic_id") == tid) {
                    list.add(p);
                }
            }
            // the topic's stuck posts come first
            stickyFirst(list);
            return postPage(s, req, list, req.meOrNull());
        };
        s.route("/post/timeline/topic", topicTimeline);
        s.route("/post/newly/topic", topicTimeline);

        ApiServer.Handler topicHot = req -> {
            long tid = req.num("tid", req.num("topic_id", -1));
            boolean member = Topics.member(st, tid, req.meOrNull());
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject p : livePosts(st)) {
                if (member && num(p, "topic_id") == tid) {
                    list.add(p);
                }
            }
            byHeat(st, list);
            return postPage(s, req, list, req.meOrNull());
        };
        s.route("/post/timeline/topic/hot", topicHot);
        s.route("/post/hots/topic", topicHot);

        ApiServer.Handler userTimeline = req -> {
            long uid = req.num("uid", req.num("user_id", -1));
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject p : livePosts(st)) {
                if (owner(p) == uid) {
                    list.add(p);
                }
            }
            return postPage(s, req, list, req.meOrNull());
        };
        s.route("/post/timeline/user", userTimeline);
        s.route("/post/plain/timeline/user", userTimeline);

        s.route("/recommendation/posts/hot", req -> {
            List<JsonObject> list = livePosts(st);
            byHeat(st, list);
            return postPage(s, req, list, req.meOrNull());
        });

        s.route("/recommendation/column/post/list", req -> {
            long column = req.num("column_id", req.num("id", -1));
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject p : livePosts(st)) {
                if (num(p, "column_id") == column) {
                    list.add(p);
                }
            }
            return postPage(s, req, list, req.meOrNull());
        });

        // ---- special subjects: "special_subject" records {name, banner_url, description, post_ids,
        // topic_ids, user_ids}; the list newest first, one subject with its posts, topics, users and
        // its neighbours in the list ("previous" newer, "next" older) ----

        s.route("/recommendation/special_subject/list", req -> {
            List<JsonElement> items = new ArrayList<JsonElement>();
            for (JsonObject sub : st.newestFirst("special_subject")) {
                items.add(subjectBrief(sub));
            }
            return s.page(req, "special_subjects", items);
        });

        s.route("/recommendation/special_subject/get", req -> {
            Long viewer = req.meOrNull();
            JsonObject sub = st.need("special_subject", req.num("id", -1));
            JsonObject o = subjectBrief(sub);
            JsonArray posts = new JsonArray();
            for (long pid : ids(sub, "post_ids")) {
                JsonObject p = st.get("post", pid);
                if (p != null && !isTrue(p, "deleted")) {
                    posts.add(post(s, p, viewer));
                }
            }
            o.add("posts", posts);
            JsonArray topics = new JsonArray();
            for (long tid : ids(sub, "topic_ids")) {
                JsonObject t = st.get("topic", tid);
                if (t != null) {
                    topics.add(Topics.topic(s, t, viewer));
                }
            }
            o.add("topics", topics);
            JsonArray users = new JsonArray();
            for (long uid : ids(sub, "user_ids")) {
                if (st.get("user", uid) != null) {
                    users.add(Accounts.user(s, uid, viewer));
                }
            }
            o.add("users", users);
            List<JsonObject> all = st.newestFirst("special_subject");
            int i = all.indexOf(sub);
            if (i > 0) {
                o.add("previous", subjectBrief(all.get(i - 1)));
            }
            if (i + 1 < all.size()) {
                o.add("next", subjectBrief(all.get(i + 1)));
            }
            return o;
        });

        // ---- schedules (events) ----

        s.route("/schedule/join", req -> joinSchedule(s, req, true));
        s.route("/schedule/unjoin", req -> joinSchedule(s, req, false));
        s.route("/schedule/cancel", req -> {
            long me = req.me();
            JsonObject p = schedulePost(st, req);
            if (owner(p) != me) {
                throw new ApiError(Store.ERR_PARAM, "only the organiser may cancel");
            }
            p.getAsJsonObject("schedule").addProperty("cancelled", true);
            return ApiServer.result(true);
        });
        s.route("/schedule/joiners", req -> {
            JsonObject p = schedulePost(st, req);
            return userPage(s, req, st.sources("join_schedule", p.get("id").getAsLong()));
        });
        s.route("/post/timeline/topic/schedule", req -> {
            long tid = req.num("tid", req.num("topic_id", -1));
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject p : livePosts(st)) {
                if (p.has("schedule") && num(p, "topic_id") == tid) {
                    list.add(p);
                }
            }
            return postPage(s, req, list, req.meOrNull());
        });
        s.route("/post/timeline/me/schedule", req -> {
            long me = req.me();
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject p : livePosts(st)) {
                if (p.has("schedule") && (owner(p) == me || st.linked("join_schedule", me, p.get("id").getAsLong()))) {
                    list.add(p);
                }
            }
            return postPage(s, req, list, me);
        });

        // ---- votes ----

        s.route("/voting/vote", req -> {
            long me = req.me();
            JsonObject p = req.has("voting_id") ? votingPost(st, req.num("voting_id", -1)) : livePost(st, postId(req));
            if (!p.has("voting")) {
                throw new ApiError(Store.ERR_PARAM, "the post has no poll");
            }
            JsonObject voting = p.getAsJsonObject("voting");
            for (JsonElement o : voting.getAsJsonArray("options")) {
                if (st.linked("vote", me, o.getAsJsonObject().get("id").getAsLong())) {
                    throw new ApiError(Store.ERR_PARAM, "already voted");
                }
            }
            String ids = req.str("option_ids", req.str("option_id", req.str("oid")));
            if (ids == null || ids.isEmpty()) {
                throw new ApiError(Store.ERR_PARAM, "missing parameter option_id");
            }
            for (String id : ids.split(",")) {
                long oid = Long.parseLong(id.trim());
                if (option(voting, oid) == null) {
                    throw new ApiError(Store.ERR_NOT_FOUND, "option " + oid + " not found");
                }
                st.link("vote", me, oid);
            }
            return post(s, p, me);
        });
        s.route("/voting/option_voters", req -> {
            long oid = req.num("option", req.num("option_id", req.num("oid", -1)));
            return userPage(s, req, st.sources("vote", oid));
        });

        // ---- search ----

        s.route("/search/post", req -> searchPosts(s, req, -1));
        s.route("/search/post_in_topic", req -> searchPosts(s, req, req.num("topic", req.num("tid", req.num("topic_id", -1)))));

        // ---- the comment box's kaomoji pages ("emoticon_page" records: name, title, emoticons [{key, value}]) ----

        s.route("/emoticon/yantext", req -> {
            JsonArray pages = new JsonArray();
            for (JsonObject page : st.table("emoticon_page").values()) {
                pages.add(page.deepCopy());
            }
            JsonObject o = new JsonObject();
            o.add("emoticonDatas", pages);
            return o;
        });

        // ---- sticker packs: "paster_package" records (package_id, name, url, thumbnail_url) for
        // pinning on pictures, "expression_package" records for the sticker shop ----

        s.route("/paster/all", req -> {
            JsonArray packages = new JsonArray();
            for (JsonObject p : st.table("paster_package").values()) {
                packages.add(p.deepCopy());
            }
            JsonObject o = new JsonObject();
            o.add("packages", packages);
            return o;
        });

        s.route("/emoticon/list", req -> {
            List<JsonElement> packages = new ArrayList<JsonElement>();
            for (JsonObject p : st.table("expression_package").values()) {
                packages.add(p.deepCopy());
            }
            return s.page(req, "expressions", packages);
        });

        // ---- comments ----

        s.route("/comment/timeline/post", req -> {
            long pid = postId(req);
            return commentPage(s, req, commentsOf(st, pid), req.meOrNull());
        });
        // the picture comments a user made (comments with an image_url), newest first
        s.route("/comment/timeline/user/image", req -> {
            long uid = st.need("user", req.num("uid", -1)).get("id").getAsLong();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject c : st.newestFirst("comment")) {
                String image = str(c, "image_url");
                if (num(c, "user_id") == uid && !isTrue(c, "deleted") && image != null && !image.isEmpty()) {
                    mine.add(c);
                }
            }
            return commentPage(s, req, mine, req.meOrNull());
        });
        s.route("/comment/hottest/post", req -> {
            List<JsonObject> list = commentsOf(st, postId(req));
            // most liked first; only comments somebody liked count as hot
            List<JsonObject> hot = new ArrayList<JsonObject>();
            for (JsonObject c : list) {
                if (!st.sources("like_comment", c.get("id").getAsLong()).isEmpty()) {
                    hot.add(c);
                }
            }
            Collections.sort(hot, Comparator.comparingInt(c -> -st.sources("like_comment", c.get("id").getAsLong()).size()));
            return commentPage(s, req, hot, req.meOrNull());
        });
        s.route("/comment/create", req -> comment(s, req, req.me(), null));
        s.route("/comment/reply", req -> {
            long replied = req.num("replied_id", req.num("cid", req.num("comment_id", -1)));
            JsonObject c = st.need("comment", replied);
            if (isTrue(c, "deleted")) {
                throw new ApiError(Store.ERR_NOT_FOUND, "comment " + replied + " not found");
            }
            return comment(s, req, req.me(), c);
        });
        s.route("/comment/delete", req -> {
            long me = req.me();
            JsonObject c = liveComment(st, commentId(req));
            JsonObject p = st.get("post", num(c, "post_id"));
            if (owner(c) != me && (p == null || owner(p) != me)) {
                throw new ApiError(Store.ERR_PARAM, "only the comment's or the post's author may delete");
            }
            c.addProperty("deleted", true);
            return ApiServer.result(true);
        });
        s.route("/comment/like", req -> likeComment(s, req, true));
        s.route("/comment/unlike", req -> likeComment(s, req, false));
        s.route("/comment/likers", req -> {
            long cid = liveComment(st, commentId(req)).get("id").getAsLong();
            return userPage(s, req, st.sources("like_comment", cid));
        });
        s.route("/report/comment", req -> report(st, req, "comment", liveComment(st, commentId(req))));
    }

    // ---- posts ----

    /** The post id of a request, under the names the managers use. */
    static long postId(Req req) throws ApiError {
        long id = req.num("pid", req.num("post_id", req.num("id", -1)));
        if (id <= 0) {
            throw new ApiError(Store.ERR_PARAM, "missing parameter pid");
        }
        return id;
    }

    static long commentId(Req req) throws ApiError {
        long id = req.num("cid", req.num("comment_id", req.num("id", -1)));
        if (id <= 0) {
            throw new ApiError(Store.ERR_PARAM, "missing parameter comment_id");
        }
        return id;
    }

    /** The post, or error 10002 when it is absent or deleted. */
    static JsonObject livePost(Store st, long id) throws ApiError {
        JsonObject p = st.need("post", id);
        if (isTrue(p, "deleted")) {
            throw new ApiError(Store.ERR_NOT_FOUND, "post " + id + " was deleted");
        }
        return p;
    }

    static JsonObject liveComment(Store st, long id) throws ApiError {
        JsonObject c = st.need("comment", id);
        if (isTrue(c, "deleted")) {
            throw new ApiError(Store.ERR_NOT_FOUND, "comment " + id + " was deleted");
        }
        return c;
    }

    /** Posts not deleted, newest first. */
    static List<JsonObject> livePosts(Store st) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : st.newestFirst("post")) {
            if (!isTrue(p, "deleted")) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * A new post from the create form: content (required unless there are pictures, a link, a poll or
     * an event), title, topic_id, image_url (one or several, comma separated; also pic_urls),
     * video_url, site_url, reposted_id, annotation, longitude/latitude/address, a poll
     * (voting_title + voting_options as a JSON array or "|"-separated) and an event (schedule_name,
     * schedule_description, start_time, end_time, poi, address, latitude, longitude).
     */
    static JsonObject create(ApiServer s, Req req, long me) throws ApiError {
        Store st = s.store;
        String content = req.str("content", req.str("text", ""));
        if ("null".equals(content)) {
            content = "";
        }
        JsonObject p = new JsonObject();
        p.addProperty("user_id", me);
        p.addProperty("content", content);
        p.addProperty("title", req.str("title", ""));
        p.addProperty("type", req.num("type", 0));
        if (req.has("topic_id")) {
            long tid = req.num("topic_id", -1);
            st.need("topic", tid);
            p.addProperty("topic_id", tid);
        }
        if (req.has("reposted_id")) {
            p.addProperty("reposted_id", livePost(st, req.num("reposted_id", -1)).get("id").getAsLong());
        }
        JsonArray pics = new JsonArray();
        String images = req.str("pic_urls", req.str("image_url", req.str("images")));
        if (images != null && !images.isEmpty()) {
            if (images.trim().startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(images).getAsJsonArray()) {
                    pics.add(e.getAsString());
                }
            } else {
                for (String u : images.split(",")) {
                    if (!u.trim().isEmpty()) {
                        pics.add(u.trim());
                    }
                }
            }
        }
        if (pics.size() > 0) {
            p.addProperty("image_url", pics.get(0).getAsString());
            p.add("pic_urls", pics);
        }
        copy(req, p, "video_url", "site_url", "column_id");
        if (req.has("annotation")) {
            // the picture notes (LZAnnotation) travel as JSON text; a post with several pictures
            // lists them there as "multi_photos"
            JsonElement annotation = parseOrNull(req.str("annotation"));
            if (annotation != null && annotation.isJsonObject()) {
                p.add("annotation", annotation);
                JsonElement multi = annotation.getAsJsonObject().get("multi_photos");
                if (multi != null && multi.isJsonArray() && multi.getAsJsonArray().size() > 0) {
                    pics = new JsonArray();
                    for (JsonElement e : multi.getAsJsonArray()) {
                        pics.add(e.getAsString());
                    }
                    if (pics.size() > 0) {
                        p.addProperty("image_url", pics.get(0).getAsString());
                        p.add("pic_urls", pics);
                    }
                }
            }
        }
        if (req.has("address") || req.has("longitude")) {
            JsonObject geo = new JsonObject();
            geo.addProperty("longitude", Double.parseDouble(req.str("longitude", "0")));
            geo.addProperty("latitude", Double.parseDouble(req.str("latitude", "0")));
            geo.addProperty("address", req.str("address", ""));
            p.add("geo", geo);
        }
        if (req.has("voting_title") || req.has("voting_options")) {
            JsonObject voting = new JsonObject();
            voting.addProperty("id", st.nextId("voting"));
            voting.addProperty("title", req.str("voting_title", ""));
            JsonArray options = new JsonArray();
            String raw = req.str("voting_options", "");
            List<String> texts = new ArrayList<String>();
            if (raw.trim().startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                    texts.add(e.getAsString());
                }
            } else {
                for (String t : raw.split("\\|")) {
                    texts.add(t);
                }
            }
            for (String t : texts) {
                if (!t.trim().isEmpty()) {
                    options.add(ApiServer.obj("id", st.nextId("voting_option"), "content", t.trim()));
                }
            }
            if (options.size() < 2) {
                throw new ApiError(Store.ERR_PARAM, "a poll needs two options");
            }
            voting.add("options", options);
            p.add("voting", voting);
        }
        if (req.has("schedule_name")) {
            JsonObject schedule = new JsonObject();
            schedule.addProperty("id", st.nextId("schedule"));
            schedule.addProperty("name", req.str("schedule_name"));
            schedule.addProperty("description", req.str("schedule_description", ""));
            // times as the app reads them (LZSchedule): "yyyy-MM-dd HH:mm:ss", which sort as text
            schedule.addProperty("start_time", req.str("start_time", ""));
            schedule.addProperty("end_time", req.str("end_time", ""));
            schedule.addProperty("poi", req.str("poi", ""));
            schedule.addProperty("address", req.str("address", ""));
            schedule.addProperty("latitude", Double.parseDouble(req.str("latitude", "0")));
            schedule.addProperty("longitude", Double.parseDouble(req.str("longitude", "0")));
            schedule.addProperty("cancelled", false);
            String start = schedule.get("start_time").getAsString();
            String end = schedule.get("end_time").getAsString();
            if (!end.isEmpty() && end.compareTo(start) < 0) {
                throw new ApiError(Store.ERR_PARAM, "the event ends before it starts");
            }
            p.add("schedule", schedule);
        }
        if (content.trim().isEmpty() && pics.size() == 0 && !p.has("reposted_id") && !p.has("voting")
                && !p.has("schedule") && !p.has("site_url") && !p.has("video_url")) {
            throw new ApiError(Store.ERR_PARAM, "the post is empty");
        }
        st.insert("post", p);
        return post(s, p, me);
    }

    private static JsonElement parseOrNull(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void copy(Req req, JsonObject into, String... keys) {
        for (String k : keys) {
            if (req.has(k)) {
                into.addProperty(k, req.str(k));
            }
        }
    }

    /** A post as the answers carry it (LZNews), with counts and the viewer's flags from the store. */
    static JsonObject post(ApiServer s, JsonObject rec, Long viewer) {
        Store st = s.store;
        long id = rec.get("id").getAsLong();
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "title", "content", "type", "create_time", "image_url", "video_url",
                "site_url", "annotation", "geo"}) {
            if (rec.has(k)) {
                o.add(k, rec.get(k));
            }
        }
        o.add("pic_urls", rec.has("pic_urls") ? rec.get("pic_urls") : new JsonArray());
        o.add("author", Accounts.user(s, owner(rec), viewer));
        if (rec.has("topic_id")) {
            JsonObject t = st.get("topic", num(rec, "topic_id"));
            if (t != null) {
                o.add("topic", Topics.topic(s, t, viewer));
            }
        }
        if (rec.has("reposted_id")) {
            JsonObject r = st.get("post", num(rec, "reposted_id"));
            if (r != null && !isTrue(r, "deleted")) {
                o.add("reposted", post(s, r, viewer));
            }
        }
        List<Long> likers = st.sources("like_post", id);
        o.addProperty("liked", viewer != null && likers.contains(viewer));
        o.addProperty("liked_count", likers.size());
        JsonArray latest = new JsonArray();
        for (int i = likers.size() - 1; i >= 0 && latest.size() < 8; i--) {
            latest.add(Accounts.user(s, likers.get(i), viewer));
        }
        o.add("latest_likers", latest);
        List<JsonObject> comments = commentsOf(st, id);
        o.addProperty("commented_count", comments.size());
        JsonArray lastComments = new JsonArray();
        for (int i = 0; i < comments.size() && i < 2; i++) {
            lastComments.add(comment(s, comments.get(i), viewer, false));
        }
        o.add("latest_comments", lastComments);
        o.addProperty("favorited", viewer != null && st.linked("favorite_post", viewer, id));
        o.addProperty("followed", viewer != null && st.linked("follow", viewer, owner(rec)));
        o.addProperty("sticky", isTrue(rec, "sticky"));
        o.addProperty("announced", isTrue(rec, "announced"));
        if (rec.has("schedule")) {
            JsonObject sc = rec.getAsJsonObject("schedule").deepCopy();
            List<Long> joiners = st.sources("join_schedule", id);
            sc.addProperty("joiner_count", joiners.size());
            sc.addProperty("joined", viewer != null && joiners.contains(viewer));
            sc.add("creator", Accounts.user(s, owner(rec), viewer));
            JsonArray js = new JsonArray();
            for (long u : joiners) {
                js.add(Accounts.user(s, u, viewer));
            }
            sc.add("joiners", js);
            o.add("schedule", sc);
        }
        if (rec.has("voting")) {
            JsonObject v = rec.getAsJsonObject("voting").deepCopy();
            int total = 0;
            boolean voted = false;
            for (JsonElement e : v.getAsJsonArray("options")) {
                JsonObject opt = e.getAsJsonObject();
                long oid = opt.get("id").getAsLong();
                int count = st.sources("vote", oid).size();
                boolean mine = viewer != null && st.linked("vote", viewer, oid);
                opt.addProperty("vote_count", count);
                opt.addProperty("voted", mine);
                total += count;
                voted |= mine;
            }
            v.addProperty("vote_count", total);
            v.addProperty("voted", voted);
            o.add("voting", v);
        }
        if (rec.has("im_group_id")) {
            // the group the post announces (its card); the group's own copy of this post is left out
            JsonObject g = st.get("im_group", num(rec, "im_group_id"));
            if (g != null) {
                g = g.deepCopy();
                g.remove("post_id");
                o.add("group_chat", ChatGroups.group(s, g, viewer, false));
            }
        }
        return o;
    }

    /** {"posts": [...], "next_cursor": ..} for one page of the records. */
    static JsonObject postPage(ApiServer s, Req req, List<JsonObject> records, Long viewer) {
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (JsonObject p : records) {
            items.add(p);
        }
        JsonObject page = s.page(req, "posts", items);
        JsonArray out = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("posts")) {
            out.add(post(s, e.getAsJsonObject(), viewer));
        }
        page.add("posts", out);
        return page;
    }

    /** {"users": [...], "next_cursor": ..} for the users, newest first. */
    static JsonObject userPage(ApiServer s, Req req, List<Long> uids) {
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (int i = uids.size() - 1; i >= 0; i--) {
            items.add(Accounts.user(s, uids.get(i), req.meOrNull()));
        }
        return s.page(req, "users", items);
    }

    private static JsonObject like(ApiServer s, Req req, boolean like) throws ApiError {
        long me = req.me();
        JsonObject p = livePost(s.store, postId(req));
        long id = p.get("id").getAsLong();
        if (like) {
            s.store.link("like_post", me, id);
        } else {
            s.store.unlink("like_post", me, id);
        }
        JsonObject o = ApiServer.result(true);
        o.addProperty("liked_count", s.store.sources("like_post", id).size());
        return o;
    }

    private static JsonObject stick(Store st, Req req, boolean stick) throws ApiError {
        long me = req.me();
        JsonObject p = livePost(st, postId(req));
        if (!isTopicManager(st, p, me)) {
            throw new ApiError(Store.ERR_PARAM, "only the topic's managers may stick posts");
        }
        p.addProperty("sticky", stick);
        return ApiServer.result(true);
    }

    private static JsonObject report(Store st, Req req, String kind, JsonObject target) throws ApiError {
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        r.addProperty("target_id", target.get("id").getAsLong());
        r.addProperty("user_id", req.me());
        r.addProperty("reason", req.str("reason", ""));
        st.insert("report", r);
        return ApiServer.result(true);
    }

    private static JsonObject joinSchedule(ApiServer s, Req req, boolean join) throws ApiError {
        long me = req.me();
        JsonObject p = schedulePost(s.store, req);
        if (join && isTrue(p.getAsJsonObject("schedule"), "cancelled")) {
            throw new ApiError(Store.ERR_PARAM, "the event was cancelled");
        }
        long id = p.get("id").getAsLong();
        if (join) {
            s.store.link("join_schedule", me, id);
        } else {
            s.store.unlink("join_schedule", me, id);
        }
        // the app reads {"result": true} (NewsManager.joinSchedule / leaveSchedule)
        return ApiServer.result(true);
    }

    /** The post of an event, by post id or by the event's own id ("schedule" / "schedule_id"). */
    private static JsonObject schedulePost(Store st, Req req) throws ApiError {
        long sid = req.num("schedule", req.num("schedule_id", req.num("sid", -1)));
        if (sid > 0) {
            for (JsonObject p : livePosts(st)) {
                if (p.has("schedule") && num(p.getAsJsonObject("schedule"), "id") == sid) {
                    return p;
                }
            }
            throw new ApiError(Store.ERR_NOT_FOUND, "event " + sid + " not found");
        }
        JsonObject p = livePost(st, postId(req));
        if (!p.has("schedule")) {
            throw new ApiError(Store.ERR_PARAM, "the post is not an event");
        }
        return p;
    }

    /** A special subject without its lists, as the subject list carries it. */
    private static JsonObject subjectBrief(JsonObject sub) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "name", "banner_url", "description"}) {
            if (sub.has(k)) {
                o.add(k, sub.get(k));
            }
        }
        return o;
    }

    /** The ids a record lists under the key (a JSON array), none when absent. */
    private static List<Long> ids(JsonObject rec, String key) {
        List<Long> out = new ArrayList<Long>();
        if (rec.has(key) && rec.get(key).isJsonArray()) {
            for (JsonElement e : rec.getAsJsonArray(key)) {
                out.add(e.getAsLong());
            }
        }
        return out;
    }

    /** The post whose poll has the id. */
    private static JsonObject votingPost(Store st, long votingId) throws ApiError {
        for (JsonObject p : livePosts(st)) {
            if (p.has("voting") && num(p.getAsJsonObject("voting"), "id") == votingId) {
                return p;
            }
        }
        throw new ApiError(Store.ERR_NOT_FOUND, "poll " + votingId + " not found");
    }

    private static JsonObject option(JsonObject voting, long oid) {
        for (JsonElement e : voting.getAsJsonArray("options")) {
            if (e.getAsJsonObject().get("id").getAsLong() == oid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject searchPosts(ApiServer s, Req req, long tid) throws ApiError {
        String q = req.str("query", req.str("q", req.str("keyword")));
        if (q == null || q.trim().isEmpty()) {
            throw new ApiError(Store.ERR_PARAM, "missing parameter q");
        }
        q = q.trim().toLowerCase();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : livePosts(s.store)) {
            if (tid > 0 && num(p, "topic_id") != tid) {
                continue;
            }
            String text = (str(p, "title") + " " + str(p, "content")).toLowerCase();
            if (text.contains(q)) {
                list.add(p);
            }
        }
        return postPage(s, req, list, req.meOrNull());
    }

    /** Stuck posts first, each group keeping its order. */
    private static void stickyFirst(List<JsonObject> list) {
        List<JsonObject> stuck = new ArrayList<JsonObject>();
        for (JsonObject p : list) {
            if (isTrue(p, "sticky")) {
                stuck.add(p);
            }
        }
        list.removeAll(stuck);
        list.addAll(0, stuck);
    }

    /** Most likes and comments first (a stable sort: ties keep newest first). */
    private static void byHeat(Store st, List<JsonObject> list) {
        Collections.sort(list, Comparator.comparingInt(p -> -(st.sources("like_post", p.get("id").getAsLong()).size()
                + commentsOf(st, p.get("id").getAsLong()).size())));
    }

    /** Whether the user manages the post's topic: its "manager_id" or one of its "core_members". */
    static boolean isTopicManager(Store st, JsonObject post, long uid) {
        JsonObject t = post.has("topic_id") ? st.get("topic", num(post, "topic_id")) : null;
        if (t == null) {
            return false;
        }
        if (num(t, "manager_id") == uid) {
            return true;
        }
        if (t.has("core_members")) {
            for (JsonElement m : t.getAsJsonArray("core_members")) {
                if (m.isJsonObject() && num(m.getAsJsonObject(), "user") == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- comments ----

    /** The post's comments not deleted, newest first. */
    static List<JsonObject> commentsOf(Store st, long pid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : st.newestFirst("comment")) {
            if (num(c, "post_id") == pid && !isTrue(c, "deleted")) {
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject comment(ApiServer s, Req req, long me, JsonObject replied) throws ApiError {
        Store st = s.store;
        long pid = replied != null ? num(replied, "post_id") : postId(req);
        JsonObject p = livePost(st, pid);
        String content = req.str("content", "");
        String image = req.str("image_url");
        if ((content.trim().isEmpty() || "null".equals(content)) && (image == null || image.isEmpty())) {
            throw new ApiError(Store.ERR_PARAM, "the comment is empty");
        }
        JsonObject c = new JsonObject();
        c.addProperty("post_id", p.get("id").getAsLong());
        c.addProperty("user_id", me);
        c.addProperty("content", "null".equals(content) ? "" : content);
        if (image != null && !image.isEmpty()) {
            c.addProperty("image_url", image);
        }
        JsonElement annotation = req.has("annotation") ? parseOrNull(req.str("annotation")) : null;
        if (annotation != null && annotation.isJsonObject()) {
            c.add("annotation", annotation);
        }
        if (replied != null) {
            c.addProperty("replyed_id", replied.get("id").getAsLong());
        }
        st.insert("comment", c);
        return comment(s, c, me, true);
    }

    /** A comment as the answers carry it (LZComment); withPost adds the post it belongs to. */
    static JsonObject comment(ApiServer s, JsonObject rec, Long viewer, boolean withPost) {
        Store st = s.store;
        long id = rec.get("id").getAsLong();
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "content", "create_time", "image_url", "annotation"}) {
            if (rec.has(k)) {
                o.add(k, rec.get(k));
            }
        }
        o.add("author", Accounts.user(s, owner(rec), viewer));
        if (rec.has("replyed_id")) {
            JsonObject r = st.get("comment", num(rec, "replyed_id"));
            if (r != null) {
                o.add("replyed", comment(s, r, viewer, false));
            }
        }
        List<Long> likers = st.sources("like_comment", id);
        o.addProperty("liked", viewer != null && likers.contains(viewer));
        o.addProperty("liked_count", likers.size());
        JsonArray latest = new JsonArray();
        for (int i = likers.size() - 1; i >= 0 && latest.size() < 8; i--) {
            latest.add(Accounts.user(s, likers.get(i), viewer));
        }
        o.add("latest_likers", latest);
        if (withPost) {
            JsonObject p = st.get("post", num(rec, "post_id"));
            if (p != null) {
                JsonObject brief = ApiServer.obj("id", p.get("id").getAsLong(), "title", str(p, "title"),
                        "content", str(p, "content"));
                brief.add("author", Accounts.user(s, owner(p), viewer));
                o.add("post", brief);
            }
        }
        return o;
    }

    private static JsonObject commentPage(ApiServer s, Req req, List<JsonObject> records, Long viewer) {
        List<JsonElement> items = new ArrayList<JsonElement>(records);
        JsonObject page = s.page(req, "comments", items);
        JsonArray out = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("comments")) {
            out.add(comment(s, e.getAsJsonObject(), viewer, true));
        }
        page.add("comments", out);
        return page;
    }

    private static JsonObject likeComment(ApiServer s, Req req, boolean like) throws ApiError {
        long me = req.me();
        long cid = liveComment(s.store, commentId(req)).get("id").getAsLong();
        if (like) {
            s.store.link("like_comment", me, cid);
        } else {
            s.store.unlink("like_comment", me, cid);
        }
        JsonObject o = ApiServer.result(true);
        o.addProperty("liked_count", s.store.sources("like_comment", cid).size());
        return o;
    }

    // ---- record helpers ----

    static long owner(JsonObject rec) {
        return num(rec, "user_id");
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return -1;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException | UnsupportedOperationException ex) {
            return -1;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean isTrue(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
