/*
 * Sends the app's topic, recommendation and topic-member requests to the server and hands each
 * parsed reply to a callback. Each public method builds a URL, puts its arguments into the query
 * string or a params map, and queues a Volley request through RequestManager. Replies are parsed
 * into model classes by GsonRequest, or unpacked by hand from JsonObject or org.json values where
 * several lists or a bare result flag come back. A second group of methods, built on UrlBuilder
 * and Define.REQUEST_BASEURL, covers many of the same calls with other callback types, and small
 * adapters near the end turn one callback form into another so screens can use the form they need.
 * Topic lists for the hottest, latest and recent views are kept on disk through the shared
 * TopicDataSource, whose path is set before every load or save while holding a lock on its class.
 */
package com.melrerex.manager;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrerex.base.net.CanParseJsonArrayRequest;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.api.GsonRequest.LZErrorListener;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.data.TopicDataSource;
import com.melrerex.data.UserData;
import com.melrerex.logger.Logger;
import com.melrerex.model.LZCommendData;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZPost;
import com.melrerex.base.bean.LZPostData;
import com.melrerex.model.LZPromotion;
import com.melrerex.base.bean.LZRankUserData;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicData;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.LZUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.melrerex.model.LZCategoryWithTopics;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.model.LZTopicApplicationData;
import com.melrerex.base.define.Define;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.manager.UserManager;

/**
 * The class keeps no state of its own apart from the shared instance. Every method works only from
 * its arguments, the disk cache and the request queue, and each request method returns as soon as
 * the request is queued, with results arriving later through the listeners.
 */
public class TopicManager extends BaseManager {

    // インターフェース
    public interface GetTopicListCallback {
        /**
         * Gets the TopicData that GsonRequest parsed from a paged topic list. It is used by the
         * hottest, latest, followed, favourite, created-by-me and keyword search calls in the
         * first group.
         */
        void onResponse(TopicData topicData);

        /**
         * Gets the ErrorData that GsonRequest's error listener reports. Some first-group methods
         * call this without checking the callback for null.
         */
        void onErrorResponse(ErrorData errorData);
    }

    public interface GetQuotaCountCallback {
        /**
         * Gets the topic-creating quota read from the reply's "quota" entry, or 0 when the reply
         * has no such entry.
         */
        void onResponse(int quotaCount);
        void onErrorResponse(ErrorData errorData);
    }

    public interface GetRecommendCallback {
        /**
         * Gets a list built item by item from a JSON array reply. It is never null on success: a
         * null array or items that all fail to parse give an empty list.
         */
        void onResponse(List<LZTopic> topicList);

        void onErrorResponse(ErrorData errorData);
    }

    public interface GetLZTopicCallback {
        /**
         * Gets a single topic, as used by getTopicDetail and addTopic.
         */
        void onResponse(LZTopic lzTopic);
        void onErrorResponse(ErrorData errorData);
    }

    public interface GetLZTopicDataCallback {
        /**
         * Gets a page of recommended topics. getRecommendationBatch also uses it, with a next
         * cursor fixed at "0".
         */
        void onResponse(LZTopicData lzTopicData);
        void onErrorResponse(ErrorData errorData);
    }


    public interface GetLZCommendDataCallback {
        /**
         * Gets the image-comment recommendation data, either from its own endpoint or from the
         * batch reply.
         */
        void onResponse(LZCommendData lzCommendData);

        void onErrorResponse(ErrorData errorData);
    }

    public interface GetLZUserDataCallback {
        /**
         * getRecommendationBatch fills all three arguments from one reply. getRecommendUser passes
         * an empty topic list and a freshly built LZRankUserData, because its endpoint returns
         * only users.
         */
        void onResponse(LZUserData lzUserData, List<LZTopic> recommentTopics, LZRankUserData lzRankUserData);

        void onErrorResponse(ErrorData errorData);
    }

    public interface GetLZPostDataCallback {
        /**
         * Gets the recommended posts, either paged from their own endpoint or from the batch reply
         * with cursor "0".
         */
        void onResponse(LZPostData lzPostData);

        void onErrorResponse(ErrorData errorData);
    }
    public interface GetPromotionCallBack{
        /**
         * Gets the promotions parsed item by item from a JSON array. The list is empty rather than
         * null when the array is null.
         */
        void onResponse(List<LZPromotion> lzPromotionList);

        void onErrorResponse(ErrorData errorData);
    }

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static TopicManager mInstance = null;

    /**
     * コンストラクター
     */
    public TopicManager() {

    }

    /**
     * シングルトンになるメソッド
     *
     * @return the shared instance
     */
    public static TopicManager getInstance() {
        // The unlocked check lets every call after the first return without entering the
        // synchronized block.
        if (mInstance == null) {
            synchronized (TopicManager.class) {
                // The second check, made while holding the class lock, matters when two threads
                // both pass the first check: the one that enters second finds the instance the
                // first already made, so getInstance only builds one.
                if (mInstance == null) {
                    mInstance = new TopicManager();
                }
            }
        }
        // The constructor is still public, so other code can create separate instances. They share
        // nothing but the disk cache and the request queue, since the class has no other fields.
        return mInstance;

    }

    /**
     * 人気話題ローカルキャッシュの読み込み
     *
     * @return local topic
     */
    public TopicData getHottestTopics() {
        // Loads whatever was last saved under the "hottest_topics" path. Only the network overload
        // below writes that path, after a successful reply that had a callback.
        return loadCacheTopics("hottest_topics");
    }

    /**
     * 人気話題ネットワークリクエスト
     *
     * @param cursor
     * @param count
     * @param callback
     */
    public void getHottestTopics(String cursor, int count, final GetTopicListCallback callback) {

        // The cursor and count go in the query string and are encoded by appendQueryParameter. For
        // example, cursor "0" and count 20 end in "?cursor=0&count=20".
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/hotests").buildUpon()
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        String url = uriBuilder.build().toString();
        // GsonRequest parses the body into TopicData before either listener runs, so the listener
        // gets a model object and never raw JSON.
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {

                    @Override
                    public void onResponse(TopicData response) {
                        // The cache is written only inside this null check. With a null callback
                        // the reply is parsed and then dropped, and the hottest cache keeps its
                        // older contents.
                        if (callback != null) {
                            callback.onResponse(response);
                            // The save runs after the callback returns. So if the callback calls
                            // getHottestTopics() during onResponse, it still reads the page saved
                            // by the previous request.
                            saveCacheTopics(response, "hottest_topics");
                        }
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        // The error path calls the callback without a check, so a caller that
                        // might see a failed request must pass a non-null callback.
                        callback.onErrorResponse(errorData);
                    }
                });

