package com.melrerex.base.bean;

import com.google.gson.a.b_2;

/**
 * 联网链接类型
 */
public enum LZWebLinkType {
	
	/** 后台接口返回的枚举 **/
	
	/** 站点 */
	@b_2(a="1")
	SITE(1),
	
	/** 视频 */
	@b_2(a="2")
	VIDEO(2),
	
	/** 音乐 */
	@b_2(a="3")
	MUSIC(3),
	
	/** 微博 */
	@b_2(a="4")
	MICROBLOG(4);
	

	/**
	 * Keep each value equal to the JSON name above it when adding a type.
	 */
	private final int value;
	
	public int getValue() { return value; }
	
	private LZWebLinkType(int value){
		this.value = value;
	}
}
