package com.melrerex.manager;

import com.melrerex.api.GsonRequest;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.model.GameCategoryData;
import com.melrerex.model.GameCategoryListData;
import com.melrerex.model.LZGameData;
import com.melrerex.model.LZPromotion;
import com.melrerex.model.NewLZGameData;

/**
 * The game centre's server calls (CiyuanGameFragment, CiyuanGameCategoryListActivity): GET requests
 * on the app API, each answer parsed into the bean its callback takes.
 */
public class GameApiManager {

    public static final GameApiManager INSTANCE = new GameApiManager();

    private GameApiManager() {
    }

    /** The promotions shown in the game centre's banner. */
    public void fetchPromotions(ResponseCallback<LZPromotion[]> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/promotion")
                .build();
        send(builder, LZPromotion[].class, callback);
    }

    /** The game categories. */
    public void fetchGameCategories(ResponseCallback<GameCategoryData> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/app/categories")
                .build();
        send(builder, GameCategoryData.class, callback);
    }

    /** One page of the editors' recommended games of the given type. */
    public void fetchRecommendGames(String type, String cursor, int count, ResponseCallback<NewLZGameData> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/app/recommendation")
                .addParam("type", type)
                .addParam("cursor", cursor)
                .addParam("count", "" + count)
                .build();
        send(builder, NewLZGameData.class, callback);
    }

    /** One page of the hot games (the app list). */
    public void fetchHotGames(String cursor, int count, ResponseCallback<LZGameData> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/app/list")
                .addParam("cursor", cursor)
                .addParam("count", "" + count)
                .build();
        send(builder, LZGameData.class, callback);
    }

    /** One page of the games of a category. */
    public void getCategoryGames(String categoryId, String cursor, int count, ResponseCallback<GameCategoryListData> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/app/category/list")
                .addParam("category_id", categoryId)
                .addParam("cursor", cursor)
                .addParam("count", "" + count)
                .build();
        send(builder, GameCategoryListData.class, callback);
    }

    private <T> void send(UrlBuilder builder, Class<T> clazz, ResponseCallback<T> callback) {
        GsonRequest<T> request = new GsonRequest<>(0, builder.getUrl(), builder.getMap(), clazz, callback, callback);
        RequestManager.addToRequestQueue(request);
    }
}
