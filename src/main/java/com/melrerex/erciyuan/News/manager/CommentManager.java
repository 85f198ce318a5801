/*
 * Sends comment requests to the server: a post's comment timeline or hottest comments, new
 * comments and replies, deletes, reports, likes and unlikes, and pages of picture comments. Each
 * method puts a path and a parameter map together with Uri or UrlBuilder. It wraps them in a
 * GsonRequest parsed into CommentData or LZComment, or in a CustomJsonObjectRequest for raw JSON,
 * and adds that to RequestManager's queue; results come back through the callback passed in. Many
 * public methods only forward to createComment, replyToComment, requestTimelineAsync or
 * requestHottest, and the toCallBack overloads adapt the nested listener interfaces to
 * BaseResponseCallBack.
 */
package com.melrerex.erciyuan.News.manager;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.net.Uri;
import android.text.TextUtils;

import com.melrerex.base.bean.LZComment;
import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.melrerex.base.bean.LZUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentManager extends BaseManager {

	/**
	 * Shared instance, made on the first getInstance call and never reset afterwards.
	 */
	private static CommentManager instance = null;

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * second test under the class lock stops two threads that both saw null from each making an
	 * instance.
	 */
	public static CommentManager getInstance() {
		if (instance == null) {
			synchronized (CommentManager.class) {
				if (instance == null) {
					instance = new CommentManager();
				}
			}
		}
		return instance;

	}

	/**
	 * 请求帖子下面的评论
	 */
	public void requestTimeline(long pid, String cursor, String scope, int count, final com.melrerex.erciyuan.News.listener.CommentCallback callback) {
		// buildUpon().build() adds no query string here, so pid, cursor, count and scope reach the
		// request only through the params map handed to GsonRequest.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/comment/timeline/post").buildUpon().build().toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", String.valueOf(pid));
		// cursor goes in even when it is null, since HashMap accepts null values; scope is put
		// only when TextUtils.isEmpty is false, so for null or an empty scope the key is left out
		// entirely.
		params.put("cursor", cursor);
		params.put("count", String.valueOf(count));
		if (!TextUtils.isEmpty(scope))
			params.put("scope", scope);

		// 0 = GET
		GsonRequest<CommentData> request = new GsonRequest<CommentData>(0, url, params, CommentData.class, new GsonRequest.LZSuccessListener<CommentData>() {
			@Override
			public void onResponse(CommentData response) {
				// Success goes through handleResponse, which skips the call when callback is null,
				// so a null callback silently drops the page; the error listener below checks in
				// the same way.
				handleResponse(response);
			}

			public void handleResponse(CommentData response) {
				if (callback != null)
					callback.onCommentSuccess(response);
			}
		}, new GsonRequest.LZErrorListener() {
			@Override
			public void onErrorResponse(ErrorData error) {
				if (callback != null)
					callback.onCommentError(error);
			}
		});

		RequestManager.addToRequestQueue(request, url);
	}

	/**
	 * Same endpoint and parameters as requestTimeline, but the parameters go through UrlBuilder
	 * and a single callback object receives both outcomes.
	 */
	public void requestTimelineAsync(long pid, String cursor, String scope, int count, BaseResponseCallBack<CommentData> callback) {

		UrlBuilder urlBuilder = new UrlBuilder().setPath("/comment/timeline/post").addParam("pid", String.valueOf(pid)).addParam("cursor", cursor).addParam("count", String.valueOf(count));
		if (!TextUtils.isEmpty(scope))
			urlBuilder.addParam("scope", scope);

		// callback is passed twice, once as the success listener and once as the error listener,
		// so BaseResponseCallBack must serve as both.
		GsonRequest<CommentData> request = new GsonRequest<CommentData>(0, urlBuilder.getUrl(), urlBuilder.getMap(), CommentData.class, callback, callback);
		RequestManager.addToRequestQueue(request, urlBuilder.getUrl());
	}

	/**
	 * Fetches the hottest comments of one post; unlike the timeline calls it sends only pid, with
	 * no cursor or count.
	 */
	public void requestHottest(long pid, BaseResponseCallBack<CommentData> callback){
		UrlBuilder builder = new UrlBuilder().setPath("/comment/hottest/post").addParam("pid", String.valueOf(pid));

		GsonRequest<CommentData> request = new GsonRequest<>(0, builder.getUrl(), builder.getMap(), CommentData.class, callback, callback);
		RequestManager.addToRequestQueue(request, builder.getUrl());
	}

	/**
	 * 创建帖子的评论
	 */
	public void createComment(long pid, String content, String imageUrl, String annotation, BaseResponseCallBack<LZComment> callback) {
		UrlBuilder builder = new UrlBuilder().setPath("/comment/create").build();
		builder.addParam("pid", String.valueOf(pid));
		// String.valueOf turns a null content into the four-character text "null" rather than
		// leaving the parameter out.
		builder.addParam("content", String.valueOf(content));
		// image_url is added for any non-null value, even an empty one, while annotation below is
		// skipped when it is empty or null.
		if (imageUrl != null) {
			builder.addParam("image_url", imageUrl);
		}
		if (!TextUtils.isEmpty(annotation)) {
			builder.addParam("annotation", annotation);
		}
		// 1 = POST
		GsonRequest<LZComment> request = new GsonRequest<LZComment>(1, builder.getUrl(), builder.getMap(), LZComment.class, callback, callback);
		// Unlike the timeline requests, this POST is queued without the URL as a second argument.
		RequestManager.addToRequestQueue(request);

	}

	/**
	 * 对评论的回复
	 * @param repliedId 被回复的评论id
	 */
	public void replyToComment(long repliedId, String content, String imageUrl, BaseResponseCallBack<LZComment> callback){
		UrlBuilder builder = new UrlBuilder().setPath("/comment/reply").build();
		// Same content rule as createComment: a null content is sent as the text "null"; the
		// comment replied to is named by replied_id rather than pid.
		builder.addParam("content", String.valueOf(content));
		builder.addParam("replied_id", String.valueOf(repliedId));
		if (imageUrl != null)
			builder.addParam("image_url", imageUrl);

		GsonRequest<LZComment> request = new GsonRequest<LZComment>(1, builder.getUrl(), builder.getMap(), LZComment.class, callback, callback);
		RequestManager.addToRequestQueue(request);
	}

	/**
	 * 删除评论
	 */
	public void deleteComment(long commentId, BaseResponseJsonCallBack<JSONObject> callback) {
		UrlBuilder builder = new UrlBuilder().setPath("/comment/delete").build();
		builder.addParam("cid", String.valueOf(commentId));
		// The reply is kept as a raw JSONObject and handed to the callback without parsing into a
		// bean.
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, builder.getUrl(), builder.getMap(), callback, callback);
		RequestManager.addToRequestQueue(request);
	}

	/**
	 * 举报评论
	 */
	public void reportComment(long commentId, BaseResponseJsonCallBack<JSONObject> callback) {
		UrlBuilder builder = new UrlBuilder().setPath("/report/comment").build();
		// The report endpoint names the comment comment_id, while delete, like and unlike use cid.
		builder.addParam("comment_id", String.valueOf(commentId));
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, builder.getUrl(), builder.getMap(), callback, callback);
		RequestManager.addToRequestQueue(request);
	}

	// ---- the forms other screens call ----

	/** A comment made or replied to. */
	public interface CommentCallback {
		void onResponse(LZComment comment);

		void onErrorResponse(ErrorData errorData);
	}

	/** A page of picture comments. */
	public interface CommentImageCallback {
		void onResponse(CommentData commentData);

		void onErrorResponse(ErrorData errorData);
	}

	/** A page of comments. */
	public interface GetCommentListCallback {
		void onResponse(CommentData commentData);

		void onErrorResponse(ErrorData errorData);
	}

	/**
	 * Adapts a CommentCallback to the BaseResponseCallBack the request methods take by forwarding
	 * both outcomes unchanged; callback must not be null, because the forwarding calls would then
	 * throw a NullPointerException when the response arrives.
	 */
	private static BaseResponseCallBack<LZComment> toCallBack(final CommentCallback callback) {
		return new BaseResponseCallBack<LZComment>() {
			@Override
			public void onResponse(LZComment response) {
				callback.onResponse(response);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				callback.onErrorResponse(errorData);
			}
		};
	}

	/**
	 * Same adapter for GetCommentListCallback; the compiler picks among the three toCallBack
	 * overloads by the static type of the argument.
	 */
	private static BaseResponseCallBack<CommentData> toCallBack(final GetCommentListCallback callback) {
		return new BaseResponseCallBack<CommentData>() {
			@Override
			public void onResponse(CommentData response) {
				callback.onResponse(response);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				callback.onErrorResponse(errorData);
			}
		};
	}

	private static BaseResponseCallBack<CommentData> toCallBack(final CommentImageCallback callback) {
		return new BaseResponseCallBack<CommentData>() {
			@Override
			public void onResponse(CommentData response) {
				callback.onResponse(response);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				callback.onErrorResponse(errorData);
			}
		};
	}

	/**
	 * The first commentNews overload, used when the caller holds a CommentCallback; it is wrapped
	 * and then sent through createComment.
	 */
	public void commentNews(long pid, String content, String imageUrl, String annotation, CommentCallback callback) {
		createComment(pid, content, imageUrl, annotation, toCallBack(callback));
	}

	/**
	 * commentNews with a BaseResponseCallBack, and postComment below, hand their arguments
	 * straight to createComment unchanged.
	 */
	public void commentNews(long pid, String content, String imageUrl, String annotation, BaseResponseCallBack<LZComment> callback) {
		createComment(pid, content, imageUrl, annotation, callback);
	}

	public void postComment(long pid, String content, String imageUrl, String annotation, BaseResponseCallBack<LZComment> callback) {
		createComment(pid, content, imageUrl, annotation, callback);
	}

	public void replyComment(long repliedId, String content, String imageUrl, CommentCallback callback) {
		replyToComment(repliedId, content, imageUrl, toCallBack(callback));
	}

	public void replyComment(long repliedId, String content, String imageUrl, BaseResponseCallBack<LZComment> callback) {
		replyToComment(repliedId, content, imageUrl, callback);
	}

	public void getComments(long pid, String cursor, String scope, int count, BaseResponseCallBack<CommentData> callback) {
		requestTimelineAsync(pid, cursor, scope, count, callback);
	}

	public void fetchComments(long pid, String cursor, String scope, int count, BaseResponseCallBack<CommentData> callback) {
		requestTimelineAsync(pid, cursor, scope, count, callback);
	}

	/**
	 * getNewsComment and getLatestNewsComment send identical requests: scope is passed as null, so
	 * no scope parameter is sent.
	 */
	public void getNewsComment(long pid, String cursor, int count, GetCommentListCallback callback) {
		requestTimelineAsync(pid, cursor, null, count, toCallBack(callback));
	}

	public void getLatestNewsComment(long pid, String cursor, int count, GetCommentListCallback callback) {
		requestTimelineAsync(pid, cursor, null, count, toCallBack(callback));
	}

	/**
	 * Hottest comments of a post, delivered through a GetCommentListCallback.
	 */
	public void getHottestNewsComment(long pid, GetCommentListCallback callback) {
		requestHottest(pid, toCallBack(callback));
	}

	/** A page of the picture comments the user made. */
	public void getCommentImage(long uid, String cursor, CommentImageCallback callback) {
		// Pages of one user's picture comments, chosen by uid and cursor.
		UrlBuilder builder = new UrlBuilder().setPath("/comment/timeline/user/image").build();
		builder.addParam("uid", String.valueOf(uid));
		builder.addParam("cursor", cursor);
		// toCallBack is called twice here, giving two separate adapters that both forward to the
		// same callback.
		RequestManager.addToRequestQueue(new GsonRequest<CommentData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
				CommentData.class, toCallBack(callback), toCallBack(callback)), builder.getUrl());
	}

	/** A page of the hot picture comments. */
	public void getExpolreHotImageComment(String cursor, CommentImageCallback callback) {
		UrlBuilder builder = new UrlBuilder().setPath("/recommendation/image_comments/hot").build();
		builder.addParam("cursor", cursor);
		// One adapter serves as both success and error listener, unlike getCommentImage, which
		// builds two.
		BaseResponseCallBack<CommentData> back = toCallBack(callback);
		RequestManager.addToRequestQueue(new GsonRequest<CommentData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
				CommentData.class, back, back), builder.getUrl());
	}

	/**
	 * Shared body of likeComment and unlikeComment: POSTs cid to the given path and reports the
	 * new like count.
	 */
	private void likeOrUnlike(String path, long commentId, final LikeOperationCallback callback) {
		UrlBuilder builder = new UrlBuilder().setPath(path).build();
		builder.addParam("cid", String.valueOf(commentId));
		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, builder.getUrl(), builder.getMap(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						// optInt returns -1 when liked_count is missing or not a number, so
						// {"liked_count":5} gives onResponse(5) and {} gives onResponse(-1).
						int count = object.optInt("liked_count", -1);
						if (callback != null) {
							callback.onResponse(count);
						}
					}
				}, new GsonRequest.LZErrorListener() {
					@Override
					public void onErrorResponse(ErrorData errorData) {
						if (callback != null) {
							callback.onErrorResponse(errorData);
						}
					}
				}));
	}

	public void likeComment(long commentId, LikeOperationCallback callback) {
		likeOrUnlike("/comment/like", commentId, callback);
	}

	public void unlikeComment(long commentId, LikeOperationCallback callback) {
		likeOrUnlike("/comment/unlike", commentId, callback);
	}

	/**
	 * Reports true on any successful response, whatever the JSON body holds; callback must not be
	 * null, since it is called without a check.
	 */
	public void deleteComment(long commentId, final OperationCallback callback) {
		deleteComment(commentId, new BaseResponseJsonCallBack<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				callback.onResponse(true);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				callback.onErrorResponse(errorData);
			}
		});
	}
}
