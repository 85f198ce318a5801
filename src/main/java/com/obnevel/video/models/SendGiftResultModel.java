/*
 * Response wrapper: strings s, token and t, with data held as a plain String rather than an
 * object.
 */
package com.obnevel.video.models;

public class SendGiftResultModel {
	public String s;
	public String token;
	public String t;
	public String data;
}
