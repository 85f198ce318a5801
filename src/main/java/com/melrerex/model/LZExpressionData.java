/*
 * An expression package read by Gson: its id, name, package and thumbnail URLs, and the
 * LZExpression entries it holds.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An expression package: its name, pictures and the expressions in it.
 */
public class LZExpressionData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Matches the package_id field of LZExpression by JSON name, and is the only field here with a
	 * setter.
	 */
	@SerializedName("package_id")
	private String packageId;
	@SerializedName("name")
	private String name;
	@SerializedName("url")
	private String url;
	@SerializedName("thumbnail_url")
	private String thumbnailUrl;
	/**
	 * Null if the JSON lacks "expressions"; with no setter, the list is whatever Gson built.
	 */
	@SerializedName("expressions")
	private List<LZExpression> expressions;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public List<LZExpression> getExpressions() {
		return expressions;
	}
}
