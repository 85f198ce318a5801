package com.obnevel.video.view;

import com.obnevel.video.util.GiftAnimTask;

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

	// The live rooms fill the same fields under their own names: sender name (nickname), gift
	// words (message), sender head (headerUrl), gift id (giftId) and count (giftCount); plus whom
	// the gift came from, which of the two banners shows it and the timer that hides it.
	private String targetUid;
	/** A gift shows in the first banner unless the room puts it in the second. */
	private boolean firstLayout = true;
	private GiftAnimTask task;

	public String getName() {
		return nickname;
	}

	public void setName(String name) {
		this.nickname = name;
	}

	public String getGiftDesc() {
		return message;
	}

	public void setGiftDesc(String giftDesc) {
		this.message = giftDesc;
	}

	public String getPhotoKey() {
		return headerUrl;
	}

	public void setPhotoKey(String photoKey) {
		this.headerUrl = photoKey;
	}

	public String getPropId() {
		return giftId;
	}

	public void setPropId(String propId) {
		this.giftId = propId;
	}

	public int getCount() {
		return giftCount;
	}

	public void setCount(int count) {
		this.giftCount = count;
	}

	public String getTargetUid() {
		return targetUid;
	}

	public void setTargetUid(String targetUid) {
		this.targetUid = targetUid;
	}

	public boolean isFirstLayout() {
		return firstLayout;
	}

	public void setFirstLayout(boolean firstLayout) {
		this.firstLayout = firstLayout;
	}

	public GiftAnimTask getTask() {
		return task;
	}

	public void setTask(GiftAnimTask task) {
		this.task = task;
	}
}
