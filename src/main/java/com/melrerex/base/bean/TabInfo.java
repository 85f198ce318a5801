/*
 * Holds one home-screen tab's id and name as Gson reads them; the id is a string and has no
 * setter, while the name can be changed.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tab of the home screen.
 */
public class TabInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
