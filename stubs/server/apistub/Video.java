package apistub;

/**
 * Server stand-in, short video (video timelines, recommendations, play stop, signature, background music) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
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
}
