/*
 * Pairs an emoticon code string with an int resource id, with no logic or checks on either value.
 */
package com.melrerex.base.bean;

public class LZEmoticon {

	private int resId;

	private String emoticonCode;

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
