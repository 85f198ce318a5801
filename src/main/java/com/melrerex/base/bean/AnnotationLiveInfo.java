/*
 * Holds three values, an image URL, a long live id and a nickname, that Gson fills from the
 * radio_img, radio_liveid and radio_nick keys.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 *  Discription:直播间所需要的房间号和图片
 */
public class AnnotationLiveInfo {

	// 主播图片
	@SerializedName("radio_img")
	private String radioImg;

	// 广播的直播id
	@SerializedName("radio_liveid")
	private long radioLiveid;

	// 主播昵称
	@SerializedName("radio_nick")
	private String radioNick;

	public String getRadioImg() {
		return radioImg;
	}

	public void setRadioImg(String radioImg) {
		this.radioImg = radioImg;
	}

	/**
	 * This is a primitive long, so it stays 0 when radio_liveid is absent from the JSON.
	 */
	public long getRadioLiveid() {
		return radioLiveid;
	}

	public void setRadioLiveid(long radioLiveid) {
		this.radioLiveid = radioLiveid;
	}

	public String getRadioNick() {
		return radioNick;
	}

	public void setRadioNick(String radioNick) {
		this.radioNick = radioNick;
	}

}
