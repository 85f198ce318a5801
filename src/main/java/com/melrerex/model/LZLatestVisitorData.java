/*
 * Wraps the list of recent visitor users, which Gson reads from the JSON key "users", as one
 * Serializable object.
 */
package com.melrerex.model;

import com.melrerex.base.bean.LZUser;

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
