/*
 * Response wrapper: strings s, token and t plus a WatchLiveData payload.
 */
package com.obnevel.video.models;

public class WatchLiveResultModel {
	public String s;
	public String token;
	public String t;
	public WatchLiveData data;
	
}
