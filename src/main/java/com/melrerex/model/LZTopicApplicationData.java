/*
 * Gathers join requests across pages. The list starts empty, and each further page is appended by
 * addApplications. The cursor is replaced with the newest one, so getCursor, which
 * GetNextCursorable requires, names the start of the next page.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of requests to join a topic.
 */
public class LZTopicApplicationData implements GetNextCursorable, Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("applications")
	private List<LZTopicApplication> applications = new ArrayList<LZTopicApplication>();
	@SerializedName("next_cursor")
	private String nextCursor;

	public List<LZTopicApplication> getApplications() {
		return applications;
	}

	/**
	 * A null page adds nothing; entries already present are not filtered, so a page fetched twice
	 * shows twice.
	 */
	public void addApplications(List<LZTopicApplication> more) {
		if (more != null) {
			applications.addAll(more);
		}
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
}
