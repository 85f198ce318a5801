/*
 * Response wrapper: strings s, token and t plus a GoldAndTicketData payload.
 */
package com.obnevel.video.models;

public class GoldAndTicketResultModel {
	public String s;
	public String token;
	public String t;
	public GoldAndTicketData data;
	
}
