package com.melrerex.erciyuan.Post.bean;

/**
 * The upload signature of /ugsv/video/signature ({"sign": ...}), which the short-video upload
 * carries.
 */
public class SignBean {

	private String sign;

	public String getSign() {
		return sign;
	}
}
