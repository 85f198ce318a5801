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
    }
}
