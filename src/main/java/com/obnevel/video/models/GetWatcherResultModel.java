/*
 * Response wrapper: strings s, token and t plus a WatchersListData payload.
 */
package com.obnevel.video.models;

public class GetWatcherResultModel {
	public String s;
	public String token;
	public String t;
	public WatchersListData data;
}
