/*
 * Link kinds sent by the server as the JSON strings "1" to "4", which Gson maps to constants;
 * getValue returns the matching int.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 联网链接类型
 */
public enum LZWebLinkType {
	
	/** 后台接口返回的枚举 **/
	
	/** 站点 */
	@SerializedName("1")
	SITE(1),
	
	/** 视频 */
	@SerializedName("2")
	VIDEO(2),
	
	/** 音乐 */
	@SerializedName("3")
	MUSIC(3),
	
	/** 微博 */
	@SerializedName("4")
	MICROBLOG(4);
	

	private final int value;
	
	public int getValue() { return value; }
	
	private LZWebLinkType(int value){
		this.value = value;
	}
}
