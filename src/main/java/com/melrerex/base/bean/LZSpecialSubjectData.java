/*
 * One page of subjects under the JSON key special_subjects, with the next-page cursor that
 * getCursor returns.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LZSpecialSubjectData implements GetNextCursorable, Serializable {

	private static final long serialVersionUID = -4876583566885665477L;
	/**
	 * Starts as an empty list, so a fresh instance never returns null from either list getter.
	 */
	@SerializedName("special_subjects")
	private List<LZSpecialSubject> specialSubjects = new ArrayList<LZSpecialSubject>();
	@SerializedName("next_cursor")
	private String nextCursor;

	public List<LZSpecialSubject> getSpecialSubjects() {
		return specialSubjects;
	}

	/** The same list as getSpecialSubjects. */
	public List<LZSpecialSubject> getSubjects() {
		return specialSubjects;
	}

	public void setSpecialSubjects(List<LZSpecialSubject> specialSubjects) {
		this.specialSubjects = specialSubjects;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}

	/**
	 * Returns the same value as getNextCursor.
	 */
	@Override
	public String getCursor() {
		return nextCursor;
	}

}
