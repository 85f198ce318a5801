package com.melrerex.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrerex.api.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.api.GsonRequest.LZErrorListener;
import com.melrerex.api.GsonRequest.LZSuccessListener;
import com.melrerex.api.RequestManager;
import com.melrerex.data.ErrorData;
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
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsManager {
	
	private static NewsManager mInstance;
	/**
	 * These are mutable shared defaults. Changing them at runtime affects every later caller that
	 * reads them.
	 */
	public static int TWITTER_DEFAULT_PAGE_SIZE = 10;
	public static int NEWS_DEFAULT_PAGE_SIZE = 20;
	
	/**
	 * These are the values accepted as the scope argument of getHomeTimeLineNews.
	 */
	public static final String SCOPE_ALL = "all";
	public static final String SCOPE_USER = "user";
	public static final String SCOPE_TOPIC = "topic";
	
	/**
	 * This lazily creates one shared instance. The lock is taken only while the instance is still
	 * null, and the second check stops two threads that both saw null from each creating one.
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
		
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/timeline/topic").buildUpon()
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
	 * 获得话题的热帖
	 * @param topicId
	 * @param cursor
	 * @param pageSize
	 * @param callback
	 */
	public void getTopicHottestNews(long topicId, String cursor, int pageSize, final GetNewsListCallback callback){
		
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
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/timeline/following").buildUpon()
								    .appendQueryParameter("cursor", cursor)
								    .appendQueryParameter("count", String.valueOf(pageSize));
		// The scope is left out entirely when null. Pass one of the SCOPE_ constants to filter the
		// timeline.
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
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/activity/timeline").buildUpon();
		String timelinePostUrl = uriBuilder.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		// For this GET, the cursor goes into the params map instead of being appended to the URL,
		// as the timeline calls do.
		params.put("cursor", cursor);
		
		GsonRequest<LZActivityData> request = new GsonRequest<LZActivityData>(Request.Method.GET, timelinePostUrl, params, LZActivityData.class, new LZSuccessListener<LZActivityData>() {
			
			@Override
			public void onResponse(LZActivityData response) {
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
    
	/**
	 * This overload posts a string id as "post_id" to /report/post and reports through
	 * ReportCallback. The long overload below uses "pid", /post/report and OperationCallback.
	 */
	public void reportNews(String pid, final ReportCallback callback){
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/report/post").buildUpon();
		String url = uriBuilder.toString();
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("post_id", pid);
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A missing "result", a non-boolean value and a network error all reach the
				// callback as false. The caller cannot tell them apart.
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
				callback.onReportCallback(false);
			}
		});
		RequestManager.addToRequestQueue(jsonObjectRequest, url);
		
	}
	
	/**
	 * 根据关键词,page,size查询相关视频(优酷)
	 * @param keyend
	 * @param page
	 * @param pageSize
	 */
	public void getVideo(String keyend,int page,int pageSize,final GetVideoListCallback callback){
		Uri.Builder builder = Uri.parse("https://openapi.youku.com/v2/searches/video/by_keyword.json").buildUpon()
				.appendQueryParameter("client_id", "YOUR_YOUKU_CLIENT_ID")
				.appendQueryParameter("keyword", keyend ==null ? "":keyend)
				.appendQueryParameter("page", (page<=0?1:page) + "")
				.appendQueryParameter("count", (pageSize<=0?20:pageSize) + "");
		String url = builder.build().toString();
		
		GsonRequest<VideoData> request = new GsonRequest<VideoData>(Request.Method.GET, url, null, VideoData.class, new LZSuccessListener<VideoData>() {
			
			@Override
			public void onResponse(VideoData response) {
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
		
		// This is added straight to the queue instead of through addToRequestQueue with the URL,
		// unlike the other requests here.
		RequestManager.getRequestQueue().add(request);
	}
	/** 
	 * 获取全部贴纸包列表
	 */	
	public void getAllMemo(final GetAllMemoCallback callback){
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/paster/all").buildUpon();
		String timelinePostUrl = uriBuilder.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		// A fixed version "1" is sent with every sticker-pack request.
		params.put("version", "1");
		GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.GET, timelinePostUrl, params, JsonObject.class, new LZSuccessListener<JsonObject>() {
			
			@Override
			public void onResponse(JsonObject response) {
				// A null response still calls back with an empty list, never a null one.
				List<LZMemo> memoList = new ArrayList<LZMemo>();
				if(response != null){
					JsonArray array = response.getAsJsonArray("packages");
					// Each package is converted on its own into an LZMemo, in array order.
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
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/recommendation/posts/hot").buildUpon();
		String timelinePostUrl = uriBuilder.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		// As in getActivity, the cursor travels in the params map rather than the query string.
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
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/like").buildUpon();
		String url = uriBuilder.build().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", String.valueOf(newsId));
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object){
				// -1 is returned when no "liked_count" could be read. A real count of 0 still
				// comes back as 0.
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
	 * 取消赞
	 * @param newsId
	 * @param callback
	 */
	public void unlikeNews(long newsId, final BaseManager.LikeOperationCallback callback){
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/unlike").buildUpon();
		String url = uriBuilder.build().toString();
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("pid", String.valueOf(newsId));
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object){
				// This follows the same rule as likeNews: -1 means the count was missing or
				// unreadable.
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
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/delete").buildUpon();
		String url = uriBuilder.build().toString();
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("pid", String.valueOf(newsId));
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object){
				// This is false when "result" is absent or not a boolean. Only an explicit true
				// from the server reports success.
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
	 * 举报发言
	 * @param newsId
	 * @param callback
	 */
	public void reportNews(long newsId, final BaseManager.OperationCallback callback){
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/report").buildUpon();
		String url = uriBuilder.build().toString();
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("pid", String.valueOf(newsId));
		
		CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url,params, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject object){
				// This follows the same rule as deleteNews: a missing or unreadable "result"
				// becomes false.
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
		
		Uri.Builder uriBuilder = Uri.parse("https://api.app.example/post/create").buildUpon();
		String timelinePostUrl = uriBuilder.build().toString();
		
		Map<String, String> params = new HashMap<String, String>();
		// Content is always put, even when null. Unlike the optional fields, it has no guard.
		params.put("content", content);
		// Zero or negative ids mean "none", so a post with no repost or topic sends neither key.
		if(repostId > 0){
			params.put("reposted_id", String.valueOf(repostId));
		}
		if(topicId > 0){
			params.put("topic_id", String.valueOf(topicId));
		}
		// Title, image and video are dropped only when null, so an empty string is still sent. The
		// annotation below uses isEmpty, which drops both null and "".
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
		if(geo != null){
			// Coordinates are sent only when strictly positive. A longitude or latitude of zero or
			// below is left out of the request while the other fields still go.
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
		// The post id is the only parameter, carried in the query string of a GET.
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
	 * Builds 20 sample posts locally without any network call. It replaces the data source's
	 * current data and writes it to whatever cache path was last set.
	 */
	public NewsData getNews(){
		NewsDataSource newsDataSource = NewsDataSource.getInstance();
		List<LZNews> newsList = new ArrayList<LZNews>();
		for (int i = 0; i < 20; i++) {
			LZNews news = new LZNews();
			news.setId(i + 1);
			news.setTitle("标题" + (i + 1));
			news.setText("详情详情详情详情详情详情详情详情详情详情详情详情详情情详情详情详情详情详情详情详情详情");
			// Timestamps are in seconds, each post one hour older than the previous. For example,
			// i = 3 gives now - 10800.
			news.setCreatedAt(System.currentTimeMillis()/1000 - 3600 * i);
			news.setGeo(new LZGeo(113.0, 23.0, "广东省 广州市 越秀区"));
			
			// Media cycles by i % 3: index 0, 3, 6… gets one image, 1, 4, 7… gets a video, and 2,
			// 5, 8… gets another image.
			if(i % 3 == 0){
				news.setImageUrl("http://imgt6.bdstatic.com/it/u=2,817181168&fm=19&gp=0.jpg");
			}else if(i % 3 == 1){
				news.setVideoUrl("http://v.youku.com/player/getM3U8/vid/XNTQ3NzUyOTIw/type/mp4/v.m3u8");
			}else{
				news.setImageUrl("http://imgt7.bdstatic.com/it/u=2,967090775&fm=19&gp=0.jpg");
			}
			
			// This relies on post 0 already being in the list, since it was added in the first
			// pass. The repost index must stay above 0 or get(0) fails on an empty list.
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
		// The count passed here matches the 20 posts built by the loop above. Change both
		// together.
		NewsData newsData = new NewsData("0", 20, newsList);
		newsDataSource.setNewsData(newsData);
		newsDataSource.saveCacheToDisk();
		return newsData;
	}
	
	public NewsData loadCacheNewsData(String fileName){
		// The data source is one shared instance whose cache path is changed before each load.
		// Holding the NewsDataSource class lock keeps another load or save from switching the path
		// between setting it and reading the file. Any new caller that sets the path must take the
		// same lock.
		synchronized (NewsDataSource.class) {
			NewsDataSource newsDataSource = NewsDataSource.getInstance();
			newsDataSource.setCachePath(fileName);
			newsDataSource.loadCacheFromDisk();
			NewsData newsData = newsDataSource.getNewsData();
			return newsData;
		}
	}
	
	/**
	 * The order matters: set the path, then the data, then write, all under the same lock as
	 * loadCacheNewsData. A concurrent load therefore never reads a half-switched path or writes
	 * one timeline's data into another's file.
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
		// This uses the NewsDataSource lock even though it reads MemoDataSource. Sticker-pack disk
		// access is therefore serialized with timeline cache access, not run beside it.
		synchronized (NewsDataSource.class) {
			MemoDataSource memoDataSource = MemoDataSource.getInstance();
			memoDataSource.loadCacheFromDisk();
			LZMemoData lzMemoData = memoDataSource.getMemoData();
			return lzMemoData;
		}
	}
	/** 储存已下载完成*/
	public void saveDownloadMemoData(LZMemoData lzMemoData){
        // This takes the same shared lock as loadDownedMemoData, so a save and a load of sticker
        // data never overlap.
        synchronized (NewsDataSource.class) {
        	MemoDataSource memoDataSource = MemoDataSource.getInstance();
        	memoDataSource.setMemoData(lzMemoData);
        	memoDataSource.saveCacheToDisk();
        }
	}
	
	/**
	 * Callback for every timeline-style request: topic, hot, home, user and explore.
	 */
	public interface GetNewsListCallback{
		
		public void onResponse(NewsData newsData);
		
		public void onErrorResponse(ErrorData data);
	}
	
	/** 举报帖子返回结果 */
	public interface ReportCallback{
		public void onReportCallback(boolean isSuccess);
	}
	
	/**
	 * Callback for getActivity. The success handler calls it without a null check, so callers must
	 * pass one.
	 */
	public interface GetActivityCallback{
		
		public void onResponse(LZActivityData activityData);
		
		public void onErrorResponse(ErrorData data);
	}
	
	/**
	 * This is shared by createPost and getNewsDetail, since both return a single LZNews.
	 */
	public interface CreatePostCallback{
		
		public void onResponse(LZNews news);
		
		public void onErrorResponse(ErrorData data);
	
	}
	/** 贴纸包列表回调*/
	public interface GetAllMemoCallback{
		public void onMemoCallback(List<LZMemo> memoList);
		public void onErrorResponse(ErrorData data);
	}
	
	/** 视频查询回调*/
	public interface GetVideoListCallback{
		public void onResponse(VideoData data);
		public void onErrorResponse(ErrorData data);
	}
	
}
