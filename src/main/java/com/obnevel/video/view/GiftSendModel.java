package com.obnevel.video.view;

/**
 * One gift sent in a live room, as a GiftFrameLayout banner shows it: who sent it (nickname,
 * sign or message, head picture), which gift (giftId) and how many.
 */
public class GiftSendModel {

	private int giftType;
	private int giftCount;
	private String giftId;
	private String nickname;
	private String sign;
	private String message;
	private String headerUrl;

	public GiftSendModel(int giftType) {
		this.giftType = giftType;
	}

	public int getGiftType() {
		return giftType;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}
}
