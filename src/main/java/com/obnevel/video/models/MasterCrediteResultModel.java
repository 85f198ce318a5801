/*
 * Response wrapper: strings s, token and t plus a MasterCrediteListData payload.
 */
package com.obnevel.video.models;

public class MasterCrediteResultModel {
	public String s;
	public String token;
	public String t;
	public MasterCrediteListData data;
}
