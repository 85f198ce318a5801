package com.melrerex.manager;

import com.android.volley.Request;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.base.bean.TabInfo;
import com.melrerex.base.explore.ExploreManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.data.NewsData;
import com.melrerex.model.LZGameData;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZPromotion;

/**
 * The lists of the explore tabs (tabs, banners, posts of a tab, special subjects, recommended
 * posts and games), as the explore screens ask for them; the lists the explore manager fetches
 * are taken from it.
 */
public class NewsManager2 {

    private static NewsManager2 instance;

    public static synchronized NewsManager2 getInstance() {
        if (instance == null) {
            instance = new NewsManager2();
        }
        return instance;
    }

    public void getExploreTabs(BaseResponseCallBack<TabInfo[]> callback) {
        ExploreManager.getInstance().getTabTitles(callback);
    }

    /** The banners at the top of the explore tabs. */
    public void loadBanner(BaseResponseCallBack<LZPromotion[]> callback) {
        UrlBuilder builder = new UrlBuilder().setPath("/recommendation/banners").build();
        RequestManager.addToRequestQueue(new GsonRequest<LZPromotion[]>(Request.Method.GET, builder.getUrl(),
                builder.getMap(), LZPromotion[].class, callback, callback), builder.getUrl());
    }

    public void loadBanners(BaseResponseCallBack<LZPromotion[]> callback) {
        loadBanner(callback);
    }

    public void getBanners(BaseResponseCallBack<LZPromotion[]> callback) {
        loadBanner(callback);
    }

    /** A page of the hot posts of a tab (e.g. "动漫"). */
    public void loadNews(String tab, String cursor, int count, BaseResponseCallBack<NewsData> callback) {
        ExploreManager.getInstance().getCiyoHotPosts(tab, cursor, count, callback);
    }

    public void getTabNews(String tab, String cursor, int count, BaseResponseCallBack<NewsData> callback) {
        loadNews(tab, cursor, count, callback);
    }

    public void loadSubjectBanner(String cursor, int count, BaseResponseCallBack<LZSpecialSubjectData> callback) {
        ExploreManager.getInstance().getSubjectBannerDatas(cursor, count, callback);
    }

    public void loadRecommendNews(String cursor, int count, BaseResponseCallBack<LZNews[]> callback) {
        ExploreManager.getInstance().getRecommendationDatas(cursor, count, callback);
    }

    public void loadGameList(String cursor, int count, BaseResponseCallBack<LZGameData> callback) {
        ExploreManager.getInstance().getGamesDatas(cursor, count, callback);
    }

    public void fetchRecommendGames(String cursor, int count, BaseResponseCallBack<LZGameData> callback) {
        loadGameList(cursor, count, callback);
    }
}
