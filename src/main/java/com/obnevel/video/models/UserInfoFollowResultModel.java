/*
 * Response with only the strings s, token and t and no data payload.
 */
package com.obnevel.video.models;

public class UserInfoFollowResultModel {
	public String s;
	public String token;
	public String t;
}
