/*
 * Response wrapper: strings s, token and t plus a LiveStateData payload.
 */
package com.obnevel.video.models;

public class LiveStateResultModel {
	public String s;
	public String token;
	public String t;
	public LiveStateData data;
}
