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

        // The game centre (GameApiManager). Banner promotions, newest first, as LZPromotion names them.
        s.route("/promotion", req -> {
            com.google.gson.JsonArray out = new com.google.gson.JsonArray();
            for (com.google.gson.JsonObject p : s.store.newestFirst(PROMOTIONS)) {
                com.google.gson.JsonObject o = p.deepCopy();
                o.add("banner_id", p.get("id"));
                out.add(o);
            }
            return out;
        });
        s.route("/app/categories", req -> {
            com.google.gson.JsonArray out = new com.google.gson.JsonArray();
            for (com.google.gson.JsonObject c : s.store.newestFirst(GAME_CATEGORIES)) {
                out.add(c);
            }
            return ApiServer.obj("game_categories", out);
        });
        // The games recommended in the column of the given type (a game's "recommend_type"), paged,
        // with the column's title where one is stored ("game_column": type, title).
        s.route("/app/recommendation", req -> {
            String type = req.str("type", "");
            java.util.List<com.google.gson.JsonElement> games = new java.util.ArrayList<com.google.gson.JsonElement>();
            for (com.google.gson.JsonObject g : s.store.newestFirst(GAMES)) {
                if (g.has("recommend_type") && type.equals(g.get("recommend_type").getAsString())) {
                    games.add(g);
                }
            }
            com.google.gson.JsonObject page = s.page(req, "games", games);
            com.google.gson.JsonObject column = new com.google.gson.JsonObject();
            for (com.google.gson.JsonObject c : s.store.newestFirst(GAME_COLUMNS)) {
                if (type.equals(c.get("type").getAsString())) {
                    column.add("title", c.get("title"));
                }
            }
            column.add("games", page.get("games"));
            return ApiServer.obj("next_cursor", page.get("next_cursor").getAsString(), "column_recommendations", column);
        });
        // The hot games: every game, newest first, paged: {"games": [...], "next_cursor": ..} (LZGameData.games).
        s.route("/app/list", req -> s.page(req, "games", new java.util.ArrayList<com.google.gson.JsonElement>(
                s.store.newestFirst(GAMES))));

        // The discover page's tabs (ExploreManager.getTabTitles), in insertion order: [{"id", "name"}, ..].
        s.route("/recommendation/tab/customs", req -> {
            java.util.List<com.google.gson.JsonObject> tabs = s.store.newestFirst(EXPLORE_TABS);
            java.util.Collections.reverse(tabs);
            com.google.gson.JsonArray out = new com.google.gson.JsonArray();
            for (com.google.gson.JsonObject t : tabs) {
                out.add(ApiServer.obj("id", t.get("id").getAsString(), "name", t.get("name").getAsString()));
            }
            return out;
        });
        // The hot posts of one discover tab (ExploreManager.getCiyoHotPosts): the posts whose "tab"
        // is the asked one, newest first, paged.
        s.route("/recommendation/posts/tab", req -> {
            String tab = req.str("tab", "");
            java.util.List<com.google.gson.JsonObject> list = new java.util.ArrayList<com.google.gson.JsonObject>();
            for (com.google.gson.JsonObject p : Posts.livePosts(s.store)) {
                if (p.has("tab") && tab.equals(p.get("tab").getAsString())) {
                    list.add(p);
                }
            }
            return Posts.postPage(s, req, list, req.meOrNull());
        });
        // The home page's selected posts (ExploreManager.getJingxuanPosts): the posts marked
        // "jingxuan", newest first, paged.
        s.route("/recommendation/posts/jingxuan", req -> {
            java.util.List<com.google.gson.JsonObject> list = new java.util.ArrayList<com.google.gson.JsonObject>();
            for (com.google.gson.JsonObject p : Posts.livePosts(s.store)) {
                if (p.has("jingxuan") && p.get("jingxuan").getAsBoolean()) {
                    list.add(p);
                }
            }
            return Posts.postPage(s, req, list, req.meOrNull());
        });
        // The recommended posts (ExploreManager.getRecommendationDatas), a bare array: the posts
        // marked "recommended", newest first, one page.
        s.route("/recommendation/posts", req -> {
            java.util.List<com.google.gson.JsonObject> list = new java.util.ArrayList<com.google.gson.JsonObject>();
            for (com.google.gson.JsonObject p : Posts.livePosts(s.store)) {
                if (p.has("recommended") && p.get("recommended").getAsBoolean()) {
                    list.add(p);
                }
            }
            return Posts.postPage(s, req, list, req.meOrNull()).getAsJsonArray("posts");
        });
        // The banners of the discover tabs (NewsManager2.loadBanner): the promotions, as /promotion.
        s.route("/recommendation/banners", req -> {
            com.google.gson.JsonArray out = new com.google.gson.JsonArray();
            for (com.google.gson.JsonObject p : s.store.newestFirst(PROMOTIONS)) {
                com.google.gson.JsonObject o = p.deepCopy();
                o.add("banner_id", p.get("id"));
                out.add(o);
            }
            return out;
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

    /** Store tables of the game centre: banner promotions (title, url, image_url), categories (name, icon), columns (type, title). */
    static final String PROMOTIONS = "promotion";
    static final String GAME_CATEGORIES = "game_category";
    static final String GAME_COLUMNS = "game_column";

    /** Store table of the discover page's tabs ("explore_tab": name), in insertion order. */
    static final String EXPLORE_TABS = "explore_tab";

    /** Store table of the ads ("ads": slot, title, type, link, images [{link}], create_time, update_time). */
    static final String ADS = "ads";

    /** Store table of the home banner's icon buttons ("home_button": icon, targetUrl), in insertion order. */
    static final String HOME_BUTTONS = "home_button";
}
