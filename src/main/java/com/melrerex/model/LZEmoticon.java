/*
 * Pairs an emoticon code string with an int resource id, with plain getters and setters and no
 * other logic.
 */
package com.melrerex.model;

public class LZEmoticon {

	private String emoticonCode;
	private int resId;

	public String getEmoticonCode() {
		return emoticonCode;
	}

	public void setEmoticonCode(String emoticonCode) {
		this.emoticonCode = emoticonCode;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

}
