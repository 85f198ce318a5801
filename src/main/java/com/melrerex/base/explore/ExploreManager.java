/*
 * Builds and queues HTTP GET requests for the explore and recommendation screens: banners, tab
 * titles, tabbed, curated and video post pages, special subjects, games and the plain
 * recommendation feed. Every public method follows the same path. A UrlBuilder gets a path and
 * optional cursor, tab and count parameters, then a GsonRequest parses the body into the given
 * model class and is handed to RequestManager's queue. Each method returns at once, and results
 * arrive later through the BaseResponseCallBack passed in. ExploreManager declares no fields
 * besides its shared instance, so these calls do not depend on each other or on their order.
 */
package com.melrerex.base.explore;

import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.model.LZGameData;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.base.bean.TabInfo;
import com.melrerex.data.NewsData;
import com.melrerex.data.TopicData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.api.GsonRequest;
import com.android.volley.Request;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;

public class ExploreManager extends BaseManager {

    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    private static ExploreManager mInstance;

    /**
     * Double-checked creation: the outer null test lets later calls skip the lock, and the inner
     * test under the class lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ExploreManager getInstance() {
        if (mInstance == null) {
            synchronized (ExploreManager.class) {
                if (mInstance == null) mInstance = new ExploreManager();
            }
        }
        return mInstance;
    }

    /**
     * 获取头部banner数据
     * @param callBack
     */
    public void getHeaderBannerData(BaseResponseCallBack<AdPromotion[]> callBack) {
        // No query parameters are added here, so the banner list is fetched in one call with no
        // paging.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/banners")
                .build();
        // The response body is parsed as a JSON array of AdPromotion, and the same callback object
        // is passed in both of the last two argument slots, so it handles both the parsed result
        // and any error.
        GsonRequest<AdPromotion[]> request = new GsonRequest<>(Request.Method.GET,
                                                               builder.getUrl(),
                                                               builder.getMap(),
                                                               AdPromotion[].class,
                                                               callBack,
                                                               callBack);
        // Queues the request and returns immediately; the callback runs later, never before this
        // method returns.
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取推荐的某个tab下的帖子
     * @param cursor
     * @param count
     */
    public void getCiyoHotPosts(String tab, String cursor, int count, BaseResponseCallBack<NewsData> callback) {
        // Paging is cursor based: the caller passes the cursor from the previous page, and the tab
        // value selects which recommendation tab to read. A count of 0 means use the default, so
        // count 0 sends TopicData.DEFAULT_PAGE_COUNT as text while count 15 sends "15"; any other
        // value, including a negative one, is sent unchanged.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/posts/tab")
                .addParam("cursor", cursor)
                .addParam("tab", tab)
                .addParam("count", count == 0 ? "" + TopicData.DEFAULT_PAGE_COUNT : "" + count)
                .build();
        // Parsed as a single NewsData object rather than an array, unlike the plain recommendation
        // feed at the end of this class.
        GsonRequest<NewsData> request = new GsonRequest<>(Request.Method.GET,
                                                              builder.getUrl(),
                                                              builder.getMap(),
                                                              NewsData.class,
                                                              callback,
                                                              callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取精选的帖子
     * @param cursor
     * @param count
     * @param callback
     */
    public void getJingxuanPosts(String cursor, int count, BaseResponseCallBack<NewsData> callback) {
        // Same cursor and count rules as the tabbed posts but with no tab parameter, so this path
        // serves one fixed curated list.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/posts/jingxuan")
                .addParam("cursor", cursor)
                .addParam("count", count == 0 ? "" + TopicData.DEFAULT_PAGE_COUNT : "" + count)
                .build();
        GsonRequest<NewsData> request = new GsonRequest<>(Request.Method.GET,
                                                          builder.getUrl(),
                                                          builder.getMap(),
                                                          NewsData.class,
                                                          callback,
                                                          callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取热门的视频帖子
     * @param cursor
     * @param count
     * @param callback
     */
    public void getCiyoVideoPosts(String cursor, int count, BaseResponseCallBack<NewsData> callback) {
        // Same cursor and count handling as the other post lists, applied to the hot video posts
        // path.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/video_posts/hot")
                .addParam("cursor", cursor)
                .addParam("count", count == 0 ? "" + TopicData.DEFAULT_PAGE_COUNT : "" + count)
                .build();
        GsonRequest<NewsData> request = new GsonRequest<>(Request.Method.GET,
                                                          builder.getUrl(),
                                                          builder.getMap(),
                                                          NewsData.class,
                                                          callback,
                                                          callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取专题的列表
     * @param cursor
     * @param count
     * @param callback
     */
    public void getSubjectBannerDatas(String cursor, int count, BaseResponseCallBack<LZSpecialSubjectData> callback) {
        // Here the fallback for count 0 is a literal 5 rather than the shared page size, so
        // getSubjectBannerDatas(cursor, 0, cb) asks for five special subjects.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/special_subject/list")
                .addParam("cursor", cursor)
                .addParam("count", count == 0 ? "5" : "" + count)
                .build();
        GsonRequest<LZSpecialSubjectData> request = new GsonRequest<>(Request.Method.GET,
                                                          builder.getUrl(),
                                                          builder.getMap(),
                                                          LZSpecialSubjectData.class,
                                                          callback,
                                                          callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取游戏列表
     * @param cursor
     * @param count
     * @param callback
     */
    public void getGamesDatas(String cursor, int count, BaseResponseCallBack<LZGameData> callback) {
        // Games default to 4 when count is 0, while a count of 3 sends "3".
        UrlBuilder builder = new UrlBuilder()
                .setPath("/app/list")
                .addParam("cursor", cursor)
                .addParam("count", count == 0 ? "4" : "" + count)
                .build();
        GsonRequest<LZGameData> request = new GsonRequest<>(Request.Method.GET,
                                                          builder.getUrl(),
                                                          builder.getMap(),
                                                          LZGameData.class,
                                                          callback,
                                                          callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 推荐帖子每个tab的Titles
     */
    public void getTabTitles(BaseResponseCallBack<TabInfo[]> callback) {
        // No paging parameters, so the whole list of custom tab titles comes back in one response,
        // parsed as a TabInfo array.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/tab/customs")
                .build();
        GsonRequest<TabInfo[]> request = new GsonRequest<>(Request.Method.GET,
                                                           builder.getUrl(),
                                                           builder.getMap(),
                                                           TabInfo[].class,
                                                           callback,
                                                           callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 推荐的帖子列表
     * @param callback
     */
    public void getRecommendationDatas(String cursor, int count, BaseResponseCallBack<LZNews[]> callback) {
        // Same defaulting as the other post lists, but the response is parsed as a bare LZNews
        // array, so the caller gets no wrapper object around the page.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/posts")
                .addParam("cursor", cursor)
                .addParam("count", count == 0 ? "" + TopicData.DEFAULT_PAGE_COUNT : "" + count)
                .build();
        GsonRequest<LZNews[]> request = new GsonRequest<>(Request.Method.GET,
                                                                builder.getUrl(),
                                                                builder.getMap(),
                                                                LZNews[].class,
                                                                callback,
                                                                callback);
        RequestManager.addToRequestQueue(request);
    }
}
