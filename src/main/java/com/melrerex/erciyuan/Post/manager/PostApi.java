/*
 * Builds GET requests to two short-video endpoints under Define.REQUEST_BASEURL and queues them on
 * RequestManager, passing the URL as the second argument. Each request hands its Gson-parsed
 * result, or its ErrorData, to the caller's callback. A null callback means the outcome is
 * dropped. Failures are logged only when a callback is present.
 */
package com.melrerex.erciyuan.Post.manager;

import android.net.Uri;
import android.util.Log;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.erciyuan.Post.bean.SignBean;
import com.melrerex.erciyuan.Post.bean.WhiteListInfo;
import com.melrerex.erciyuan.Post.callback.SignCallback;
import com.melrerex.erciyuan.Post.callback.WhiteListCallback;

import java.util.HashMap;
import java.util.Map;

public class PostApi {
	
	public static PostApi instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, unless the
	 * public field is reassigned.
	 */
	public static PostApi getInstance() {
		if (instance == null) {
			instance = new PostApi();
		}
		return instance;
	}
	
	/**
	 * Sends uid as the only parameter and returns at once. The result arrives later through
	 * callback when the queued request completes.
	 */
	public void requestWhiteList(long uid, final WhiteListCallback callback) {
		Uri uri = Uri.parse(Define.REQUEST_BASEURL + "/ugsv/isopen");
		String url = uri.buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("uid", String.valueOf(uid));
		// 0: GET
		GsonRequest<WhiteListInfo> getWhileListRequest = new GsonRequest<>(
				0, url, params, WhiteListInfo.class,
				new GsonRequest.LZSuccessListener<WhiteListInfo>() {

					@Override
					public void onResponse(WhiteListInfo whiteListInfo) {
						dispatchWhiteList(whiteListInfo);
					}

					private void dispatchWhiteList(
							WhiteListInfo whiteListInfo) {
						if (callback != null) {
							callback.onWhiteListLoaded(whiteListInfo);
						}
					}
				}, new GsonRequest.LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData errorData) {
						if (callback != null) {
							callback.onError(errorData);
							// This log sits inside the null check, so a failed request made with a
							// null callback leaves no log line.
							Log.d("tester=====网络请求失败", "url" + url);
						}
					}
				});

		RequestManager.addToRequestQueue(getWhileListRequest, url);
	}
	
	/**
	 * Same flow as requestWhiteList, except that the parameter map is empty, so no uid is sent.
	 */
	public void requestSignature(final SignCallback callback) {
		Uri uri = Uri.parse(Define.REQUEST_BASEURL + "/ugsv/video/signature");
		String url = uri.buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		// 0: GET
		GsonRequest<SignBean> getSignBeanRequest = new GsonRequest<>(
				0, url, params, SignBean.class,
				new GsonRequest.LZSuccessListener<SignBean>() {

					@Override
					public void onResponse(SignBean signBean) {
						dispatchSignBean(signBean);
					}

					private void dispatchSignBean(
							SignBean signBean) {
						if (callback != null) {
							callback.onSignLoaded(signBean);
						}
					}
				}, new GsonRequest.LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData errorData) {
						if (callback != null) {
							callback.onError(errorData);
							Log.d("tester=====网络请求失败", "url" + url);
						}
					}
				});

		RequestManager.addToRequestQueue(getSignBeanRequest, url);
	}

}
