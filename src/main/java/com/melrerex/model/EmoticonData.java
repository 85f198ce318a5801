/*
 * A named, titled group of Emoticon entries whose list starts empty rather than null, and whose
 * clone gets a list that can change without touching the source's.
 */
package com.melrerex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named page of emoticons (kaomoji).
 */
public class EmoticonData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String title;
	/**
	 * Starts as an empty list, so getEmoticons is non-null unless setEmoticons was given null.
	 */
	private List<Emoticon> emoticons = new ArrayList<Emoticon>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Emoticon> getEmoticons() {
		return emoticons;
	}

	public void setEmoticons(List<Emoticon> emoticons) {
		this.emoticons = emoticons;
	}

	/** A copy with its own list of the same emoticons. */
	@Override
	public EmoticonData clone() {
		try {
			// super.clone copies fields shallowly, so without the next step both objects would
			// share one list; the Emoticon objects themselves stay shared.
			EmoticonData copy = (EmoticonData) super.clone();
			if (emoticons != null) {
				copy.emoticons = new ArrayList<Emoticon>(emoticons);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; wrapping it keeps clone free
			// of a checked exception.
			throw new AssertionError(e);
		}
	}
}
