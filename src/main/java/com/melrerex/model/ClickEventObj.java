/*
 * Bundles an image resource id, a title resource id and a click code for one clickable item. All
 * fields are public and can be changed.
 */
package com.melrerex.model;

public class ClickEventObj {

	public int imageResource;
	public int titleRes;
	public int clickCode;

	public ClickEventObj(int imageResource, int titleRes, int clickCode) {
		this.imageResource = imageResource;
		this.titleRes = titleRes;
		this.clickCode = clickCode;
	}

}
