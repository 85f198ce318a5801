/*
 * Receives either the parsed SignBean or the request's ErrorData from PostApi.requestSignature.
 */
package com.melrerex.erciyuan.Post.callback;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.Post.bean.SignBean;

public interface SignCallback {
	
	public void onSignLoaded(SignBean signBean);
	
	public void onError(ErrorData errorData);

}
