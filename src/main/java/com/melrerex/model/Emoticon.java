/*
 * A key/value pair that Gson fills from the JSON fields "key" and "value"; the setters also let
 * one be built by hand.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One emoticon: the key typed and the text shown.
 */
public class Emoticon implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The annotations tie the fields to the JSON names, so renaming the Java fields does not break
	 * parsing.
	 */
	@SerializedName("key")
	private String key;
	@SerializedName("value")
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
