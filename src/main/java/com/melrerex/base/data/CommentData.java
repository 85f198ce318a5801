/*
 * Gson- and Serializable-ready page of LZComment items plus the cursor for the next page. The JSON
 * keys next_cursor and comments map to nextCursor and comments. getCursor returns the same cursor
 * so callers can read it through GetNextCursorable.
 */
package com.melrerex.base.data;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentData implements GetNextCursorable,Serializable{
	private static final long serialVersionUID = -486582124997286354L;
	private long newsId;
	@SerializedName(value = "next_cursor")
	private String nextCursor;
	private int count;
	@SerializedName(value = "comments")
	private List<LZComment> comments=new ArrayList<LZComment>();
	public static final int DEFAULT_PAGE_COUNT = 20;
	
	public CommentData() {
		super();
	}
	public CommentData(String next_cursor, int count, List<LZComment> aComments) {
		super();
		this.nextCursor=next_cursor;
		this.count=count;
		this.comments=aComments;
	}
	public long getNewsId() {
		return newsId;
	}



	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}



	public String getNextCursor() {
		return nextCursor;
	}



	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}







	public int getCount() {
		return count;
	}



	public void setCount(int count) {
		this.count = count;
	}



	public List<LZComment> getComments() {
		return comments;
	}



	public void setComments(List<LZComment> comments) {
		this.comments = comments;
	}


	/**
	 * Appends another page in place, so comments and aComments must both be non-null.
	 */
	public void addComments(List<LZComment> aComments) {
		comments.addAll(aComments);
	}

	@Override
	public String getCursor() {
		return nextCursor;
	}
	
}
