package apistub;

/**
 * Server stand-in, short video (video timelines, recommendations, play stop, signature, background music) and
 * live-video platform (sign-in, rooms, watchers, room chat, gifts and platform gold, follows, room admins) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 */
final class Video {

    private Video() {
    }

    /** Store table of the live rooms on the live-video platform ("live"); a room is live while "online" is true. */
    static final String LIVES = "live";

    static void register(final ApiServer s) {
        // The live-video module's sdk calls (GetServerData): answers {"s": "0", "data": ...}.
        s.route("/sdk/onlineLiveNum", req -> ApiServer.obj("s", "0", "data", String.valueOf(onlineLives(s).size())));
        s.route("/sdk/getOnlineLives", req -> {
            com.google.gson.JsonArray data = new com.google.gson.JsonArray();
            for (com.google.gson.JsonObject room : onlineLives(s)) {
                data.add(room);
            }
            return ApiServer.obj("s", "0", "data", data);
        });

        registerLiveRoom(s);

        // The short-video feed (VideoApi): video posts are the posts that carry a video_url.
        s.route("/ugsv/video/recs/part1", req -> Posts.postPage(s, req, videoPosts(s, -1), req.meOrNull()));
        s.route("/ugsv/video/timeline/user", req -> Posts.postPage(s, req, videoPosts(s, req.num("uid", -1)),
                req.meOrNull()));
        s.route("/ugsv/video", req -> Posts.post(s, Posts.livePost(s.store, req.num("id", -1)), req.meOrNull()));
        // A finished viewing of one video: stored as a "video_play" record; answers {"result": "true"}.
        s.route("/ugsv/video/stop_play", req -> {
            com.google.gson.JsonObject play = new com.google.gson.JsonObject();
            play.addProperty("pid", Posts.livePost(s.store, req.num("pid", -1)).get("id").getAsLong());
            play.addProperty("start_time", req.num("start_time", 0));
            play.addProperty("end_time", req.num("end_time", 0));
            play.addProperty("pause_duration", req.num("pause_duration", 0));
            play.addProperty("uuid", req.str("uuid", ""));
            Long viewer = req.meOrNull();
            if (viewer != null) {
                play.addProperty("uid", viewer);
            }
            s.store.insert(PLAYS, play);
            return ApiServer.result("true");
        });

        // Background music for the recorder (MusicRepository): the "bgm" records, newest first, a page by
        // cursor as {"list": [...], "next_cursor": ..}; each item's url downloads its file from /ugsv/bgm/file.
        s.route("/ugsv/bgm/hots", req -> {
            java.util.List<com.google.gson.JsonObject> items = new java.util.ArrayList<com.google.gson.JsonObject>();
            for (com.google.gson.JsonObject bgm : s.store.newestFirst(BGMS)) {
                items.add(bgmItem(s, bgm));
            }
            return s.page(req, "list", items);
        });
        // A music file as stored in its record's "file".
        s.route("/ugsv/bgm/file", req -> {
            com.google.gson.JsonObject bgm = s.store.get(BGMS, req.num("id", -1));
            if (bgm == null || !bgm.has("file")) {
                throw new ApiServer.ApiError(Store.ERR_NOT_FOUND, "no such music");
            }
            return new ApiServer.Raw("audio/mpeg", bgm.get("file").getAsString());
        });
    }

    /** Store table of the background music: "name", "singer_name", "duration_sec", optional "cover", and "file" (the file's content). */
    static final String BGMS = "bgm";

    /** One music item as the app reads it: the record without its file, the length as m:ss, and its download url. */
    private static com.google.gson.JsonObject bgmItem(ApiServer s, com.google.gson.JsonObject bgm) {
        com.google.gson.JsonObject item = bgm.deepCopy();
        item.remove("file");
        long sec = bgm.has("duration_sec") ? bgm.get("duration_sec").getAsLong() : 0;
        item.addProperty("duration", String.format(java.util.Locale.US, "%d:%02d", sec / 60, sec % 60));
        item.addProperty("url", s.baseUrl() + "/ugsv/bgm/file?id=" + bgm.get("id").getAsLong());
        return item;
    }

