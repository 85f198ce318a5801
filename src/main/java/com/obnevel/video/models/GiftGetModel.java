/*
 * Holds one gift entry as listed in GiftListData; every field is a String except vesion, a float,
 * so prices and counts arrive as text.
 */
package com.obnevel.video.models;

public class GiftGetModel {
	public String id;
	public String giftId;
	public String giftName;
	public String giftType;
	
	public String rank;
	public String price;
	public String freezingtime;
	
	public String isBursts;
	public String effect;
	public String img;
	
	public String giftDesc;
	public String salePrice;
	public String status;
	
	public String coin;
	public String credit;
	public String money;
	
	public float vesion;
}
