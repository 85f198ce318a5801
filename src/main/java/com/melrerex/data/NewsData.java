package com.melrerex.data;

import com.google.gson.annotations.SerializedName;
import com.melrerex.model.LZNews;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of newss and the cursor of the next page, filled by Gson from the next_cursor and
 * posts keys.
 */
public class NewsData implements GetNextCursorable, Serializable {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_PAGE_COUNT = 20;
	/** The result code of a page the server answered normally. */
	public static final int SUCCESS = 0;

	@SerializedName("next_cursor")
	private String nextCursor;
	private int count;
	@SerializedName("result_code")
	private int resultCode;
	@SerializedName("posts")
	private List<LZNews> newsList = new ArrayList<LZNews>();

	public NewsData() {
	}

	public NewsData(String nextCursor, int count, List<LZNews> newsList) {
		this.nextCursor = nextCursor;
		this.count = count;
		this.newsList = newsList;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}

	@Override
	public String getCursor() {
		return nextCursor;
	}

	public int getResultCode() {
		return resultCode;
	}

	/** The posts of the page (the same list as getNewsList). */
	public List<LZNews> getNews() {
		return newsList;
	}

	public int getCount() {
		return count;
	}

	public List<LZNews> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<LZNews> newsList) {
		this.newsList = newsList;
	}

	/** Appends a further page to the list. */
	public void addNewsList(List<LZNews> more) {
		if (more == null) {
			return;
		}
		if (newsList == null) {
			newsList = new ArrayList<LZNews>();
		}
		newsList.addAll(more);
	}
}
