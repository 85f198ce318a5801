package com.melrerex.erciyuan.News.bean;

/**
 * An EventBus message that asks pages to refresh or close; the subscribers compare its text.
 */
public class EventRefreshinfo {

	private String message;

	public EventRefreshinfo(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
