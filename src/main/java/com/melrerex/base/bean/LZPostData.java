/*
 * One page of posts plus the cursor for the next page, which getCursor returns too.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LZPostData implements GetNextCursorable,Serializable{

	private static final long serialVersionUID = 2302969161392706462L;
	@SerializedName(value="next_cursor")
	private String nextCursor;
	/**
	 * Starts as an empty list, so a fresh instance returns an empty list rather than null.
	 */
	private List<LZPost> posts = new ArrayList<LZPost>();
	public String getNextCursor() {
		return nextCursor;
	}
	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}
	public List<LZPost> getPosts() {
		return posts;
	}
	public void setPosts(List<LZPost> posts) {
		this.posts = posts;
	}	
	@Override
	public String getCursor() {
		return nextCursor;
	}
}
