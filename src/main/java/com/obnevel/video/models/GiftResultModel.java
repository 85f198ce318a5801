/*
 * Response wrapper: strings s, token and t plus a GiftListData payload.
 */
package com.obnevel.video.models;

public class GiftResultModel {
	public String s;
	public String token;
	public String t;
	public GiftListData data;
}