    /** Store table of the finished viewings of short videos. */
    static final String PLAYS = "video_play";

    /** Video posts, newest first; uid >= 0: only that user's. */
    private static java.util.List<com.google.gson.JsonObject> videoPosts(ApiServer s, long uid) {
        java.util.List<com.google.gson.JsonObject> out = new java.util.ArrayList<com.google.gson.JsonObject>();
        for (com.google.gson.JsonObject p : Posts.livePosts(s.store)) {
            if (p.has("video_url") && !p.get("video_url").isJsonNull() && (uid < 0 || Posts.owner(p) == uid)) {
                out.add(p);
            }
        }
        return out;
    }

    private static java.util.List<com.google.gson.JsonObject> onlineLives(ApiServer s) {
        java.util.List<com.google.gson.JsonObject> out = new java.util.ArrayList<com.google.gson.JsonObject>();
        for (com.google.gson.JsonObject room : s.store.newestFirst(LIVES)) {
            if (room.has("online") && room.get("online").getAsBoolean()) {
                out.add(room);
            }
        }
        return out;
    }

    // ---- the live-video platform (GetServerData: "http://api.live.example/...") ----
    // Calls post "param=" + the URL-encoded JSON of their arguments (sendRongyMsg posts plain form fields);
    // answers are {"s": "0", "t": server time in ms, "data": ...}, another "s" for a refusal.

    /** Store table of the platform's users: "pid" is the app user's id, "gold" the platform gold they hold. */
    static final String LIVE_USERS = "live_user";
    /** Store table of who watches which room ("liveId", "uid"). */
    static final String LIVE_WATCHERS = "live_watch";
    /** Store table of the room chat and gift messages relayed to the server ("pid" of the room's master, "message", "uname", "sendTime"). */
    static final String LIVE_MESSAGES = "live_msg";
    /** Store table of the gifts on sale ("giftName", "giftType" "0" single or "1" combo, "price" in gold, "img", "giftDesc"). */
    static final String LIVE_GIFTS = "live_gift";
    /** Store table of the gifts sent ("uid" sender, "targetUid" master, "giftId", "count", "cost" in gold). */
    static final String LIVE_GIFTS_SENT = "live_gift_sent";
    /** Store table of the users silenced in a room ("liveId", "userId"). */
    static final String LIVE_GAGS = "live_gag";
    private static final String LIVE_FOLLOW = "live_follow";
    private static final String LIVE_ADMIN = "live_admin";

    /** The platform's refusal of a gift the sender's gold does not cover. */
    static final String GOLD_SHORT = "103";
    /** The platform's answer when the user is an admin already. */
    static final String ADMIN_ALREADY = "156";
    /** The room's answer when it is not live. */
    static final String LIVE_ENDED = "133";

