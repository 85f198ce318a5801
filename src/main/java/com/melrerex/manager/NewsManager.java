/*
 * Wraps the app's HTTP calls for posts, timelines, group chats, schedules, favourites and stickers
 * behind one lazily created singleton. Most public methods build a URL and a parameter map, wrap
 * them in a GsonRequest or CustomJsonObjectRequest that parses the reply, and hand that to
 * RequestManager's queue, so they return at once and answer later through a listener. Those
 * listeners either pass the parsed object to a callback interface declared here, or first reduce
 * the JSON reply to a boolean or a count. The later screen-facing methods are thin adapters that
 * turn NewsListCallback, NewsCallback and similar interfaces into BaseResponseCallBack,
 * StickCallback or BooleanResultCallback and then delegate. A few methods work on disk instead:
 * NewsDataSource and MemoDataSource under a lock on NewsDataSource.class, and a sticker JSON file
 * in the cache directory. fetchGroupChat alone blocks its caller until the reply arrives.
 */
package com.melrerex.manager;


import com.melrerex.base.utils.FileUtil;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.api.GsonRequest.LZErrorListener;
import com.melrerex.api.GsonRequest.LZSuccessListener;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.MemoDataSource;
import com.melrerex.data.NewsData;
import com.melrerex.data.NewsDataSource;
import com.melrerex.data.VideoData;
import com.melrerex.logger.Logger;
import com.melrerex.model.LZActivityData;
import com.melrerex.model.LZGeo;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZMemoData;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZExpressionBigData;
import com.melrerex.model.LZExpressionData;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.base.data.GroupChatData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.model.LZSearchData;
import com.melrerex.util.GSONUtil;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.base.utils.UrlUtil;
import java.util.concurrent.TimeUnit;

/**
 * Declares no instance fields; every field below is static, so any state lives in those statics,
 * in the data-source singletons and in the request queue.
 */
public class NewsManager {
	
	/**
	 * Shared instance, created on first use by getInstance and then reused.
	 */
	private static NewsManager mInstance;
	/**
	 * Public and non-final, so any code can reassign these page sizes at runtime.
	 */
	public static int TWITTER_DEFAULT_PAGE_SIZE = 10;
	public static int NEWS_DEFAULT_PAGE_SIZE = 20;
	
	/**
	 * Values for the scope query parameter of getHomeTimeLineNews, which leaves the parameter out
	 * when scope is null.
	 */
	public static final String SCOPE_ALL = "all";
	public static final String SCOPE_USER = "user";
	public static final String SCOPE_TOPIC = "topic";
	
