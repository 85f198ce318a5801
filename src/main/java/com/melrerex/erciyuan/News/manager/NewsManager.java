/*
 * Wraps the server's post, timeline, search, group-chat, schedule, voting and favorite endpoints,
 * one method per endpoint, so screen code makes one call and hears back through a callback. Each
 * asynchronous method builds an address and parameter map, either with UrlBuilder or by hand from
 * Define.REQUEST_BASEURL. It wraps them in a Volley request and hands that to RequestManager's
 * queue, and the listeners receive the outcome later. GsonRequest parses replies into typed
 * objects, and CustomJsonObjectRequest hands back raw JSON. fetchGroupChat alone waits for its
 * answer on the calling thread. The only state is static: the lazily created singleton and two
 * public count fields.
 */
package com.melrerex.erciyuan.News.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.melrerex.model.LZGeo;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.GroupChatData;
import com.melrerex.data.NewsData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.base.net.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.model.LZSearchData;
import com.melrerex.base.utils.GSONUtil;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.base.utils.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the singleton, the class holds no state. Every method builds a fresh request, so
 * calls can overlap and nothing ties one reply to another.
 */
public class NewsManager {
    /**
     * Stays null until the first getInstance() call, then keeps that one instance in this static
     * field.
     */
    private static NewsManager instance;

    /**
     * Double-checked creation. The unlocked null test skips locking once the instance exists. The
     * second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static NewsManager getInstance() {
        if (instance == null) {
            synchronized (NewsManager.class) {
                if (instance == null) {
                    instance = new NewsManager();
                }
            }
        }
        return instance;
    }

    /**
     * These are public and not final, so any caller can change them for every other reader. The
     * methods below do not read them and pass their own count literals instead.
     */
    public static int defaultCount = 10;
    public static int largeCount = 20;



    /*=======Timeline=======*/

    /**
     * 好友广播
     *
     * @param cursor
     * @param count
     * @param hostId
     * @param callBack
     */
    public void loadFollowingTimeline(String cursor, int count, String hostId, final BaseResponseCallBack<NewsData> callBack) {
        // Cursor and count are always added. Count is sent as decimal text, so 10 becomes "10".
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/post/timeline/following").addParam("cursor", cursor)
                .addParam("count", String.valueOf(count));

        // scope is added only when hostId is non-null. With null, the request carries no scope
        // parameter at all.
        if (hostId != null)
            urlBuilder.addParam("scope", hostId);

        // callBack fills both listener slots, so the same object receives either the parsed
        // NewsData or the failure.
        GsonRequest<NewsData> request = new GsonRequest<>(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(), NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());
    }


