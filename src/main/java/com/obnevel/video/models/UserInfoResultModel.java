/*
 * Response wrapper: strings s, token and t plus a UserInfoData payload.
 */
package com.obnevel.video.models;

public class UserInfoResultModel {
	public String s;
	public String token;
	public String t;
	public UserInfoData data;
}
