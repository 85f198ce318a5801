package com.melrerex.model;

import java.io.Serializable;

/**
 * A picture to upload, with its size and whether it is a GIF.
 */
public class PictureUploadData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pictureUrl;
	private int width;
	private int height;
	private boolean gif;

	/** Whether both the width and the height are known. */
	public boolean hasWidthAndHeight() {
		return width > 0 && height > 0;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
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

	public boolean isGif() {
		return gif;
	}

	public void setGif(boolean gif) {
		this.gif = gif;
	}
}
