package com.melrerex.base.bean;

import java.io.Serializable;

/**
 * One entry of an API error answer ({"errors":[{"code":..,"message":..}]}); displayMessage is the
 * text the app chose to show for it, when set.
 */
public class LZError implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	private String displayMessage;

	public LZError() {
	}

	public LZError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMesssage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDisplayMessage() {
		return displayMessage;
	}

	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}
}