    /**
     * 版面最新发言
     *
     * @param topicId
     * @param cursor
     * @param count
     * @param callBack
     */
    public void loadNewlyTopicPosts(long topicId, String cursor, int count, final BaseResponseCallBack<NewsData> callBack) {
        // topicId travels as text under tid. Together with cursor and count, it selects one page
        // from /post/newly/topic.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/newly/topic").addParam("tid", String.valueOf(topicId))
                .addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, urlbuilder.getUrl(), urlbuilder.getMap(),
                NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, urlbuilder.getUrl());
    }

    /**
     * 热门发言
     *
     * @param topicId
     * @param cursor
     * @param count
     * @param callBack
     */
    public void loadHotTopicPosts(long topicId, String cursor, int count, final BaseResponseCallBack<NewsData> callBack) {
        // Takes the same parameters and response type as loadNewlyTopicPosts and differs only in
        // the path, so a caller can switch between the two by swapping the method.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/hots/topic").addParam("tid", String.valueOf(topicId))
                .addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, urlbuilder.getUrl(), urlbuilder.getMap(),
                NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, urlbuilder.getUrl());
    }

    /**
     * post_id is added to the builder after build() and before getUrl()/getMap() are read. The
     * reply is passed on as a raw JSONObject, and response serves as both success and error
     * listener.
     */
    public void reportPost(String postId, final BaseResponseJsonCallBack<JSONObject> response) {
        UrlBuilder builder = new UrlBuilder().setPath("/report/post").build();
        builder.addParam("post_id", postId);
        CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, builder.getUrl(), builder.getMap(), response, response);
        RequestManager.addToRequestQueue(jsonObjectRequest, builder.getUrl());
    }

    /**
     * uid is a long rendered with String.valueOf, so 42 becomes "42". The reply is parsed into
     * NewsData, like the other timelines.
     */
    public void loadUserPlainTimeline(long uid, String cursor, int count, final BaseResponseCallBack<NewsData> callBack) {
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/post/plain/timeline/user").addParam("uid", String.valueOf(uid))
                .addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(),
                NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());

    }

    /**
     * onResult receives the result string from fetchDefaultTab. That string is null when the reply
     * has no result field. onError receives the ErrorData of a failed request.
     */
    public interface DefaultTabCallback {
        void onResult(String response);

        void onError(ErrorData error);
    }

    /**
     * 获取主页默认Tab
     *
     * @param access_token 授权
     * @param uid          用户id
     * @param callback
     */
    public void fetchDefaultTab(String access_token, String uid, final DefaultTabCallback callback) {
        // The address is built by hand from Define.REQUEST_BASEURL instead of with UrlBuilder.
        // buildUpon().build() adds nothing, so url ends up as the same address text.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/account/page/default_tab";
        String url = Uri.parse(REQUEST_URL)
                .buildUpon()
                .build().toString();

        // access_token and uid come straight from the caller. A HashMap accepts null values, so
        // null arguments are stored as they are.
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("uid", uid);


        final com.android.volley.Response.Listener<JSONObject> lister = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // result starts as null, so when the result field is missing, getString throws and
                // the catch leaves result null. callback.onResult still runs, with null.
                String result = null;
                try {
                    result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // callback must be non-null. Unlike the stick and group methods below, this method
                // never checks it before calling.
                callback.onResult(result);
            }
        };

        // Request failures are forwarded to the caller unchanged as ErrorData.
        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onError(error);
            }
        };
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.GET,
                url, params, lister, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }


    /**
     * Has the same shape as loadUserPlainTimeline but uses the short-video path. The reply is
     * still parsed into NewsData.
     */
    public void loadUserVideoTimeline(long uid, String cursor, int count, final BaseResponseCallBack<NewsData> callBack) {
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/ugsv/video/timeline/user").addParam("uid", String.valueOf(uid))
                .addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(),
                NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());

    }


    /**
     * No count is sent, so the page size is left to the server. Unlike searchAll, a null query
     * goes to the builder unchanged.
     */
    public void searchPosts(final String query, String cursor, final BaseResponseCallBack<NewsData> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/search/post")
                .addParam("query", query)
                .addParam("cursor", cursor).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * The topic filter goes under the key topic, not tid or topic_id as in other methods, and the
     * id is taken as a String.
     */
    public void searchPostsInTopic(final String query, String cursor, String topicId, final BaseResponseCallBack<NewsData> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/search/post_in_topic").addParam("query", query)
                .addParam("cursor", cursor).addParam("topic", topicId).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * A callback shape for delivering one LZSearchData. searchAll itself reports through
     * BaseResponseCallBack instead.
     */
    public interface GetSearchCallback {
        void onSearchCallback(LZSearchData searchData);
    }

    /**
     * A callback shape for delivering a list of LZMemo in one call.
     */
    public interface GetAllMemoCallback {
        void onMemoCallback(List<LZMemo> memos);
    }

    /**
     * Carries a single yes/no outcome. reportPost reports through BaseResponseJsonCallBack rather
     * than through this interface.
     */
    public interface ReportCallback {
        void onReportCallback(boolean bl);
    }


    /**
     * Pairs a success flag with an LZNews in one call.
     */
    public interface PostResultCallback {
        void onPostResult(boolean success, LZNews news);
    }


    /*=======Post=======*/

    /**
     * 发送文字贴、图片贴发言、转载贴、图片转载贴
     *
     * @param type              发言类型
     * @param repostedId        转载的发言Id
     * @param topicId           版面Id
     * @param title             标题
     * @param content           文字内容
     * @param imageUrl          图片外链
     * @param videoUrl          视频外链
     * @param geo               位置
     * @param annotation        标签
     * @param imGroupName 群聊名称
     * @param callBack
     */
    public void createPost(String type, long repostedId, long topicId, String title, String content, String imageUrl, String videoUrl, LZGeo geo, String annotation, String imGroupName, final BaseResponseCallBack<LZNews> callBack) {
        //create and send request here
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/create").build();
        // content is added unconditionally, even when null or empty. Every field below it is
        // optional and is left out when unset.
        urlbuilder.addParam("content", content);

        // An id of 0 or below counts as absent. With repostedId 0, reposted_id is omitted; with 7,
        // it is sent as "7". topic_id follows the same rule.
        if (repostedId > 0)
            urlbuilder.addParam("reposted_id", String.valueOf(repostedId));

        if (topicId > 0)
            urlbuilder.addParam("topic_id", String.valueOf(topicId));

        // title and imageUrl are checked only for null, so an empty string is still sent.
        // videoUrl, imGroupName and annotation go through TextUtils.isEmpty, which drops empty
        // strings as well as null.
        if (title != null)
            urlbuilder.addParam("title", title);
        if (imageUrl != null) {
            urlbuilder.addParam("image_url", imageUrl);
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            urlbuilder.addParam("video_url", videoUrl);
        }

        if (type != null) {
            urlbuilder.addParam("type", type);
        }
        if (!TextUtils.isEmpty(imGroupName)) {
            urlbuilder.addParam("im_group_name", imGroupName);
        }
        if (null != annotation && !TextUtils.isEmpty(annotation)) {
            urlbuilder.addParam("annotation", annotation);
        }

        // Each part of geo is judged on its own. A coordinate is sent only when it is greater than
        // zero, so 0 or a negative value leaves it out. address is sent whenever it is non-null.
        // For longitude 116.4 and latitude 0.0, only longitude=116.4 is added.
        if (null != geo) {
            if (geo.getLongitude() > 0) {
                urlbuilder.addParam("longitude", String.valueOf(geo.getLongitude()));
            }
            if (geo.getLatitude() > 0) {
                urlbuilder.addParam("latitude", String.valueOf(geo.getLatitude()));
            }
            if (geo.getAddress() != null) {
                urlbuilder.addParam("address", geo.getAddress());
            }
        }
        // The reply is parsed into LZNews and handed to callBack. Unlike the timeline loaders,
        // this request is queued without the URL argument.
        GsonRequest<LZNews> request = new GsonRequest<LZNews>(Request.Method.POST, urlbuilder.getUrl(), urlbuilder.getMap(), LZNews.class, callBack, callBack);
        RequestManager.addToRequestQueue(request);

    }


    /**
     * 发送短视频
     *
     * @param topicId
     * @param content
     * @param imageUrl
     * @param videoUrl
     * @param bgmId
     * @param bgmUrl
     * @param coverWidth
     * @param coverHeight
     * @param appOsVersion
     * @param appVer
     * @param channel
     * @param client
     * @param deviceName
     * @param uuid
     * @param uploadDuration
     * @param netType
     * @param responseCallBack
     */
    public void createShortVideo(long topicId, String content,
                                 String imageUrl,
                                 String videoUrl,
                                 String bgmId,
                                 String bgmUrl,
                                 Integer coverWidth,
                                 Integer coverHeight,
                                 String appOsVersion,
                                 String appVer,
                                 String channel,
                                 String client,
                                 String deviceName,
                                 String uuid,
                                 Integer uploadDuration,
                                 Integer netType,
                                 final BaseResponseCallBack<LZNews> responseCallBack) {
        // content is always sent. topic_id is sent only for a positive topicId.
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/post/create_short_video").build();
        urlBuilder.addParam("content", content);

        if (topicId > 0)
            urlBuilder.addParam("topic_id", String.valueOf(topicId));

        // Each String field is sent only when TextUtils.isEmpty reports it as non-empty.
        if (null != imageUrl && !TextUtils.isEmpty(imageUrl)) {
            urlBuilder.addParam("image_url", imageUrl);
        }
        if (null != videoUrl && !TextUtils.isEmpty(videoUrl)) {
            urlBuilder.addParam("video_url", videoUrl);
        }
        if (null != bgmId && !TextUtils.isEmpty(bgmId)) {
            urlBuilder.addParam("bgm_id", bgmId);
        }
        // bgmUrl is sent under the key sv_id, while bgmId goes under bgm_id.
        if (null != bgmUrl && !TextUtils.isEmpty(bgmUrl)) {
            urlBuilder.addParam("sv_id", bgmUrl);
        }
        // coverWidth is an Integer, and comparing it with 0 unboxes it, so it must not be null. A
        // width of 0 is not sent, and 720 is sent as "720". coverHeight follows the same rule.
        if (coverWidth != 0) {
            urlBuilder.addParam("cover_width", String.valueOf(coverWidth));
        }
        if (coverHeight != 0) {
            urlBuilder.addParam("cover_height", String.valueOf(coverHeight));
        }

        if (null != appOsVersion && !TextUtils.isEmpty(appOsVersion)) {
            urlBuilder.addParam("app_os_version", appOsVersion);
        }
        if (null != appVer && !TextUtils.isEmpty(appVer)) {
            urlBuilder.addParam("app_ver", appVer);
        }
        if (null != channel && !TextUtils.isEmpty(channel)) {
            urlBuilder.addParam("channel", channel);
        }
        if (null != client && !TextUtils.isEmpty(client)) {
            urlBuilder.addParam("client", client);
        }
        if (null != deviceName && !TextUtils.isEmpty(deviceName)) {
            urlBuilder.addParam("device_name", deviceName);
        }
        if (null != uuid && !TextUtils.isEmpty(uuid)) {
            urlBuilder.addParam("uuid", uuid);
        }
        // uploadDuration and netType follow the same unboxing rule: both must be non-null, and a
        // value of 0 leaves the parameter out.
        if (uploadDuration != 0) {
            urlBuilder.addParam("upload_duration", String.valueOf(uploadDuration));
        }
        if (netType != 0) {
            urlBuilder.addParam("net_type", String.valueOf(netType));
        }
        // The reply is parsed into LZNews and delivered to responseCallBack, which fills both
        // listener slots.
        GsonRequest<LZNews> request = new GsonRequest<LZNews>(Request.Method.POST, urlBuilder.getUrl(), urlBuilder.getMap(), LZNews.class, responseCallBack, responseCallBack);
        RequestManager.addToRequestQueue(request);
    }


    /**
     * 获取某一条发言
     *
     * @param pid
     * @param callBack
     */
    public void getPost(long pid, final BaseResponseCallBack<LZNews> callBack) {
        // pid is the only parameter. The reply is a single LZNews, and the request is queued
        // without the URL argument.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/get").addParam("pid", String.valueOf(pid)).build();

        GsonRequest<LZNews> request = new GsonRequest<LZNews>(Request.Method.GET, urlbuilder.getUrl(), urlbuilder.getMap(), LZNews.class, callBack, callBack);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 赞一下
     *
     * @param pid
     * @param responseJsonCallBack
     */
    public void likePost(long pid, final BaseResponseJsonCallBack<JSONObject> responseJsonCallBack) {
        // Sends a POST with pid and leaves the reply as a raw JSONObject. Liking and unliking use
        // separate paths rather than a toggle flag.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/like").build();
        urlbuilder.addParam("pid", String.valueOf(pid));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, urlbuilder.getUrl()
                , urlbuilder.getMap(), responseJsonCallBack, responseJsonCallBack);
        RequestManager.addToRequestQueue(request);

    }

    /**
     * 取消赞
     *
     * @param pid
     * @param responseJsonCallBack
     */
    public void unlikePost(long pid, final BaseResponseJsonCallBack<JSONObject> responseJsonCallBack) {
        // Mirrors likePost on /post/unlike, with the same pid parameter and callback wiring.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/unlike").build();
        urlbuilder.addParam("pid", String.valueOf(pid));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, urlbuilder.getUrl()
                , urlbuilder.getMap(), responseJsonCallBack, responseJsonCallBack);
        RequestManager.addToRequestQueue(request);

    }


    /**
     * 给评论点赞
     *
     * @param cid
     * @param responseJsonCallBack
     */

    public void likeComment(long cid, final BaseResponseJsonCallBack<JSONObject> responseJsonCallBack) {
        // The comment counterpart of likePost: the id goes under cid instead of pid.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/comment/like").build();
        urlbuilder.addParam("cid", String.valueOf(cid));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, urlbuilder.getUrl()
                , urlbuilder.getMap(), responseJsonCallBack, responseJsonCallBack);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 取消点赞
     *
     * @param cid
     * @param responseJsonCallBack
     */

    public void unlikeComment(long cid, final BaseResponseJsonCallBack<JSONObject> responseJsonCallBack) {
        // Mirrors likeComment on /comment/unlike, again keyed by cid.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/comment/unlike").build();
        urlbuilder.addParam("cid", String.valueOf(cid));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, urlbuilder.getUrl()
                , urlbuilder.getMap(), responseJsonCallBack, responseJsonCallBack);
        RequestManager.addToRequestQueue(request);
    }


    /**
     * 删除发言
     *
     * @param postId
     * @param responseCallBack
     */
    public void deletePost(long postId, final BaseResponseJsonCallBack<JSONObject> responseCallBack) {
        // postId is sent under pid, the same key the like calls use.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/delete").build();
        urlbuilder.addParam("pid", String.valueOf(postId));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, urlbuilder.getUrl(),
                urlbuilder.getMap(), responseCallBack, responseCallBack);
        RequestManager.addToRequestQueue(request);
    }


    /**
     * 热门发言
     *
     * @param curser
     * @param callBack
     */
    public void loadHotPosts(String curser, final BaseResponseCallBack<NewsData> callBack) {
        // Only a cursor is sent, with no count. A null curser reaches the builder as it is.
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/recommendation/posts/hot").build();
        urlBuilder.addParam("cursor", curser);

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, urlBuilder.getUrl(),
                urlBuilder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());
    }


    /**
     * 在全站查询发言
     *
     * @param query
     * @param callBack
     */
    public void searchAll(String query, final BaseResponseCallBack<LZSearchData> callBack) {
        // A null query is turned into an empty string before it reaches the builder, so the query
        // parameter is always supplied. The reply is LZSearchData rather than NewsData.
        UrlBuilder builder = new UrlBuilder().setPath("/search").addParam("query", query == null ? "" : query).build();
        GsonRequest<LZSearchData> request = new GsonRequest<LZSearchData>(Request.Method.GET
                , builder.getUrl(), builder.getMap(), LZSearchData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }


    /**
     * column_id is a String taken as given, and cursor and count page through the posts listed
     * under it.
     */
    public void loadColumnPosts(String column_id, String cursor, int count, final BaseResponseCallBack<NewsData> callBack) {
        final UrlBuilder builder = new UrlBuilder().setPath("/recommendation/column/post/list").addParam("cursor", cursor)
                .addParam("count", String.valueOf(count)).addParam("column_id", column_id).build();

        GsonRequest<NewsData> gsonRequest = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(gsonRequest, builder.getUrl());
    }


    /**
     * Shared by stickPost, unstickPost and announcePost. isStick is true for stick and announce
     * replies and false for unstick. success mirrors the server's result flag. pid echoes back the
     * id passed in.
     */
    public interface StickCallback {
        void onStickResult(boolean isStick, boolean success, String pid);

        void onError(ErrorData error);
    }


    /**
     * 置顶
     *
     * @param pid
     * @param callback
     */
    public void stickPost(final String pid, final StickCallback callback) {
        // Uri.Builder.toString() builds the Uri before rendering it, so url is the same address
        // text as REQUEST_URL even without an explicit build().
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/post/stick";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        // pid travels only in the parameter map handed to GsonRequest; no UrlBuilder is involved
        // here.
        final Map<String, String> params = new HashMap<>();
        params.put("pid", pid);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A null body or a null callback ends handling silently. Otherwise the body must
                // hold a result field, and the call counts as a success only when its string form
                // is exactly "true". Through getAsString, a JSON boolean true and a JSON string
                // "true" both give "true", while "True" or 1 count as failure.
                if (data == null) return;
                if (callback == null) return;
                if (data.get("result").getAsString().equals("true")) {
                    //置顶成功
                    callback.onStickResult(true, true, pid);
                } else {
                    // Any other result value is reported as a failed stick, still with isStick
                    // true.
                    callback.onStickResult(true, false, pid);
                }
            }
        };


        // Unlike fetchDefaultTab, this method tolerates a null callback and simply drops the
        // error.
        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onError(error);
            }
        };

        // The reply is parsed into a generic Gson JsonObject so the listener can read result
        // without a dedicated model class.
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 公告
     *
     * @param post
     * @param callback
     */
    public void announcePost(final String post, final StickCallback callback) {
        // Posts to /topic/announce with the id under the key post, not pid.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/topic/announce";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("post", post);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                // Reuses StickCallback with isStick true, so a shared callback sees the same flags
                // for an announce reply as for a stick reply.
                if (data.get("result").getAsString().equals("true")) {
                    //公告
                    callback.onStickResult(true, true, post);
                } else {
                    callback.onStickResult(true, false, post);
                }
            }
        };


        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onError(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }


    /**
     * 取消置顶
     *
     * @param pid
     * @param callback
     */
    public void unstickPost(final String pid, final StickCallback callback) {
        // Wired the same way as stickPost, but on /post/unstick.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/post/unstick";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("pid", pid);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                // Reports with isStick false, which lets a shared StickCallback tell unstick
                // results from stick results.
                if (data.get("result").getAsString().equals("true")) {
                    //取消置顶成功
                    callback.onStickResult(false, true, pid);
                } else {
                    callback.onStickResult(false, false, pid);
                }
            }
        };


        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onError(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Declares the same two methods as BooleanResultCallback. joinGroupChat uses this type, while
     * the other group calls use BooleanResultCallback.
     */
    public interface GroupJoinCallback {
        void onResponse(boolean success);

        void onErrorResponse(ErrorData error);
    }


    /**
     * 加入群聊
     *
     * @param groupId
     * @param callback
     */
    public void joinGroupChat(final String groupId, final GroupJoinCallback callback) {
        // group_id is the only parameter. Result handling matches stickPost: only a result whose
        // text is "true" reports a successful join.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/im/group/join";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                // A missing result field would make data.get return null, so the body must carry
                // result for this line to work.
                if (data.get("result").getAsString().equals("true")) {
                    //加入群聊成功
                    callback.onResponse(true);
                } else {
                    callback.onResponse(false);
                }
            }
        };


        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }


    /**
     * 获取群聊信息
     *
     * @param gid
     * @param callBack
     */
    public void getGroupChat(String gid, final BaseResponseCallBack<LZGroupChatData> callBack) {
        // The asynchronous counterpart of fetchGroupChat. It uses the same path and group_id, but
        // the reply arrives through callBack as LZGroupChatData.
        final UrlBuilder builder = new UrlBuilder().setPath("/im/group/get").build();
        builder.addParam("group_id", gid);

        GsonRequest<LZGroupChatData> request = new GsonRequest<LZGroupChatData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                LZGroupChatData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, builder.getUrl());
    }


    /**
     * 获取群聊会话信息
     *
     * @param gid
     * @return
     */
    public LZGroupChatData fetchGroupChat(String gid) {
        // The blocking version. The RequestFuture acts as both listener and error listener, and
        // get() waits for whichever fires. With Volley's default delivery on the main thread,
        // calling this from the main thread stalls until the 30-second timeout.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The base parameters come from GsonRequest.getBaseParams with a null argument, and
        // group_id is added to them. String.valueOf on a null gid yields the text "null".
        Map<String, String> params = GsonRequest.getBaseParams(null);
        params.put("group_id", String.valueOf(gid));
        // The parameters are folded into the query string, because this plain JsonObjectRequest
        // gets no parameter map of its own.
        String url = UrlUtil.createQueryUrl(Define.REQUEST_BASEURL + "/im/group/get", params);

        // The null request body means the GET carries nothing beyond the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future);
        RequestManager.addToRequestQueue(request, url);

        try {
            // Waits at most 30 seconds. A timeout, an interruption, a failed request or a parse
            // error all end in the catch below, which returns null.
            JSONObject response = future.get(30L, TimeUnit.SECONDS);
            // Responses that ErrorCodeTable marks as errors also return null, so a null result
            // does not say which failure happened.
            if (ErrorCodeTable.isErrorResponse(response))
                return null;
            // The JSON is turned back into text and parsed into LZGroupChatData through GSONUtil.
            return GSONUtil.INSTANCE.toObject(response.toString(), LZGroupChatData.class);
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * onResponse carries the server's result flag, and onErrorResponse carries request failures.
     * Group leave, disband and kick use this interface, and so do the three schedule calls.
     */
    public interface BooleanResultCallback {
        void onResponse(boolean result);

        void onErrorResponse(ErrorData error);
    }


    /**
     * 退出群聊
     *
     * @param groupId
     * @param callback
     */
    public void leaveGroupChat(final String groupId, final BooleanResultCallback callback) {
        // Has the same request shape as joinGroupChat, on /im/group/leave, and reports through
        // BooleanResultCallback.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/im/group/leave";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                if (data.get("result").getAsString().equals("true")) {
                    //退出群聊成功
                    callback.onResponse(true);
                } else {
                    callback.onResponse(false);
                }
            }
        };


        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 解散群聊
     *
     * @param groupId
     * @param callback
     */
    public void disbandGroupChat(final String groupId, final BooleanResultCallback callback) {
        // Has the same shape as leaveGroupChat, on /im/group/disband, and also takes only
        // group_id.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/im/group/disband";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                if (data.get("result").getAsString().equals("true")) {
                    //解散成功
                    callback.onResponse(true);
                } else {
                    callback.onResponse(false);
                }
            }
        };


        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }


    /***
     * 踢成员
     *
     * @param imGroupId
     * @param memberId
     */
    public void kickGroupMember(final String imGroupId, final String memberId, final BooleanResultCallback callback) {
        // Sends two parameters, group_id and member_id, both Strings taken as given. The result
        // flag is handled the same way as in the other group calls.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/im/group/kick";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("group_id", imGroupId);
        params.put("member_id", memberId);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                if (data.get("result").getAsString().equals("true")) {
                    //踢成员
                    callback.onResponse(true);
                } else {
                    callback.onResponse(false);
                }
            }
        };


        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Fire-and-forget: both listeners are empty, so the caller learns nothing about whether the
     * change took effect.
     */
    public void setGroupNoDisturb(boolean isNoDisturb, final String imGroupId) {
        // isNoDisturb picks the endpoint: true posts to /im/group/setup_no_disturb and false to
        // /im/group/unset_no_disturb. The parameter map is identical for both.
        final String path = isNoDisturb ? "/im/group/setup_no_disturb" : "/im/group/unset_no_disturb";
        String REQUEST_INVITE_VOICES_URL = Define.REQUEST_BASEURL + path;
        String url = Uri.parse(REQUEST_INVITE_VOICES_URL)
                .buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("group_id", imGroupId);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
            }
        };


        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {

            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }


    /**
     * The long id is sent as text under schedule, so 5 becomes "5". A result of "true" reports
     * success through callback.onResponse.
     */
    public void joinSchedule(long scheduleId, final BooleanResultCallback callback) {
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/schedule/join";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("schedule", String.valueOf(scheduleId));

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                if (data.get("result").getAsString().equals("true")) {
                    //加入schedule成功
                    callback.onResponse(true);
                } else {
                    callback.onResponse(false);
                }
            }
        };

        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Matches joinSchedule but uses /schedule/cancel, with the same schedule parameter and result
     * handling.
     */
    public void cancelSchedule(long scheduleId, final BooleanResultCallback callback) {
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/schedule/cancel";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("schedule", String.valueOf(scheduleId));

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                if (data.get("result").getAsString().equals("true")) {
                    //取消schedule成功
                    callback.onResponse(true);
                } else {
                    callback.onResponse(false);
                }
            }
        };

        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 我现在不去
     *
     * @param scheduleId
     * @param callback
     */
    public void leaveSchedule(long scheduleId, final BooleanResultCallback callback) {
        // Uses /schedule/unjoin, a different path from /schedule/cancel, with otherwise identical
        // wiring.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/schedule/unjoin";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("schedule", String.valueOf(scheduleId));

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
                if (data.get("result").getAsString().equals("true")) {
                    //退出schedule成功
                    callback.onResponse(true);
                } else {
                    callback.onResponse(false);
                }
            }
        };

        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null)
                    callback.onErrorResponse(error);
            }
        };

        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                url, params, JsonObject.class, listener, errorListener);
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * scheduleID is already a String, so String.valueOf returns it unchanged, or "null" when it is
     * null. The reply is parsed as UserData, and the request is queued without the URL argument.
     */
    public void loadScheduleJoiners(String cursor, String scheduleID, final BaseResponseCallBack<UserData> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/schedule/joiners").build();
        builder.addParam("schedule", String.valueOf(scheduleID));
        builder.addParam("cursor", cursor);

        GsonRequest<UserData> gsonRequest = new GsonRequest<UserData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                UserData.class, callBack, callBack);

        RequestManager.addToRequestQueue(gsonRequest);
    }


    /**
     * load Discuz Option voters
     *
     * @param cursor
     * @param votingId
     * @param callBack
     */
    public void loadOptionVoters(String cursor, String votingId, String optionId, final BaseResponseCallBack<UserData> callBack) {
        // voting, option and cursor are added as given. The reply is UserData, and no count is
        // sent.
        UrlBuilder builder = new UrlBuilder().setPath("/voting/option_voters").build();
        builder.addParam("voting", votingId);
        builder.addParam("option", optionId);
        builder.addParam("cursor", cursor);

        GsonRequest<UserData> gsonRequest = new GsonRequest<UserData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                UserData.class, callBack, callBack);

        RequestManager.addToRequestQueue(gsonRequest);
    }


    /**
     * create Topic Groups
     *
     * @param topicId
     * @param imGroupName
     * @param callBack
     */
    public void createChatPost(String topicId, String imGroupName, String imGroupIcon, String content, final BaseResponseCallBack<LZNews> callBack) {
        // topic_id, im_group_name and content are always added, while the icon is added only when
        // non-empty. The reply is the created post as LZNews.
        final UrlBuilder builder = new UrlBuilder().setPath("/post/create_chat").build();
        builder.addParam("topic_id", topicId);
        builder.addParam("im_group_name", imGroupName);
        builder.addParam("content", content);
        if (!TextUtils.isEmpty(imGroupIcon))
            builder.addParam("im_group_icon", imGroupIcon);

        GsonRequest<LZNews> gsonRequest = new GsonRequest<LZNews>(Request.Method.POST, builder.getUrl(), builder.getMap(),
                LZNews.class, callBack, callBack);
        RequestManager.addToRequestQueue(gsonRequest, builder.getUrl());
    }


    /**
     * 加载Topic 聊天室列表
     *
     * @param topicId
     * @param imGroupId
     * @param callBack
     */
    public void loadTopicGroupChats(String topicId, String imGroupId, final BaseResponseCallBack<GroupChatData> callBack) {
        // The imGroupId argument fills the cursor parameter, and count is fixed at 50 regardless
        // of the caller.
        final UrlBuilder builder = new UrlBuilder().setPath("/im/group/list_by_topic").build();
        builder.addParam("topic_id", topicId);
        builder.addParam("cursor", imGroupId);
        builder.addParam("count", "50");

        GsonRequest<GroupChatData> gsonRequest = new GsonRequest<GroupChatData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                GroupChatData.class, callBack, callBack);
        RequestManager.addToRequestQueue(gsonRequest, builder.getUrl());
    }


    /**
     * Uses the same fixed page size of 50 as loadTopicGroupChats but takes an explicit cursor
     * string.
     */
    public void loadMyTopicGroupChats(String topicId, String cursor, final BaseResponseCallBack<GroupChatData> callBack) {
        final UrlBuilder builder = new UrlBuilder().setPath("/im/group/list_by_me_in_topic").build();
        builder.addParam("topic_id", topicId);
        builder.addParam("cursor", cursor);
        builder.addParam("count", "50");

        GsonRequest<GroupChatData> gsonRequest = new GsonRequest<GroupChatData>(Request.Method.GET, builder.getUrl(), builder.getMap(), GroupChatData.class, callBack, callBack);
        RequestManager.addToRequestQueue(gsonRequest, builder.getUrl());
    }


    /**
     * 加载版面下约单时间轴
     *
     * @param tid
     * @param callBack
     */

    public void loadTopicSchedule(String tid, String curser, final BaseResponseCallBack<NewsData> callBack) {
        // tid and curser are passed as given, and count is a fixed 20 written as a literal rather
        // than read from largeCount.
        UrlBuilder builder = new UrlBuilder().setPath("/post/timeline/topic/schedule").build();
        builder.addParam("tid", tid);
        builder.addParam("cursor", curser);
        builder.addParam("count", "20");
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * 加载我参与的和我关注的约单
     *
     * @param curser
     * @param callBack
     */
    public void loadMySchedule(String curser, final BaseResponseCallBack<NewsData> callBack) {
        // Takes no topic filter. It pages with curser and a fixed count of 20, and the reply is
        // NewsData.
        UrlBuilder builder = new UrlBuilder().setPath("/post/timeline/me/schedule").build();
        builder.addParam("cursor", curser);
        builder.addParam("count", "20");
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }


    /**
     * Sends a GET with video_url. The reply stays a generic JsonObject, so the caller reads
     * whichever fields it needs.
     */
    public void getVideoCover(String videoUrl, BaseResponseCallBack<JsonObject> responseCallBack) {
        UrlBuilder urlBuilder = new UrlBuilder().setPath("/misc/video_cover").build();
        urlBuilder.addParam("video_url", videoUrl);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(), JsonObject.class, responseCallBack, responseCallBack);
        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());

    }


    /**
     * Sends a POST with pid under /favorite/posts/add. The reply is a generic JsonObject handed to
     * callBack.
     */
    public void addFavorite(long pid, final BaseResponseCallBack<JsonObject> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/add").build();
        builder.addParam("pid", String.valueOf(pid));
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, builder.getUrl(), builder.getMap(), JsonObject.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * Mirrors addFavorite on /favorite/posts/remove, with the same pid parameter.
     */
    public void removeFavorite(long pid, final BaseResponseCallBack<JsonObject> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/remove").build();
        builder.addParam("pid", String.valueOf(pid));
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, builder.getUrl(), builder.getMap(), JsonObject.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());

    }

    /**
     * Pages through favorites with cursor and a fixed count of 20, parsing the reply as NewsData.
     */
    public void loadFavorites(String cursor, final BaseResponseCallBack<NewsData> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/list").build();
        builder.addParam("cursor", cursor);
        builder.addParam("count", "20");
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }


    /**
     * Uses the same cursor and fixed count of 20 as loadFavorites, against
     * /recommendation/getVipPosts.
     */
    public void loadVipPosts(String cursor, final BaseResponseCallBack<NewsData> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/recommendation/getVipPosts").build();
        builder.addParam("cursor", cursor);
        builder.addParam("count", "20");
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }
}
