/*
 * Bundles an image resource id, a title resource id and a click code in public fields that the
 * constructor sets.
 */
package com.melrerex.base.bean;

public class ClickEventObj {
	public int							imageResource;
	public int							titleRes;
	public int							clickCode;

	public ClickEventObj(int imageResource, int titleRes, int clickCode) {
		super();
		this.imageResource = imageResource;
		this.titleRes = titleRes;
		this.clickCode = clickCode;
	}

}
