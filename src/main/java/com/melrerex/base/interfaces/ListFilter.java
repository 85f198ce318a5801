package com.melrerex.base.interfaces;

import java.util.List;

/**
 * Picks from a list the entries that one kind of screen shows.
 */
public abstract class ListFilter<T> {

	public abstract List<T> fliter(List<T> list);
}
