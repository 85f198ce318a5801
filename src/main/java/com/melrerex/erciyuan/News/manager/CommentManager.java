package com.melrerex.erciyuan.News.manager;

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
import com.melrerex.base.net.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.erciyuan.News.listener.CommentCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentManager extends BaseManager {

	/**
	 * Created lazily by getInstance; the lock is taken only while no instance exists yet.
	 */
	private static CommentManager instance = null;

	/**
	 * The null check is repeated inside the lock so two threads racing past the first check still
	 * create only one instance.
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
	public void requestTimeline(long pid, String cursor, String scope, int count, final CommentCallback callback) {
		String url = Uri.parse(Define.REQUEST_BASEURL + "/comment/timeline/post").buildUpon().build().toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", String.valueOf(pid));
		// cursor is put even when null; HashMap accepts null values.
		params.put("cursor", cursor);
		params.put("count", String.valueOf(count));
		// scope is sent only when it is non-null and non-empty.
		if (!TextUtils.isEmpty(scope))
			params.put("scope", scope);

		// 0 = GET
		GsonRequest<CommentData> request = new GsonRequest<CommentData>(0, url, params, CommentData.class, new GsonRequest.LZSuccessListener<CommentData>() {
			@Override
			public void onResponse(CommentData response) {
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
	 * Same endpoint and parameters as requestTimeline, but one BaseResponseCallBack serves as both
	 * the success and the error listener.
	 */
	public void requestTimelineAsync(long pid, String cursor, String scope, int count, BaseResponseCallBack<CommentData> callback) {

		UrlBuilder urlBuilder = new UrlBuilder().setPath("/comment/timeline/post").addParam("pid", String.valueOf(pid)).addParam("cursor", cursor).addParam("count", String.valueOf(count));
		if (!TextUtils.isEmpty(scope))
			urlBuilder.addParam("scope", scope);

		GsonRequest<CommentData> request = new GsonRequest<CommentData>(0, urlBuilder.getUrl(), urlBuilder.getMap(), CommentData.class, callback, callback);
		RequestManager.addToRequestQueue(request, urlBuilder.getUrl());
	}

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
		// String.valueOf on a null content yields the text "null", not an empty or missing
		// parameter.
		builder.addParam("content", String.valueOf(content));
		// image_url is sent whenever it is non-null, even if empty, while annotation below needs
		// non-empty text.
		if (imageUrl != null) {
			builder.addParam("image_url", imageUrl);
		}
		if (!TextUtils.isEmpty(annotation)) {
			builder.addParam("annotation", annotation);
		}
		// 1 = POST
		GsonRequest<LZComment> request = new GsonRequest<LZComment>(1, builder.getUrl(), builder.getMap(), LZComment.class, callback, callback);
		RequestManager.addToRequestQueue(request);

	}

	/**
	 * 对评论的回复
	 * @param repliedId 被回复的评论id
	 */
	public void replyToComment(long repliedId, String content, String imageUrl, BaseResponseCallBack<LZComment> callback){
		// content and replied_id are always sent; image_url only when non-null.
		UrlBuilder builder = new UrlBuilder().setPath("/comment/reply").build();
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
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, builder.getUrl(), builder.getMap(), callback, callback);
		RequestManager.addToRequestQueue(request);
	}

	/**
	 * 举报评论
	 */
	public void reportComment(long commentId, BaseResponseJsonCallBack<JSONObject> callback) {
		UrlBuilder builder = new UrlBuilder().setPath("/report/comment").build();
		builder.addParam("comment_id", String.valueOf(commentId));
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, builder.getUrl(), builder.getMap(), callback, callback);
		RequestManager.addToRequestQueue(request);
	}

}