	/**
	 * Double-checked locking: the outer null test skips the class lock once the instance exists,
	 * and the inner test stops two threads that both saw null from each creating an instance.
	 */
	public static NewsManager getInstance(){
		if(mInstance == null){
			synchronized (NewsManager.class) {
				if(mInstance == null){
					mInstance = new NewsManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 获得话题的动态、广告或文章
	 * @param topicId
	 * @param cursor
	 * @param pageSize
	 * @param callback
	 */
	public void getTopicNews(long topicId, String cursor, int pageSize, final GetNewsListCallback callback){
		
		// Topic id, cursor and page size all go into the query string, because this GsonRequest
		// constructor takes no method or parameter map; the reply is parsed into NewsData.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/timeline/topic").buildUpon()
									 .appendQueryParameter("tid", String.valueOf(topicId))
									 .appendQueryParameter("cursor", cursor)
									 .appendQueryParameter("count", String.valueOf(pageSize));
		String timelinePostUrl = uriBuilder.build().toString();
		
		GsonRequest<NewsData> request = new GsonRequest<NewsData>(timelinePostUrl, NewsData.class, new LZSuccessListener<NewsData>() {
			
			@Override
			public void onResponse(NewsData response) {
				// The success path tolerates a null callback, but the error listener calls it
				// directly, so callers must pass a non-null callback.
				if(callback != null){
					callback.onResponse(response);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				callback.onErrorResponse(data);
			}
		});
		// The request is queued and the method returns at once; the callback runs later from one
		// of the two listeners.
		RequestManager.addToRequestQueue(request, timelinePostUrl);
	}
	
	/**
	 * 获得话题的热帖
	 * @param topicId
	 * @param cursor
	 * @param pageSize
	 * @param callback
	 */
	public void getTopicHottestNews(long topicId, String cursor, int pageSize, final GetNewsListCallback callback){
		
		// Same flow as getTopicNews, sent to the topic's hot-post timeline with the same tid,
		// cursor and count parameters.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/timeline/topic/hot").buildUpon()
									 .appendQueryParameter("tid", String.valueOf(topicId))
									 .appendQueryParameter("cursor", cursor)
									 .appendQueryParameter("count", String.valueOf(pageSize));
		String timelinePostUrl = uriBuilder.build().toString();
		
		GsonRequest<NewsData> request = new GsonRequest<NewsData>(timelinePostUrl, NewsData.class, new LZSuccessListener<NewsData>() {
			
			@Override
			public void onResponse(NewsData response) {
				if(callback != null){
					callback.onResponse(response);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				callback.onErrorResponse(data);
			}
		});
		RequestManager.addToRequestQueue(request, timelinePostUrl);
	}
	
	/**
	 * 获取新的动态、广告或文章
	 * @param cursor
	 * @param callback
	 */
	public void getHomeTimeLineNews(String cursor, int pageSize, String scope, final GetNewsListCallback callback){
		// Builds the following-timeline URL. scope is appended only when non-null, so SCOPE_USER
		// adds scope=user, while null sends no scope parameter at all.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/timeline/following").buildUpon()
								    .appendQueryParameter("cursor", cursor)
								    .appendQueryParameter("count", String.valueOf(pageSize));
		if(scope != null){
			uriBuilder.appendQueryParameter("scope", scope);
		}
		String timelinePostUrl = uriBuilder.build().toString();
		
		GsonRequest<NewsData> request = new GsonRequest<NewsData>(timelinePostUrl, NewsData.class, new LZSuccessListener<NewsData>() {
			
			@Override
			public void onResponse(NewsData response) {
				if(callback != null){
					callback.onResponse(response);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				callback.onErrorResponse(data);
			}
		});
		RequestManager.addToRequestQueue(request, timelinePostUrl);
	}
	
	/**
	 * 获取用户的动态、广告或文章
	 * @param cursor
	 * @param callback
	 */
	public void getUserNews(long uid, String cursor, int pageSize, final GetNewsListCallback callback){
		// Same flow as the topic timelines, keyed by uid instead of tid.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/timeline/user").buildUpon()
				.appendQueryParameter("uid", String.valueOf(uid))
			    .appendQueryParameter("cursor", cursor)
			    .appendQueryParameter("count", String.valueOf(pageSize));
		String timelinePostUrl = uriBuilder.build().toString();
		
		GsonRequest<NewsData> request = new GsonRequest<NewsData>(timelinePostUrl, NewsData.class, new LZSuccessListener<NewsData>() {
			
			@Override
			public void onResponse(NewsData response) {
				if(callback != null){
					callback.onResponse(response);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				callback.onErrorResponse(data);
			}
		});
		RequestManager.addToRequestQueue(request, timelinePostUrl);
	}
	
	/**
	 * 读取通知消息
	 * @param cursor
	 * @param callback
	 */
	public void getActivity(String cursor, final GetActivityCallback callback){
		// Here the cursor goes into a parameter map passed to GsonRequest with an explicit GET
		// method, not into the URL as in the timeline methods above.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/activity/timeline").buildUpon();
		String timelinePostUrl = uriBuilder.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("cursor", cursor);
		
		GsonRequest<LZActivityData> request = new GsonRequest<LZActivityData>(Request.Method.GET, timelinePostUrl, params, LZActivityData.class, new LZSuccessListener<LZActivityData>() {
			
			@Override
			public void onResponse(LZActivityData response) {
				// Neither listener checks callback for null, so a callback is required.
				callback.onResponse(response);
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				callback.onErrorResponse(data);
			}
		});
		RequestManager.addToRequestQueue(request, timelinePostUrl);
	}
    
	public void reportNews(String pid, final ReportCallback callback){
		// Reports a post by its string id under the post_id key; the overload taking a long sends
		// pid to a different report endpoint.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/report/post").buildUpon();
		String url = uriBuilder.toString();
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("post_id", pid);
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Reduces the reply to one boolean. A result field that is present and readable as
				// a boolean gives its value; a missing field, or one getBoolean cannot read, gives
				// false. So {"result":true} reports true and {} reports false.
				if(response.has("result")){
					try {
						boolean isSuccess = response.getBoolean("result");
						callback.onReportCallback(isSuccess);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onReportCallback(false);
					}
				}else{
					callback.onReportCallback(false);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				// A network or server error is reported as false, the same as a refused report, so
				// the caller cannot tell the two apart.
				callback.onReportCallback(false);
			}
		});
		RequestManager.addToRequestQueue(jsonObjectRequest, url);
		
	}
	
	/**
	 * 根据关键词,page,size查询相关视频(优酷)
	 * @param keyword
	 * @param page
	 * @param pageSize
	 */
	public void getVideo(String keyword,int page,int pageSize,final GetVideoListCallback callback){
		// Searches an external video service by keyword rather than the app's own API host. Inputs
		// are normalised first: a null keyword becomes empty, a page of zero or below becomes 1,
		// and a pageSize of zero or below becomes 20. So getVideo(null, 0, -5, cb) asks for page 1
		// with 20 results.
		Uri.Builder builder = Uri.parse("https://openapi.youku.com/v2/searches/video/by_keyword.json").buildUpon()
				.appendQueryParameter("client_id", "YOUR_YOUKU_CLIENT_ID")
				.appendQueryParameter("keyword", keyword ==null ? "":keyword)
				.appendQueryParameter("page", (page<=0?1:page) + "")
				.appendQueryParameter("count", (pageSize<=0?20:pageSize) + "");
		String url = builder.build().toString();
		
		// The parameter map is null because every argument is already in the query string.
		GsonRequest<VideoData> request = new GsonRequest<VideoData>(Request.Method.GET, url, null, VideoData.class, new LZSuccessListener<VideoData>() {
			
			@Override
			public void onResponse(VideoData response) {
				// Both listeners here check callback for null, so a null callback silently drops
				// the result.
				if(callback != null){
					callback.onResponse(response);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				if(callback != null){
					callback.onErrorResponse(data);
				}
			}
		});
		
		// Added straight to the shared queue instead of through addToRequestQueue, and without the
		// URL as a second argument.
		RequestManager.getRequestQueue().add(request);
	}
	/** 
	 * 获取全部贴纸包列表
	 */	
	public void getAllMemo(final GetAllMemoCallback callback){
		// Asks for all sticker packages, with version=1 sent as a request parameter.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/paster/all").buildUpon();
		String timelinePostUrl = uriBuilder.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "1");
		GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.GET, timelinePostUrl, params, JsonObject.class, new LZSuccessListener<JsonObject>() {
			
			@Override
			public void onResponse(JsonObject response) {
				// When the reply is null an empty list is delivered, so a successful call always
				// passes a list, never null, to onMemoCallback.
				List<LZMemo> memoList = new ArrayList<LZMemo>();
				if(response != null){
					// Each element of the packages array is turned back into JSON text and parsed
					// on its own into an LZMemo, in array order. A reply with three packages gives
					// a three-item list.
					JsonArray array = response.getAsJsonArray("packages");
					for (int i = 0; i < array.size(); i++) {
						JsonElement elememt = array.get(i);
						String jsonElememt = elememt.toString();
						Gson gson = new Gson();
						LZMemo memo = gson.fromJson(jsonElememt, LZMemo.class);
						memoList.add(memo);
					}
				}
				callback.onMemoCallback(memoList);
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				// The error listener does not check callback for null, so getAllMemo needs a
				// non-null callback.
				callback.onErrorResponse(data);
				
			}
		});
		RequestManager.addToRequestQueue(request, timelinePostUrl);
	}
	
	/**
	 * 获取推荐热帖
	 * @param cursor
	 * @param callback
	 */
	public void getExploreHotPostList(String cursor, final GetNewsListCallback callback){
		// Same hot-post endpoint as loadHotPosts further down; this form takes the older
		// GetNewsListCallback and checks it for null on both paths.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/recommendation/posts/hot").buildUpon();
		String timelinePostUrl = uriBuilder.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("cursor", cursor);
		
		GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, timelinePostUrl, params, NewsData.class, new LZSuccessListener<NewsData>() {
			
			@Override
			public void onResponse(NewsData response) {
				if (callback != null) {
					callback.onResponse(response);
				}
			}
		}, new LZErrorListener() {
			
			@Override
			public void onErrorResponse(ErrorData data) {
				if (callback != null) {
					callback.onErrorResponse(data);
				}
			}
		});
		
		RequestManager.addToRequestQueue(request, timelinePostUrl);
	}
	
	
	/**
	 * 点赞
	 * @param newsId
	 * @param callback
	 */
	public void likeNews(long newsId, final BaseManager.LikeOperationCallback callback){
		// POSTs the post id as pid and reports the liked_count field of the reply to the callback.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/like").buildUpon();
		String url = uriBuilder.build().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", String.valueOf(newsId));
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object){
				// -1 marks a reply without a usable count: it stays when liked_count is missing or
				// not an int. So {"liked_count":5} gives 5 and {} gives -1.
				int result = -1;
				try {
					if(object.has("liked_count")){
						result = object.getInt("liked_count");
					}
				} catch (JSONException e) {
					// A parse failure is only logged; the callback still gets onResponse with -1,
					// not onErrorResponse.
					Logger.getInstance().error(e);
				}
				if(callback != null){ 
					callback.onResponse(result);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				if(callback != null){
					callback.onErrorResponse(data);
				}
			}
		});
		
		RequestManager.addToRequestQueue(jsonObjectRequest);
	}
	
	/**
	 * 取消赞
	 * @param newsId
	 * @param callback
	 */
	public void unlikeNews(long newsId, final BaseManager.LikeOperationCallback callback){
		// Mirrors likeNews against the unlike endpoint, with the same liked_count handling and the
		// same -1 fallback.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/unlike").buildUpon();
		String url = uriBuilder.build().toString();
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("pid", String.valueOf(newsId));
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object){
				int result = -1;
				try {
					if(object.has("liked_count")){
						result = object.getInt("liked_count");
					}
				} catch (JSONException e) {
					Logger.getInstance().error(e);
				}
				if(callback != null){
					callback.onResponse(result);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				if(callback != null){
					callback.onErrorResponse(data);
				}
			}
		});
		RequestManager.addToRequestQueue(jsonObjectRequest);
	}
	
