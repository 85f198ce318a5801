/*
 * Holds a picture's URL with its width and height in pixels; all three are final, set once by the
 * constructor, and are not checked there.
 */
package com.melrerex.base.bean;

import java.io.Serializable;

/**
 * A picture's URL and its size in pixels.
 */
public class Picture implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String pictureUrl;
	private final int width;
	private final int height;

	public Picture(String pictureUrl, int width, int height) {
		this.pictureUrl = pictureUrl;
		this.width = width;
		this.height = height;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
