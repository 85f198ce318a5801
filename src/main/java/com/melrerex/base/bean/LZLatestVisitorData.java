/*
 * Gson wrapper for a visitor list: the JSON array under "users" goes into visitors, which is null
 * until it is set or decoded.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LZLatestVisitorData implements Serializable {

	private static final long serialVersionUID = 1837250305423241535L;

	@SerializedName("users")
	private List<LZUser> visitors;

	public List<LZUser> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<LZUser> visitors) {
		this.visitors = visitors;
	}

}
