/*
 * Receives either the parsed WhiteListInfo or the request's ErrorData from
 * PostApi.requestWhiteList.
 */
package com.melrerex.erciyuan.Post.callback;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.Post.bean.WhiteListInfo;

public interface WhiteListCallback {
	
	public void onWhiteListLoaded(WhiteListInfo whiteListInfo);
	
	public void onError(ErrorData errorData);

}
