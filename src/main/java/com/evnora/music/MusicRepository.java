/*
 * Sends hot-music list requests through the shared request queue and hands either the parsed
 * MusicListResponse or the ErrorData to a MusicResultCallback. A single instance is kept
 * statically and is created on the first getInstance call.
 */
package com.evnora.music;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取音乐资源库的类
 */
public class MusicRepository {

	private static MusicRepository	instance;
	private final Context			appContext;

	private final ContentResolver	contentResolver;

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static MusicRepository getInstance(Context context) {
		if (instance == null) {
			instance = new MusicRepository(context);
		}
		return instance;
	}

	private MusicRepository(Context context) {
		// Keeps the application context so that the static instance does not hold on to the
		// context passed in, such as an Activity.
		appContext = context.getApplicationContext();
		contentResolver = context.getApplicationContext().getContentResolver();
	}

	/**
	 * cursor is sent as the "cursor" query parameter. With a null callback, both success and error
	 * results are dropped.
	 */
	public void fetchHotMusic(String cursor, final MusicResultCallback callback) {
		//拼接网络请求的url
		String url = Uri.parse(Define.REQUEST_BASEURL + "/ugsv/bgm/hots").buildUpon().build().toString();

		Map<String, String> params = new HashMap<>();
		params.put("cursor", cursor);

		GsonRequest<MusicListResponse> request = new GsonRequest<>(
				Request.Method.GET,
				url,
				params,
				MusicListResponse.class,
				new GsonRequest.LZSuccessListener<MusicListResponse>() {

					@Override
					public void onResponse(MusicListResponse response) {
						handleResponse(response);
					}

					public void handleResponse(MusicListResponse resp) {
						if(callback != null){
							callback.onSuccess(resp);

						}


					}
				}, new GsonRequest.LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData error) {
						if (callback != null) {
							callback.onError(error);
						}
					}
				});
		RequestManager.addToRequestQueue(request, url);
	}
}
