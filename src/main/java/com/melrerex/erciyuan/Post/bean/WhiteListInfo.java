/*
 * Gson model whose only field holds the integer read from the response's JSON "result" key.
 */
package com.melrerex.erciyuan.Post.bean;

import com.google.gson.annotations.SerializedName;

public class WhiteListInfo {
	
	@SerializedName("result")
	private int svEnable;

	public int getSvEnable() {
		return svEnable;
	}

	public void setSvEnable(int svEnable) {
		this.svEnable = svEnable;
	}

}
