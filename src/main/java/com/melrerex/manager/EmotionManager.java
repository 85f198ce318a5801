/*
 * Keeps a lazily created singleton that issues one GET for the kaomoji list. It passes either the
 * parsed list or the error to the caller's callback, and both paths are guarded for a null
 * callback.
 */
package com.melrerex.manager;

import com.android.volley.Request;
import com.melrerex.api.GsonRequest;
import com.melrerex.api.GsonRequest.LZErrorListener;
import com.melrerex.api.GsonRequest.LZSuccessListener;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.model.EmoticonArrayData;
import com.melrerex.model.EmoticonData;

import java.util.List;

/**
 * The kaomoji ("颜文字") pages of the comment box: fetched from the server, which the comment box
 * then keeps in EmoticonDataSource.
 */
public class EmotionManager {

	/**
	 * Created on the first getInstance call under a class lock. The inner null check stops a
	 * second thread that waited on the lock from making another instance.
	 */
	private static EmotionManager mInstance;

	public interface GetEmotionDataCallback {
		void onResponse(List<EmoticonData> emoticonDatas);

		void onErrorResponse(ErrorData errorData);
	}

	public static EmotionManager getInstance() {
		if (mInstance == null) {
			synchronized (EmotionManager.class) {
				if (mInstance == null) {
					mInstance = new EmotionManager();
				}
			}
		}
		return mInstance;
	}

	/** GET /emoticon/yantext: {"emoticonDatas": [{"name", "title", "emoticons": [{"key", "value"}]}]}. */
	public void getEmotions(final GetEmotionDataCallback callback) {
		UrlBuilder builder = new UrlBuilder().setPath("/emoticon/yantext").build();
		RequestManager.addToRequestQueue(new GsonRequest<EmoticonArrayData>(Request.Method.GET, builder.getUrl(), builder.getMap(),
				EmoticonArrayData.class, new LZSuccessListener<EmoticonArrayData>() {
			@Override
			public void onResponse(EmoticonArrayData response) {
				// A null callback still sends the request; the answer is dropped.
				if (callback != null) {
					callback.onResponse(response.getEmoticonDatas());
				}
			}
		}, new LZErrorListener() {
			@Override
			public void onErrorResponse(ErrorData errorData) {
				if (callback != null) {
					callback.onErrorResponse(errorData);
				}
			}
		}), builder.getUrl());
	}
}
