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
