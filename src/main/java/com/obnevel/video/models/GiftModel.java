/*
 * Holds one gift with an int id, a float version and an isCleck flag, beside string attributes
 * named as in GiftGetModel.
 */
package com.obnevel.video.models;

public class GiftModel {
	
	public int id;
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
	public boolean isCleck;
	public float version;
	
	
	
	
	
}
