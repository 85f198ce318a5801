package com.melrerex.manager;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrerex.api.CanParseJsonArrayRequest;
import com.melrerex.api.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.api.GsonRequest.LZErrorListener;
import com.melrerex.api.RequestManager;
import com.melrerex.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.data.TopicDataSource;
import com.melrerex.data.UserData;
import com.melrerex.logger.Logger;
import com.melrerex.model.LZCommendData;
import com.melrerex.model.LZComment;
import com.melrerex.model.LZPost;
import com.melrerex.model.LZPostData;
import com.melrerex.model.LZPromotion;
import com.melrerex.model.LZRankUserData;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicData;
import com.melrerex.model.LZUser;
import com.melrerex.model.LZUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicManager extends BaseManager {

    // インターフェース
    public interface GetTopicListCallback {
        void onResponse(TopicData topicData);

        void onErrorResponse(ErrorData errorData);
    }

    public interface GetQuotaCountCallback {
        void onResponse(int quotaCount);
        void onErrorResponse(ErrorData errorData);
    }

    public interface GetRecommendCallback {
        void onResponse(List<LZTopic> topicList);

        void onErrorResponse(ErrorData errorData);
    }

    public interface GetLZTopicCallback {
        void onResponse(LZTopic lzTopic);
        void onErrorResponse(ErrorData errorData);
    }

    public interface GetLZTopicDataCallback {
        void onResponse(LZTopicData lzTopicData);
        void onErrorResponse(ErrorData errorData);
    }


    public interface GetLZCommendDataCallback {
        void onResponse(LZCommendData lzCommendData);

        void onErrorResponse(ErrorData errorData);
    }

    public interface GetLZUserDataCallback {
        void onResponse(LZUserData lzUserData, List<LZTopic> recommentTopics, LZRankUserData lzRankUserData);

        void onErrorResponse(ErrorData errorData);
    }

    public interface GetLZPostDataCallback {
        void onResponse(LZPostData lzPostData);

        void onErrorResponse(ErrorData errorData);
    }
    public interface GetPromotionCallBack{
        void onResponse(List<LZPromotion> lzPromotionList);

        void onErrorResponse(ErrorData errorData);
    }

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
        if (mInstance == null) {
            synchronized (TopicManager.class) {
                if (mInstance == null) {
                    mInstance = new TopicManager();
                }
            }
        }
        return mInstance;

    }

    /**
     * 人気話題ローカルキャッシュの読み込み
     *
     * @return local topic
     */
    public TopicData getHottestTopics() {
        TopicData topicData = loadCacheTopics("hottest_topics");
        return topicData;
    }

    /**
     * 人気話題ネットワークリクエスト
     *
     * @param cursor
     * @param count
     * @param callback
     */
    public void getHottestTopics(String cursor, int count, final GetTopicListCallback callback) {

        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/hotests").buildUpon()
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        String url = uriBuilder.build().toString();
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {

                    @Override
                    public void onResponse(TopicData response) {
                        if (callback != null) {
                            callback.onResponse(response);
                            saveCacheTopics(response, "hottest_topics");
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
     * 新着話題ローカルキャッシュの読み込み
     *
     * @return local topic
     */
    public TopicData getLatestTopics() {
        TopicData topicData = loadCacheTopics("latest_topics");
        return topicData;
    }

    /**
     * 新着話題ネットワークリクエスト
     *
     * @param cursor
     * @param count
     * @param callback
     */
    public void getLatestTopics(String cursor, int count, final GetTopicListCallback callback) {

        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/newests").buildUpon()
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        String url = uriBuilder.build().toString();
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {

                    @Override
                    public void onResponse(TopicData response) {
                        if (callback != null) {
                            callback.onResponse(response);
                            saveCacheTopics(response, "latest_topics");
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
     * フォローした話題を取得リクエスト（あなたのフィード・話題のフォロー）
     *
     * @param userId
     * @param cursor
     * @param count
     * @param callback
     */
    public void getFollowedTopics(long userId, String cursor, int count, final GetTopicListCallback callback) {

        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/followees").buildUpon()
                .appendQueryParameter("uid", String.valueOf(userId))
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        String url = uriBuilder.build().toString();
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {

                    @Override
                    public void onResponse(TopicData response) {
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

        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/created_by_me").buildUpon();
        String url = uriBuilder.toString();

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

        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/favorite/add").buildUpon();
        String url = uriBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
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

        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/favorite/remove").buildUpon();
        String url = uriBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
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

        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/search").buildUpon()
                .appendQueryParameter("keyword", (keyword == null ? "" : keyword))
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("count", String.valueOf(count));
        String url = uriBuilder.build().toString();
        GsonRequest<TopicData> request =
                new GsonRequest<TopicData>(url, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {
                    @Override
                    public void onResponse(TopicData response) {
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
                Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/recommendation/topics/test").buildUpon();
                String url = uriBuilder.build().toString();

                Map<String, String> params = new HashMap<String, String>();
                params.put("zhai", zhai);
                params.put("meng", meng);
                params.put("ran", ran);
                params.put("fu", fu);
                params.put("jian", jian);
                params.put("ao", ao);

                CanParseJsonArrayRequest<JSONArray> request = new CanParseJsonArrayRequest<JSONArray>(Request.Method.GET, url, params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        List<LZTopic> list = new ArrayList<LZTopic>();
                        if (response != null) {
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    String string = jsonObject.toString();
                                    com.google.gson.Gson gSon = new Gson();
                                    LZTopic lzTopic = gSon.fromJson(string, LZTopic.class);
                                    list.add(lzTopic);
                                } catch (JSONException e) {
                                    callback.onResponse(list);
                                    e.printStackTrace();
                                }
            }
        }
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
        TopicData topicData = loadCacheTopics("recent_topics");
        List<LZTopic> list = (topicData == null ? null : topicData.getTopicList());
        if (list == null || list.size() <= 0) {
            return null;
        }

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
        TopicData topicData = loadCacheTopics("recent_topics");
        if (topicData == null) {
            topicData = new TopicData(String.valueOf(0), new ArrayList<LZTopic>());
        }
        List<LZTopic> list = topicData.getTopicList();

        for (LZTopic temp : list) {
            if (temp.getId() == topic.getId()) {
                list.remove(temp);
                list.add(0, temp);

                topicData.setTopicList(list);
                saveCacheTopics(topicData, "recent_topics");
                return;
            }
        }

        if (list.size() > 10) {
            list.remove(list.size() - 1);
        }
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
        synchronized (TopicDataSource.class) {
            TopicDataSource topicDataSource = TopicDataSource.getInstance();
            topicDataSource.setCachePath(cachePath);
            topicDataSource.loadCacheFromDisk();
            TopicData results = topicDataSource.getTopicData();
            return results;
        }
    }

    /**
     * 話題のローカルキャッシュを保存
     *
     * @param topicData
     * @param cachePath
     */
    public void saveCacheTopics(TopicData topicData, String cachePath) {
        synchronized (TopicDataSource.class) {
            TopicDataSource topicDataSource = TopicDataSource.getInstance();
            topicDataSource.setCachePath(cachePath);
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
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/follow").buildUpon();
        String url = uribBuilder.build().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(topicID));

        CustomJsonObjectRequest jsonRequest =
                new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        boolean result = false;
                        try {
                            if (response.has("result")) {
                                result = response.getBoolean("result");
                            }
                        } catch (JSONException e) {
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
     * 話題をフォロー解除
     *
     * @param topicID
     * @param callback
     */
    public void unfollowTopic(long topicID, final OperationCallback callback) {
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/unfollow").buildUpon();
        String url = uribBuilder.build().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(topicID));

        CustomJsonObjectRequest jsonRequest =
                new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        boolean result = false;
                        try {
                            if (response.has("result")) {
                                result = response.getBoolean("result");
                            }
                        } catch (JSONException e) {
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
        Uri.Builder uriBuilder = Uri.parse("http://api.topicapp.example/topic/get").buildUpon();
        String url = uriBuilder.build().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(topicID));

        GsonRequest<LZTopic> request =
                new GsonRequest<LZTopic>(Request.Method.GET, url, params, LZTopic.class, new GsonRequest.LZSuccessListener<LZTopic>() {

                    @Override
                    public void onResponse(LZTopic response) {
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
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/topics/hot").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<LZTopicData> request =
                new GsonRequest<LZTopicData>(Request.Method.GET, url, params, LZTopicData.class, new GsonRequest.LZSuccessListener<LZTopicData>() {

                    @Override
                    public void onResponse(LZTopicData response) {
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
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/image_comments/hot").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<LZCommendData> request =
                new GsonRequest<LZCommendData>(Request.Method.GET, url, params, LZCommendData.class, new GsonRequest.LZSuccessListener<LZCommendData>() {

                    @Override
                    public void onResponse(LZCommendData response) {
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

        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/users/hot").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<LZUserData> request =
                new GsonRequest<LZUserData>(Request.Method.GET, url, params, LZUserData.class, new GsonRequest.LZSuccessListener<LZUserData>() {

                    @Override
                    public void onResponse(LZUserData response) {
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

        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/posts/hot").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<LZPostData> request =
                new GsonRequest<LZPostData>(Request.Method.GET, url, params, LZPostData.class, new GsonRequest.LZSuccessListener<LZPostData>() {

                    @Override
                    public void onResponse(LZPostData response) {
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
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/create").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", topicTile);

        GsonRequest<LZTopic> request =
                new GsonRequest<LZTopic>(Request.Method.POST, url, params, LZTopic.class, new GsonRequest.LZSuccessListener<LZTopic>() {

                    @Override
                    public void onResponse(LZTopic response) {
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
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/promotion").buildUpon();
        String url = uribBuilder.toString();

        Map<String,String> params = new HashMap<String, String>();

        params.put("device_resolution",device_resolution);

        CanParseJsonArrayRequest<JSONArray> request = new CanParseJsonArrayRequest<JSONArray>(Request.Method.GET, url, params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<LZPromotion>list=new ArrayList<LZPromotion>();

                if(response!=null){
                    for(int i=0;i<response.length();i++){
                        try {
                            JSONObject jsonObject=response.getJSONObject(i);
                            String string=jsonObject.toString();
                            Gson gSon=new Gson();
                            LZPromotion lzPromotion=gSon.fromJson(string,LZPromotion.class);
                            list.add(lzPromotion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onResponse(list);
                        }
                    }
                }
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

        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/batch").buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();

        GsonRequest request = new GsonRequest(Request.Method.GET, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                if(response!=null){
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

                    for(int i=0;i<topics.size();i++){
                        JsonElement singleTopiec=topics.get(i);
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
                    for(int i=0;i<recommendTopics.size();i++){
                        JsonElement singleTopiec=recommendTopics.get(i);
                        LZTopic lzTopic=gSon.fromJson(singleTopiec.toString(),LZTopic.class);
                        recommendTopicsList.add(lzTopic);
                    }
                    //follow量人気ユーザーランキング
                    for(int i=0;i<followedRankingUsers.size();i++){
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


                    LZTopicData lzTopicData=new LZTopicData();
                    lzTopicData.setNextCursor("0");
                    lzTopicData.setTopics(topicList);

                    LZUserData lzUserData=new LZUserData();
                    lzUserData.setNextCursor("0");
                    lzUserData.setUsers(userList);

                    LZCommendData lzCommendData=new LZCommendData();
                    lzCommendData.setNextCursor("0");
                    lzCommendData.setComments(commentList);

                    LZPostData lzPostData=new LZPostData();
                    lzPostData.setNextCursor("0");
                    lzPostData.setPosts(postList);

                    LZRankUserData lzRankUserData=new LZRankUserData();
                    lzRankUserData.setFollowedRankingUsersList(followedRankingUsersList);
                    lzRankUserData.setCommentRankingUsersList(commentRankingUsersList);
                    lzRankUserData.setPostRankingUsersList(postRankingUsersList);
                    lzRankUserData.setImageCommentRankingUsersList(imageCommentRankingUsersList);

                    getLZTopicDataCallback.onResponse(lzTopicData);
                    getLZCommendDataCallback.onResponse(lzCommendData);
                    getLZUserDataCallback.onResponse(lzUserData, recommendTopicsList, lzRankUserData);
                    getLZPostDataCallback.onResponse(lzPostData);

                }
            }
        }, new LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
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
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/ranking/user/"+type).buildUpon();
        String url = uribBuilder.toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);

        GsonRequest<UserData> request =
                new GsonRequest<UserData>(Request.Method.GET, url, params, UserData.class, new GsonRequest.LZSuccessListener<UserData>() {

                    @Override
                    public void onResponse(UserData response) {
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

        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/recommendation/topics/hot").buildUpon();
        String url = uribBuilder.build().toString();

        Map<String, String>params=new HashMap<String, String>();
        params.put("cursor",cursor);

        GsonRequest<TopicData>request=new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {
            @Override
            public void onResponse(TopicData response) {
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
        Map<String, String> params = new HashMap<String, String>();
        GsonRequest<JsonObject> request =
                new GsonRequest<JsonObject>(Request.Method.GET, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {
                        int qoutaCount = 0;
                        if (response.has("quota")) {
                            qoutaCount = response.get("quota").getAsInt();
                        }
                        if (callback != null) {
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

    public void inviteFriendJoinTopic(String topicId, String uids) {
        Uri.Builder uribBuilder = Uri.parse("http://api.topicapp.example/topic/invite").buildUpon();
        String url = uribBuilder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", topicId);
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

}