    private static void registerLiveRoom(final ApiServer s) {
        // Signs the app user (pid) in on the platform, making the platform user on first sign-in.
        s.route("/sdk/sdkLogin", req -> {
            com.google.gson.JsonObject p = param(req);
            com.google.gson.JsonObject u = liveUserByPid(s, num(p, "pid"));
            if (u == null) {
                u = ApiServer.obj("pid", num(p, "pid"), "lv", "1", "gold", 0, "userPhotoPath", str(p, "headUrl"));
                s.store.insert(LIVE_USERS, u);
            }
            u.addProperty("name", str(p, "name"));
            u.addProperty("sex", str(p, "sex"));
            return ok(ApiServer.obj("uid", u.get("id").getAsString(), "pid", u.get("pid").getAsString(),
                    "name", str(u, "name"), "lv", str(u, "lv"), "userPhotoPath", str(u, "userPhotoPath"),
                    "ryToken", ApiServer.obj("token", "rc-" + u.get("id").getAsString()).toString()));
        });
        s.route("/sdk/sdkGetPlatformGold", req -> {
            com.google.gson.JsonObject u = liveUserByPid(s, num(param(req), "pid"));
            return ok(u == null ? 0 : u.get("gold").getAsLong());
        });

        // Watching a room: the watcher joins its list; the answer is the room's live info.
        s.route("/live/startwatchliveNew", req -> {
            com.google.gson.JsonObject p = param(req);
            com.google.gson.JsonObject room = s.store.get(LIVES, num(p, "liveId"));
            if (room == null) {
                return refuse(String.valueOf(Store.ERR_NOT_FOUND));
            }
            long uid = num(p, "uid");
            if (uid > 0 && watch(s, room, uid) == null) {
                s.store.insert(LIVE_WATCHERS, ApiServer.obj("liveId", room.get("id").getAsLong(), "uid", uid));
            }
            boolean live = room.has("online") && room.get("online").getAsBoolean();
            com.google.gson.JsonObject answer = ok(ApiServer.obj("liveInfo", liveInfo(s, room, live)));
            answer.addProperty("s", live ? "0" : LIVE_ENDED);
            return answer;
        });
        s.route("/live/stopwatchlive", req -> {
            com.google.gson.JsonObject p = param(req);
            com.google.gson.JsonObject room = s.store.get(LIVES, num(p, "liveId"));
            com.google.gson.JsonObject w = room == null ? null : watch(s, room, num(p, "uid"));
            if (w != null) {
                s.store.table(LIVE_WATCHERS).remove(w.get("id").getAsLong());
            }
            return ok("");
        });
        s.route("/live/getwatchersByNew", req -> {
            com.google.gson.JsonObject p = param(req);
            com.google.gson.JsonArray watchers = new com.google.gson.JsonArray();
            java.util.List<com.google.gson.JsonObject> all = watchers(s, num(p, "liveId"));
            int size = (int) Math.max(1, num(p, "pageSize"));
            int page = (int) Math.max(1, num(p, "pageNum"));
            for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
                com.google.gson.JsonObject u = s.store.get(LIVE_USERS, all.get(i).get("uid").getAsLong());
                if (u != null) {
                    watchers.add(ApiServer.obj("uid", u.get("id").getAsString(), "name", str(u, "name"),
                            "userPhotoPath", str(u, "userPhotoPath")));
                }
            }
            return ok(ApiServer.obj("watchers", watchers, "curPage", String.valueOf(page),
                    "totalPage", String.valueOf((all.size() + size - 1) / size)));
        });
        // The room's chat and gift messages, relayed to the server beside the chat service.
        s.route("/live/sendRongyMsg", req -> {
            s.store.insert(LIVE_MESSAGES, ApiServer.obj("pid", req.str("pid", ""), "message", req.str("message", ""),
                    "uname", req.str("uname", ""), "sendTime", req.str("sendTime", "")));
            return ok("");
        });

        s.route("/user/getuserinfo", req -> {
            com.google.gson.JsonObject p = param(req);
            long target = num(p, "targetUid");
            com.google.gson.JsonObject u = s.store.get(LIVE_USERS, target);
            if (u == null) {
                return refuse(String.valueOf(Store.ERR_NOT_FOUND));
            }
            com.google.gson.JsonObject user = ApiServer.obj("uid", u.get("id").getAsString(), "pid", str(u, "pid"),
                    "name", str(u, "name"), "userPhotoPath", str(u, "userPhotoPath"), "gender", str(u, "sex"),
                    "prov", "", "city", "", "area", "", "text", "", "lv", str(u, "lv"));
            return ok(ApiServer.obj("user", user,
                    "fansCount", String.valueOf(s.store.sources(LIVE_FOLLOW, target).size()),
                    "myFollowerCount", String.valueOf(s.store.targets(LIVE_FOLLOW, target).size()),
                    "ibFollower", s.store.linked(LIVE_FOLLOW, num(p, "uid"), target) ? "1" : "0"));
        });
        // "followerUid" is the user followed, "uid" the follower.
        s.route("/follower/addfollower", req -> {
            com.google.gson.JsonObject p = param(req);
            s.store.link(LIVE_FOLLOW, num(p, "uid"), num(p, "followerUid"));
            return ok("");
        });
        s.route("/follower/removefollower", req -> {
            com.google.gson.JsonObject p = param(req);
            s.store.unlink(LIVE_FOLLOW, num(p, "uid"), num(p, "followerUid"));
            return ok("");
        });
        s.route("/follower/isFollower", req -> {
            com.google.gson.JsonObject p = param(req);
            return ok(s.store.linked(LIVE_FOLLOW, num(p, "uid"), num(p, "followerUid")));
        });

