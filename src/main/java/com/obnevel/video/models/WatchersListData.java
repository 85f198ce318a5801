/*
 * One page of WatchersModel entries with page numbers as strings.
 */
package com.obnevel.video.models;

import java.util.ArrayList;

public class WatchersListData {
	public ArrayList<WatchersModel> watchers;
	public String curPage;
	public String totalPage;
}