	/**
	 * 删除发言
	 * @param newsId
	 * @param callback
	 */
	public void deleteNews(long newsId, final BaseManager.OperationCallback callback){
		// POSTs pid to the delete endpoint and reduces the reply to its result field.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/delete").buildUpon();
		String url = uriBuilder.build().toString();
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("pid", String.valueOf(newsId));
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object){
				// false stays when result is missing or unreadable, so success is reported only
				// when the reply's result reads as true.
				boolean result = false;
				try {
					if(object.has("result")){
						result = object.getBoolean("result");
					}
				} catch (JSONException e) {
					// As in likeNews, a parse failure is logged and then reported through
					// onResponse(false), not through onErrorResponse.
					Logger.getInstance().error(e);
				}
				if(callback != null){
					callback.onResponse(result);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				if(callback != null){
					callback.onErrorResponse(data);
				}
			}
		});
		RequestManager.addToRequestQueue(jsonObjectRequest);
	}
	
	/**
	 * 举报发言
	 * @param newsId
	 * @param callback
	 */
	public void reportNews(long newsId, final BaseManager.OperationCallback callback){
		// Same shape as deleteNews, sent to the post report endpoint with pid as the key.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/report").buildUpon();
		String url = uriBuilder.build().toString();
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("pid", String.valueOf(newsId));
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object){
				boolean result = false;
				try {
					if(object.has("result")){
						result = object.getBoolean("result");
					}
				} catch (JSONException e) {
					Logger.getInstance().error(e);
				}
				if(callback != null){
					callback.onResponse(result);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				if(callback != null){
					callback.onErrorResponse(data);
				}
			}
		});
		RequestManager.addToRequestQueue(jsonObjectRequest);
	}
	
	/**
	 * 创建一个发言
	 * @param repostId
	 * @param topicId
	 * @param title
	 * @param content
	 * @param imgUrl
	 * @param videoUrl
	 * @param geo
	 * @param annotation
	 * @param callback
	 */
	public void createPost(long repostId, long topicId, String title, String content, String imgUrl, String videoUrl, LZGeo geo, String annotation, final CreatePostCallback callback){
		
		// Builds a POST whose parameters carry the new post. Only content is always sent, even
		// when null; each optional field is added only when it holds a usable value.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/create").buildUpon();
		String timelinePostUrl = uriBuilder.build().toString();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		// Ids of zero or below mean no repost and no topic, and are left out of the request.
		if(repostId > 0){
			params.put("reposted_id", String.valueOf(repostId));
		}
		if(topicId > 0){
			params.put("topic_id", String.valueOf(topicId));
		}
		// title, imgUrl and videoUrl are checked only for null, so an empty string is still sent;
		// annotation must be non-empty to be sent.
		if(title != null){
			params.put("title", title);
		}
		if(imgUrl != null){
			params.put("image_url", imgUrl);
		}
		if(videoUrl != null){
			params.put("video_url", videoUrl);
		}
		//标注信息
		if (!TextUtils.isEmpty(annotation)) {
			params.put("annotation",annotation);
		}
		// Coordinates are sent only when strictly positive, so a longitude or latitude of 0 or
		// below is left out. A geo of (113.0, 23.0) sends both, while (-0.1, 51.5) sends only the
		// latitude. The address is sent whenever it is non-null.
		if(geo != null){
			if(geo.getLongitude() > 0){
				params.put("longitude", String.valueOf(geo.getLongitude()));
			}
			if(geo.getLatitude() > 0){
				params.put("latitude", String.valueOf(geo.getLatitude()));
			}
			if(geo.getAddress() != null){
				params.put("address", geo.getAddress());
			}
		}
		
		// The reply is parsed into the created post as an LZNews.
		GsonRequest<LZNews> request = new GsonRequest<LZNews>(Request.Method.POST, timelinePostUrl, params, LZNews.class, new LZSuccessListener<LZNews>() {
			
			@Override
			public void onResponse(LZNews response) {
				if(callback != null){
					callback.onResponse(response);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				if(callback != null){
					callback.onErrorResponse(data);
				}
			}
		});
		RequestManager.addToRequestQueue(request);
	}
	
	/**
	 * 获取帖子详情
	 * @param pid
	 * @param callback
	 */
	public void getNewsDetail(long pid, final CreatePostCallback callback){
		// Fetches one post, with pid in the query string, and parses it as LZNews; it reuses
		// CreatePostCallback because that callback takes a single post.
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/get").buildUpon().appendQueryParameter("pid", String.valueOf(pid));
		String timelinePostUrl = uriBuilder.build().toString();
		
		GsonRequest<LZNews> request = new GsonRequest<LZNews>(timelinePostUrl, LZNews.class, new LZSuccessListener<LZNews>() {
			
			@Override
			public void onResponse(LZNews response) {
				if(callback != null){
					callback.onResponse(response);
				}
			}
		}, new LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData data) {
				if(callback != null){
					callback.onErrorResponse(data);
				}
			}
		});
		RequestManager.addToRequestQueue(request);
	}
	
	/**
	 * Builds 20 posts locally from fixed text and image links, with no network call, puts them in
	 * the NewsDataSource singleton and writes that to disk before returning them.
	 */
	public NewsData getNews(){
		NewsDataSource newsDataSource = NewsDataSource.getInstance();
		List<LZNews> newsList = new ArrayList<LZNews>();
		// Post i gets id i+1 and a creation time i hours before now, in seconds, so the list runs
		// newest first. i=4 gives id 5 and a timestamp 14400 seconds in the past.
		for (int i = 0; i < 20; i++) {
			LZNews news = new LZNews();
			news.setId(i + 1);
			news.setTitle("标题" + (i + 1));
			news.setText("详情详情详情详情详情详情详情详情详情详情详情详情详情情详情详情详情详情详情详情详情详情");
			news.setCreatedAt(System.currentTimeMillis()/1000 - 3600 * i);
			news.setGeo(new LZGeo(113.0, 23.0, "广东省 广州市 越秀区"));
			
			// The remainder of i by 3 picks the media: 0 sets the first image, 1 sets a video, 2
			// sets the second image. So ids 2, 5, 8 and so on carry the video.
			if(i % 3 == 0){
				news.setImageUrl("http://imgt6.bdstatic.com/it/u=2,817181168&fm=19&gp=0.jpg");
			}else if(i % 3 == 1){
				news.setVideoUrl("http://v.youku.com/player/getM3U8/vid/XNTQ3NzUyOTIw/type/mp4/v.m3u8");
			}else{
				news.setImageUrl("http://imgt7.bdstatic.com/it/u=2,967090775&fm=19&gp=0.jpg");
			}
			
			// Only the third post (i=2) is a repost, and it points at the first post; that works
			// because item 0 is already in newsList when i reaches 2.
			if(i == 2){
				news.setRepostedNews(newsList.get(0));;
			}
			List<String> picUrls= new ArrayList<String>();
			picUrls.add("http://imgt6.bdstatic.com/it/u=2,817181168&fm=19&gp=0.jpg");
			picUrls.add("http://imgt6.bdstatic.com/it/u=2,967085290&fm=19&gp=0.jpg");
			picUrls.add("http://imgt7.bdstatic.com/it/u=2,967090775&fm=19&gp=0.jpg");
			news.setPicUrls(picUrls);
			
			LZTopic topic = new LZTopic();
			topic.setId(i + 1);
			topic.setTitle("#深圳第"+(i + 1)+"场暴雨#");
			news.setTopic(topic);
			
			LZUser user = new LZUser();
			user.setId(i+1);
			user.setNickName("陈大文" + (i+1));
			// The avatar follows the same remainder as the media, and only users with remainder 0
			// also get a cover image.
			if(i % 3 == 0){
				user.setAvatarUrl("http://imgt6.bdstatic.com/it/u=2,817181168&fm=19&gp=0.jpg");
				user.setCoverUrl("http://imgt6.bdstatic.com/it/u=2,967085290&fm=19&gp=0.jpg");
			}else if(i % 3 == 1){
				user.setAvatarUrl("http://imgt6.bdstatic.com/it/u=2,967085290&fm=19&gp=0.jpg");
			}else{
				user.setAvatarUrl("http://imgt7.bdstatic.com/it/u=2,967090775&fm=19&gp=0.jpg");
			}
			news.setUser(user);
			newsList.add(news);
		}
		// Saved without setting a cache path first and outside the NewsDataSource.class lock,
		// unlike saveCacheNewsData.
		NewsData newsData = new NewsData("0", 20, newsList);
		newsDataSource.setNewsData(newsData);
		newsDataSource.saveCacheToDisk();
		return newsData;
	}
	
	/**
	 * Points the shared NewsDataSource at fileName, reloads it from disk and returns its data. The
	 * lock stops another cache method in this class from changing the path between these three
	 * steps.
	 */
	public NewsData loadCacheNewsData(String fileName){
		synchronized (NewsDataSource.class) {
			NewsDataSource newsDataSource = NewsDataSource.getInstance();
			newsDataSource.setCachePath(fileName);
			newsDataSource.loadCacheFromDisk();
			return newsDataSource.getNewsData();
		}
	}
	
	/**
	 * Replaces the shared data source's content with topicData and writes it to fileName under the
	 * same lock, so the path and the data written belong to the same call.
	 */
	public void saveCacheNewsData(NewsData topicData,String fileName){
        synchronized (NewsDataSource.class) {
        	NewsDataSource newsDataSource = NewsDataSource.getInstance();
        	newsDataSource.setCachePath(fileName);
            newsDataSource.setNewsData(topicData);
            newsDataSource.saveCacheToDisk();
        }
    }
	/** 获取已下载完成*/
	public LZMemoData loadDownedMemoData(){
		// Reads MemoDataSource but locks on NewsDataSource.class, so memo and news cache access
		// through this class wait for each other.
		synchronized (NewsDataSource.class) {
			MemoDataSource memoDataSource = MemoDataSource.getInstance();
			memoDataSource.loadCacheFromDisk();
			return memoDataSource.getMemoData();
		}
	}
	/** 储存已下载完成*/
	public void saveDownloadMemoData(LZMemoData lzMemoData){
        // Replaces the memo data held by MemoDataSource and writes it to disk, under the same
        // shared lock as the loaders.
        synchronized (NewsDataSource.class) {
        	MemoDataSource memoDataSource = MemoDataSource.getInstance();
        	memoDataSource.setMemoData(lzMemoData);
        	memoDataSource.saveCacheToDisk();
        }
	}
	
	/**
	 * Callback for the older timeline methods: onResponse gets the parsed page and onErrorResponse
	 * gets the ErrorData from GsonRequest's error listener.
	 */
	public interface GetNewsListCallback{
		
		public void onResponse(NewsData newsData);
		
		public void onErrorResponse(ErrorData data);
	}
	
	/** 举报帖子返回结果 */
	public interface ReportCallback{
		/**
		 * Gets false both for a refused report and for a failed request.
		 */
		public void onReportCallback(boolean isSuccess);
	}
	
	/**
	 * Receives the parsed notification timeline, or the request's ErrorData; getActivity calls
	 * both methods without a null check.
	 */
	public interface GetActivityCallback{
		
		public void onResponse(LZActivityData activityData);
		
		public void onErrorResponse(ErrorData data);
	}
	
	/**
	 * Shared by createPost and getNewsDetail, since both produce one LZNews.
	 */
	public interface CreatePostCallback{
		
		public void onResponse(LZNews news);
		
		public void onErrorResponse(ErrorData data);
	
	}
	/** 贴纸包列表回调*/
	public interface GetAllMemoCallback{
		/**
		 * On success it gets the list built in getAllMemo, which may be empty.
		 */
		public void onMemoCallback(List<LZMemo> memoList);
		public void onErrorResponse(ErrorData data);
	}
	
	/** 视频查询回调*/
	public interface GetVideoListCallback{
		/**
		 * Used only by getVideo, whose two listeners both check the callback for null.
		 */
		public void onResponse(VideoData data);
		public void onErrorResponse(ErrorData data);
	}
	

    // ---- from erciyuan/News/manager/NewsManager.java ----

    public static int defaultCount = 10;
    /**
     * Like defaultCount just above, a public non-final count that any code can reassign.
     */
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
        // UrlBuilder form of getHomeTimeLineNews: cursor and count are always sent, and hostId is
        // sent as scope only when it is non-null.
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/post/timeline/following").addParam("cursor", cursor)
                .addParam("count", String.valueOf(count));

        if (hostId != null)
            urlBuilder.addParam("scope", hostId);

        // The callback object is passed twice because BaseResponseCallBack serves as both the
        // success listener and the error listener.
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
        // Newest posts of a topic, paged by cursor and count, parsed into NewsData.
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
        // Differs from loadNewlyTopicPosts only in the endpoint path: this one asks for the
        // topic's hot posts.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/hots/topic").addParam("tid", String.valueOf(topicId))
                .addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, urlbuilder.getUrl(), urlbuilder.getMap(),
                NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, urlbuilder.getUrl());
    }

    /**
     * POSTs post_id to the report endpoint and passes the raw JSONObject reply, or the error, to
     * the caller's callback without reading it.
     */
    public void reportPost(String postId, final BaseResponseJsonCallBack<JSONObject> response) {
        UrlBuilder builder = new UrlBuilder().setPath("/report/post").build();
        builder.addParam("post_id", postId);
        CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, builder.getUrl(), builder.getMap(), response, response);
        RequestManager.addToRequestQueue(jsonObjectRequest, builder.getUrl());
    }

    /**
     * A user's plain timeline by uid, cursor and count; getUserNewsList and fetchUserTopics both
     * end up here.
     */
    public void loadUserPlainTimeline(long uid, String cursor, int count, final BaseResponseCallBack<NewsData> callBack) {
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/post/plain/timeline/user").addParam("uid", String.valueOf(uid))
                .addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(),
                NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());

    }

    /**
     * onResult gets the result string from fetchDefaultTab, which is null when the reply has no
     * readable result field.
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
        // Builds its URL from Define.REQUEST_BASEURL instead of UrlBuilder; the token and uid go
        // in the parameter map of a GET CustomJsonObjectRequest.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/account/page/default_tab";
        String url = Uri.parse(REQUEST_URL)
                .buildUpon()
                .build().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("uid", uid);


        final com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // result stays null when the reply has no result field, and the callback still
                // gets onResult(null) rather than onError. A reply of {"result":"x"} gives "x".
                String result = null;
                try {
                    result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(result);
            }
        };

        GsonRequest.LZErrorListener errorListener = new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                // Request failures go to onError unchanged; callback must be non-null here as well
                // as on the success path.
                callback.onError(error);
            }
        };
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.GET,
                url, params, listener, errorListener);

        RequestManager.addToRequestQueue(request, url);
    }


    /**
     * Same paging as loadUserPlainTimeline, sent to the user's short-video timeline.
     */
    public void loadUserVideoTimeline(long uid, String cursor, int count, final BaseResponseCallBack<NewsData> callBack) {
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/ugsv/video/timeline/user").addParam("uid", String.valueOf(uid))
                .addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(),
                NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());

    }


    /**
     * Searches posts by query, paged by cursor only; no count parameter is sent.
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
     * Search limited to one topic; the topic id is sent under the key topic, not tid as in the
     * timeline methods.
     */
    public void searchPostsInTopic(final String query, String cursor, String topicId, final BaseResponseCallBack<NewsData> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/search/post_in_topic").addParam("query", query)
                .addParam("cursor", cursor).addParam("topic", topicId).build();

        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * Single-method callback that carries an LZSearchData result.
     */
    public interface GetSearchCallback {
        void onSearchCallback(LZSearchData searchData);
    }


    /**
     * Reports the outcome of posting as a success flag plus the resulting post.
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
        // content is always sent; each remaining field below is added only when it holds a usable
        // value.
        urlbuilder.addParam("content", content);

        if (repostedId > 0)
            urlbuilder.addParam("reposted_id", String.valueOf(repostedId));

        if (topicId > 0)
            urlbuilder.addParam("topic_id", String.valueOf(topicId));

        if (title != null)
            urlbuilder.addParam("title", title);
        // imageUrl is sent when non-null even if it is empty, while videoUrl and imGroupName must
        // be non-empty; type is sent whenever non-null.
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

        // Same strictly positive coordinate rule as the older createPost: a longitude or latitude
        // of 0 or below is not sent.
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
        // Parsed into the created LZNews; the callback serves as both listeners.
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
        // Posts a short video: content is always sent, string fields only when non-empty, and the
        // Integer sizes, duration and network type only when non-zero.
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/post/create_short_video").build();
        urlBuilder.addParam("content", content);

        if (topicId > 0)
            urlBuilder.addParam("topic_id", String.valueOf(topicId));

        if (null != imageUrl && !TextUtils.isEmpty(imageUrl)) {
            urlBuilder.addParam("image_url", imageUrl);
        }
        if (null != videoUrl && !TextUtils.isEmpty(videoUrl)) {
            urlBuilder.addParam("video_url", videoUrl);
        }
        if (null != bgmId && !TextUtils.isEmpty(bgmId)) {
            urlBuilder.addParam("bgm_id", bgmId);
        }
        if (null != bgmUrl && !TextUtils.isEmpty(bgmUrl)) {
            // bgmUrl is sent under the sv_id key.
            urlBuilder.addParam("sv_id", bgmUrl);
        }
        // Comparing an Integer with 0 unboxes it, so coverWidth, coverHeight, uploadDuration and
        // netType must be non-null; a null one throws NullPointerException before the request is
        // built.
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
        if (uploadDuration != 0) {
            urlBuilder.addParam("upload_duration", String.valueOf(uploadDuration));
        }
        if (netType != 0) {
            urlBuilder.addParam("net_type", String.valueOf(netType));
        }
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
        // UrlBuilder form of getNewsDetail, answering through a BaseResponseCallBack.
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
        // Unlike the older likeNews, the raw JSONObject reply goes to the caller without any
        // reading of liked_count.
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
        // Mirror of likePost against the unlike endpoint, with the reply also passed on as raw
        // JSON.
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
        // Comment likes use cid as the key and the comment endpoints; otherwise this matches
        // likePost.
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
        // Mirror of likeComment against the comment unlike endpoint.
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
        // Raw-JSON form of deleteNews: the caller reads the reply itself.
        final UrlBuilder urlbuilder = new UrlBuilder().setPath("/post/delete").build();
        urlbuilder.addParam("pid", String.valueOf(postId));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, urlbuilder.getUrl(),
                urlbuilder.getMap(), responseCallBack, responseCallBack);
        RequestManager.addToRequestQueue(request);
    }


    /**
     * 热门发言
     *
     * @param cursor
     * @param callBack
     */
    public void loadHotPosts(String cursor, final BaseResponseCallBack<NewsData> callBack) {
        // Hot recommended posts, paged by cursor only.
        final UrlBuilder urlBuilder = new UrlBuilder().setPath("/recommendation/posts/hot").build();
        urlBuilder.addParam("cursor", cursor);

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
        // A null query is sent as an empty string; the reply is parsed into LZSearchData, not
        // NewsData.
        UrlBuilder builder = new UrlBuilder().setPath("/search").addParam("query", query == null ? "" : query).build();
        GsonRequest<LZSearchData> request = new GsonRequest<LZSearchData>(Request.Method.GET
                , builder.getUrl(), builder.getMap(), LZSearchData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }


    /**
     * Posts of one recommendation column, paged by cursor and count.
     */
    public void loadColumnPosts(String column_id, String cursor, int count, final BaseResponseCallBack<NewsData> callBack) {
        final UrlBuilder builder = new UrlBuilder().setPath("/recommendation/column/post/list").addParam("cursor", cursor)
                .addParam("count", String.valueOf(count)).addParam("column_id", column_id).build();

        GsonRequest<NewsData> gsonRequest = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);

        RequestManager.addToRequestQueue(gsonRequest, builder.getUrl());
    }


    /**
     * isStick tells which call answered: stickPost and announcePost pass true, unstickPost passes
     * false. success is the server's verdict, and pid echoes the id that was sent.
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
        // Builds its URL from Define.REQUEST_BASEURL and sends pid in a POST parameter map; the
        // reply stays a generic JsonObject, and only its result field is read.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/post/stick";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("pid", pid);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A null reply or a null callback ends the call silently, so the caller hears
                // nothing in those cases.
                if (data == null) return;
                if (callback == null) return;
                // result is compared as text, so both a JSON true and the string "true" count as
                // success; anything else, such as false or "1", is reported as failure.
                if (data.get("result").getAsString().equals("true")) {
                    //置顶成功
                    callback.onStickResult(true, true, pid);
                } else {
                    callback.onStickResult(true, false, pid);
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
     * 公告
     *
     * @param post
     * @param callback
     */
    public void announcePost(final String post, final StickCallback callback) {
        // Sends the id under the key post to the topic announce endpoint and reports through
        // StickCallback with isStick true, like stickPost.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/topic/announce";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("post", post);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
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
        // Mirror of stickPost; both outcomes report isStick false.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/post/unstick";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("pid", pid);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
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
     * success follows the result field of the join reply; onErrorResponse carries request
     * failures.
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
        // POSTs group_id to the join endpoint; the same text comparison of result decides success.
        final String REQUEST_URL = Define.REQUEST_BASEURL + "/im/group/join";
        String url = Uri.parse(REQUEST_URL).buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);

        final GsonRequest.LZSuccessListener<JsonObject> listener = new GsonRequest.LZSuccessListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject data) {
                if (data == null) return;
                if (callback == null) return;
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
        // Asynchronous group-chat lookup; fetchGroupChat below calls the same endpoint and waits
        // for the answer.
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
        // Blocks the calling thread for up to 30 seconds while the RequestFuture, which serves as
        // both listener and error listener, waits for the reply.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Starts from GsonRequest's base parameters, adds group_id and puts them all into the
        // query string, because a plain JsonObjectRequest takes no parameter map.
        Map<String, String> params = GsonRequest.getBaseParams(null);
        // String.valueOf turns a null gid into the text null.
        params.put("group_id", String.valueOf(gid));
        String url = UrlUtil.createQueryUrl(Define.REQUEST_BASEURL + "/im/group/get", params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, future, future);
        RequestManager.addToRequestQueue(request, url);

        try {
            // Returns null on timeout, interruption, a failed request, a reply ErrorCodeTable
            // counts as an error, or a reply that cannot be mapped, so callers see a single null
            // for every failure.
            JSONObject response = future.get(30L, TimeUnit.SECONDS);
            if (ErrorCodeTable.isErrorResponse(response))
                return null;
            return GSONUtil.INSTANCE.toObject(response.toString(), LZGroupChatData.class);
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * Used by the group-chat and schedule operations; the adapter methods further down pass its
     * results on to other callback interfaces.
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
        // POSTs group_id to the leave endpoint; success follows the result text, as in
        // joinGroupChat.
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
        // POSTs group_id to the disband endpoint; reply handling matches leaveGroupChat.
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
        // Sends both the group id and the member id; reply handling matches the other group
        // operations.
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
     * The flag picks the endpoint: true sets no-disturb and false unsets it, both with group_id in
     * the body.
     */
    public void setGroupNoDisturb(boolean isNoDisturb, final String imGroupId) {
        final String path = isNoDisturb ? "/im/group/setup_no_disturb" : "/im/group/unset_no_disturb";
        String REQUEST_INVITE_VOICES_URL = Define.REQUEST_BASEURL + path;
        String url = Uri.parse(REQUEST_INVITE_VOICES_URL)
                .buildUpon().toString();

        final Map<String, String> params = new HashMap<>();
        params.put("group_id", imGroupId);

        // Both listeners are empty, so nothing comes back: the caller learns neither the outcome
        // nor any error.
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
     * POSTs the schedule id under the key schedule; the result text decides success.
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
     * Same request and reply handling as joinSchedule, sent to the cancel endpoint.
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
        // Uses the unjoin endpoint; quitSchedule adapts it to OperationCallback.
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
     * Pages the users who joined a schedule, parsed into UserData.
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
        // Pages the voters for one option of a voting, keyed by the voting and option ids.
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
        // Creates a post that carries a group chat: topic, name and content are always sent, the
        // icon only when non-empty.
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
     * @param cursor
     * @param callBack
     */
    public void loadTopicGroupChats(String topicId, String cursor, final BaseResponseCallBack<GroupChatData> callBack) {
        // The page size is fixed at 50 rather than taken from the caller.
        final UrlBuilder builder = new UrlBuilder().setPath("/im/group/list_by_topic").build();
        builder.addParam("topic_id", topicId);
        builder.addParam("cursor", cursor);
        builder.addParam("count", "50");

        GsonRequest<GroupChatData> gsonRequest = new GsonRequest<GroupChatData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                GroupChatData.class, callBack, callBack);
        RequestManager.addToRequestQueue(gsonRequest, builder.getUrl());
    }


    public void loadMyTopicGroupChats(String topicId, String cursor, final BaseResponseCallBack<GroupChatData> callBack) {
        // Same parameters and fixed page size of 50 as loadTopicGroupChats, sent to a different
        // list endpoint.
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

    public void loadTopicSchedule(String tid, String cursor, final BaseResponseCallBack<NewsData> callBack) {
        // Schedule posts of a topic, with the page size fixed at 20.
        UrlBuilder builder = new UrlBuilder().setPath("/post/timeline/topic/schedule").build();
        builder.addParam("tid", tid);
        builder.addParam("cursor", cursor);
        builder.addParam("count", "20");
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * 加载我参与的和我关注的约单
     *
     * @param cursor
     * @param callBack
     */
    public void loadMySchedule(String cursor, final BaseResponseCallBack<NewsData> callBack) {
        // Schedule timeline with no id parameter, also fixed at 20 per page.
        UrlBuilder builder = new UrlBuilder().setPath("/post/timeline/me/schedule").build();
        builder.addParam("cursor", cursor);
        builder.addParam("count", "20");
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }


    /**
     * Sends a video URL and passes the reply on as a generic JsonObject for the caller to read.
     */
    public void getVideoCover(String videoUrl, BaseResponseCallBack<JsonObject> responseCallBack) {
        UrlBuilder urlBuilder = new UrlBuilder().setPath("/misc/video_cover").build();
        urlBuilder.addParam("video_url", videoUrl);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(), JsonObject.class, responseCallBack, responseCallBack);
        RequestManager.addToRequestQueue(request, urlBuilder.getUrl());

    }


    /**
     * POSTs pid to add a favourite; the raw JsonObject reply goes to the callback.
     */
    public void addFavorite(long pid, final BaseResponseCallBack<JsonObject> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/add").build();
        builder.addParam("pid", String.valueOf(pid));
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, builder.getUrl(), builder.getMap(), JsonObject.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * Counterpart of addFavorite against the remove endpoint.
     */
    public void removeFavorite(long pid, final BaseResponseCallBack<JsonObject> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/remove").build();
        builder.addParam("pid", String.valueOf(pid));
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST, builder.getUrl(), builder.getMap(), JsonObject.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());

    }

    /**
     * Favourited posts, 20 per page.
     */
    public void loadFavorites(String cursor, final BaseResponseCallBack<NewsData> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/list").build();
        builder.addParam("cursor", cursor);
        builder.addParam("count", "20");
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }


    /**
     * VIP recommendation posts, 20 per page; getFuliNewsList sends its calls here.
     */
    public void loadVipPosts(String cursor, final BaseResponseCallBack<NewsData> callBack) {
        UrlBuilder builder = new UrlBuilder().setPath("/recommendation/getVipPosts").build();
        builder.addParam("cursor", cursor);
        builder.addParam("count", "20");
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, builder.getUrl(), builder.getMap(), NewsData.class, callBack, callBack);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    // ---- the forms other screens call ----

    /** A page of posts; screens implement the form they use (the others pass the answer on). */
    public interface NewsListCallback {
        /**
         * Default success chain: onResponse calls onSucceed with the page and its list (a null
         * list when the page is null), and onSucceed calls callback with no error. A screen
         * overrides whichever step it needs.
         */
        default void onResponse(NewsData data) {
            onSucceed(data, data == null ? null : data.getNewsList());
        }

        default void onSucceed(NewsData newsData, List<LZNews> newsList) {
            callback(newsData, null);
        }

        default void callback(NewsData newsData, Exception error) {
        }

        /**
         * On error both onError and callback run, in that order. onError gets the code of the
         * first listed error, or 500 when errorData or its error list is null or empty; callback
         * gets an Exception with the message, or "error" when errorData is null. Errors listing
         * codes 403 then 404 give onError(403).
         */
        default void onErrorResponse(ErrorData errorData) {
            onError(errorData != null && errorData.getErrors() != null && !errorData.getErrors().isEmpty()
                    ? errorData.getErrors().get(0).getCode() : 500);
            callback(null, new Exception(errorData == null ? "error" : errorData.getErrorMsg()));
        }

        default void onError(int errorCode) {
        }
    }

    /** Stickers, stick/announce results and other single answers, in the forms screens use. */
    public interface NewsCallback {
        /**
         * Every method has an empty or forwarding default, so a screen overrides only the
         * overloads it needs.
         */
        default void onSuccess(LZExpressionBigData data) {
        }

        /**
         * toStickCallback passes StickCallback's isStick, success and pid into these three
         * parameters, in that order.
         */
        default void onSuccess(boolean isOn, boolean isTopicOwner, String tid) {
        }

        /**
         * By default forwards to onFailure with the error message, or an empty string when
         * errorData is null.
         */
        default void onError(ErrorData errorData) {
            onFailure(errorData == null ? "" : errorData.getErrorMsg());
        }

        default void onFailure(String errorMessage) {
        }
    }

    /** The result of sticking, unsticking or announcing a post. */
    public interface NewsCallback4 extends NewsCallback {
    }

    /** Group chats of a topic. */
    public interface NewsCallback2 {
        /**
         * Receives the group chats of a topic through the toCallBack overload for GroupChatData.
         */
        void onResponse(GroupChatData data);

        void onErrorResponse(ErrorData errorData);
    }

    /** Whether an operation (a vote, leaving or ending a group chat) succeeded. */
    public interface NewsCallback3 {
        /**
         * vote and toBooleanCallback call these methods directly, so implementations must be
         * non-null.
         */
        void onResponse(boolean isSuccess);

        void onErrorResponse(ErrorData errorData);
    }

    /**
     * Receives the chat post that createChatPost returns, through createGroupChat.
     */
    public interface CreateGroupCallback {
        void onResponse(LZNews news);

        void onErrorResponse(ErrorData errorData);
    }

    /**
     * Used by loadGroupChatInfo to pass on getGroupChat's result.
     */
    public interface GroupChatInfoCallback {
        void onResponse(LZGroupChatData groupChat);

        void onErrorResponse(ErrorData errorData);
    }

    public interface NewsTypeCallback {
        /**
         * onResult forwards to onNewsType by default; onError has no default and must be
         * implemented.
         */
        default void onResult(String newsType) {
            onNewsType(newsType);
        }

        default void onNewsType(String type) {
        }

        void onError(ErrorData errorData);
    }

    /** Whether an operation succeeded (see BaseManager.OperationCallback). */
    public interface OperationCallback extends BaseManager.OperationCallback {
    }

    /**
     * Reports a change of favourite state together with the affected post.
     */
    public interface FavouriteCallback {
        void onFavouriteChanged(boolean isFavour, LZNews news);
    }

    /**
     * Turns a NewsListCallback into the BaseResponseCallBack the UrlBuilder methods expect, so its
     * default chains run. callback must be non-null, since both paths call it directly.
     */
    private static BaseResponseCallBack<NewsData> toCallBack(final NewsListCallback callback) {
        return new BaseResponseCallBack<NewsData>() {
            @Override
            public void onResponse(NewsData response) {
                callback.onResponse(response);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        };
    }

    /**
     * Returns null for a null callback; the stick methods accept that because their listeners skip
     * a null callback.
     */
    private static StickCallback toStickCallback(final NewsCallback callback) {
        if (callback == null) return null;
        return new StickCallback() {
            @Override
            public void onStickResult(boolean isStick, boolean success, String pid) {
                callback.onSuccess(isStick, success, pid);
            }

            @Override
            public void onError(ErrorData error) {
                callback.onError(error);
            }
        };
    }

    /**
     * callback must be non-null, since both methods of the returned adapter call it directly.
     */
    private static BooleanResultCallback toBooleanCallback(final NewsCallback3 callback) {
        return new BooleanResultCallback() {
            @Override
            public void onResponse(boolean result) {
                callback.onResponse(result);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onErrorResponse(error);
            }
        };
    }

    /**
     * Overload chosen by the NewsCallback2 argument type; it forwards group-chat pages and errors
     * unchanged.
     */
    private static BaseResponseCallBack<GroupChatData> toCallBack(final NewsCallback2 callback) {
        return new BaseResponseCallBack<GroupChatData>() {
            @Override
            public void onResponse(GroupChatData response) {
                callback.onResponse(response);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        };
    }

    /**
     * Screen-facing form of loadColumnPosts.
     */
    public void getColumnNews(String columnId, String cursor, int count, NewsListCallback callback) {
        loadColumnPosts(columnId, cursor, count, toCallBack(callback));
    }

    /**
     * Screen-facing form of loadUserPlainTimeline, using the NewsListCallback chain.
     */
    public void getUserNewsList(long uid, String cursor, int count, NewsListCallback callback) {
        loadUserPlainTimeline(uid, cursor, count, toCallBack(callback));
    }

    /**
     * Passes the callback straight through to the same plain timeline as getUserNewsList.
     */
    public void fetchUserTopics(long uid, String cursor, int count, BaseResponseCallBack<NewsData> callback) {
        loadUserPlainTimeline(uid, cursor, count, callback);
    }

    /**
     * Passes the callback straight through to loadUserVideoTimeline.
     */
    public void fetchUserVideos(long uid, String cursor, int count, BaseResponseCallBack<NewsData> callback) {
        loadUserVideoTimeline(uid, cursor, count, callback);
    }

    /**
     * Adapts DefaultTabCallback to NewsTypeCallback; a null tab string is passed on as it is.
     */
    public void fetchNewsType(String accessToken, String uid, final NewsTypeCallback callback) {
        fetchDefaultTab(accessToken, uid, new DefaultTabCallback() {
            @Override
            public void onResult(String response) {
                callback.onResult(response);
            }

            @Override
            public void onError(ErrorData error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Screen-facing form of searchPosts.
     */
    public void searchNews(String query, String cursor, NewsListCallback callback) {
        searchPosts(query, cursor, toCallBack(callback));
    }

    /**
     * Screen-facing form of searchPostsInTopic.
     */
    public void searchNewsInTopic(String query, String cursor, String topicId, NewsListCallback callback) {
        searchPostsInTopic(query, cursor, topicId, toCallBack(callback));
    }

    /**
     * Screen-facing form of loadMySchedule.
     */
    public void getMySchedules(String cursor, NewsListCallback callback) {
        loadMySchedule(cursor, toCallBack(callback));
    }

    /**
     * Screen-facing form of loadTopicSchedule.
     */
    public void getTopicSchedules(String topicId, String cursor, NewsListCallback callback) {
        loadTopicSchedule(topicId, cursor, toCallBack(callback));
    }

    /** The posts of the welfare ("fuli") list. */
    public void getFuliNewsList(String cursor, NewsListCallback callback) {
        // Delegates to the VIP post list.
        loadVipPosts(cursor, toCallBack(callback));
    }

    /**
     * Passes the callback straight through to loadFavorites.
     */
    public void getFavouriteNews(String cursor, BaseResponseCallBack<NewsData> callback) {
        loadFavorites(cursor, callback);
    }

    /**
     * Passes the callback straight through to addFavorite.
     */
    public void favouriteNews(long pid, BaseResponseCallBack<JsonObject> callback) {
        addFavorite(pid, callback);
    }

    /**
     * Passes the callback straight through to removeFavorite.
     */
    public void unfavouriteNews(long pid, BaseResponseCallBack<JsonObject> callback) {
        removeFavorite(pid, callback);
    }

    /**
     * Passes the URL and callback straight through to getVideoCover.
     */
    public void fetchVideoInfo(String url, BaseResponseCallBack<JsonObject> callback) {
        getVideoCover(url, callback);
    }

    /**
     * A null callback becomes a null StickCallback, which stickPost's listeners skip.
     */
    public void stickNews(String pid, NewsCallback callback) {
        stickPost(pid, toStickCallback(callback));
    }

    /**
     * Same adaptation as stickNews, for unsticking.
     */
    public void unstickNews(String pid, NewsCallback callback) {
        unstickPost(pid, toStickCallback(callback));
    }

    /**
     * Same adaptation as stickNews, for the announce endpoint.
     */
    public void announceNews(String pid, NewsCallback callback) {
        announcePost(pid, toStickCallback(callback));
    }

    /**
     * Overload of the older likeNews, chosen by callback type; this one hands back the raw JSON.
     */
    public void likeNews(long pid, BaseResponseJsonCallBack<JSONObject> callback) {
        likePost(pid, callback);
    }

    /**
     * Overload of the older unlikeNews, chosen by callback type; this one hands back the raw JSON.
     */
    public void unlikeNews(long pid, BaseResponseJsonCallBack<JSONObject> callback) {
        unlikePost(pid, callback);
    }

    /**
     * Adapts BooleanResultCallback to OperationCallback; callback is called without a null check.
     */
    public void quitSchedule(long scheduleId, final OperationCallback callback) {
        leaveSchedule(scheduleId, new BooleanResultCallback() {
            @Override
            public void onResponse(boolean result) {
                callback.onResponse(result);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onErrorResponse(error);
            }
        });
    }

    /**
     * Overload chosen by callback type: the anonymous argument is a BooleanResultCallback, so this
     * calls the request-sending joinSchedule, not itself.
     */
    public void joinSchedule(long scheduleId, final OperationCallback callback) {
        joinSchedule(scheduleId, new BooleanResultCallback() {
            @Override
            public void onResponse(boolean result) {
                callback.onResponse(result);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onErrorResponse(error);
            }
        });
    }

    /**
     * As with joinSchedule, the anonymous BooleanResultCallback selects the request-sending
     * overload.
     */
    public void cancelSchedule(long scheduleId, final OperationCallback callback) {
        cancelSchedule(scheduleId, new BooleanResultCallback() {
            @Override
            public void onResponse(boolean result) {
                callback.onResponse(result);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onErrorResponse(error);
            }
        });
    }

    /** Votes for an option of a voting. */
    public void vote(long votingId, long optionId, final NewsCallback3 callback) {
        // Any successful reply counts as a vote: onResponse(true) is sent without reading the
        // body, and onResponse(false) never is.
        UrlBuilder builder = new UrlBuilder().setPath("/voting/vote").build();
        builder.addParam("voting_id", String.valueOf(votingId));
        builder.addParam("option_id", String.valueOf(optionId));
        RequestManager.addToRequestQueue(new GsonRequest<JsonObject>(Request.Method.POST, builder.getUrl(), builder.getMap(),
                JsonObject.class, new LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                callback.onResponse(true);
            }
        }, new LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        }));
    }

    /**
     * Screen-facing form of loadTopicGroupChats.
     */
    public void getGroupChatsInTopic(String topicId, String cursor, NewsCallback2 callback) {
        loadTopicGroupChats(topicId, cursor, toCallBack(callback));
    }

    /**
     * Screen-facing form of loadMyTopicGroupChats.
     */
    public void getJoinedGroupChatsInTopic(String topicId, String cursor, NewsCallback2 callback) {
        loadMyTopicGroupChats(topicId, cursor, toCallBack(callback));
    }

    /**
     * Passes the callback straight through to getGroupChat.
     */
    public void getGroupChatData(String groupId, BaseResponseCallBack<LZGroupChatData> callback) {
        getGroupChat(groupId, callback);
    }

    /**
     * Adapts getGroupChat's BaseResponseCallBack to GroupChatInfoCallback; callback must be
     * non-null.
     */
    public void loadGroupChatInfo(String groupId, final GroupChatInfoCallback callback) {
        getGroupChat(groupId, new BaseResponseCallBack<LZGroupChatData>() {
            @Override
            public void onResponse(LZGroupChatData response) {
                callback.onResponse(response);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        });
    }

    /** Makes a group chat in the topic: a chat post carries its name, icon and description. */
    public void createGroupChat(String topicId, String name, String iconUrl, String desc, final CreateGroupCallback callback) {
        // name and iconUrl become im_group_name and im_group_icon, and desc becomes the post
        // content; an empty iconUrl is not sent.
        createChatPost(topicId, name, iconUrl, desc, new BaseResponseCallBack<LZNews>() {
            @Override
            public void onResponse(LZNews response) {
                callback.onResponse(response);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        });
    }

    // ---- stickers ----

    private static final String EXPRESSIONS_FILE = "expressions.json";

    /**
     * The file lives in the cache directory, which the platform may clear when storage runs low,
     * so callers must cope with it being absent.
     */
    private static java.io.File expressionsFile() {
        return new java.io.File(ErCiYuanApp.getInstance().getCacheDir(), EXPRESSIONS_FILE);
    }

    /** The sticker packs kept on the device (null when none). */
    public LZExpressionBigData getLocalExpressions() {
        // Returns null when the file is missing or Gson throws on its text; a file holding the
        // JSON null literal also gives null.
        java.io.File file = expressionsFile();
        if (!file.exists()) {
            return null;
        }
        try {
            return new Gson().fromJson(com.melrerex.base.utils.FileUtil.Read(file.getPath()), LZExpressionBigData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void saveLocalExpressions(LZExpressionBigData data) {
        // Overwrites the file with the whole set serialised by Gson.
        com.melrerex.base.utils.FileUtil.Write(expressionsFile().getPath(), new Gson().toJson(data));
    }

    /** A page of the sticker packs the server offers. */
    public void getExpressions(String cursor, final NewsCallback callback) {
        // Success goes to NewsCallback.onSuccess(LZExpressionBigData) and failure to onError,
        // whose default forwards to onFailure; callback must be non-null.
        UrlBuilder builder = new UrlBuilder().setPath("/emoticon/list").build();
        builder.addParam("cursor", cursor);
        RequestManager.addToRequestQueue(new GsonRequest<LZExpressionBigData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                LZExpressionBigData.class, new LZSuccessListener<LZExpressionBigData>() {
            @Override
            public void onResponse(LZExpressionBigData response) {
                callback.onSuccess(response);
            }
        }, new LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onError(errorData);
            }
        }), builder.getUrl());
    }

    /** A page of the sticker packs the server offers, to a screen's pooled callback. */
    public void fetchExpressionPackList(String cursor, com.melrerex.base.interfaces.BaseResponseCallBack<LZExpressionBigData> callback) {
        // Same endpoint and cursor as getExpressions, but the parsed page goes to a
        // BaseResponseCallBack that serves as both listeners.
        UrlBuilder builder = new UrlBuilder().setPath("/emoticon/list").build();
        builder.addParam("cursor", cursor);
        RequestManager.addToRequestQueue(new GsonRequest<LZExpressionBigData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
                LZExpressionBigData.class, callback, callback), builder.getUrl());
    }

    /** Stores the sticker packs kept on the device. */
    public void saveLocalExpressionPackList(LZExpressionBigData data) {
        // Public entry to the private file writer; replaces whatever was stored.
        saveLocalExpressions(data);
    }

    /** Keeps the sticker pack on the device. */
    public void downloadExpression(LZExpressionData data, Object view) {
        // Read-modify-write of the local file: load the stored set or start an empty one, append
        // this pack through addExpression, then write the whole set back.
        LZExpressionBigData local = getLocalExpressions();
        if (local == null) {
            local = new LZExpressionBigData();
        }
        // addExpression takes a list, so the single pack is wrapped in a one-item list.
        List<LZExpressionData> list = new ArrayList<LZExpressionData>();
        list.add(data);
        local.addExpression(list);
        saveLocalExpressions(local);
    }

    /** Removes the sticker pack from the device. */
    public void removeExpression(LZExpressionData data, Object view, NewsCallback callback) {
        // Removes with List.remove, which matches by equals; nothing is written when there is no
        // file or no list.
        LZExpressionBigData local = getLocalExpressions();
        if (local != null && local.getExpressions() != null) {
            local.getExpressions().remove(data);
            saveLocalExpressions(local);
        }
        // The callback gets the set after removal, or null when nothing was stored.
        if (callback != null) {
            callback.onSuccess(local);
        }
    }

    /**
     * Raw-JSON overload of deleteNews, told apart from the OperationCallback form by callback
     * type.
     */
    public void deleteNews(long pid, BaseResponseJsonCallBack<JSONObject> callback) {
        deletePost(pid, callback);
    }

    /**
     * Raw-JSON overload; it reaches the same post_id endpoint as the ReportCallback form, not the
     * pid one.
     */
    public void reportNews(String pid, BaseResponseJsonCallBack<JSONObject> callback) {
        reportPost(pid, callback);
    }
}
