/*
 * One page of GiftGetModel entries with page numbers kept as strings.
 */
package com.obnevel.video.models;

import java.util.ArrayList;

public class GiftListData {
	public String totalPage;
	public String curPage;
	public ArrayList<GiftGetModel> giftProperties;
}