        // The request is queued with its own URL as the tag. Each page, with a different cursor,
        // therefore gets its own tag.
        RequestManager.addToRequestQueue(request, url);
    }


    /**
     * 新着話題ローカルキャッシュの読み込み
     *
     * @return local topic
     */
    public TopicData getLatestTopics() {
        // Loads the "latest_topics" path, which only the network overload below writes.
        return loadCacheTopics("latest_topics");
    }

    /**
     * 新着話題ネットワークリクエスト
     *
     * @param cursor
     * @param count
     * @param callback
     */
    public void getLatestTopics(String cursor, int count, final GetTopicListCallback callback) {

        // This is built the same way as the hottest request, with cursor and count in the query
        // string, but the result is cached under "latest_topics".
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/newests").buildUpon()
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        String url = uriBuilder.build().toString();
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {

                    @Override
                    public void onResponse(TopicData response) {
                        // As with the hottest topics, a null callback also skips the cache write.
                        if (callback != null) {
                            callback.onResponse(response);
                            // Saving after the callback means that code reading the latest cache
                            // during onResponse still sees the page saved by the previous request.
                            saveCacheTopics(response, "latest_topics");
                        }
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        // This error path has no null check either, so the callback must be
                        // non-null if the request can fail.
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * フォローした話題を取得リクエスト（あなたのフィード・話題のフォロー）
     *
     * @param userId
     * @param cursor
     * @param count
     * @param callback
     */
    public void getFollowedTopics(long userId, String cursor, int count, final GetTopicListCallback callback) {

        // The user id is sent as a decimal string under "uid", followed by the cursor and the
        // count, all in the query string.
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/followees").buildUpon()
                .appendQueryParameter("uid", String.valueOf(userId))
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        String url = uriBuilder.build().toString();
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {

                    @Override
                    public void onResponse(TopicData response) {
                        // Followed topics are handed on without being cached. In the first group,
                        // only the hottest, latest and recent lists are kept on disk.
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * お気に入り話題を取得リクエスト
     *
     * @param userId
     * @param cursor
     * @param count
     * @param callback
     */
    public void getFavouriteFollowedTopics(long userId, String cursor, int count, final GetTopicListCallback callback) {

        // Favourite topics are paged by cursor and count, just like followed topics, with the user
        // id under "uid".
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/favorite/list").buildUpon()
                .appendQueryParameter("uid", String.valueOf(userId))
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        String url = uriBuilder.build().toString();
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {

                    @Override
                    public void onResponse(TopicData response) {
                        if (callback != null) {
                            // The reply is passed on unchanged and is not cached.
                            callback.onResponse(response);
                        }
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 自分が作成したトピックを取得（自分の話題）
     *
     * @param cursor
     * @param count
     * @param callback
     */
    public void getCreateByMeTopics(String cursor, int count, final GetTopicListCallback callback) {

        // No query parameters are added, so the URL is just the endpoint path.
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/created_by_me").buildUpon();
        String url = uriBuilder.toString();

        // The cursor and count go in the params map rather than the query string. How a GET
        // request sends that map is decided inside GsonRequest.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);
        params.put("count", String.valueOf(count));


        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {

                    @Override
                    public void onResponse(TopicData response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        // Both listeners check for null here, so passing no callback is allowed
                        // and the reply is simply dropped.
                        if (callback != null) {
                            callback.onErrorResponse(errorData);
                        }
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * お気に入り話題を追加する
     *
     * @param topicId
     */
    public void addFavouriteTopic(String topicId) {

        // The topic id is posted under "tid". Both listeners are empty, so the caller learns
        // neither success nor failure.
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/favorite/add").buildUpon();
        String url = uriBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        // The id is put in as given, with no check for null or empty.
        params.put("tid", topicId);


        GsonRequest<JsonObject> request =
                new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {


                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {

                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * お気に入り話題を削除
     *
     * @param topicId
     */
    public void removeFavouriteTopic(String topicId) {

        // This mirrors addFavouriteTopic on the remove path, again with empty listeners on both
        // sides.
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/favorite/remove").buildUpon();
        String url = uriBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        // The id is posted under "tid" as given.
        params.put("tid", topicId);


        GsonRequest<JsonObject> request =
                new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {

                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {

                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 話題を検索リクエスト
     *
     * @param keyword
     * @param cursor
     * @param count
     * @param callback
     */
    public void searchTopics(String keyword, String cursor, int count, final GetTopicListCallback callback) {

        // A null keyword becomes "", so the query always has a "keyword" parameter. A null keyword
        // is sent as "keyword=" with an empty value.
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/search").buildUpon()
                .appendQueryParameter("keyword", (keyword == null ? "" : keyword))
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        // The cursor and count follow the keyword in the query string.
        String url = uriBuilder.build().toString();
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {
                    @Override
                    public void onResponse(TopicData response) {
                        // Success is null-checked, but the error listener below is not, so a
                        // failing search needs a non-null callback.
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 推薦した話題をテスト後にリスエスト
     *
     * @param zhai
     * @param meng
     * @param ran
     * @param fu
     * @param jian
     * @param ao
     * @param callback
     */
            public void getRecommendTopicByTest(String zhai, String meng, String ran, String fu, String jian, String ao, final GetRecommendCallback callback) {
                // The test endpoint takes no query parameters. The six answers go in the params
                // map instead.
                Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/recommendation/topics/test").buildUpon();
                String url = uriBuilder.build().toString();

                Map<String, String> params = new HashMap<String, String>();
                // Each argument is stored under a key spelled exactly like the parameter name. For
                // example, the value of "meng" goes under "meng", with no conversion.
                params.put("zhai", zhai);
                params.put("meng", meng);
                params.put("ran", ran);
                params.put("fu", fu);
                params.put("jian", jian);
                params.put("ao", ao);

                // CanParseJsonArrayRequest hands the listener the reply as an org.json JSONArray
                // rather than a parsed model, so the topics are built by hand below.
                CanParseJsonArrayRequest<JSONArray> request = new CanParseJsonArrayRequest<JSONArray>(Request.Method.GET, url, params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // The list is created before the null check and passed on even when the
                        // array is null, so callers get an empty list and never null.
                        List<LZTopic> list = new ArrayList<LZTopic>();
                        if (response != null) {
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    // An entry that is not a JSON object makes getJSONObject
                                    // throw. That entry is skipped and the loop goes on, so an
                                    // array of five with one bad entry gives four topics in their
                                    // original order.
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    String string = jsonObject.toString();
                                    // Each entry is turned back into a string and read by a new
                                    // Gson into LZTopic, so the topic fields follow Gson's field
                                    // mapping for that class.
                                    com.google.gson.Gson gSon = new Gson();
                                    LZTopic lzTopic = gSon.fromJson(string, LZTopic.class);
                                    list.add(lzTopic);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
            }
        }
        // The callback is called on both paths without a null check, so callers must pass one.
        callback.onResponse(list);
    }
}, new CanParseJsonArrayRequest.CanJsonArrayLZErrorListener() {

                            @Override
                            public void onErrorResponse(ErrorData errorData) {
                                callback.onErrorResponse(errorData);
                            }
                        });
                RequestManager.addToRequestQueue(request, url);
            }

    /**
     * 最近使った話題をローカルキャッシュから取得
     *
     * @return
     */
    public List<LZTopic> getRecentTopics() {
        // Recent topics are stored as a TopicData under "recent_topics". Only the list inside it
        // is used here.
        TopicData topicData = loadCacheTopics("recent_topics");
        List<LZTopic> list = (topicData == null ? null : topicData.getTopicList());
        // A missing cache and an empty list both return null rather than an empty list, so callers
        // must handle null.
        if (list == null || list.size() <= 0) {
            return null;
        }

        // A header entry with id 0 and this fixed title is put at index 0. A cache of three topics
        // therefore yields four entries. This method saves nothing, so the header is not written
        // to disk here.
        LZTopic lzTopic = new LZTopic(0, "最近使用");
        list.add(0, lzTopic);

        return list;
    }

    /**
     * 最近使った話題をローカルキャッシュを保存
     *
     * @param topic
     */
    public void addRecentTopic(LZTopic topic) {
        // When nothing is cached yet, an empty TopicData with next cursor "0" is started, so the
        // first call always adds the topic.
        TopicData topicData = loadCacheTopics("recent_topics");
        if (topicData == null) {
            topicData = new TopicData(String.valueOf(0), new ArrayList<LZTopic>());
        }
        List<LZTopic> list = topicData.getTopicList();

        // Topics are matched by id alone, so another object with the same id counts as already
        // present.
        for (LZTopic temp : list) {
            if (temp.getId() == topic.getId()) {
                // The stored entry is moved to the front, not the passed one. Any newer field
                // values in the passed topic are not saved.
                list.remove(temp);
                list.add(0, temp);

                topicData.setTopicList(list);
                saveCacheTopics(topicData, "recent_topics");
                // Returning right after the remove means the for-each loop never continues over
                // the list it just changed.
                return;
            }
        }

        // The list is trimmed only when it has more than ten entries. Eleven entries become ten
        // and then eleven again after the add, while ten entries grow to eleven, so the list holds
        // at most eleven after any add.
        if (list.size() > 10) {
            list.remove(list.size() - 1);
        }
        // New topics go first, so the list runs from most to least recently used.
        list.add(0, topic);
        topicData.setTopicList(list);
        saveCacheTopics(topicData, "recent_topics");
    }

    /**
     * 話題のローカルキャッシュを読み込み
     *
     * @param cachePath
     * @return
     */
    public TopicData loadCacheTopics(String cachePath) {
        // TopicDataSource is one shared instance whose cache path is a setting. Setting the path,
        // loading and reading all happen under the class lock, so a save to another path cannot
        // change the path in the middle of a load.
        synchronized (TopicDataSource.class) {
            TopicDataSource topicDataSource = TopicDataSource.getInstance();
            topicDataSource.setCachePath(cachePath);
            // The path must be set before loading, or the load would read whichever cache the
            // previous caller chose.
            topicDataSource.loadCacheFromDisk();
            return topicDataSource.getTopicData();
        }
    }

    /**
     * 話題のローカルキャッシュを保存
     *
     * @param topicData
     * @param cachePath
     */
    public void saveCacheTopics(TopicData topicData, String cachePath) {
        // This uses the same class lock as the loads. A save sets the path, the data and the disk
        // write in one locked step, so a concurrent load cannot land between them.
        synchronized (TopicDataSource.class) {
            TopicDataSource topicDataSource = TopicDataSource.getInstance();
            topicDataSource.setCachePath(cachePath);
            // The data is handed to the data source before saveCacheToDisk writes it, so saving
            // depends on this order.
            topicDataSource.setTopicData(topicData);
            topicDataSource.saveCacheToDisk();
        }
    }

    /**
     * 話題をフォロー
     *
     * @param topicID
     * @param callback
     */
    public void followTopic(long topicID, final OperationCallback callback) {
        // The topic id is posted under "tid" as a decimal string. For example, 42 is sent as "42".
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/follow").buildUpon();
        String url = uribBuilder.build().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(topicID));

        CustomJsonObjectRequest jsonRequest =
                new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // result starts false, and a reply without "result" leaves it false. If
                        // getBoolean cannot read the value as a boolean, it throws and the error
                        // is logged, which also leaves false.
                        boolean result = false;
                        try {
                            if (response.has("result")) {
                                result = response.getBoolean("result");
                            }
                        } catch (JSONException e) {
                            Logger.getInstance().error(e);
                        }
                        // The mission step runs only on a true result, so a refused or unreadable
                        // follow does not count toward it.
                        if (result) {
                            // 关注话题任务: the fifth follow completes the mission
                            com.melrerex.util.AppSettingValueUtil.followTopicOperation();
                        }
                        // The callback hears the result after the mission step has run.
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if (callback != null) {
                            // Failures reach the callback as ErrorData. The mission step is not
                            // touched on this path.
                            callback.onErrorResponse(errorData);
                        }
                    }
                });

        RequestManager.addToRequestQueue(jsonRequest);
    }

    /**
     * Pins the topic to the top of my topic list, or unpins it, as topic.isStick() says; the
     * listener gets Boolean true when the server took it, false when it did not, null on an error.
     */
    public void setTopicStick(LZTopic topic, final com.melrerex.topic.LZListener listener) {
        // The path comes from the topic's own flag: true posts to "/topic/stick" and false to
        // "/topic/unstick". The caller must set the flag to the wanted state before calling.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/" + (topic.isStick() ? "stick" : "unstick")).buildUpon();
        String url = uribBuilder.build().toString();

        Map<String, String> params = new HashMap<String, String>();
        // Only the topic id is posted, under "tid". The stick state is carried by the path, not by
        // a parameter.
        params.put("tid", String.valueOf(topic.getId()));

        CustomJsonObjectRequest jsonRequest =
                new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            // optBoolean gives false when "result" is missing or not a boolean. A
                            // refusal and a reply without the key therefore reach the listener the
                            // same way.
                            listener.callback(response.optBoolean("result"));
                        }
                    }
                }, new GsonRequest.LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if (listener != null) {
                            // null is the third state, so listeners must handle a null Boolean
                            // apart from false.
                            listener.callback(null);
                        }
                    }
                });

        RequestManager.addToRequestQueue(jsonRequest);
    }

    /**
     * 話題をフォロー解除
     *
     * @param topicID
     * @param callback
     */
    public void unfollowTopic(long topicID, final OperationCallback callback) {
        // Unfollow posts "tid" just as follow does, and reads "result" the same way, but it does
        // not run the mission step.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/unfollow").buildUpon();
        String url = uribBuilder.build().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(topicID));

        CustomJsonObjectRequest jsonRequest =
                new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing or unreadable "result" is reported as false, as in
                        // followTopic.
                        boolean result = false;
                        try {
                            if (response.has("result")) {
                                result = response.getBoolean("result");
                            }
                        } catch (JSONException e) {
                            // The parse error is logged and result stays false, so the callback
                            // still gets a value.
                            Logger.getInstance().error(e);
                        }
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if (callback != null) {
                            callback.onErrorResponse(errorData);
                        }
                    }
                });

        RequestManager.addToRequestQueue(jsonRequest);
    }


    /**
     * id 根据话题id获取话题
     *
     * @param topicID
     * @param callback
     */
    public void getTopicDetail(long topicID, final GetLZTopicCallback callback) {
        // The topic id is sent under "tid" in the params map as a decimal string.
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/get").buildUpon();
        String url = uriBuilder.build().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(topicID));

        GsonRequest<LZTopic> request =
                new GsonRequest<LZTopic>(Request.Method.GET, url, params, LZTopic.class, new GsonRequest.LZSuccessListener<LZTopic>() {

                    @Override
                    public void onResponse(LZTopic response) {
                        // Both paths call the callback without a null check, so one is required.
                        callback.onResponse(response);
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 话题推荐列表发现--话题
     *
     * @param cursor
     * @param callback
     */
    public void getRecommendationTopic(String cursor, final GetLZTopicDataCallback callback) {
        // Only a cursor is sent, with no count, so the server decides the page size.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/topics/hot").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<LZTopicData> request =
                new GsonRequest<LZTopicData>(Request.Method.GET, url, params, LZTopicData.class, new GsonRequest.LZSuccessListener<LZTopicData>() {

                    @Override
                    public void onResponse(LZTopicData response) {
                        // The callback is not null-checked on either path.
                        callback.onResponse(response);
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 话题推荐列表发现--看图说话
     * @param cursor
     * @param callback
     */
    public void getImageCommend(String cursor, final GetLZCommendDataCallback callback) {
        // This is paged by cursor alone, like the topic recommendations, and the reply is parsed
        // into LZCommendData.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/image_comments/hot").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<LZCommendData> request =
                new GsonRequest<LZCommendData>(Request.Method.GET, url, params, LZCommendData.class, new GsonRequest.LZSuccessListener<LZCommendData>() {

                    @Override
                    public void onResponse(LZCommendData response) {
                        // The callback must be non-null on both paths.
                        callback.onResponse(response);
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 用户推荐列表发现--用户
     * @param cursor
     * @param callback
     */
    public void getRecommendUser(String cursor, final GetLZUserDataCallback callback) {

        // The hot-users page is parsed into LZUserData.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/users/hot").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<LZUserData> request =
                new GsonRequest<LZUserData>(Request.Method.GET, url, params, LZUserData.class, new GsonRequest.LZSuccessListener<LZUserData>() {

                    @Override
                    public void onResponse(LZUserData response) {
                        // This endpoint carries no extra topics or rankings, so empty placeholders
                        // are passed to satisfy the three-argument callback.
                        callback.onResponse(response, new ArrayList<LZTopic>(), new LZRankUserData());
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 印象推荐列表发现
     * @param cursor
     * @param callback
     */
    public void getRecommendPost(String cursor, final GetLZPostDataCallback callback) {

        // Recommended posts are paged by cursor into LZPostData.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/posts/hot").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<LZPostData> request =
                new GsonRequest<LZPostData>(Request.Method.GET, url, params, LZPostData.class, new GsonRequest.LZSuccessListener<LZPostData>() {

                    @Override
                    public void onResponse(LZPostData response) {
                        // The callback is called without a check on both paths.
                        callback.onResponse(response);
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     *添加新话题（话题标签）
     * @param topicTile
     * @param callback
     */
    public void addTopic(String topicTile, final GetLZTopicCallback callback) {
        // The title is posted under "title" exactly as given. The reply is parsed into the created
        // LZTopic.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/create").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", topicTile);

        GsonRequest<LZTopic> request =
                new GsonRequest<LZTopic>(Request.Method.POST, url, params, LZTopic.class, new GsonRequest.LZSuccessListener<LZTopic>() {

                    @Override
                    public void onResponse(LZTopic response) {
                        // Both paths require a non-null callback.
                        callback.onResponse(response);
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     *获取广告信息
     * @param device_resolution
     * @param callBack
     */
    public void getPromotion(String device_resolution,final GetPromotionCallBack callBack){
        // The only parameter is the resolution string, sent under "device_resolution".
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/promotion").buildUpon();
        String url = uribBuilder.toString();

        Map<String,String> params = new HashMap<String, String>();

        params.put("device_resolution",device_resolution);

        CanParseJsonArrayRequest<JSONArray> request = new CanParseJsonArrayRequest<JSONArray>(Request.Method.GET, url, params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The list is passed on even when the array is null, so callers get an empty list
                // in that case.
                List<LZPromotion>list=new ArrayList<LZPromotion>();

                if(response!=null){
                    for(int i=0;i<response.length();i++){
                        try {
                            // An entry that is not an object is skipped after its stack trace is
                            // printed, and the remaining promotions are kept in order.
                            JSONObject jsonObject=response.getJSONObject(i);
                            String string=jsonObject.toString();
                            Gson gSon=new Gson();
                            // Each entry is turned back into a string and read into LZPromotion by
                            // a new Gson.
                            LZPromotion lzPromotion=gSon.fromJson(string,LZPromotion.class);
                            list.add(lzPromotion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // callBack is used on both paths without a null check.
                callBack.onResponse(list);
            }

        }, new CanParseJsonArrayRequest.CanJsonArrayLZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                callBack.onErrorResponse(errorData);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 发现全部推荐列表
     * @param getLZTopicDataCallback
     * @param getLZCommendDataCallback
     * @param getLZUserDataCallback
     * @param getLZPostDataCallback
     */
    public  void getRecommendationBatch(final GetLZTopicDataCallback getLZTopicDataCallback,
                                        final GetLZCommendDataCallback getLZCommendDataCallback,
                                        final GetLZUserDataCallback getLZUserDataCallback,
                                        final GetLZPostDataCallback getLZPostDataCallback){

        // The batch endpoint takes no parameters and returns all the recommendation sections in
        // one object.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/batch").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();

        // The request is declared with a raw GsonRequest type, and the listener gets the reply as
        // a Gson JsonObject.
        GsonRequest request = new GsonRequest(Request.Method.GET, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                // A null reply calls none of the four callbacks, neither their success nor their
                // error method, so callers wait with no answer.
                if(response!=null){
                    // One Gson instance is shared by all nine loops below.
                    com.google.gson.Gson gSon=new Gson();

                    List<LZTopic>topicList=new ArrayList<LZTopic>();
                    List<LZUser>userList=new ArrayList<LZUser>();
                    List<LZComment>commentList=new ArrayList<LZComment>();
                    List<LZPost>postList=new ArrayList<LZPost>();
                    List<LZTopic>recommendTopicsList=new ArrayList<LZTopic>();
                    //人気ユーザー
                    List<LZUser>followedRankingUsersList=new ArrayList<LZUser>();
                    List<LZUser>commentRankingUsersList=new ArrayList<LZUser>();
                    List<LZUser>postRankingUsersList=new ArrayList<LZUser>();
                    List<LZUser>imageCommentRankingUsersList=new ArrayList<LZUser>();

                    //话题数据源
                    JsonArray topics=response.getAsJsonArray("hot_topics");
                    //印象数据源
                    JsonArray posts=response.getAsJsonArray("hot_posts");
                    //看图说话
                    JsonArray comments=response.getAsJsonArray("hot_image_comments");
                    //推荐用户
                    JsonArray users=response.getAsJsonArray("editor_users");
                    //推荐更多话题
                    JsonArray recommendTopics=response.getAsJsonArray("editor_topics");
                    //follow量人気ユーザーランキング
                    JsonArray followedRankingUsers=response.getAsJsonArray("followed_ranking_users");
                    //comment量人気ユーザーランキング
                    JsonArray commentRankingUsers=response.getAsJsonArray("comment_ranking_users");
                    //post量人気ユーザーランキング
                    JsonArray postRankingUsers=response.getAsJsonArray("post_ranking_users");
                    //image_comment量人気ユーザーランキング
                    JsonArray imageCommentRankingUsers=response.getAsJsonArray("image_comment_ranking_users");

                    // Each loop calls size() on its array, so the reply must carry every key read
                    // above as an array. getAsJsonArray returns null for a missing key.
                    for(int i=0;i<topics.size();i++){
                        JsonElement singleTopiec=topics.get(i);
                        // Each element is turned into a string and parsed into a model, so list
                        // order follows the reply.
                        LZTopic lzTopic=gSon.fromJson(singleTopiec.toString(),LZTopic.class);
                        topicList.add(lzTopic);
                    }
                    for(int i=0;i<posts.size();i++){
                        JsonElement singlePostElement=posts.get(i);
                        LZPost lzPost=gSon.fromJson(singlePostElement.toString(),LZPost.class);
                        postList.add(lzPost);
                    }
                    for(int i=0;i<comments.size();i++){
                        JsonElement singleCommentElement=comments.get(i);
                        LZComment lzComment=gSon.fromJson(singleCommentElement.toString(),LZComment.class);
                        commentList.add(lzComment);
                    }
                    for(int i=0;i<users.size();i++){
                        JsonElement  singleUserElement=users.get(i);
                        LZUser lzUser=gSon.fromJson(singleUserElement.toString(),LZUser.class);
                        userList.add(lzUser);
                    }
                    // The editor topics go into a separate list, which is passed to the user
                    // callback as its second argument and not to the topic callback.
                    for(int i=0;i<recommendTopics.size();i++){
                        JsonElement singleTopiec=recommendTopics.get(i);
                        LZTopic lzTopic=gSon.fromJson(singleTopiec.toString(),LZTopic.class);
                        recommendTopicsList.add(lzTopic);
                    }
                    //follow量人気ユーザーランキング
                    for(int i=0;i<followedRankingUsers.size();i++){
                        // All four ranking arrays are read into LZUser in the same way, each into
                        // its own list.
                        JsonElement singleUserElement=followedRankingUsers.get(i);
                        LZUser lzUser=gSon.fromJson(singleUserElement.toString(),LZUser.class);
                        followedRankingUsersList.add(lzUser);
                    }
                    //comment量人気ユーザーランキング
                    for(int i=0;i<commentRankingUsers.size();i++){
                        JsonElement singleUserElement=commentRankingUsers.get(i);
                        LZUser lzUser=gSon.fromJson(singleUserElement.toString(),LZUser.class);
                        commentRankingUsersList.add(lzUser);
                    }
                    //post量人気ユーザーランキング
                    for(int i=0;i<postRankingUsers.size();i++){
                        JsonElement singleUserElement=postRankingUsers.get(i);
                        LZUser lzUser=gSon.fromJson(singleUserElement.toString(),LZUser.class);
                        postRankingUsersList.add(lzUser);
                    }
                    //image_comment量人気ユーザーランキング
                    for(int i=0;i<imageCommentRankingUsers.size();i++){
                        JsonElement singleUserElement=imageCommentRankingUsers.get(i);
                        LZUser lzUser=gSon.fromJson(singleUserElement.toString(),LZUser.class);
                        imageCommentRankingUsersList.add(lzUser);
                    }


                    // The batch reply has no paging, so each wrapper gets the fixed next cursor
                    // "0". Callers that page from it will ask again from "0".
                    LZTopicData lzTopicData=new LZTopicData();
                    lzTopicData.setNextCursor("0");
                    lzTopicData.setTopics(topicList);

                    LZUserData lzUserData=new LZUserData();
                    lzUserData.setNextCursor("0");
                    // Only the editor users go into LZUserData. The ranking users are kept apart
                    // in LZRankUserData.
                    lzUserData.setUsers(userList);

                    LZCommendData lzCommendData=new LZCommendData();
                    lzCommendData.setNextCursor("0");
                    lzCommendData.setComments(commentList);

                    LZPostData lzPostData=new LZPostData();
                    lzPostData.setNextCursor("0");
                    lzPostData.setPosts(postList);

                    // The four ranking lists are grouped by the measure each is ranked on, as the
                    // keys they came from show.
                    LZRankUserData lzRankUserData=new LZRankUserData();
                    lzRankUserData.setFollowedRankingUsersList(followedRankingUsersList);
                    lzRankUserData.setCommentRankingUsersList(commentRankingUsersList);
                    lzRankUserData.setPostRankingUsersList(postRankingUsersList);
                    lzRankUserData.setImageCommentRankingUsersList(imageCommentRankingUsersList);

                    // The four callbacks are called in a fixed order: topics, image comments,
                    // users, posts. All four must be non-null, and an exception in one stops the
                    // ones after it.
                    getLZTopicDataCallback.onResponse(lzTopicData);
                    getLZCommendDataCallback.onResponse(lzCommendData);
                    // The user callback is the only one that gets the editor topics and the
                    // rankings from this reply.
                    getLZUserDataCallback.onResponse(lzUserData, recommendTopicsList, lzRankUserData);
                    getLZPostDataCallback.onResponse(lzPostData);

                }
            }
        }, new LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // One failure is reported to all four callbacks with the same ErrorData, in the
                // same order as success.
                getLZTopicDataCallback.onErrorResponse(errorData);
                getLZCommendDataCallback.onErrorResponse(errorData);
                getLZUserDataCallback.onErrorResponse(errorData);
                getLZPostDataCallback.onErrorResponse(errorData);
            }
        });

        RequestManager.addToRequestQueue(request, url);

    }

    /**
     * 发现排行数据
     * @param cursor
     * @param type
     * @param callback
     */
    public void getRankListData(String cursor, String type, final UserManager.GetUserListCallback callback) {
        // type is joined into the path as given. For example, type "x" requests "/ranking/user/x",
        // so it must already be usable as a path segment.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/ranking/user/"+type).buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        // Only the cursor goes in the params map.
        params.put("cursor", cursor);

        GsonRequest<UserData> request =
                new GsonRequest<UserData>(Request.Method.GET, url, params, UserData.class, new GsonRequest.LZSuccessListener<UserData>() {

                    @Override
                    public void onResponse(UserData response) {
                        // Both paths check for null, so callers may pass no callback.
                        if(callback!=null) {
                            callback.onResponse(response);
                        }
                    }
                }, new LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if(callback!=null){
                            callback.onErrorResponse(errorData);
                        }
                    }
                });

        RequestManager.addToRequestQueue(request, url);

    }

    /**
     * 发现-热门话题
     * @param cursor
     * @param callback
     */
    public void getExploreHotTopic(String cursor,final GetTopicListCallback callback){

        // This hits the same path as getRecommendationTopic but parses the reply into TopicData
        // instead of LZTopicData.
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/topics/hot").buildUpon();
        String url = uribBuilder.build().toString();

        Map<String, String>params=new HashMap<String, String>();
        params.put("cursor",cursor);

        GsonRequest<TopicData>request=new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {
            @Override
            public void onResponse(TopicData response) {
                // Success and failure are both null-checked here.
                if(callback!=null) {
                    callback.onResponse(response);
                }
            }
        }, new LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if(callback!=null) {
                    callback.onErrorResponse(errorData);
                }
            }
        });

        RequestManager.addToRequestQueue(request,url);

    }

    /**
     * 获取话题创建配额
     * @param callback
     */
    public void getTopicCreatingQuota(final GetQuotaCountCallback callback) {

        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/creating_quota").buildUpon();
        String url = uribBuilder.build().toString();
        // The quota request sends an empty params map.
        Map<String, String> params = new HashMap<String, String>();
        GsonRequest<JsonObject> request =
                new GsonRequest<JsonObject>(Request.Method.GET, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {
                        // The quota is 0 unless the reply has a "quota" entry. That entry is read
                        // with getAsInt.
                        int qoutaCount = 0;
                        if (response.has("quota")) {
                            qoutaCount = response.get("quota").getAsInt();
                        }
                        if (callback != null) {
                            // The callback gets the quota only after parsing, so a reply without
                            // the key arrives as 0 and not as an error.
                            callback.onResponse(qoutaCount);
                        }
                    }
                },  new LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        if (callback != null) {
                            callback.onErrorResponse(errorData);
                        }
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Invites users to a topic. The topic id goes under "tid", and the user ids go as one string
     * under "uids", which is left out when null or empty. Both listeners only write an empty log
     * line, so the caller is not told the outcome.
     */
    public void inviteFriendJoinTopic(String topicId, String uids) {
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/invite").buildUpon();
        String url = uribBuilder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", topicId);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves "uids" out of the
        // request.
        if (!TextUtils.isEmpty(uids)) {
            params.put("uids", uids);
        }
        GsonRequest<JsonObject> request =
                new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {
                        Log.i("", "");
                    }
                },  new LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        Log.i("", "");
                    }
                });

        RequestManager.addToRequestQueue(request, url);
    }


    // ---- from erciyuan/News/manager/TopicManager.java ----

    /**
     * This pages through newest topics, with the cursor and count added by UrlBuilder.
     */
    public void getNewestTopics(final String cursor, final int count,
                                final BaseResponseCallBack<TopicData> cb){
        // UrlBuilder takes the path and builds both the URL and the params map. The cursor is
        // added by addParam and the count by setCount.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/newests")
                .addParam("cursor", cursor)
                .setCount(count)
                .build();
        // cb serves as both the success and the error listener, so one BaseResponseCallBack gets
        // every outcome.
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
        // The request is queued under the URL the builder produced.
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * 获取用户关注的话题
     *
     * @param cursor
     * @param count
     * @param cb
     */
    public void getFollowedTopics(final long userId, final String cursor,
                                  int count, final BaseResponseCallBack<TopicData> cb) {
        // The user id goes as a decimal string under "uid", together with the cursor and count.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/followees")
                .addParam("uid", String.valueOf(userId))
                .addParam("cursor", cursor)
                .setCount(count)
                .build();
        // The builder's URL and map carry the uid, cursor and count. cb is both listeners.
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * 获取用户收藏的话题
     * @param cursor
     * @param count
     * @param cb
     */
    public void getFavoriteTopics(final String cursor, final int count,  final BaseResponseCallBack<TopicData> cb) {
        // Count is added as a plain "count" parameter here instead of through setCount.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/favorite/list")
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count))
                .build();
        // The diamond operator infers TopicData here, and cb again serves as both listeners.
        GsonRequest<TopicData> request = new GsonRequest<>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * Certified topics are paged with the cursor from addParam and the count added as a plain
     * "count" string, in the same layout as getFavoriteTopics.
     */
    public void getCertifiedTopics(final String cursor, final int count, final BaseResponseCallBack<TopicData> cb) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/certified/list")
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count))
                .build();
        // The reply is parsed into TopicData and goes straight to cb on both paths.
        GsonRequest<TopicData> request = new GsonRequest<>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    public void getMyCreatedTopics(final String cursor, final int count, final BaseResponseCallBack<TopicData> cb) {
        // The URL is built by hand, with the cursor and count carried in the params map.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/created_by_me").buildUpon().toString();

        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        params.put("count", String.valueOf(count));

        // cb is both listeners, with the cursor and count sent in the params map.
        GsonRequest<TopicData> request = new GsonRequest<>(Request.Method.GET, url, params, TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * The phone list goes as one string in the POST field "phones". The reply is unpacked by hand
     * into a TopicData whose next cursor is always "0".
     */
    public void findTopicsByPhone(String phones, final TopicDataCallback cb) {
        // The URL is built on Define.REQUEST_BASEURL with the phone-lookup path and no query.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/social/topic/find_by_phone").buildUpon().toString();

        Map<String, String> params = new HashMap<>();
        // The phones string is posted as given.
        params.put("phones", phones);

        GsonRequest<JsonObject> request = new GsonRequest(Request.Method.POST, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject element) {
                        // onResponse hands off to handleResponse, which does the unpacking.
                        handleResponse(element);
                    }

                    public void handleResponse(JsonObject element) {
                        // With no callback, the reply is dropped without being parsed.
                        if(cb == null) {
                            return;
                        }

                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        TopicData topicData = new TopicData();
                        // This reply carries no cursor of its own, so "0" is set here.
                        topicData.setNextCursor("0");
                        List<LZTopic> result = new ArrayList<>();

                        // When the reply has no "topics" entry, the callback still fires, with an
                        // empty list rather than null.
                        if (element.has("topics")) {
                            com.google.gson.JsonArray topicArray = element.getAsJsonArray("topics");
                            for (int i = 0; i < topicArray.size(); i++) {
                                // Each array element is passed to Gson directly as a JsonElement,
                                // without being turned back into a string.
                                LZTopic topic = gson.fromJson(topicArray.get(i), LZTopic.class);
                                result.add(topic);
                            }
                        }
                        topicData.setTopicList(result);

                        // The callback gets the assembled TopicData, whose list is empty when the
                        // reply had no topics.
                        cb.onResponse(topicData);
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // Failures are logged with the URL only when a callback is present, and after it
                // has been called.
                if (cb != null) {
                    cb.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Topics managed by the given user are paged by cursor and count. The uid, cursor and count
     * all go in through addParam.
     */
    public void getManagedTopics(final long userId, final String cursor, final int count,
                                 final BaseResponseCallBack<TopicData> cb) {
        // The user id goes as a decimal string under "uid".
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/managed_by")
                .addParam("uid", String.valueOf(userId))
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count))
                .build();
        // cb is both listeners, so the TopicData reply and any failure go straight to it.
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * This is fire and forget: success is ignored and a failure is only logged, so the caller
     * never learns the outcome.
     */
    public void addFavoriteTopic(String topicId) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/favorite/add").buildUpon().toString();

        Map<String, String> params = new HashMap<>();
        // The topic id is posted under "tid" as given.
        params.put("tid", topicId);

        GsonRequest<JsonObject> request = new GsonRequest(Request.Method.POST, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject element) {
                        handleResponse(element);
                    }

                    public void handleResponse(JsonObject element) {
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                    // A failure is only logged with the URL.
                    Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Like addFavoriteTopic, the caller never learns whether the removal took effect.
     */
    public void removeFavoriteTopic(String topicId) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/favorite/remove").buildUpon().toString();

        Map<String, String> params = new HashMap<>();
        // The id is posted under "tid", just as on the add path.
        params.put("tid", topicId);

        GsonRequest<JsonObject> request = new GsonRequest(Request.Method.POST, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject element) {
                        handleResponse(element);
                    }


                    public void handleResponse(JsonObject element) {
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                    // The failure is logged with the URL and goes nowhere else.
                    Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);

    }

    /**
     * 加载本地中话题数据
     *
     * @param dataSourcePath 类型
     * @return
     */
    public TopicData loadCachedTopics(String dataSourcePath) {
        // The data source is one shared instance whose path is set before each load. Holding the
        // lock on TopicDataSource.class across both steps keeps another thread from switching the
        // path in between and reading another cache.
        synchronized (TopicDataSource.class) {
            TopicDataSource cache = TopicDataSource.getInstance();
            cache.setCachePath(dataSourcePath);
            cache.loadCacheFromDisk();
            return cache.getTopicData();
        }
    }

    public void saveCachedTopics(TopicData topicData, String dataSourcePath) {
        // This uses the same lock as loadCachedTopics, so a save to one path cannot interleave
        // with a load from another path.
        synchronized (TopicDataSource.class) {
            TopicDataSource cache = TopicDataSource.getInstance();
            cache.setCachePath(dataSourcePath);
            cache.setTopicData(topicData);
            cache.saveCacheToDisk();
        }
    }

    /**
     * Both the success and error paths call cb without a null check, so callers must pass one.
     */
    public void getTopicById(long topicId, final TopicCallback cb) {
        // The topic id is sent under "tid" in the params map as a decimal string.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/get").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("tid", String.valueOf(topicId));
        GsonRequest<LZTopic> request = new GsonRequest<>(Request.Method.GET, url, params, LZTopic.class, new GsonRequest.LZSuccessListener<LZTopic>() {
            @Override
            public void onResponse(LZTopic element) {
                // onResponse hands the topic to handleResponse, which passes it to cb.onResponse.
                // For a TopicCallback that does not override it, this is the empty default.
                handleResponse(element);
            }
            
            public void handleResponse(LZTopic topic) {
                cb.onResponse(topic);
            }
            
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                    // The callback runs first, then the URL is logged.
                    cb.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * The title travels in the URL query, encoded by appendQueryParameter, and the params map
     * stays empty. cb must not be null, as in getTopicById.
     */
    public void getTopicByTitle(String title, final TopicCallback cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/get").buildUpon()
                .appendQueryParameter("title", title).build().toString();
        // The params map stays empty because the title already travels in the URL.
        Map<String, String> params = new HashMap<>();
        GsonRequest<LZTopic> request = new GsonRequest<>(Request.Method.GET, url, params, LZTopic.class, new GsonRequest.LZSuccessListener<LZTopic>() {
            @Override
            public void onResponse(LZTopic element) {
                handleResponse(element);
            }
            
            public void handleResponse(LZTopic topic) {
                cb.onResponse(topic);
            }
            
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                    cb.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);

    }

    /**
     * This hits the same path as getRecommendedHotTopics. The two differ only in callback type and
     * in the null handling of the callback.
     */
    public void getHotTopics(String cursor, BaseResponseCallBack<TopicData> cb) {
        // Only the cursor is sent, in the params map.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/hot").buildUpon().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        // cb is both listeners, and neither path checks it for null.
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class,
                cb, cb);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Hot users are paged by cursor into UserData. Both paths check cb for null, and a failure is
     * logged with the URL after the callback.
     */
    public void getHotUsers(String cursor, final UserManager.UserDataCallback cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/users/hot").buildUpon().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<UserData> request = new GsonRequest<UserData>(Request.Method.GET, url, params, UserData.class,
                new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(UserData element) {

                        // With a null callback the parsed reply is simply dropped.
                        if (cb != null) {
                            cb.onResponse(element);
                        }

                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (cb != null) {
                    cb.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * isPrivate and applyToFollow go as decimal strings, so 1 is sent as "1". Color is left out
     * when empty, and the other fields are put in as given. Both paths call cb directly, so cb
     * must not be null.
     */
    public void createTopic(String title, String category, String description,
                            int isPrivate, int applyToFollow, String indexImage, String color,
                            final TopicCallback cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/create").buildUpon().toString();
        Map<String, String> params = new HashMap<>();
        // Title, category and description are put in as given, even when null.
        params.put("title", title);
        params.put("category", category);
        params.put("description", description);
        params.put("apply_to_follow", String.valueOf(applyToFollow));
        params.put("private", String.valueOf(isPrivate));
        // The index image is put in as given. Unlike color, it is not left out when empty.
        params.put("index_image", indexImage);
        if (!TextUtils.isEmpty(color)) {
            params.put("color", color);
        }
        GsonRequest<LZTopic> request = new GsonRequest<LZTopic>(Request.Method.POST, url, params, LZTopic.class,
                new GsonRequest.LZSuccessListener<LZTopic>() {
                    @Override
                    public void onResponse(LZTopic element) {
                        handleResponse(element);
                    }

                    public void handleResponse(LZTopic element) {

                        // The created topic is handed on without a null check.
                        cb.onResponse(element);
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // The callback runs first, then the URL is logged.
                cb.onErrorResponse(errorData);
                Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 分页获取推荐热门
     *
     * @param cursor
     */
    public void getRecommendedHotTopics(final String cursor, final TopicDataCallback callback) {
        // Both paths check callback for null, so passing null is allowed.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/hot").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // Only the cursor is sent, with no count.
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class,
                new GsonRequest.LZSuccessListener<TopicData>() {
                    @Override
                    public void onResponse(TopicData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(TopicData element) {
                        // A null callback drops the reply.
                        if (callback != null) {
                            callback.onResponse(element);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 分页获取编辑推荐话题
     *
     * @param cursor
     */
    public void getEditorTopics(final String cursor, final TopicDataCallback callback) {
        // This shares its path with getEditorTopicsPaged, which also sends a count.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/editor").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // Only the cursor is sent here, while the paged variant adds a count through UrlBuilder.
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class,
                new GsonRequest.LZSuccessListener<TopicData>() {
                    @Override
                    public void onResponse(TopicData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(TopicData element) {
                        // Both paths check for null before use.
                        if (callback != null) {
                            callback.onResponse(element);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    public void getTopicListByField(final String cursor, final String field, final String fieldContent,
                                    final BaseResponseCallBack<TopicData> callback) {
        // The field name picks both the path and the query key. For example, field "category" with
        // content "x" gives "/topic/category/list?category=x", while the cursor travels in the
        // params map.
        String path = String.format("/topic/%1$s/list", field);
        // The field value is encoded by appendQueryParameter, so a value with spaces or "&" stays
        // inside that one parameter.
        String url = Uri.parse(Define.REQUEST_BASEURL + path).buildUpon().appendQueryParameter(field, fieldContent).build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, callback, callback);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Topics in a category, ordered by the hot list. The category is encoded into the URL query
     * and the cursor goes in the params map, so category "x" requests "list_by_hot?category=x".
     */
    public void getHotTopicsByCategory(final String cursor, final String category,
                                       final BaseResponseCallBack<TopicData> callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/list_by_hot")
                .buildUpon().appendQueryParameter("category", category).build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        // callback is both listeners, and neither path checks it for null.
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, callback, callback);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Topics in a column are paged by cursor. The column id and the cursor both go in the params
     * map under "column_id" and "cursor".
     */
    public void getColumnTopics(String columnId, final String cursor, final TopicDataCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/column/topic/list").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("column_id", columnId);
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {
            @Override
            public void onResponse(TopicData element) {
                handleResponse(element);
            }

            public void handleResponse(TopicData element) {
                // Both paths check the callback for null. A failure is logged with the URL after
                // the callback has run.
                if (callback != null) {
                    callback.onResponse(element);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 获取用户新建话题的配额
     *
     * @param callback
     */
    public void getCreatingQuota(final QuotaCallback callback) {
        // The quota is 0 whenever the reply lacks a "quota" entry.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/creating_quota").buildUpon().build().toString();
        // The quota endpoint takes no parameters, so the map is empty.
        Map<String, String> params = new HashMap<>();
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.GET, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                int quota = 0;
                if (element.has("quota")) {
                    quota = element.get("quota").getAsInt();
                }
                // The quota is worked out before the null check, and then dropped when there is no
                // callback.
                if (callback != null) {
                    callback.onResponse(quota);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    public void searchTopics(String keyword, String cursor, final TopicDataCallback callback) {
        // The keyword goes in the URL query as "query", while the cursor travels in the params
        // map.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/search/topic").buildUpon()
                .appendQueryParameter("query", keyword).build().toString();
        // Only the cursor goes in the map. The keyword was already put in the URL above.
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class,
                new GsonRequest.LZSuccessListener<TopicData>() {
                    @Override
                    public void onResponse(TopicData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(TopicData element) {
                        // Success is null-checked. The error path below calls the callback
                        // directly, so a failing search needs a non-null callback.
                        if (callback != null) {
                            callback.onResponse(element);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
                Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Special subjects are paged by cursor and parsed into LZSpecialSubjectData. Both paths check
     * the callback for null.
     */
    public void getSpecialSubjects(final String cursor, final SpecialSubjectListCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/special_subject/list").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<LZSpecialSubjectData> request = new GsonRequest<LZSpecialSubjectData>(Request.Method.GET, url, params, LZSpecialSubjectData.class,
                new GsonRequest.LZSuccessListener<LZSpecialSubjectData>() {
                    @Override
                    public void onResponse(LZSpecialSubjectData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(LZSpecialSubjectData element) {
                        // The data is passed on unchanged.
                        if (callback != null) {
                            callback.onResponse(element);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Fetches one special subject by its id, sent under "id" as given. Both paths check the
     * callback for null.
     */
    public void getSpecialSubjectById(String id, final SpecialSubjectCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/special_subject/get").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        GsonRequest<LZSpecialSubject> request = new GsonRequest<LZSpecialSubject>(Request.Method.GET, url, params, LZSpecialSubject.class,
                new GsonRequest.LZSuccessListener<LZSpecialSubject>() {
                    @Override
                    public void onResponse(LZSpecialSubject element) {
                        handleResponse(element);
                    }

                    public void handleResponse(LZSpecialSubject element) {
                        // The parsed LZSpecialSubject goes straight to the callback.
                        if (callback != null) {
                            callback.onResponse(element);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * missionId is joined into the path as given, so "42" gives "/mission/42". It must already be
     * usable as a path segment. The outcome is only logged.
     */
    public void completeMission(String missionId) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/mission/" + missionId).buildUpon().build().toString();
        // The mission call posts an empty params map, so the id in the path is all that identifies
        // it.
        Map<String, String> params = new HashMap<>();
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                // Success writes a fixed log line and nothing more.
                Log.i("mytime", "true");
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // Failure is also only logged.
                Log.i("mytime", "false");
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Image and description are always sent, with null or empty values turned into "". Color is
     * sent only when it is non-empty.
     */
    public void updateTopic(long id, String indexUrl, String description, String color, final TopicUpdateCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/update").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // The topic id is sent under "topic", not "tid" as in the follow and get calls.
        params.put("topic", String.valueOf(id));
        // An empty or null image becomes "", so the key is always sent. The server cannot tell "no
        // change" from "clear".
        params.put("image", TextUtils.isEmpty(indexUrl) ? "" : indexUrl);
        params.put("description", TextUtils.isEmpty(description) ? "" : description);
        if (!TextUtils.isEmpty(color)) {
            params.put("color", color);
        }

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            // Success needs a "result" entry equal to "true". Without the entry, the callback gets
            // false rather than an error.
            public void handleResponse(JsonObject element) {
                if (callback != null) {
                    if (element.has("result")) {
                        // getAsString lets a JSON boolean true and the string "true" both count as
                        // success. Values such as "1" or "TRUE" give false.
                        boolean result = element.get("result").getAsString().equals("true") ? true : false;
                        callback.onResponse(result);
                    } else {
                        // A reply without "result" is reported as false and not through
                        // onErrorResponse.
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    // Only the error path logs the URL, and only when a callback is present.
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
    
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * This works like updateTopic, plus "link_title" and "link", which are put in exactly as
     * passed, null included.
     */
    public void updateTopicWithLink(long id, String indexUrl, String description, String color,
                                    String linkTitle, String link, final TopicUpdateCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/update").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", String.valueOf(id));
        // The image and description get the same "" substitution as in updateTopic.
        params.put("image", TextUtils.isEmpty(indexUrl) ? "" : indexUrl);
        params.put("description", TextUtils.isEmpty(description) ? "" : description);
        if (!TextUtils.isEmpty(color)) {
            params.put("color", color);
        }
        // Unlike image and description, the link fields are put in as given, with no substitution.
        params.put("link_title", linkTitle);
        params.put("link", link);

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                if (callback != null) {
                    if (element.has("result")) {
                        // Success is read the same way as in updateTopic: the value must be "true"
                        // as a string.
                        boolean result = element.get("result").getAsString().equals("true") ? true : false;
                        callback.onResponse(result);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * This hits the same "/topic/update" endpoint but sends only the topic id and "require_apply".
     */
    public void updateTopicRequireApply(long id, String requireApply, final TopicUpdateCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/update").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", String.valueOf(id));
        // The value is posted as given. setApplyToFollow below passes "1" or "0".
        params.put("require_apply", requireApply);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }
            
            public void handleResponse(JsonObject element) {
                if (callback != null) {
                    if (element.has("result")) {
                        // As in the other update calls, only "true" counts as success and a
                        // missing key gives false.
                        boolean result = element.get("result").getAsString().equals("true") ? true : false;
                        callback.onResponse(result);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
    
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * This returns silently when no user is logged in. There is no callback, and a failure is only
     * logged.
     */
    public void visitTopic(String topicId) {
        if (!ToolUtil.isAlreadyLogin()) {
            return;
        }
        // This line is reached only after the login check above has passed.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/visit").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // The topic id goes under "topic".
        params.put("topic", topicId);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            // The reply is ignored.
            public void handleResponse(JsonObject element) {
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                    Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 申请加入私密话题
     *
     * @param topicId
     */
    public void applyToFollowTopic(String topicId, String description, final TopicMemberCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/apply_follow").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // The topic id goes under "topic", and the applicant's message under "description", as
        // given.
        params.put("topic", topicId);
        params.put("description", description);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            // A null reply or a null callback skips the callback entirely, so in that case callers
            // get neither onResponse nor onErrorResponse. The member methods below share this
            // rule.
            public void handleResponse(JsonObject element) {
                if (element != null && callback != null) {
                    // Unlike updateTopic, there is no has() check here, so the reply is read as
                    // always carrying a "result" entry. Only the string "true" gives true.
                    boolean result = element.get("result").getAsString().equals("true");
                    if (result) {
                        callback.onResponse(true);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 获取私密话题申请列表
     *
     * @param topicId
     */
    public void getTopicApplications(String topicId, String cursor, final TopicApplicationCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/application/list").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // The topic id and cursor go in the params map.
        params.put("topic", topicId);
        params.put("cursor", cursor);
        GsonRequest<LZTopicApplicationData> request = new GsonRequest<LZTopicApplicationData>(Request.Method.GET, url, params, LZTopicApplicationData.class,
                new GsonRequest.LZSuccessListener<LZTopicApplicationData>() {
                    @Override
                    public void onResponse(LZTopicApplicationData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(LZTopicApplicationData element) {
                        // Both paths check the callback for null before using it.
                        if (callback != null) {
                            callback.onResponse(element);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 通过申请人的id确认申请
     *
     * @param topicId
     * @param applicant
     * @param callback
     */
    public void confirmTopicApplication(String topicId, String applicant, final TopicMemberCallback callback) {
        // The applicant id goes under "applicant". Errors reach the callback without being logged.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/application/confirm").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("applicant", applicant);
        // The reply is read as a JsonObject whose "result" decides the boolean sent to the
        // callback.
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                if (element != null && callback != null) {
                    // The result is read as in applyToFollowTopic: "true" as a string means
                    // confirmed.
                    boolean result = element.get("result").getAsString().equals("true");
                    if (result) {
                        callback.onResponse(true);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 拒绝申请
     *
     * @param topicId
     * @param applicant
     * @param callback
     */
    public void rejectTopicApplication(String topicId, String applicant, final TopicMemberCallback callback) {
        // Same keys as confirmTopicApplication; errors reach the callback without being logged.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/application/reject").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("applicant", applicant);
        // This is posted with the same layout as the confirm call, only to the reject path.
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                if (element != null && callback != null) {
                    // A result other than "true" is reported as false.
                    boolean result = element.get("result").getAsString().equals("true");
                    if (result) {
                        callback.onResponse(true);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 获取话题的关注者列表
     *
     * @param topicId
     * @param callback
     */
    public void getTopicFollowers(String topicId, String cursor, final UserManager.UserDataCallback callback) {
        // This endpoint takes the topic id under "tid", while the member endpoints below use
        // "topic".
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/followers").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("tid", topicId);
        params.put("cursor", cursor);
        // The followers reply is parsed directly into UserData, with its own paging.
        GsonRequest<UserData> request = new GsonRequest<UserData>(Request.Method.GET, url, params, UserData.class, new GsonRequest.LZSuccessListener<UserData>() {
            @Override
            public void onResponse(UserData element) {
                handleResponse(element);
            }

            public void handleResponse(UserData element) {
                // A null callback drops the page.
                if (callback != null) {
                    callback.onResponse(element);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        // This request is queued without a tag, unlike most requests in this class.
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取管理员列表
     *
     * @param topicId
     * @param cursor
     * @param callback
     */
    public void getCoreMembers(String topicId, String cursor, final UserManager.UserDataCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/core_member/list").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("cursor", cursor);
        // The reply is parsed as a bare LZUser array, not a paged object.
        GsonRequest<LZUser[]> request = new GsonRequest<LZUser[]>(Request.Method.GET, url, params, LZUser[].class, new GsonRequest.LZSuccessListener<LZUser[]>() {
            @Override
            public void onResponse(LZUser[] element) {
                handleResponse(element);
            }

            // The reply is a bare LZUser array, not a paged UserData. It is wrapped into one with
            // a fixed next cursor of "0".
            public void handleResponse(LZUser[] element) {
                if (callback != null) {
                    UserData userData = new UserData();
                    List<LZUser> list = new ArrayList<LZUser>();
                    userData.setNextCursor("0");
                    userData.setUserList(list);
                    // A null or empty array leaves the list empty, so the callback always gets a
                    // UserData with a non-null list.
                    if (element != null && element.length > 0) {
                        // Users are copied in reply order into the list that userData already
                        // holds.
                        for (int i = 0; i < element.length; i++) {
                            list.add(element[i]);
                        }
                    }
                    // The callback is called only after the list is filled, so it always sees the
                    // full page.
                    callback.onResponse(userData);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        // This request is also queued without a tag.
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 踢圈子成员
     *
     * @param topicId
     * @param userId
     * @param callback
     */
    public void kickoutMember(String topicId, String userId, final TopicMemberCallback callback) {
        // The member to remove goes under "user".
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/kickout").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("user", userId);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                // As in the other member calls, a null reply or null callback skips both callback
                // methods.
                if (element != null && callback != null) {
                    // Only "true" as a string counts as a successful kick.
                    boolean result = element.get("result").getAsString().equals("true");
                    if (result) {
                        callback.onResponse(true);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 搜索话题成员
     *
     * @param topicId
     * @param query
     * @param cursor
     * @param callback
     */
    public void searchUsersInTopic(String topicId, String query, String cursor, final UserManager.UserDataCallback callback) {
        // The query string is encoded into the URL. The topic id and cursor go in the params map.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/search/user_in_topic").buildUpon().appendQueryParameter("query", query).build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("cursor", cursor);
        GsonRequest<UserData> request = new GsonRequest<UserData>(Request.Method.GET, url, params, UserData.class, new GsonRequest.LZSuccessListener<UserData>() {
            @Override
            public void onResponse(UserData element) {
                handleResponse(element);
            }

            public void handleResponse(UserData element) {
                // Both paths check for null, and failures are logged with the URL.
                if (callback != null) {
                    callback.onResponse(element);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 添加管理员
     *
     * @param topicId
     * @param userId
     * @param callback
     */
    public void addCoreMember(String topicId, String userId, String title, final TopicMemberCallback callback) {
        // The title is sent along with the user being added.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/core_member/add").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("user", userId);
        params.put("title", title);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                // The member is reported as added only when "result" reads "true".
                if (element != null && callback != null) {
                    boolean result = element.get("result").getAsString().equals("true");
                    if (result) {
                        callback.onResponse(true);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 移除管理员
     *
     * @param topicId
     * @param userId
     * @param callback
     */
    public void removeCoreMember(String topicId, String userId, final TopicMemberCallback callback) {
        // The core member to remove is identified by "topic" and "user".
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/core_member/remove").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("user", userId);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                if (element != null && callback != null) {
                    // Any result other than "true" reaches the callback as false.
                    boolean result = element.get("result").getAsString().equals("true");
                    if (result) {
                        callback.onResponse(true);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * This sends topic, user and the new title together; all three are put in as given.
     */
    public void updateCoreMemberTitle(String topicId, String userId, String title, final TopicMemberCallback callback) {
        // The new title is posted for the given topic and user.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/core_member/update_title").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("user", userId);
        params.put("title", title);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                if (element != null && callback != null) {
                    // The usual result rule applies: only "true" as a string counts as success.
                    boolean result = element.get("result").getAsString().equals("true");
                    if (result) {
                        callback.onResponse(true);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * orderedUsers is sent unchanged as one field, so the caller must already match the format the
     * server expects.
     */
    public void orderCoreMembers(String topicId, String orderedUsers, final TopicMemberCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/core_member/order").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        // The order string goes under "ordered_users".
        params.put("ordered_users", orderedUsers);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                if (element != null && callback != null) {
                    // Only a "true" result reports the new order as accepted.
                    boolean result = element.get("result").getAsString().equals("true");
                    if (result) {
                        callback.onResponse(true);
                    } else {
                        callback.onResponse(false);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * The reply is a bare array of categories, passed to the callback unchanged.
     */
    public void getEditorCategories(final EditorCategoryCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/editor/categories").buildUpon().build().toString();
        // The categories endpoint takes no parameters.
        Map<String, String> params = new HashMap<>();
        GsonRequest<LZCategoryWithTopics[]> request = new GsonRequest<>(Request.Method.GET, url, params, LZCategoryWithTopics[].class, new GsonRequest.LZSuccessListener<LZCategoryWithTopics[]>() {
            @Override
            public void onResponse(LZCategoryWithTopics[] element) {
                handleResponse(element);
            }

            public void handleResponse(LZCategoryWithTopics[] element) {
                // The array may be null if the reply parsed that way. loadRecommendCategories
                // turns null into an empty list.
                if (callback != null) {
                    callback.onResponse(element);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * The paged editor topics: UrlBuilder's setCursor and setCount put in the paging values.
     * callback is both listeners.
     */
    public void getEditorTopicsPaged(String cursor, int count, final BaseResponseCallBack<TopicData> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/topics/editor")
                .setCursor(cursor)
                .setCount(count)
                .build();
        GsonRequest<TopicData> request = new GsonRequest<>(Request.Method.GET, builder.getUrl(), builder.getMap(), TopicData.class, callback, callback);
        // This is queued without a tag, unlike getEditorTopics, which hits the same path.
        RequestManager.addToRequestQueue(request);
    }

    /**
     * Fetches the topic count. The path has no parameters beyond what UrlBuilder adds.
     */
    public void getTopicCount(final TopicCountCallback callback) {
        // The builder supplies both the URL and the params map for the request.
        UrlBuilder builder = new UrlBuilder().setPath("/topic/count").build();
        
        // One object serves as both the success and the error listener of the request below.
        BaseResponseJsonCallBack cb = new BaseResponseJsonCallBack() {
            @Override
            public void onResponse(Object element) {
                // CustomJsonObjectRequest delivers an org.json JSONObject, which is cast here
                // before being read.
                handleResponse((JSONObject) element);
            }
            
            // optInt gives 0 when "count" is missing or not a number. Negative counts are clamped,
            // so -5 becomes 0 and 12 stays 12.
            public void handleResponse(JSONObject response) {
                int count = response.optInt("count");
                if (callback != null) {
                    callback.onResponse(count <= 0 ? 0 : count);
                }
            }
            
            // TopicCountCallback has no error method, so a failed request is reported as a count
            // of 0. Callers cannot tell a failure from an empty count.
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null) {
                    callback.onResponse(0);
                }
            }
        };
    
        // The same cb object is given as both the success and the error listener.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.GET, builder.getUrl(), builder.getMap(), cb, cb);
        // This is queued without a tag as well.
        RequestManager.addToRequestQueue(request);
    }
    
    public interface TopicDataCallback {
        /**
         * Gets the parsed TopicData for the calls in the second group that take this form.
         */
        void onResponse(TopicData topicData);

        /**
         * Gets the ErrorData from the request's error listener.
         */
        void onErrorResponse(ErrorData error);
    }

    /** A topic or a list of topics; screens implement the form they use (the others pass the answer on). */
    public interface TopicCallback {
        /**
         * Every method in TopicCallback has an empty or forwarding default, so a screen overrides
         * only the form it uses.
         */
        default void onResponse(LZTopic topic) {
        }

        /**
         * Forwards the topic list to onCallback, and null when the data itself is null. The
         * list-based adapters reach the caller through this method.
         */
        default void onResult(TopicData topicData) {
            onCallback(topicData == null ? null : topicData.getTopicList());
        }

        default void onCallback(List<LZTopic> topics) {
        }

        default void onErrorResponse(ErrorData error) {
            // Turns ErrorData into a message and a code. A null error gives ("", 500), and an
            // error whose list is null or empty gives its message with 500. Otherwise the code is
            // that of the first entry.
            onError(error == null ? "" : error.getErrorMsg(), error != null && error.getErrors() != null
                    && !error.getErrors().isEmpty() ? error.getErrors().get(0).getCode() : 500);
        }

        default void onError(String resultMsg, int errorCode) {
        }
    }

    public interface QuotaCallback {
        /**
         * Gets the quota read from the reply, 0 when it has none.
         */
        void onResponse(int quota);

        void onErrorResponse(ErrorData error);
    }

    public interface SpecialSubjectListCallback {
        /**
         * Gets a page of special subjects.
         */
        void onResponse(LZSpecialSubjectData data);

        void onErrorResponse(ErrorData error);
    }

    public interface SpecialSubjectCallback {
        /**
         * Gets one special subject looked up by id.
         */
        void onResponse(LZSpecialSubject subject);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 话题修改结果回调
     */
    public interface TopicUpdateCallback {
        /**
         * true only when the reply's "result" reads "true". Both a missing key and any other value
         * give false.
         */
        void onResponse(boolean result);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 话题成员操作回掉
     */
    public interface TopicMemberCallback {
        /**
         * In the member calls that use it, a null reply or null callback means neither method is
         * called.
         */
        void onResponse(boolean result);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 私密话题申请列表
     */
    public interface TopicApplicationCallback {
        /**
         * Gets a page of applications to a private topic.
         */
        void onResponse(LZTopicApplicationData applicationData);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 编辑推荐分类回调
     */
    public interface EditorCategoryCallback {
        /**
         * Gets the editor categories array as parsed. It may be null.
         */
        void onResponse(LZCategoryWithTopics[] categories);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 话题数目回调
     */
    public interface TopicCountCallback {
        /**
         * Forwards to onTopicCount, so screens override that method. The count is already clamped
         * to zero or more.
         */
        default void onResponse(int count) {
            onTopicCount(count);
        }

        default void onTopicCount(int topicCount) {
        }

        /** Not called: getTopicCount reports a failed request as a count of 0. */
        default void onErrorResponse(ErrorData error) {
        }
    }

    // ---- the forms other screens call ----

    /** A list of topics as (data, error). */
    public interface TopicListCallback {
        /**
         * Exactly one argument is non-null, as the searchTopics adapter below shows: data on
         * success and an Exception on failure.
         */
        void callback(TopicData topicData, Exception error);
    }

    public void searchTopics(String keyword, String cursor, final TopicListCallback callback) {
        // Delegates to the TopicDataCallback overload, whose success path checks for null. The
        // wrapper itself calls this callback without a check, so one is required.
        searchTopics(keyword, cursor, new TopicDataCallback() {
            @Override
            public void onResponse(TopicData topicData) {
                callback.callback(topicData, null);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                // The failure becomes an Exception whose message is the error's message, or
                // "error" when no ErrorData came.
                callback.callback(null, new Exception(error == null ? "error" : error.getErrorMsg()));
            }
        });
    }

    /** Categories, settings and other answers, in the forms screens use. */
    public interface Callback {
        /**
         * Success is sent to onResult with err false, code 0 and no message, and the list as the
         * object.
         */
        default void onSuccess(List<LZCategoryWithTopics> objects) {
            onResult(false, 0, null, objects);
        }

        default void onFailed(String errorMessage) {
            // Failure always uses code 500 here, whatever the server sent. The real code is
            // dropped by the time a message string reaches onFailed.
            onResult(true, 500, errorMessage, null);
        }

        default void onResult(boolean err, long code, String msg, Object obj) {
        }

        default void onFinished() {
        }

        default void onCancel(String result) {
        }
    }

    public interface MemberSortCallback {
        /**
         * onResult takes no arguments, so implementers cannot tell a true result from a false one.
         */
        void onResult();

        void onError(String resultMsg, int errorCode);
    }

    public interface MoreTopicCallback {
        /**
         * Gets the topic list, or null when the request failed or the reply was null.
         */
        void onResult(List<LZTopic> moreTopics);
    }

    /** The title given to a member or the member added. */
    public interface CreateCallback {
        /**
         * Gets the server's boolean result for a member title change or a member addition.
         */
        void onResult(boolean success);

        void onError(ErrorData errorData);
    }

    public interface OnCreateTopicListener {
        /**
         * Gets the topic created by the title-only createTopic.
         */
        void onCreated(LZTopic topic);

        void onError(ErrorData errorData);
    }

    public interface SubjectListCallback {
        /**
         * Exactly one argument is non-null, as getSpecialSubjectList shows: data on success and
         * the error on failure.
         */
        void onGetSubjectList(LZSpecialSubjectData data, ErrorData error);
    }

    public interface SubjectCallback {
        /**
         * Exactly one argument is non-null: the subject on success and the error on failure.
         */
        void onGetSubject(LZSpecialSubject subject, ErrorData error);
    }

    private static String errorMessage(ErrorData error) {
        // A null error gives an empty message, which matches the default in TopicCallback.
        return error == null ? "" : error.getErrorMsg();
    }

    private static int errorCode(ErrorData error) {
        // The code of the first error entry, or 500 when there is no error, no list or an empty
        // list.
        return error != null && error.getErrors() != null && !error.getErrors().isEmpty()
                ? error.getErrors().get(0).getCode() : 500;
    }

    private static BaseResponseCallBack<TopicData> toCallBack(final TopicCallback callback) {
        // Sends success through onResult, so a TopicCallback that only overrides onCallback still
        // gets the list.
        return new BaseResponseCallBack<TopicData>() {
            @Override
            public void onResponse(TopicData response) {
                // Neither path checks the callback, so the adapters that use this need a non-null
                // TopicCallback.
                callback.onResult(response);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        };
    }

    private static TopicDataCallback toDataCallback(final TopicCallback callback) {
        // The same routing as toCallBack, for methods that take a TopicDataCallback.
        return new TopicDataCallback() {
            @Override
            public void onResponse(TopicData topicData) {
                callback.onResult(topicData);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onErrorResponse(error);
            }
        };
    }

    private static UserManager.UserDataCallback toUserDataCallback(final UserManager.UserListCallback callback) {
        // Passes UserData and ErrorData straight through, so a UserListCallback can drive the
        // UserDataCallback methods.
        return new UserManager.UserDataCallback() {
            @Override
            public void onResponse(UserData userData) {
                callback.onResponse(userData);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        };
    }

    private static TopicMemberCallback toMemberCallback(final MemberSortCallback callback) {
        // The boolean is dropped, so a false result from the server also reaches onResult().
        return new TopicMemberCallback() {
            @Override
            public void onResponse(boolean result) {
                callback.onResult();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                // Errors are split into message and code by the helpers above.
                callback.onError(errorMessage(error), errorCode(error));
            }
        };
    }

    private static TopicMemberCallback toMemberCallback(final CreateCallback callback) {
        return new TopicMemberCallback() {
            @Override
            public void onResponse(boolean result) {
                // The server's boolean is passed on unchanged, so false stays distinguishable from
                // an error.
                callback.onResult(result);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onError(error);
            }
        };
    }

    private static TopicUpdateCallback toUpdateCallback(final Callback callback) {
        return new TopicUpdateCallback() {
            @Override
            public void onResponse(boolean result) {
                // A true result gives onResult(false, 0, null, true) and a false one gives
                // onResult(true, 0, null, false). A refusal therefore carries code 0, while a
                // failed request carries its own code.
                callback.onResult(!result, 0, null, result);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                // A failed request gives err true with the code and message from the helpers, and
                // no object.
                callback.onResult(true, errorCode(error), errorMessage(error), null);
            }
        };
    }

    public void getHotTopics(String cursor, TopicCallback callback) {
        // The topics reach the callback through onResult and then onCallback.
        getHotTopics(cursor, toCallBack(callback));
    }

    public void getNewestTopics(String cursor, int count, TopicCallback callback) {
        // The count goes through UrlBuilder's setCount in the overload this calls.
        getNewestTopics(cursor, count, toCallBack(callback));
    }

    public void getTopicsByCategory(String cursor, String category, TopicCallback callback) {
        // This goes to the hot-by-category endpoint, not the field-based list.
        getHotTopicsByCategory(cursor, category, toCallBack(callback));
    }

    /** Topics whose field (e.g. "attribute") has the value. */
    public void getTopicsByKey(String cursor, String field, String value, TopicCallback callback) {
        getTopicListByField(cursor, field, value, toCallBack(callback));
    }

    public void getColumnTopics(String columnId, String cursor, TopicCallback callback) {
        // Wrapped with toDataCallback, so the answer arrives through onResult and onCallback.
        getColumnTopics(columnId, cursor, toDataCallback(callback));
    }

    public void getTopicsByPhone(String phones, TopicCallback callback) {
        // The phone lookup always sets next cursor "0". An empty reply therefore reaches
        // onCallback as an empty list, not null.
        findTopicsByPhone(phones, toDataCallback(callback));
    }

    public void getTopicByName(String title, TopicCallback callback) {
        // The callback is passed unwrapped, so the answer comes through onResponse(LZTopic) and
        // not onCallback.
        getTopicByTitle(title, callback);
    }

    public void fetchMyTopics(String cursor, int count, TopicCallback callback) {
        // Goes to the created-by-me endpoint, with cursor and count in the params map.
        getMyCreatedTopics(cursor, count, toCallBack(callback));
    }

    /** The login user's managed topics after the first page of created ones. */
    public void fetchMoreTopics(final MoreTopicCallback callback) {
        // Asks for the first page only, with cursor "0" and count 50, for the logged-in user's id.
        // No later page is fetched.
        getManagedTopics(ToolUtil.getLoginUserId(), "0", 50, new BaseResponseCallBack<TopicData>() {
            @Override
            public void onResponse(TopicData response) {
                callback.onResult(response == null ? null : response.getTopicList());
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                // A failure is reported as a null list, the same as a null reply, so callers
                // cannot tell the two apart.
                callback.onResult(null);
            }
        });
    }

    public void fetchSelectedTopics(String cursor, int count, BaseResponseCallBack<TopicData> callback) {
        // The same request as getRecommendTopics, using the paged editor endpoint.
        getEditorTopicsPaged(cursor, count, callback);
    }

    public void fetchTopicCount(TopicCountCallback callback) {
        // The count arrives through onResponse and then onTopicCount. Failures arrive as 0.
        getTopicCount(callback);
    }

    public void getCertificationTopics(String cursor, int count, BaseResponseCallBack<TopicData> callback) {
        // Forwards to the certified list, with cursor and count as plain params.
        getCertifiedTopics(cursor, count, callback);
    }

    public void getRecommendTopics(String cursor, int count, BaseResponseCallBack<TopicData> callback) {
        // This sends exactly the same request as fetchSelectedTopics.
        getEditorTopicsPaged(cursor, count, callback);
    }

    public void getUserFollowTopics(long uid, String cursor, int count, BaseResponseCallBack<TopicData> callback) {
        // This, getUserTopicList and getTopicsByCursor all send the same followed-topics request
        // for the given user.
        getFollowedTopics(uid, cursor, count, callback);
    }

    public void getUserTopicList(long uid, String cursor, int count, BaseResponseCallBack<TopicData> callback) {
        // Identical to getUserFollowTopics.
        getFollowedTopics(uid, cursor, count, callback);
    }

    public void getTopicsByCursor(long uid, String cursor, int count, BaseResponseCallBack<TopicData> callback) {
        // Identical to getUserFollowTopics.
        getFollowedTopics(uid, cursor, count, callback);
    }

    /** The topic's managers (its core members): the post popup offers stick and announce to them. */
    public void fetchTopicUsers(String topicId, String cursor, UserManager.UserDataCallback callback) {
        // The reply is built by getCoreMembers from a bare user array, with next cursor "0".
        getCoreMembers(topicId, cursor, callback);
    }

    public void getTopicMembers(String topicId, String cursor, UserManager.UserDataCallback callback) {
        // This overload passes the UserDataCallback on unchanged.
        getTopicFollowers(topicId, cursor, callback);
    }

    public void getTopicMembers(String topicId, String cursor, UserManager.UserListCallback callback) {
        // The UserListCallback is adapted, and the request is the same followers call.
        getTopicFollowers(topicId, cursor, toUserDataCallback(callback));
    }

    public void getMembers(String topicId, String cursor, UserManager.UserListCallback callback) {
        // The same as the UserListCallback form of getTopicMembers.
        getTopicFollowers(topicId, cursor, toUserDataCallback(callback));
    }

    public void getTopicCoreMembers(String topicId, String cursor, UserManager.UserListCallback callback) {
        // The core members are wrapped into UserData with next cursor "0" before reaching the
        // callback.
        getCoreMembers(topicId, cursor, toUserDataCallback(callback));
    }

    public void searchTopicMembers(String topicId, String keyword, String cursor, UserManager.UserDataCallback callback) {
        // The keyword is encoded into the query as "query", and the topic and cursor go in the
        // params map.
        searchUsersInTopic(topicId, keyword, cursor, callback);
    }

    public void searchTopicMembers(String topicId, String keyword, String cursor, UserManager.UserListCallback callback) {
        // The same search, with the UserListCallback adapted.
        searchUsersInTopic(topicId, keyword, cursor, toUserDataCallback(callback));
    }

    public void getRecommendUsers(String cursor, final UserManager.UserListCallback callback) {
        // Hot users are paged by cursor, and both paths of the underlying call check for null.
        getHotUsers(cursor, toUserDataCallback(callback));
    }

    public void removeMember(long topicId, long userId, MemberSortCallback callback) {
        // The ids are turned into decimal strings, so topic 7 and user 42 are sent as "7" and
        // "42". A false result still reaches onResult().
        kickoutMember(String.valueOf(topicId), String.valueOf(userId), toMemberCallback(callback));
    }

    public void sortTopicMembers(String topicId, String orderedUsers, MemberSortCallback callback) {
        // A false result from the server still calls onResult(), because the adapter drops the
        // boolean.
        orderCoreMembers(topicId, orderedUsers, toMemberCallback(callback));
    }

    public void addUserTopicTitle(String topicId, String userId, String title, CreateCallback callback) {
        // This adds the user as a core member, with the given title.
        addCoreMember(topicId, userId, title, toMemberCallback(callback));
    }

    public void updateUserTopicTitle(String topicId, String userId, String title, CreateCallback callback) {
        // Sends the title update and passes the server's boolean on as the result.
        updateCoreMemberTitle(topicId, userId, title, toMemberCallback(callback));
    }

    public void updateTopic(long id, String indexUrl, String description, String color, Callback callback) {
        // Adapts the boolean outcome into Callback.onResult, as in toUpdateCallback.
        updateTopic(id, indexUrl, description, color, toUpdateCallback(callback));
    }

    public void setApplyToFollow(long id, boolean applyToFollow, Callback callback) {
        // true is sent as "1" and false as "0", under "require_apply".
        updateTopicRequireApply(id, applyToFollow ? "1" : "0", toUpdateCallback(callback));
    }

    public void loadRecommendCategories(final Callback callback) {
        getEditorCategories(new EditorCategoryCallback() {
            @Override
            public void onResponse(LZCategoryWithTopics[] categories) {
                // A null array becomes an empty list, so onSuccess never gets null. Arrays.asList
                // wraps the array in a fixed-size list.
                callback.onSuccess(categories == null ? new ArrayList<LZCategoryWithTopics>()
                        : java.util.Arrays.asList(categories));
                // onFinished runs after onSuccess or onFailed on both paths, so screens can end
                // loading there.
                callback.onFinished();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                // Only the message is passed on. onFailed then reports code 500.
                callback.onFailed(errorMessage(error));
                callback.onFinished();
            }
        });
    }

    public void getSpecialSubjectList(String cursor, final SubjectListCallback callback) {
        getSpecialSubjects(cursor, new SpecialSubjectListCallback() {
            @Override
            public void onResponse(LZSpecialSubjectData data) {
                // Success sends the data with a null error.
                callback.onGetSubjectList(data, null);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                // Failure sends a null data argument with the error.
                callback.onGetSubjectList(null, error);
            }
        });
    }

    public void getSpecialSubject(String id, final SubjectCallback callback) {
        getSpecialSubjectById(id, new SpecialSubjectCallback() {
            @Override
            public void onResponse(LZSpecialSubject subject) {
                // The subject comes with a null error on success.
                callback.onGetSubject(subject, null);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                // On failure the subject argument is null.
                callback.onGetSubject(null, error);
            }
        });
    }

    /** Creates a topic with just its title. */
    public void createTopic(String title, final OnCreateTopicListener listener) {
        // Only the title is sent. The listener must be non-null, because neither path checks it.
        addTopic(title, new GetLZTopicCallback() {
            @Override
            public void onResponse(LZTopic topic) {
                listener.onCreated(topic);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                listener.onError(errorData);
            }
        });
    }

    /** Marks a mission of the user (e.g. "signin") as done. */
    public void finishTask(String missionId) {
        // The mission id is joined into the path by completeMission. The outcome is only logged.
        completeMission(missionId);
    }

    /** Tells the server the user did the action (e.g. "share"). */
    public void reportAction(String action) {
        // The builder is built before the action is added. The URL and map are then read from the
        // same builder object for the request.
        UrlBuilder builder = new UrlBuilder().setPath("/measurement/event/").build();
        builder.addParam("action", action);
        // No listeners are given and no tag is used, so the reply and any failure go unused here.
        RequestManager.addToRequestQueue(new GsonRequest<JsonObject>(Request.Method.POST, builder.getUrl(), builder.getMap(),
                JsonObject.class, null, null));
    }

    /** Keeps the topic in the recent topics on the device. */
    public void saveTopic(LZTopic topic) {
        // Saved through addRecentTopic, so a topic whose id is already present moves to the front
        // instead of being added twice.
        addRecentTopic(topic);
    }
}
