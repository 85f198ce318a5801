/*
 * One picture of an expression package, read by Gson; packageId names its package, and only width
 * and height can change after parsing.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One picture expression of an expression package.
 */
public class LZExpression implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	private String name;
	@SerializedName("filename")
	private String filename;
	@SerializedName("url")
	private String url;
	@SerializedName("package_id")
	private String packageId;
	/**
	 * Width and height as the server sent them; Gson leaves 0 when the JSON omits them, so 0 here
	 * means unknown and not an empty picture.
	 */
	@SerializedName("width")
	private int width;
	@SerializedName("height")
	private int height;

	public String getName() {
		return name;
	}

	public String getFilename() {
		return filename;
	}

	public String getUrl() {
		return url;
	}

	public String getPackageId() {
		return packageId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
