/*
 * Wraps the backend's topic endpoints behind one shared TopicManager instance, and keeps a small
 * on-disk list of recently opened topics. Each request method builds an absolute URL from
 * Define.REQUEST_BASEURL, either directly or through UrlBuilder, and puts its fields into a string
 * map. It then wraps them in a GsonRequest or CustomJsonObjectRequest and hands that to
 * RequestManager, returning nothing to the caller. Success listeners either forward the parsed
 * object unchanged or reduce a raw JSON reply to a boolean, an int, or a TopicData or UserData
 * wrapper before calling the caller's callback. The recent-topic helpers read and write through
 * the shared TopicDataSource cache, and every access to that cache is serialised on the
 * TopicDataSource class lock.
 */
package com.melrerex.erciyuan.News.manager;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.melrerex.model.LZCategoryWithTopics;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicApplicationData;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.data.TopicDataSource;
import com.melrerex.data.UserData;
import com.melrerex.base.define.Define;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.base.net.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only field is the shared instance, so each request method keeps what it needs in local
 * variables that its anonymous listeners capture, and calls do not affect one another.
 */
public class TopicManager extends BaseManager {
    /**
     * Created on the first getInstance call and then handed out to every later caller.
     */
    private static TopicManager instance = null;
    public static TopicManager getInstance() {
        // Double-checked locking: the outer null test skips the lock once the instance exists, and
        // the inner test under the class lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (TopicManager.class) {
                if (instance == null) {
                    instance = new TopicManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requests one page of the newest topics. cb is passed as both the success and the error
     * listener, so it receives either the TopicData that Gson parsed from the reply or the
     * ErrorData of a failed request.
     */
    public void getNewestTopics(final String cursor, final int count,
                                final BaseResponseCallBack<TopicData> cb){
        // cursor goes in through addParam and the page size through setCount; getUrl and getMap
        // then supply the URL and parameter map that GsonRequest needs.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/newests")
                .addParam("cursor", cursor)
                .setCount(count)
                .build();
        // The same URL string addresses the request and is given to addToRequestQueue as its
        // second argument, as in most methods here.
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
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
        // The long userId is sent as decimal text, so 42 becomes "42" in the uid field, next to
        // the paging cursor and the count.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/followees")
                .addParam("uid", String.valueOf(userId))
                .addParam("cursor", cursor)
                .setCount(count)
                .build();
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
        // Unlike getNewestTopics and getFollowedTopics, the page size is added as an explicit
        // "count" parameter rather than through setCount.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/favorite/list")
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count))
                .build();
        // The diamond lets GsonRequest infer TopicData from the declared variable, and cb again
        // serves as both listeners.
        GsonRequest<TopicData> request = new GsonRequest<>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * Same shape as getFavoriteTopics against the certified-list path: cursor and count are plain
     * parameters, and cb handles both outcomes.
     */
    public void getCertifiedTopics(final String cursor, final int count, final BaseResponseCallBack<TopicData> cb) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/certified/list")
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count))
                .build();
        GsonRequest<TopicData> request = new GsonRequest<>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * Builds the URL by hand rather than with UrlBuilder, so cursor and count travel only in the
     * params map given to GsonRequest.
     */
    public void getMyCreatedTopics(final String cursor, final int count, final BaseResponseCallBack<TopicData> cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/created_by_me").buildUpon().toString();

        // HashMap keeps no order, so the order in which fields are put here has no effect on the
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        params.put("count", String.valueOf(count));

        GsonRequest<TopicData> request = new GsonRequest<>(Request.Method.GET, url, params, TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Posts the phones string as a single field. It reads the reply as a bare JsonObject and
     * builds the TopicData itself rather than letting Gson map the reply directly.
     */
    public void findTopicsByPhone(String phones, final TopicDataCallback cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/social/topic/find_by_phone").buildUpon().toString();

        Map<String, String> params = new HashMap<>();
        // phones is passed through unchanged. Any joining of several numbers into one string is
        // done by the caller.
        params.put("phones", phones);

        GsonRequest<JsonObject> request = new GsonRequest(Request.Method.POST, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject element) {
                        handleResponse(element);
                    }

                    public void handleResponse(JsonObject element) {
                        // With no callback there is nobody to deliver to, so parsing is skipped
                        // entirely.
                        if(cb == null) {
                            return;
                        }

                        // A fresh Gson is used to turn each element of the array into an LZTopic,
                        // one element at a time.
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        TopicData topicData = new TopicData();
                        // Only "topics" is read from the reply, so the next cursor is fixed at "0"
                        // rather than taken from the server.
                        topicData.setNextCursor("0");
                        List<LZTopic> result = new ArrayList<>();

                        // A reply without a "topics" key still yields a TopicData with an empty
                        // list. A reply holding three topic objects yields a list of three LZTopic
                        // in the server's order.
                        if (element.has("topics")) {
                            com.google.gson.JsonArray topicArray = element.getAsJsonArray("topics");
                            for (int i = 0; i < topicArray.size(); i++) {
                                LZTopic topic = gson.fromJson(topicArray.get(i), LZTopic.class);
                                result.add(topic);
                            }
                        }
                        topicData.setTopicList(result);

                        // Delivered through TopicDataCallback, not BaseResponseCallBack, because
                        // the wrapper is built here after parsing.
                        cb.onResponse(topicData);
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // The URL is logged only when a callback exists, because the log call sits inside
                // the same null check.
                if (cb != null) {
                    cb.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Like getFollowedTopics but for the topics a user manages. The count is added as a plain
     * parameter instead of through setCount.
     */
    public void getManagedTopics(final long userId, final String cursor, final int count,
                                 final BaseResponseCallBack<TopicData> cb) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/topic/managed_by")
                .addParam("uid", String.valueOf(userId))
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count))
                .build();
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, builder.getUrl(),
                builder.getMap(),
                TopicData.class, cb, cb);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * Fire-and-forget: there is no callback parameter, the success handler ignores the reply and a
     * failure is only logged, so callers cannot learn whether the favorite was stored.
     */
    public void addFavoriteTopic(String topicId) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/favorite/add").buildUpon().toString();

        Map<String, String> params = new HashMap<>();
        params.put("tid", topicId);

        // The tid field carries the topic id exactly as the caller passed it.
        GsonRequest<JsonObject> request = new GsonRequest(Request.Method.POST, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject element) {
                        handleResponse(element);
                    }

                    // Left empty, so any reply body, including one reporting failure, is dropped.
                    public void handleResponse(JsonObject element) {
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                    // The URL is the only thing recorded; the ErrorData itself is not logged or
                    // passed on.
                    Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Counterpart of addFavoriteTopic on the remove path, with the same ignored reply and log-only
     * failure.
     */
    public void removeFavoriteTopic(String topicId) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/favorite/remove").buildUpon().toString();

        Map<String, String> params = new HashMap<>();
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
                    Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);

    }

    /**
     * Keeps a most-recent-first list of opened topics under the cache key "recent_topics": it
     * loads the stored TopicData, reorders or inserts, then saves the whole wrapper back. The load
     * and the save are two separate locked sections.
     */
    public void addRecentTopic(LZTopic topic) {
        // Goes through loadCachedTopics, so the shared cache is pointed at "recent_topics" before
        // reading.
        TopicData recentTopics = loadCachedTopics("recent_topics");
        if (recentTopics == null) {
            // When nothing is stored yet, it starts from an empty list with next cursor "0".
            recentTopics = new TopicData(String.valueOf(0), new ArrayList<LZTopic>());
        }
        List<LZTopic> topicList = recentTopics.getTopicList();
        boolean exist = false;
        
        // a topic already in the list moves to the front, a new one is prepended
        for (LZTopic element : topicList) {
            // Topics are matched by getId() alone, so a matching entry already in the list is the
            // one moved forward. The argument object does not replace it.
            if (element.getId() == topic.getId()) {
                // Removing inside the for-each works only because the loop breaks right after.
                // Another iteration would hit the iterator's concurrent-modification check.
                topicList.remove(element);
                topicList.add(0, element);
                exist = true;
                break;
            }
        }
        
        // Only a topic not already present changes the list's length.
        if (!exist) {
            // The last, oldest entry is dropped only when more than ten are stored, so the list
            // tops out at eleven. With 10 entries nothing is dropped and the new topic makes 11;
            // with 11, the last one goes and the add brings it back to 11.
            if (topicList.size() > 10) {
                topicList.remove(topicList.size() - 1);
            }
            topicList.add(0, topic);
        }
        recentTopics.setTopicList(topicList);
        // Saves under the same key it loaded from, replacing the whole stored list.
        saveCachedTopics(recentTopics, "recent_topics");
    }

    /**
     * 加载本地中话题数据
     *
     * @param dataSourcePath 类型
     * @return
     */
    public TopicData loadCachedTopics(String dataSourcePath) {
        // The lock on TopicDataSource.class ties setCachePath and loadCacheFromDisk together. The
        // shared cache object holds one current path, so without the lock another thread could
        // switch the path between the calls and load or return the wrong list.
        synchronized (TopicDataSource.class) {
            TopicDataSource cache = TopicDataSource.getInstance();
            // dataSourcePath picks which stored list is read. addRecentTopic uses "recent_topics".
            cache.setCachePath(dataSourcePath);
            cache.loadCacheFromDisk();
            // Returns whatever the cache holds after loading. addRecentTopic treats null as
            // nothing stored.
            return cache.getTopicData();
        }
    }

    public void saveCachedTopics(TopicData topicData, String dataSourcePath) {
        // Same lock as loadCachedTopics, so a save cannot interleave with a load that has pointed
        // the shared cache at another path.
        synchronized (TopicDataSource.class) {
            TopicDataSource cache = TopicDataSource.getInstance();
            cache.setCachePath(dataSourcePath);
            // The data is set before saveCacheToDisk so that the write uses the path and data
            // chosen in this same locked section.
            cache.setTopicData(topicData);
            cache.saveCacheToDisk();
        }
    }

    /**
     * Uses CustomJsonObjectRequest with org.json types instead of Gson. The reply is cast to
     * JSONObject and reduced to a boolean for OperationCallback.
     */
    public void followTopic(long topucId, final OperationCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/follow").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("tid", String.valueOf(topucId));
        // The raw Response.Listener receives an Object, which is why onResponse casts it to
        // JSONObject before handling.
        RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                // Starts at false, so a reply without "result", or one whose value getBoolean
                // cannot read, reports false. getBoolean accepts a JSON boolean or the strings
                // "true" and "false".
                boolean result = false;
                try {
                    // A JSONException is logged through Logger and the callback still runs with
                    // false, so a malformed value never reaches the error path.
                    if (response.has("result")) {
                        result = response.getBoolean("result");
                    }
                } catch (JSONException e) {
                    Logger.getInstance().error(e);
                }
                // The outcome from the server arrives here as onResponse with true or false; only
                // transport or request errors go to onErrorResponse.
                if(callback != null) {
                    callback.onResponse(result);
                }
            }

        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // Forwards ErrorData and logs the URL only when a callback was supplied.
                if (callback != null) {
                    callback.onErrorResponse(errorData);
                    Log.d("xiaoming=====网络请求失败", "url" + url);
                }
            }
        }));
    }

    /**
     * Mirror of followTopic on the unfollow path, with the same false-by-default reading of
     * "result".
     */
    public void unfollowTopic(long topucId, final OperationCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/unfollow").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("tid", String.valueOf(topucId));
        RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                // Same default as in followTopic: a missing or unreadable "result" is reported as
                // false.
                boolean result = false;
                try {
                    if (response.has("result")) {
                        result = response.getBoolean("result");
                    }
                } catch (JSONException e) {
                    Logger.getInstance().error(e);
                }
                if(callback != null) {
                    callback.onResponse(result);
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
        }));
    }

    /**
     * Fetches one topic by numeric id sent as the tid field. Both listeners call cb without a null
     * check, so cb must be non-null.
     */
    public void getTopicById(long topicId, final TopicCallback cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/get").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("tid", String.valueOf(topicId));
        GsonRequest<LZTopic> request = new GsonRequest<>(Request.Method.GET, url, params, LZTopic.class, new GsonRequest.LZSuccessListener<LZTopic>() {
            @Override
            public void onResponse(LZTopic element) {
                handleResponse(element);
            }
            
            public void handleResponse(LZTopic topic) {
                // The parsed LZTopic is forwarded exactly as Gson produced it.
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
     * Uses the same get path as getTopicById but identifies the topic by title. The title goes
     * into the URL query, and appendQueryParameter percent-encodes it.
     */
    public void getTopicByTitle(String title, final TopicCallback cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/get").buildUpon()
                .appendQueryParameter("title", title).build().toString();
        // The params map stays empty because the only field is already in the URL.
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
     * Same hot-topics path as getRecommendedHotTopics, but a BaseResponseCallBack acts as both
     * listeners instead of a null-checked TopicDataCallback.
     */
    public void getHotTopics(String cursor, BaseResponseCallBack<TopicData> cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/hot").buildUpon().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class,
                cb, cb);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Reads the hot-users recommendation page as UserData and delivers it through UserManager's
     * callback type.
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

                        // A null callback makes the request's result disappear silently.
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
     * Creates a topic by POST and delivers the created LZTopic. isPrivate and applyToFollow are
     * sent as decimal text, so 1 becomes "1".
     */
    public void createTopic(String title, String category, String description,
                            int isPrivate, int applyToFollow, String indexImage, String color,
                            final TopicCallback cb) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/create").buildUpon().toString();
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("category", category);
        params.put("description", description);
        params.put("apply_to_follow", String.valueOf(applyToFollow));
        params.put("private", String.valueOf(isPrivate));
        params.put("index_image", indexImage);
        // color is left out of the request when null or empty; the other text fields are put as
        // given.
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

                        // cb is used unguarded here and in the error listener, so a null cb fails
                        // when the reply arrives.
                        cb.onResponse(element);
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // The error is passed on first and the URL is logged afterwards.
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
        // Pages through hot recommendations by cursor alone. Each page is forwarded unchanged to a
        // TopicDataCallback when one is given.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/hot").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class,
                new GsonRequest.LZSuccessListener<TopicData>() {
                    @Override
                    public void onResponse(TopicData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(TopicData element) {
                        // The callback receives the TopicData as parsed, including whatever next
                        // cursor the server sent.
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
        // Pages editor recommendations by cursor only. getEditorTopicsPaged hits the same path and
        // also sends a count.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/editor").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class,
                new GsonRequest.LZSuccessListener<TopicData>() {
                    @Override
                    public void onResponse(TopicData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(TopicData element) {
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
     * field selects both a path segment and a query key, and fieldContent fills that key. Paging
     * goes through the cursor field.
     */
    public void getTopicListByField(final String cursor, final String field, final String fieldContent,
                                    final BaseResponseCallBack<TopicData> callback) {
        // %1$s is the first argument, so field "category" gives the path /topic/category/list.
        String path = String.format("/topic/%1$s/list", field);
        // Continuing that example with fieldContent "music", the URL ends in
        // /topic/category/list?category=music, with the value percent-encoded by
        // appendQueryParameter.
        String url = Uri.parse(Define.REQUEST_BASEURL + path).buildUpon().appendQueryParameter(field, fieldContent).build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, callback, callback);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * category goes into the URL query while cursor goes through the params map; callback handles
     * both outcomes.
     */
    public void getHotTopicsByCategory(final String cursor, final String category,
                                       final BaseResponseCallBack<TopicData> callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/list_by_hot")
                .buildUpon().appendQueryParameter("category", category).build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, callback, callback);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Lists the topics of one recommendation column, paged by cursor.
     */
    public void getColumnTopics(String columnId, final String cursor, final TopicDataCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/column/topic/list").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // column_id and cursor are both sent through the params map rather than the URL.
        params.put("column_id", columnId);
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class, new GsonRequest.LZSuccessListener<TopicData>() {
            @Override
            public void onResponse(TopicData element) {
                handleResponse(element);
            }

            public void handleResponse(TopicData element) {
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
        // Asks how many more topics the user may create and reduces the reply to an int for
        // QuotaCallback.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/creating_quota").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.GET, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                // Defaults to 0, so {"quota":3} reports 3 and {} reports 0.
                int quota = 0;
                if (element.has("quota")) {
                    // getAsInt reads the JSON number; a value it cannot read as an int throws
                    // inside the listener rather than reaching onErrorResponse.
                    quota = element.get("quota").getAsInt();
                }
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

    /**
     * Searches topics by keyword, sent in the URL as the "query" parameter, with the cursor in the
     * params map.
     */
    public void searchTopics(String keyword, String cursor, final TopicDataCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/search/topic").buildUpon()
                .appendQueryParameter("query", keyword).build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        GsonRequest<TopicData> request = new GsonRequest<TopicData>(Request.Method.GET, url, params, TopicData.class,
                new GsonRequest.LZSuccessListener<TopicData>() {
                    @Override
                    public void onResponse(TopicData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(TopicData element) {
                        if (callback != null) {
                            callback.onResponse(element);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // Unlike the success path there is no null check here, so callback must be
                // non-null whenever the request can fail.
                callback.onErrorResponse(errorData);
                Log.d("xiaoming=====网络请求失败", "url" + url);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Pages the special-subject list by cursor and forwards the parsed LZSpecialSubjectData
     * unchanged.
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
     * Fetches one special subject by its string id.
     */
    public void getSpecialSubjectById(String id, final SpecialSubjectCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/special_subject/get").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // The id is sent as the "id" field rather than being put into the path.
        params.put("id", id);
        GsonRequest<LZSpecialSubject> request = new GsonRequest<LZSpecialSubject>(Request.Method.GET, url, params, LZSpecialSubject.class,
                new GsonRequest.LZSuccessListener<LZSpecialSubject>() {
                    @Override
                    public void onResponse(LZSpecialSubject element) {
                        handleResponse(element);
                    }

                    public void handleResponse(LZSpecialSubject element) {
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
     * Reports a mission as done. missionId is concatenated into the path, so "7" gives /mission/7,
     * and the POST carries no fields.
     */
    public void completeMission(String missionId) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/mission/" + missionId).buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                // Neither outcome reaches the caller; success and failure are only written to the
                // info log under the tag "mytime".
                Log.i("mytime", "true");
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                Log.i("mytime", "false");
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Edits a topic's image, description and optional color through the shared update path, and
     * reports success as a boolean.
     */
    public void updateTopic(long id, String indexUrl, String description, String color, final TopicUpdateCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/update").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", String.valueOf(id));
        // image and description are always sent, as empty strings when null or empty, so an empty
        // value goes to the server instead of being left out.
        params.put("image", TextUtils.isEmpty(indexUrl) ? "" : indexUrl);
        params.put("description", TextUtils.isEmpty(description) ? "" : description);
        // color, by contrast, is only sent when non-empty.
        if (!TextUtils.isEmpty(color)) {
            params.put("color", color);
        }

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                if (callback != null) {
                    if (element.has("result")) {
                        // getAsString() gives "true" for both a JSON true and the string "true",
                        // so either form counts as success; any other value reports false.
                        boolean result = element.get("result").getAsString().equals("true") ? true : false;
                        callback.onResponse(result);
                    } else {
                        // A reply without "result" is treated as failure and still goes to
                        // onResponse, not onErrorResponse.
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
     * Same as updateTopic plus a titled link on the same update path.
     */
    public void updateTopicWithLink(long id, String indexUrl, String description, String color,
                                    String linkTitle, String link, final TopicUpdateCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/update").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", String.valueOf(id));
        params.put("image", TextUtils.isEmpty(indexUrl) ? "" : indexUrl);
        params.put("description", TextUtils.isEmpty(description) ? "" : description);
        if (!TextUtils.isEmpty(color)) {
            params.put("color", color);
        }
        // link_title and link are put as given, without the empty-string substitution used for
        // image and description.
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
     * Sends only topic and require_apply, so the shared update path changes just this one setting.
     * The result is read as in updateTopic.
     */
    public void updateTopicRequireApply(long id, String requireApply, final TopicUpdateCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/update").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", String.valueOf(id));
        // requireApply is forwarded as the caller's text, without conversion.
        params.put("require_apply", requireApply);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }
            
            public void handleResponse(JsonObject element) {
                if (callback != null) {
                    if (element.has("result")) {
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
     * Records a visit to a topic. The reply is ignored and failures are only logged.
     */
    public void visitTopic(String topicId) {
        // Skipped when ToolUtil.isAlreadyLogin() returns false, so no request is made for a user
        // who is not logged in.
        if (!ToolUtil.isAlreadyLogin()) {
            return;
        }
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/visit").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            // Empty on purpose of shape: the visit is sent, and nothing from the reply is used.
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
        params.put("topic", topicId);
        params.put("description", description);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
                // Nothing is reported when the parsed reply or the callback is null.
                if (element != null && callback != null) {
                    // "result" is read with get() and its string form decides the outcome: "true"
                    // gives true, anything else false.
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
        // Pages the pending applications of one topic and forwards LZTopicApplicationData
        // unchanged.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/application/list").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("cursor", cursor);
        GsonRequest<LZTopicApplicationData> request = new GsonRequest<LZTopicApplicationData>(Request.Method.GET, url, params, LZTopicApplicationData.class,
                new GsonRequest.LZSuccessListener<LZTopicApplicationData>() {
                    @Override
                    public void onResponse(LZTopicApplicationData element) {
                        handleResponse(element);
                    }

                    public void handleResponse(LZTopicApplicationData element) {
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
        // Accepts one applicant's request. The result is read as in applyToFollowTopic.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/application/confirm").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("applicant", applicant);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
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
            // Forwards ErrorData but, unlike most methods here, logs nothing.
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
        // Counterpart of confirmTopicApplication on the reject path, with identical result and
        // error handling.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/application/reject").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("applicant", applicant);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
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
        // Pages the followers of one topic as UserData.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/followers").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        // The topic id travels as tid here, while most member calls use a "topic" field.
        params.put("tid", topicId);
        params.put("cursor", cursor);
        GsonRequest<UserData> request = new GsonRequest<UserData>(Request.Method.GET, url, params, UserData.class, new GsonRequest.LZSuccessListener<UserData>() {
            @Override
            public void onResponse(UserData element) {
                handleResponse(element);
            }

            public void handleResponse(UserData element) {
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
        // Queued with the one-argument addToRequestQueue, so no URL is passed alongside, unlike
        // most calls in this class.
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
        // Lists a topic's core members. The reply is a bare JSON array of users, so it is parsed
        // as LZUser[] and wrapped into a UserData to fit UserDataCallback.
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/core_member/list").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("cursor", cursor);
        // LZUser[].class makes Gson read a top-level array rather than an object.
        GsonRequest<LZUser[]> request = new GsonRequest<LZUser[]>(Request.Method.GET, url, params, LZUser[].class, new GsonRequest.LZSuccessListener<LZUser[]>() {
            @Override
            public void onResponse(LZUser[] element) {
                handleResponse(element);
            }

            public void handleResponse(LZUser[] element) {
                if (callback != null) {
                    // The wrapper is built only when a callback exists, and its next cursor is
                    // fixed at "0".
                    UserData ud = new UserData();
                    List<LZUser> list = new ArrayList<LZUser>();
                    ud.setNextCursor("0");
                    ud.setUserList(list);
                    // A null or empty array leaves the list empty; a two-user array gives a list
                    // of those two users in order.
                    if (element != null && element.length > 0) {
                        for (int i = 0; i < element.length; i++) {
                            list.add(element[i]);
                        }
                    }
                    callback.onResponse(ud);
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
        // Removes a user from a topic and reports the outcome through the shared "result" string
        // check.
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
     * 搜索话题成员
     *
     * @param topicId
     * @param query
     * @param cursor
     * @param callback
     */
    public void searchUsersInTopic(String topicId, String query, String cursor, final UserManager.UserDataCallback callback) {
        // Searches users within one topic. query goes into the URL while topic and cursor go
        // through the params map.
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
        // Adds a core member with a title string; topic, user and title are all sent as given.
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
        // Removes a core member, with the same boolean result and logged error handling as
        // addCoreMember.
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
     * Changes the title of an existing core member, sending the topic, user and new title.
     */
    public void updateCoreMemberTitle(String topicId, String userId, String title, final TopicMemberCallback callback) {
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
     * Reorders core members. orderedUsers is passed unchanged as the single ordered_users field.
     */
    public void orderCoreMembers(String topicId, String orderedUsers, final TopicMemberCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/topic/core_member/order").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("topic", topicId);
        params.put("ordered_users", orderedUsers);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject element) {
                handleResponse(element);
            }

            public void handleResponse(JsonObject element) {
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
     * Fetches the editor categories, each with its topics, parsed as an array and forwarded
     * unchanged when a callback is given.
     */
    public void getEditorCategories(final EditorCategoryCallback callback) {
        String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/topics/editor/categories").buildUpon().build().toString();
        Map<String, String> params = new HashMap<>();
        GsonRequest<LZCategoryWithTopics[]> request = new GsonRequest<>(Request.Method.GET, url, params, LZCategoryWithTopics[].class, new GsonRequest.LZSuccessListener<LZCategoryWithTopics[]>() {
            @Override
            public void onResponse(LZCategoryWithTopics[] element) {
                handleResponse(element);
            }

            public void handleResponse(LZCategoryWithTopics[] element) {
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
     * Uses UrlBuilder's setCursor and setCount rather than addParam, and the one-argument
     * addToRequestQueue.
     */
    public void getEditorTopicsPaged(String cursor, int count, final BaseResponseCallBack<TopicData> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/topics/editor")
                .setCursor(cursor)
                .setCount(count)
                .build();
        GsonRequest<TopicData> request = new GsonRequest<>(Request.Method.GET, builder.getUrl(), builder.getMap(), TopicData.class, callback, callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * When a callback is given, it always receives a number: negative counts are clamped to 0, and
     * a failed request also reports 0.
     */
    public void getTopicCount(final TopicCountCallback callback) {
        UrlBuilder builder = new UrlBuilder().setPath("/topic/count").build();
        
        // One object serves as both the success and the error listener of CustomJsonObjectRequest.
        BaseResponseJsonCallBack cb = new BaseResponseJsonCallBack() {
            @Override
            public void onResponse(Object element) {
                handleResponse((JSONObject) element);
            }
            
            public void handleResponse(JSONObject response) {
                // optInt returns 0 when "count" is missing or not numeric, so {} gives 0,
                // {"count":-2} gives 0 after clamping, and {"count":15} gives 15.
                int count = response.optInt("count");
                if (callback != null) {
                    callback.onResponse(count <= 0 ? 0 : count);
                }
            }
            
            @Override
            public void onErrorResponse(ErrorData error) {
                // Errors are turned into a count of 0 because TopicCountCallback has no error
                // method.
                if (callback != null) {
                    callback.onResponse(0);
                }
            }
        };
    
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.GET, builder.getUrl(), builder.getMap(), cb, cb);
        RequestManager.addToRequestQueue(request);
    }
    
    /**
     * Receives paged topic lists from the methods that take it; those methods mostly check it for
     * null before calling.
     */
    public interface TopicDataCallback {
        void onResponse(TopicData topicData);

        void onErrorResponse(ErrorData error);
    }

    /**
     * Receives a single topic from getTopicById, getTopicByTitle and createTopic, which call it
     * without a null check.
     */
    public interface TopicCallback {
        void onResponse(LZTopic topic);

        void onErrorResponse(ErrorData error);
    }

    /**
     * Receives the creation quota, with 0 standing in for a missing "quota" key.
     */
    public interface QuotaCallback {
        void onResponse(int quota);

        void onErrorResponse(ErrorData error);
    }

    /**
     * Receives one page of special subjects from getSpecialSubjects.
     */
    public interface SpecialSubjectListCallback {
        void onResponse(LZSpecialSubjectData data);

        void onErrorResponse(ErrorData error);
    }

    /**
     * Receives one special subject from getSpecialSubjectById.
     */
    public interface SpecialSubjectCallback {
        void onResponse(LZSpecialSubject subject);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 话题修改结果回调
     */
    public interface TopicUpdateCallback {
        /**
         * true only when the reply's "result" reads as the string "true"; a missing key gives
         * false.
         */
        void onResponse(boolean result);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 话题成员操作回掉
     */
    public interface TopicMemberCallback {
        /**
         * true only when "result" reads as "true". A null reply produces no call at all.
         */
        void onResponse(boolean result);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 私密话题申请列表
     */
    public interface TopicApplicationCallback {
        /**
         * Receives one page of pending applications for a topic.
         */
        void onResponse(LZTopicApplicationData applicationData);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 编辑推荐分类回调
     */
    public interface EditorCategoryCallback {
        /**
         * Receives the whole array of categories at once; there is no paging here.
         */
        void onResponse(LZCategoryWithTopics[] categories);

        void onErrorResponse(ErrorData error);
    }

    /**
     * 话题数目回调
     */
    public interface TopicCountCallback {
        /**
         * The count is never negative, and it is 0 on failure.
         */
        void onResponse(int count);
    }

}
