/*
 * One page of MasterCrediteModel entries in boards, null until assigned, with page numbers as
 * strings.
 */
package com.obnevel.video.models;

import java.util.ArrayList;

public class MasterCrediteListData {
	public ArrayList<MasterCrediteModel>  boards = null;
	public String 		totalPage;
	public String 		curPage;
}