        s.route("/gift/getgiftlist", req -> {
            com.google.gson.JsonArray gifts = new com.google.gson.JsonArray();
            for (com.google.gson.JsonObject g : s.store.table(LIVE_GIFTS).values()) {
                com.google.gson.JsonObject out = g.deepCopy();
                out.addProperty("id", g.get("id").getAsString());
                gifts.add(out);
            }
            return ok(ApiServer.obj("giftProperties", gifts, "curPage", "1", "totalPage", "1"));
        });
        // A gift costs its price in platform gold (times count for a combo); too little gold refuses it.
        s.route("/gift/sendGift", req -> {
            com.google.gson.JsonObject p = param(req);
            com.google.gson.JsonObject sender = s.store.get(LIVE_USERS, num(p, "uid"));
            com.google.gson.JsonObject gift = s.store.get(LIVE_GIFTS, num(p, "giftId"));
            if (sender == null || gift == null) {
                return refuse(String.valueOf(Store.ERR_NOT_FOUND));
            }
            long count = Math.max(1, num(p, "count"));
            long cost = gift.get("price").getAsLong() * count;
            long gold = sender.get("gold").getAsLong();
            if (gold < cost) {
                return refuse(GOLD_SHORT);
            }
            sender.addProperty("gold", gold - cost);
            s.store.insert(LIVE_GIFTS_SENT, ApiServer.obj("uid", sender.get("id").getAsLong(),
                    "targetUid", num(p, "targetUid"), "giftId", gift.get("id").getAsLong(), "count", count, "cost", cost));
            return ok(String.valueOf(gold - cost));
        });
        // The master's givers, most gold first.
        s.route("/gift/getmastercreditboard", req -> {
            com.google.gson.JsonObject p = param(req);
            long master = num(p, "targetUid");
            java.util.Map<Long, Long> credit = new java.util.LinkedHashMap<Long, Long>();
            for (com.google.gson.JsonObject g : s.store.table(LIVE_GIFTS_SENT).values()) {
                if (g.get("targetUid").getAsLong() == master) {
                    long uid = g.get("uid").getAsLong();
                    credit.put(uid, (credit.containsKey(uid) ? credit.get(uid) : 0L) + g.get("cost").getAsLong());
                }
            }
            java.util.List<java.util.Map.Entry<Long, Long>> order = new java.util.ArrayList<java.util.Map.Entry<Long, Long>>(credit.entrySet());
            java.util.Collections.sort(order, (a, b) -> Long.compare(b.getValue(), a.getValue()));
            com.google.gson.JsonArray boards = new com.google.gson.JsonArray();
            for (java.util.Map.Entry<Long, Long> e : order) {
                com.google.gson.JsonObject u = s.store.get(LIVE_USERS, e.getKey());
                boards.add(ApiServer.obj("uid", String.valueOf(e.getKey()), "masterUid", String.valueOf(master),
                        "name", u == null ? "" : str(u, "name"), "userPhotoPath", u == null ? "" : str(u, "userPhotoPath"),
                        "credit", String.valueOf(e.getValue())));
            }
            return ok(ApiServer.obj("boards", boards, "curPage", "1", "totalPage", "1"));
        });

