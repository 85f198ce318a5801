/*
 * Holds one page of search results as Gson reads it from the page, total and videos keys, and lets
 * a caller merge later pages into the same object with addVideoList.
 */
package com.melrerex.data;

import com.google.gson.annotations.SerializedName;
import com.melrerex.model.LZVideo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of videos found by a search: the page number, the total found and the videos.
 */
public class VideoData implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("page")
	private int page;
	@SerializedName("total")
	private int total;
	@SerializedName("videos")
	private List<LZVideo> videoList;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<LZVideo> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<LZVideo> videoList) {
		this.videoList = videoList;
	}

	/**
	 * Appends more to this page's list. A null argument changes nothing, and when Gson left the
	 * list null because the videos key was absent, the list is created first.
	 */
	public void addVideoList(List<LZVideo> more) {
		if (more == null) {
			return;
		}
		if (videoList == null) {
			videoList = new ArrayList<LZVideo>();
		}
		videoList.addAll(more);
	}
}
