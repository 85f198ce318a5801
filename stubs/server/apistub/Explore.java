package apistub;

/**
 * Server stand-in, explore and recommendations (tabs, recommended posts, banners, special subjects, app list) area. Paths are added in {@link #register} (see {@link ApiServer} for how).
 */
final class Explore {

    private Explore() {
    }

    /** Store table of the game centre's games ("game": app_name, description, icon, android_link, category_id). */
    static final String GAMES = "game";

    static void register(final ApiServer s) {
        // The games of one category, paged by cursor: {"apps": [...], "next_cursor": ..}.
        s.route("/app/category/list", req -> {
            long category = req.num("category_id", -1);
            java.util.List<com.google.gson.JsonObject> games = new java.util.ArrayList<com.google.gson.JsonObject>();
            for (com.google.gson.JsonObject g : s.store.newestFirst(GAMES)) {
                if (g.has("category_id") && g.get("category_id").getAsLong() == category) {
                    games.add(g);
                }
            }
            return s.page(req, "apps", games);
        });

        // The ad service (AdsFetcher): POST of a JSON array of {"slot": ..}; answers
        // {"error_code": 0, "result": {slot: [the slot's ads, newest first], ..}}.
        s.route("/api/v1/ads/", req -> {
            com.google.gson.JsonArray asked = com.google.gson.JsonParser.parseString(
                    new String(req.body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
            com.google.gson.JsonObject result = new com.google.gson.JsonObject();
            for (com.google.gson.JsonElement e : asked) {
                String slot = e.getAsJsonObject().get("slot").getAsString();
                com.google.gson.JsonArray ads = new com.google.gson.JsonArray();
                for (com.google.gson.JsonObject ad : s.store.newestFirst(ADS)) {
                    if (slot.equals(ad.get("slot").getAsString())) {
                        ads.add(ad);
                    }
                }
                result.add(slot, ads);
            }
            return ApiServer.obj("error_code", 0, "result", result);
        });
        // The two icon buttons of the home banner (MyBannerview), left first:
        // {"code": 0, "data": "[{\"icon\": .., \"targetUrl\": ..}, ..]"} (the array as a string).
        s.route("/app/config/v1/config/ciyo_home_activity_button", req -> {
            java.util.List<com.google.gson.JsonObject> buttons = s.store.newestFirst(HOME_BUTTONS);
            java.util.Collections.reverse(buttons);
            com.google.gson.JsonArray data = new com.google.gson.JsonArray();
            for (com.google.gson.JsonObject b : buttons) {
                data.add(ApiServer.obj("icon", b.get("icon").getAsString(), "targetUrl", b.get("targetUrl").getAsString()));
            }
            return ApiServer.obj("code", 0, "data", data.toString());
        });
    }

    /** Store table of the ads ("ads": slot, title, type, link, images [{link}], create_time, update_time). */
    static final String ADS = "ads";

    /** Store table of the home banner's icon buttons ("home_button": icon, targetUrl), in insertion order. */
    static final String HOME_BUTTONS = "home_button";
}