        // Room admins, set by the master among their followers, and the users they silence.
        s.route("/group/userIsAdmin", req -> {
            com.google.gson.JsonObject p = param(req);
            return ok(s.store.linked(LIVE_ADMIN, num(p, "masterId"), num(p, "userId")));
        });
        s.route("/group/setAdmin", req -> {
            com.google.gson.JsonObject p = param(req);
            return s.store.link(LIVE_ADMIN, num(p, "masterId"), num(p, "adminId")) ? ok("")
                    : refuse(ADMIN_ALREADY);
        });
        s.route("/group/cancelAdmin", req -> {
            com.google.gson.JsonObject p = param(req);
            s.store.unlink(LIVE_ADMIN, num(p, "masterId"), num(p, "adminId"));
            return ok("");
        });
        s.route("/group/gagUser", req -> {
            com.google.gson.JsonObject p = param(req);
            if (!gagged(s, num(p, "liveId"), num(p, "userId"))) {
                s.store.insert(LIVE_GAGS, ApiServer.obj("liveId", num(p, "liveId"), "userId", num(p, "userId"),
                        "adminId", num(p, "adminId")));
            }
            return ok("");
        });
        s.route("/group/userIsGag", req -> {
            com.google.gson.JsonObject p = param(req);
            return ok(gagged(s, num(p, "liveId"), num(p, "userId")));
        });
    }

    private static com.google.gson.JsonObject ok(Object data) {
        return ApiServer.obj("s", "0", "t", String.valueOf(System.currentTimeMillis()), "data", data);
    }

    /** A refusal: another "s" than "0", and the server's time "t" (milliseconds) as every answer has. */
    private static com.google.gson.JsonObject refuse(String code) {
        return ApiServer.obj("s", code, "t", String.valueOf(System.currentTimeMillis()));
    }

    /** The call's "param" JSON; an empty object when absent or not JSON. */
    private static com.google.gson.JsonObject param(ApiServer.Req req) {
        try {
            com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(req.str("param", "{}"));
            return e.isJsonObject() ? e.getAsJsonObject() : new com.google.gson.JsonObject();
        } catch (RuntimeException e) {
            return new com.google.gson.JsonObject();
        }
    }

    /** A number field sent as number or string; 0 when absent or not a number. */
    private static long num(com.google.gson.JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? Long.parseLong(o.get(key).getAsString().trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(com.google.gson.JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static com.google.gson.JsonObject liveUserByPid(ApiServer s, long pid) {
        for (com.google.gson.JsonObject u : s.store.table(LIVE_USERS).values()) {
            if (pid > 0 && u.get("pid").getAsLong() == pid) {
                return u;
            }
        }
        return null;
    }

    private static java.util.List<com.google.gson.JsonObject> watchers(ApiServer s, long liveId) {
        java.util.List<com.google.gson.JsonObject> out = new java.util.ArrayList<com.google.gson.JsonObject>();
        for (com.google.gson.JsonObject w : s.store.table(LIVE_WATCHERS).values()) {
            if (w.get("liveId").getAsLong() == liveId) {
                out.add(w);
            }
        }
        return out;
    }

    private static com.google.gson.JsonObject watch(ApiServer s, com.google.gson.JsonObject room, long uid) {
        for (com.google.gson.JsonObject w : watchers(s, room.get("id").getAsLong())) {
            if (w.get("uid").getAsLong() == uid) {
                return w;
            }
        }
        return null;
    }

    private static boolean gagged(ApiServer s, long liveId, long userId) {
        for (com.google.gson.JsonObject g : s.store.table(LIVE_GAGS).values()) {
            if (g.get("liveId").getAsLong() == liveId && g.get("userId").getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    /** The room as the watch call gives it: the master ("uid", "pid", "name"), its pictures, stream and chat room. */
    private static com.google.gson.JsonObject liveInfo(ApiServer s, com.google.gson.JsonObject room, boolean live) {
        String id = room.get("id").getAsString();
        return ApiServer.obj("id", id, "liveId", id, "uid", str(room, "uid"), "pid", str(room, "pid"),
                "nickname", str(room, "name"), "name", str(room, "name"), "roomName", str(room, "name"),
                "livename", str(room, "liveName"),
                "userPhotoPath", str(room, "userPhotoPath"), "userPhotoKey", str(room, "userPhotoPath"),
                "liveImagePath", str(room, "liveImagePath"), "liveImageKey", str(room, "liveImagePath"),
                "livingStatus", live ? "0" : "4", "watchingCount", String.valueOf(watchers(s, room.get("id").getAsLong()).size()),
                "playUrl", s.baseUrl() + "/live/stream/" + id, "httpPalyUrl", s.baseUrl() + "/live/stream/" + id + ".flv",
                "chatroomID", "live-" + id, "prohibiteDate", "0");
    }
}
